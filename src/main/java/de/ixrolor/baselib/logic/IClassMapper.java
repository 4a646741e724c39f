package de.ixrolor.baselib.logic;

import java.util.Set;

/**
 * Resolves a requested base class to the class the app should actually use, e.g. for the activity
 * a campaign notification opens.
 */
public interface IClassMapper {

    /**
     * @return the class/derived class that suits a popular requested class the most
     */
    Class<?> getClassFor(Class<?> clazz);

    /**
     * Receive any mapped class
     *
     * @return a set containing either all classes to a key class or a list containing one class to a key class.
     */
    Set<Class<?>> getMappedClassesFor(Class<?> clazz);
}
