package net.dramerio.mutil.xmap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dramerio.mutil.TransformMap;

/**
 * Utility implementation for responding to XMapParse requirements:
 * <ul>
 * <li>Keys are kept as they are</li>
 * <li>Values are kept if they are Map, List or Iterator, otherwise "toString" is used</li>
 * </ul>
 */
public class XMapTransformMap extends TransformMap {

	public XMapTransformMap(Map internalMap) {
		super(internalMap);
	}

	@Override
	public Object transformValue(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Map || value instanceof List || value instanceof Iterator) {
			return value;
		}
		return value.toString();
	}
	
	@Override
	public Object transformKey(Object key) {
		return key;
	}

}
