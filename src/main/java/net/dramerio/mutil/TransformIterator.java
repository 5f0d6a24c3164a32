package net.dramerio.mutil;

import java.util.Iterator;

/**
 * This class efficiently transform strings, objects, etc
 * or any kind of data type found on a collection
 * to a desired object.
 *
 */
public abstract class TransformIterator implements Iterator {
	
	private Iterator original;
	
	protected Object originalItem;
	protected Object transformedItem;
	
	public TransformIterator(Iterator original) {
		this.original = original;
	}
	
	public boolean hasNext() {
		return original.hasNext();
	}

	/**
	 * Keeps both the raw and the transformed item in fields so subclasses can read the last pair.
	 * transform runs once per next().
	 */
	public Object next() {
		originalItem = original.next();
		transformedItem = transform(originalItem);
		return transformedItem;
	}

	public abstract Object transform(Object item);

	/**
	 * Removes the original element from the underlying collection.
	 */
	public void remove() {
		original.remove();
	}
	
}
