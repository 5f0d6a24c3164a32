package net.dramerio.mutil;

import java.util.AbstractList;
import java.util.List;

/**
 * Read view of a list in which every element is shown as transform(element).
 * The List counterpart of TransformIterator.
 */
public abstract class TransformList extends AbstractList {

	private List original;

	public TransformList(List original) {
		this.original = original;
	}

	public Object get(int index) {
		return transform(original.get(index));
	}

	public int size() {
		return original.size();
	}

	public abstract Object transform(Object item);
}
