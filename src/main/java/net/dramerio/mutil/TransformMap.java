/*
 * Shows a map through its entries only. Each iteration wraps the wrapped map's entry iterator and
 * builds new entries from transformKey and transformValue, so lookups inherited from AbstractMap
 * scan these entries and compare transformed keys.
 */
package net.dramerio.mutil;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Read view of a map in which every entry is shown as transformKey(key) to transformValue(value).
 */
public abstract class TransformMap extends AbstractMap {

	private Map internalMap;

	public TransformMap(Map internalMap) {
		this.internalMap = internalMap;
	}

	public Set entrySet() {
		return new AbstractSet() {
			public Iterator iterator() {
				return new TransformIterator(internalMap.entrySet().iterator()) {
					public Object transform(Object item) {
						Map.Entry e = (Map.Entry) item;
						// The entries are immutable, so setValue on them throws instead of writing
						// back.
						return new AbstractMap.SimpleImmutableEntry(transformKey(e.getKey()), transformValue(e.getValue()));
					}
				};
			}

			// The size is read from the wrapped map at each call.
			public int size() {
				return internalMap.size();
			}
		};
	}

	public abstract Object transformKey(Object key);

	public abstract Object transformValue(Object value);
}
