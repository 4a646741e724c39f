/*
 * Caches one fragment instance per fragment class and keeps listeners keyed by a designator
 * string. Listeners added as fragment handlers are also stored in a reverse map from listener back
 * to designator. Fragments are created from the stored context through Fragment.instantiate, which
 * builds them from the class name.
 */
package de.ixrolor.logic;

import android.content.Context;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;

import java.util.HashMap;

public class FragmentCache {

    private HashMap<Class<? extends Fragment>, Fragment> fragmentMap;
    private HashMap<String, BaseFragment.BaseListener> listenerMap;
    private HashMap<BaseFragment.BaseListener, String> handlerMap;
    private final Context context;

    public FragmentCache(Context context) {
        this.context = context;
        fragmentMap = new HashMap<Class<? extends Fragment>, Fragment>();
        listenerMap = new HashMap<String, BaseFragment.BaseListener>();
        handlerMap = new HashMap<BaseFragment.BaseListener, String>();
    }

    public Fragment getFragment(Class<? extends Fragment> clazz) {

        return fragmentMap.get(clazz);
    }

    /**
     * Always makes a new instance and replaces any fragment already cached for that class; call
     * getFragment first to reuse an existing one.
     */
    public Fragment createFragment(Class<? extends Fragment> clazz) {

        Fragment fragment = Fragment.instantiate(context, clazz.getName());
        fragmentMap.put(clazz, fragment);
        return fragment;
    }

    public void addListener(String designator, BaseFragment.BaseListener listener) {

        listenerMap.put(designator, listener);
    }

    public BaseFragment.BaseListener getListener(String designator) {

        return listenerMap.get(designator);
    }

    /**
     * Fills both maps, whereas addListener fills only the forward map. getFragmentHandler
     * therefore returns null for listeners added through addListener.
     */
    public void addFragmentHandler(String designator, BaseFragment.BaseListener listener) {

        listenerMap.put(designator, listener);
        handlerMap.put(listener, designator);
    }

    public String getFragmentHandler(BaseFragment.BaseListener listener) {

        return handlerMap.get(listener);
    }
}
