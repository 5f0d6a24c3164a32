/*
 * Static helpers over raw maps and lists: creating, copying and merging maps, turning keys or
 * values into lists and sets, dropping maps that repeat on chosen keys, containment checks,
 * get-or-create lookups and single-entry reads. Helpers that cast keys to String throw
 * ClassCastException for other key types.
 */
package net.dramerio.mutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MapUtil
{
	public static Map getSortedMap()
	{
		return new TreeMap();
	}
	
	public static Map getLinkedMap()
	{
		return new LinkedHashMap();
	}
	
	/**
	 * Copies every entry of append into org, replacing values of keys both share.
	 */
	public static void joinHash(Map org, Map append)
	{
		Iterator it = append.keySet().iterator();
		while(it.hasNext())
		{
			String key = (String) it.next();
			org.put(key, append.get(key));
		}
		
	}
	
	public static Map cloneMapOrNull(Map append)
	{
		if(append!=null)
		{
			return cloneMap(append);
		}
		return null;
	}
	
	/**
	 * Shallow copy into a LinkedHashMap, so iteration follows the source map's order; keys may be
	 * of any type here.
	 */
	public static Map cloneMap(Map append)
	{
		Map org = new LinkedHashMap();
		Iterator it = append.keySet().iterator();
		while(it.hasNext())
		{
			Object key = it.next();
			org.put(key, append.get(key));
		}
		return org;
	}
	
	public static List listFromKeys(Map append)
	{
		Iterator it = append.keySet().iterator();
		ArrayList al = new ArrayList();
		while(it.hasNext())
		{
			String key = (String) it.next();
			al.add(key);
		}
		return al;
		
	}
	
	/**
	 * A null map gives an empty set rather than an error.
	 */
	public static Set setFromKeys(Map append)
	{
		Set al = new HashSet();
		if(append != null)
		{
			Iterator it = append.keySet().iterator();
			while(it.hasNext())
			{
				String key = (String) it.next();
				al.add(key);
			}
		}
		return al;
		
	}
	
	public static List listFromValues(Map append)
	{
		Iterator it = append.entrySet().iterator();
		ArrayList al = new ArrayList();
		while(it.hasNext())
		{
			Map.Entry key = (Map.Entry) it.next();
			al.add(key.getValue());
		}
		return al;
		
	}
	
	public static Iterator iteratorFromValues(Map append)
	{
		List lst = listFromValues(append);
		return lst.iterator();
	}
	
	
	/**
	 * Every key gets the same value object, and repeated list entries collapse into one key.
	 */
	public static Map mapFromList(List lst, Object value)
	{
		Iterator it = lst.iterator();
		Map m = new HashMap();
		while(it.hasNext())
		{
			String key = (String) it.next();
			m.put(key, value);
		}
		return m;
	}
	
	/**
	 * Keeps the first map for each combination of values under keys, in list order. With keys a
	 * and b, {a=1, b=2} gets the key ,1,2, and a missing key contributes null.
	 */
	public static void removeRepeatedMaps(List addto, List maps, String []keys)
	{
		Set alreadyseen = new HashSet();
		Iterator it = maps.iterator();
		while(it.hasNext())
		{
			Map m = (Map) it.next();
			String uk = getUniqueKey(m, keys);
			if(!alreadyseen.contains(uk))
			{
				alreadyseen.add(uk);
				addto.add(m);
			}
		}
	}
	
	private static String getUniqueKey(Map m, String []keys)
	{
		int len = keys.length;
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<len; i++)
		{
			sb.append(",");
			sb.append(m.get(keys[i]));
		}
		return sb.toString();
	}
	
	

	/**
	 * True when every entry of contained matches org, compared with the contained value's equals;
	 * an empty contained map always matches.
	 */
	public static boolean containsMap(Map org, Map contained)
	{
		Iterator it = contained.keySet().iterator();
		while(it.hasNext())
		{
			Object key = it.next();
			Object cval = contained.get(key);
			Object val = org.get(key);
			if(!cval.equals(val))
			{
				return false;
			}			
		}
		return true;
	}
	
	/**
	 * Not synchronized, if you need synchronization use getOrCreateSynch
	 * */
	public static <E,T extends E> E getOrCreate(Map<String,T> m, String key, T def)
	{
		// A stored null counts as missing and is replaced by def.
		E value = m.get(key);
		if(value == null)
		{
			m.put(key, def);
			value = def;
		}
		return value;
	}
	
	/**
	 * Synchronized on map.
	 * */
	public static <E,T extends E> E  getOrCreateSynch(Map<String,T> m, String key, T def)
	{
		// The first read is unlocked; only on a miss does it lock the map and let getOrCreate read
		// again, so callers that miss at the same time end up sharing the value stored first.
		E value = m.get(key);
		if(value == null)
		{
			synchronized (m)
			{
				value = getOrCreate(m, key, def);
			}
		}
		return value;
	}

	
	/**
	 * Returns the only value stored in the Map. Returns null if size != 1.
	 * */
	public static Object getTheOnlyOne(Map m)
	{
		if(m.size()!=1)
		{
			return null;
		}
		return m.values().iterator().next();
	}
	
	/**
	 * Returns the only key stored in the Map. Returns null if size != 1.
	 * */
	public static Object getTheOnlyKey(Map m)
	{
		if(m.size()!=1)
		{
			return null;
		}
		return m.keySet().iterator().next();
	}
	
	public static boolean isTheOnlyKey(Map m, String key)
	{
		if(m!=null)
		{
			return (m.size()==1) && (m.containsKey(key));
			
		}
		return false;
	}
	

	
	
}
