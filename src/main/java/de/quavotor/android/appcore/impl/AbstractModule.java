package de.quavotor.android.appcore.impl;

import android.util.Log;

import com.google.common.base.Preconditions;

import de.quavotor.android.appcore.BeanObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract implementation for a module of the app
 */
public abstract class AbstractModule {

    /**
     * Entries are keyed by interface class, so registering the same interface again replaces the
     * earlier entry.
     */
    private Map<Class, BeanObject> objects = new HashMap<>();

    /**
     * Registers a new implementation for an interface
     * @param interfaceClazz class of the interface
     * @param implementation object of the implementation
     * @param singleton if true this implementation will be returned for every get()-call, else every get()-call will return a new object
     * @param <I> interface
     * @param <O> implementation
     */
    public <I, O extends I> void addObject(Class<I> interfaceClazz, O implementation, boolean singleton) {
        Preconditions.checkNotNull(interfaceClazz);
        // A null implementation is accepted, and get() then returns null for that interface.
        objects.put(interfaceClazz, new BeanObject(implementation, singleton));
    }

    /**
     * gets an implementation for an interface
     * @param interfaceClazz class of the interface
     * @param <I> interface
     * @return new/instance of implementation
     */
    public <I> I get(Class<I> interfaceClazz) {
        Preconditions.checkNotNull(interfaceClazz);
        // An unregistered interface yields null rather than an exception.
        BeanObject<I> object = objects.get(interfaceClazz);
        I objectToReturn = null;
        if (object == null) {
            objectToReturn = null;
        } else if (object.isSingleton() || object.getObject() == null) {
            objectToReturn = object.getObject();
        } else {
            try {
                // Non-singletons are created through the no-argument constructor of the registered
                // object's class, so that class needs one.
                objectToReturn = (I) object.getObject().getClass().newInstance();
            } catch (InstantiationException e) {
                // If construction fails, the registered instance itself is returned, so callers
                // may end up sharing it.
                Log.e(getClass().getName(), e.getMessage(), e);
                objectToReturn = object.getObject();
            } catch (IllegalAccessException e) {
                Log.e(getClass().getName(), e.getMessage(), e);
                objectToReturn = object.getObject();
            }
        }
        return objectToReturn;
    }

    /**
     * Called on app-startup
     */
    public abstract void startUp();

    /**
     * Called on app-shutdown
     */
    public abstract void shutDown();

}
