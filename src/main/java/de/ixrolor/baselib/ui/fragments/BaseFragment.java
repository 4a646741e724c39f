/*
 * Base support fragment that, on attach, binds a BaseListener from its host activity and then
 * reports lifecycle events (activity created, resume, view destroyed) to it, logging each step.
 * The listener comes either from the activity acting as a FragmentListenerProxy, keyed by a list
 * of identifier strings, or from the activity itself. The later callbacks use it without a null
 * check, so onAttach must have run first. On resume it also sends an "openScreen" tracking event
 * with the activity title and the subclass's getPiwikTyp value. Small helpers show, hide or fill
 * views of the fragment's root view.
 */
package de.ixrolor.baselib.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.ixrolor.baselib.logic.BaseActionBarActivity;
import de.tormetra.tafdroid.Log;
import de.quavotor.android.lm.piwik.TrackerInstance;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {
  public interface BaseListener {
    void userInput(BaseFragment fragment);

    void onResume(BaseFragment fragment);

    void onDestroyView(BaseFragment fragment);

    void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState);
  }

  /**
   * Argument key holding an ArrayList<String>; when present, the host activity must be a
   * FragmentListenerProxy and receives that list unchanged to pick the listener.
   */
  public static final String KEY_FRAGMENT_IDENTIFIER = "FragmentIdentifier";

  public interface FragmentListenerProxy {
    BaseListener getListener(BaseFragment fragment, ArrayList<String> identifier);
  }

  protected BaseListener mListener;

  public BaseActionBarActivity getActionBarActivity() {
    return (BaseActionBarActivity) getActivity();
  }

  protected ActionBar getActionBar() {
    return getActionBarActivity().getSupportActionBar();
  }

  @Override
  public void onAttach(Activity activity) {
    Log.d("BaseFragment", "onAttach: " + this);
    super.onAttach(activity);
    Bundle args = getArguments();
    if (args != null && args.containsKey(KEY_FRAGMENT_IDENTIFIER)) {
      if (activity instanceof FragmentListenerProxy) {
        mListener = ((FragmentListenerProxy) activity).getListener(this, args.getStringArrayList(KEY_FRAGMENT_IDENTIFIER));
      } else {
        throw new ClassCastException(
            activity.toString()
                + " must implement BaseFragment.FragmentListenerProxy");
      }
    } else {
      if (activity instanceof FragmentListenerProxy) {
        ArrayList<String> fragmentIdentifier = new ArrayList<>();
        fragmentIdentifier.add(this.getClass().getName());
        mListener = ((FragmentListenerProxy) activity).getListener(this, fragmentIdentifier);
      }
      if (mListener == null) {
        try {
          mListener = (BaseListener) activity;
        } catch (ClassCastException e) {
          throw new ClassCastException(
              activity.toString()
                  + " must implement BaseFragment.BaseListener");
        }
      }
    }

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    Log.d("BaseFragment", "onActivityCreated: " + this);
    mListener.onFragmentActivityCreated(this, savedInstanceState);
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    Log.d("BaseFragment", "onDestroyView: " + this);
    mListener.onDestroyView(this);
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    Log.d("BaseFragment", "onDetach: " + this);
    super.onDetach();
    // Reset the private child fragment manager so it is not reused after detaching
    try {
      // Looked up by name on the support Fragment class; if the field is absent, the
      // NoSuchFieldException is rethrown unchecked, so detaching then fails.
      Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
      childFragmentManager.setAccessible(true);
      childFragmentManager.set(this, null);
    } catch (NoSuchFieldException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void onResume() {
    // Listener and tracker run before super.onResume(); the screen name is getTitle(), which is
    // null when the activity has no title.
    mListener.onResume(this);
    TrackerInstance.getInstance().track(getTitle(), getPiwikTyp(), "openScreen", null);
    super.onResume();
  }

  public void refresh() {
  }

  public String getTitle() {
    return getActivity().getTitle() != null ? getActivity().getTitle().toString() : null;
  }

  /**
   * An id of 0, or an id not found in the layout, is ignored; getView() must be non-null here,
   * unlike in showTextView.
   */
  protected void showView(int id) {
    if (id != 0 && getView().findViewById(id) != null) {
      getView().findViewById(id).setVisibility(View.VISIBLE);
    }
  }

  protected void hideView(int id) {
    if (id != 0 && getView().findViewById(id) != null) {
      getView().findViewById(id).setVisibility(View.GONE);
    }
  }

  protected void showNoEntries(int id, String message) {
    // No checks: the id must name a TextView in the root view, or this throws.
    TextView noEntriesTV = (TextView) getView().findViewById(id);
    noEntriesTV.setText(message);
    noEntriesTV.setVisibility(View.VISIBLE);
  }

  protected void showToastMessage(String msg) {
    // A null or empty message becomes an empty string, shown centered for the long duration.
    Toast toast = Toast.makeText(this.getContext(), TextUtils.isEmpty(msg) ? "" : msg, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  protected void showTextView(int viewId, String text) {
    if (getView() != null && getView().findViewById(viewId) != null) {
      TextView textView = (TextView) this.getView().findViewById(viewId);
      textView.setText(TextUtils.isEmpty(text) ? "" : text);
      textView.setVisibility(View.VISIBLE);
    }
  }

  public abstract String getPiwikTyp();
}
