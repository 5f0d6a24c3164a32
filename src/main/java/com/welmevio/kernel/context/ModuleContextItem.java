/*
 * Holds the attribute map of one module context frame. The map is created on the first set, and
 * get and reset treat a missing map as empty. Every access is synchronized on the item.
 */
package com.welmevio.kernel.context;

import java.util.HashMap;
import java.util.Map;

class ModuleContextItem implements Cloneable {
	
	private Map attributes;
	
	void onPop() {
	}

	/**
	 * Object.clone is shallow, so a clone shares this item's attributes map.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			//Should never happen;
			throw new Error("This should never happen!");
		}
	}
	
	synchronized Object getAttribute(String attname) {
		if (attributes == null)
			return null;
		return attributes.get(attname);
	}
	
	synchronized void setAttribute(String attname, Object value) {
		if (attributes == null)
			attributes = new HashMap();
		attributes.put(attname, value);
	}

	synchronized void resetAttribute(String attname) {
		if (attributes == null)
			return;
		attributes.remove(attname);
	}

}
