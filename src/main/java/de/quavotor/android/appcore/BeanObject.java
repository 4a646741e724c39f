package de.quavotor.android.appcore;

/**
 * 
 * store bean and flag that bean keeps in singleton scope
 * 
 *
 * @param <T>
 */
public class BeanObject<T> {
	
	private T Object;
	
	/**
	 * This is set only by the constructor, and no setter changes the scope later.
	 */
	private boolean isSingleton;
	
	/**
	 * constructor
	 * 
	 * @param object
	 * @param singleton
	 */
	public BeanObject(T object, boolean singleton) {
		this.Object = object;
		this.isSingleton  = singleton;
	}

	public T getObject() {
		return Object;
	}
	
	public boolean isSingleton(){
		return isSingleton;
	}
}
