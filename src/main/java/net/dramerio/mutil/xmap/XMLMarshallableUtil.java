package net.dramerio.mutil.xmap;

import com.welmevio.mutil.ArrayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.dramerio.mutil.EnumUtil;
import net.dramerio.mutil.ObjectHelper;
import net.dramerio.mutil.StringUtil;
import net.dramerio.mutil.TransformList;
import net.dramerio.mutil.log.Log;

/**
 * This class acts as an utility for xml marshallable objects
 *
 */
public class XMLMarshallableUtil {
    // Value stored in the map to mark a null date
    private static final String NULL_DATE = ""; 
    private static final String NULL_TEMP = "";
    private static final String NULL_OBJ = "";

    
    private XMLMarshallableUtil() {
        
    }
    
    /**
     * This method extracts a String from a Map for the given parameter.
     * <br />
     * This validates the String to avoid being <code>null</code> if the mandatory parameter
     * is set to <code>true</code>.
     * @param m A Map holding the XML Map.
     * @param paramName The key as named in the map object.
     * @param paramHumanReadableName The human readable key to be shown in the
     * case of a null exception.
     * @param mandatory If the param is mandatory or not.
     * @return The String found as matching.
     * @throws InvalidFormatException Thrown in case of invalid params
     */
    public static String getStringParameter(Map m, String paramName,
    		String paramHumanReadableName, boolean mandatory) throws InvalidFormatException  {
        String result = null;
        Object o = (m!=null ? m.get(paramName) : null);
        result = (o instanceof String) ? (String)o : null;
        if (mandatory && ObjectHelper.isVoid(result) ) {
        	throw new InvalidFormatException("Missing field " +
                (paramHumanReadableName != null ? paramHumanReadableName : paramName));
        }
        return result;
    }    

    /**
     * This method extracts the given boolean key from the given map.
     * Will throw an exception if the key is mandatory and its value is missing.
     * @param m The Map.
     * @param key The key.
     * @param mandatory If the key is mandatory or not.
     * @return <code>true</code> if key value is "true", will throw intendedly an
     * exception if the key can't be found. (Or false in the case of non mandatory keys).
     * @throws InvalidFormatException Thrown in case of invalid parameters
     */
    public static boolean getBoolean(Map m, String key, boolean mandatory)
    		throws InvalidFormatException {
        String s = getStringParameter(m, key, null, mandatory);
        return ObjectHelper.isTrue(s);
    }

    /**
     * This method extracts the given boolean key from the given map.
     * Will throw an exception if the key value is missing.
     * Mandatory key by default.
     *
     * @param m The Map.
     * @param key The key.
     * @return <code>true</code> if key value is "true", will throw intendedly an exception
     * if the key can't be found.
     * @throws InvalidFormatException Thrown in case of invalid parameters
     */
    public static boolean getBoolean(Map m, String key) throws InvalidFormatException {
        return getBoolean(m, key, true);
    }

    /**
     * Sets a boolean in the given map as a String instance.
     *
     * @param m The map.
     * @param key The key to apply.
     * @param value The value to apply.
     * @param useTrueFalse if <code>true</code> it will use strings true/false,
     * values 1/0 otherwise.
     */
    public static void setBoolean(Map m, String key, boolean value, boolean useTrueFalse) {
    	if (useTrueFalse) {
	    	m.put(key, value ? "true" : "false");
    	} else {
    		m.put(key, value ? "1" : "0");
    	}
    }

    /**
     * Sets a boolean in the given map as a String instance.
     *
     * @param m The map.
     * @param key The key to apply.
     * @param value The value to apply.
     */
    public static void setBoolean(Map m, String key, boolean value) {
		setBoolean(m, key, value, true);
    }

    /**
     * This method extracts the given integer key from the given map.
     *
     * @param m The Map.
     * @param key The key.
     * @param def The default value.
     * @return The integer value.
     * @exception InvalidFormatException Thrown in case of invalid value.
     */
    public static int getInt(Map m, String key, int def) throws InvalidFormatException  {
        return ObjectHelper.getInt(key, m, def);
    }

    /**
     * This method extracts the given integer key from the given map. <code>Integer.parseInt</code> is
     * used to determine if the hashmap holds the given key.
     *
     * @param m The Map.
     * @param key The key.
     * @return The integer value.
     */
    public static int getInt(Map m, String key) throws InvalidFormatException {
        return Integer.parseInt(getStringParameter(m, key, null, true));
    }

    /**
     * This method extracts the int array for the given key. 
     * @param m The Map.
     * @param key The key.
     * @return An <code>int[]</code> instance built with the stored elements as strings.
     */
    public static int[] getIntArray(Map m, String key) throws InvalidFormatException {
		String tmp = getStringParameter(m, key, null, true);
		List<String> l = StringUtil.toList(tmp, ",");
		if (l != null) {
			int[] ii = new int[l.size()];
			for (int i = 0; i < ii.length; i++) {
				ii[i] = Integer.parseInt(l.get(i));
			}
			return ii;
		}
		return new int[0];
    }

    /**
     * This method sets the given integer value at the given key.
     *
     * @param m The Map.
     * @param key The key.
     * @param value The value to apply.
     */
    public static void setInt(Map m, String key, int value) {
        m.put(key, "" + value);
    }
    
    /**
     * This method sets the given array at the given key.
     * 
     * @param m The Mpa.
     * @param key The key.
     * @param values The values to apply.
     */
    public static void setIntArray(Map m, String key, int[] values) {
    	m.put(key, StringUtil.fromArray(values, ","));
    }

    /**
     * This method sets the given array at the given key.
     * 
     * @param m The Map.
     * @param key The key.
     * @param values The values to apply.
     */
    public static void setArray(Map m, String key, Object[] values) {
    	if (values != null) {
    		m.put(key, StringUtil.fromArray(values, ","));
    	}
    }

    /**
     * This method extracts the given long key from the given map. <code>Long.parseLong</code> is
     * used to determine if the hashmap holds the given key.
     *
     * @param m The Map.
     * @param key The key.
     * @return The long value.
     */
    public static long getLong(Map m, String key) throws InvalidFormatException {
        return Long.parseLong(getString(m, key));
    }

    /**
     * This method extracts the given long key from the given map.
     *
     * @param m The Map.
     * @param key The key.
     * @param def The default value.
     * @return The long value.
     */
    public static long getLong(Map m, String key, long def) throws InvalidFormatException {
        return ObjectHelper.getLong(key, m, def);
    }

    /**
     * This method sets the given long value at the given key.
     *
     * @param m The Map.
     * @param key The key.
     * @param value The value to apply.
     */
    public static void setLong(Map m, String key, long value) {
        m.put(key, "" + value);
    }

    /**
     * This method extracts the given double key from the given map. <code>Double.parseDouble</code> is
     * used to determine if the hashmap holds the given key.
     *
     * @param m The Map.
     * @param key The key.
     * @return The double value.
     */
    public static double getDouble(Map m, String key) {
        return Double.parseDouble(getString(m, key));
    }

    /**
     * This method sets the given double value at the given key.
     * @param m The Map.
     * @param key The key.
     * @param def The value to apply.
     */
    public static void setDouble(Map m, String key, double def) {
        m.put(key, "" + def);
    }

	public static Double getDouble(Map m, String key, boolean mandatory) {
		String s = (String) m.get(key);
		if (mandatory && ObjectHelper.isVoid(s)) {
			throw new InvalidFormatException("Missing field " + key);
		}
		if (s == null) {
			return null;
		}
    	return Double.parseDouble(getString(m, key));
	}

    /**
     * Extracts a value from the hashmap according to the given key.
     *
     * @param m The hashmap.
     * @param key The key to match.
     * @return The value at that key.
     */
    public static String getString(Map m, String key) {
        return (String) m.get(key);
    }


    /**
     * Extracts a value from the hashmap according to the given key.
     *
     * @param m The hashmap.
     * @param key The key to match.
     * @param def The default value in case of not found.
     * @return The value at that key.
     */
    public static String getString(Map m, String key, String def) {
        String s = (String) m.get(key);
        return s != null ? s : def;
    }

    /**
     * This method sets the given String value at the given key.
     *
     * @param m The Map.
     * @param key The key.
     * @param value The value to apply.
     */
    public static void setString(Map m, String key, String value) {
        m.put(key, value);
    }

    /**
     * This method extracts a Date object from the map.
     *
     * @param m The map.
     * @param key The key to look for.
     * @param def The default value.
     * @return The Date object at that location.
     * @exception InvalidFormatException Thrown in case of invalid value.
     */
    public static Date getDate(Map m, String key, Date def) throws InvalidFormatException {
        String str = getString(m, key);
        if (NULL_DATE.equals(str)) {
            return def;
        } else if (m.containsKey(key)) {	// only parse the number if it isn't the null-date marker
            long lng = getLong(m, key);
            return new Date(lng);
        } else {
            return def;
        }
    }

    /**
     * This method extracts a Date object from the map, returning <code>null</code> if the
     * null-date marker is stored.

     * @param m The map.
     * @param key The key to look for.
     * @return The Date object at that location.
     * @exception InvalidFormatException Thrown in case of invalid value.
     */
    public static Date getDate(Map m, String key) throws InvalidFormatException {
        String str = getString(m, key);
        if (NULL_DATE.equals(str)) {
            return null;
        } else {
            long lng = getLong(m, key);
            return new Date(lng);
        }
    }

    /**
     * This method sets the given date value at the given key. If the
     * date is null a magic date (value) is used in order to be able
     * to read it from the dump.
     *
     * @param m The Map.
     * @param key The key.
     * @param value The value to apply.
     */
    public static void setDate(Map m, String key, Date value) {
        if (value != null) {
            long lng = value.getTime();
            setLong(m, key, lng);
        } else {
            setString(m, key, NULL_DATE);
        }
    }

    /**
     * This method extracts a Long Object from the map.
     *
     * @param m The map.
     * @param key The key to look for.
     * @return The Long object at that location, or <code>null</code> if the key isn't found.
     * @exception InvalidFormatException Thrown in case of invalid value.
     */
    public static Long getLongObject(Map m, String key) throws InvalidFormatException {
        String str = getString(m, key);
        if (str == null) {
            return null;
        } else {
        	return new Long(str);
        }
    }

    /**
     * This method sets the given long object value at the given key.
     * If it's null, the field is removed from the dump.
     * @param m The Map.
     * @param key The key.
     * @param value The value to apply.
     */
    public static void setLongObject(Map m, String key, Long value) {
        if (value != null) {
            setLong(m, key, value);
        }
    }


    /**
     * Returns the object class set on the given map.
     *
     * @param m The map.
     * @return The object class set on the given map.
     */
    public static String getObjectClass(Map m) {
    	try {
	        return getString(m, "class");
	    } catch (Exception exx) {
	    	exx.printStackTrace();
	    	throw new RuntimeException("NOTMEMBER");
	    }
    }

    /**
     * Sets the object class to be used in the dump.
     * @param m The map.
     * @param th An instance of the class to be set.
     */
    public static void setObjectClass(Map m, Object th) {
        String cname = th.getClass().getName();
        setString(m, "class", cname);
    }

    /**
     * This method extracts an XMLMarshallable Object from the map constructing a new empty object on the fly.
     *
     * @param mm The map.
     * @param classname The class name of the object to retrieve.
     * @return The object found.
     */
    public static Object getObjectFromMap(Map mm, String classname) {
        if (classname == null) {
            classname = getObjectClass(mm);
        }
        try {
            Class<?> cl = Class.forName(classname, false, XMLMarshallableUtil.class.getClassLoader());
            XMLMarshallable xmarsh = cl.asSubclass(XMLMarshallable.class).newInstance();
            xmarsh.fromXMap(mm);
            return xmarsh;
        } catch (Exception exx) {
        	Log.warn("XMLMarshallableUtil. Error instantiating class " + classname);
        	exx.printStackTrace();
        	throw new RuntimeException("BADOBJ");
        }
    }

    /**
     * This method extracts an XMLMarshallable Object from the map constructing a new empty object on the fly.
     * The object dumped on the map must have a class attribute
     * @param mm The map.
     * @return The object found.
     */
    public static Object getObjectFromMap(Map mm) {
    	return getObjectFromMap(mm, (String) mm.get("class"));
    }


    /**
     * This method extracts an XMLMarshallable object from the map constructing a new empty object on the fly.
     *
     * @param  m The map to look for.
     * @param key The key to look for.
     * @param classname The class name to be used if no info is found; if null, then it'll try to retrieve the class from
     * the map dump,
     * @return The object marshallable instance found.
     */
    public static Object getObjectWithClass(Map m, String key, String classname) {
        Map mm = (Map) m.get(key);
        if (mm == null) {
        	return null;
        }
        return getObjectFromMap(mm, classname);
    }

    /**
     * This method extracts an XMLMarshallable object from the map constructing a new empty object on the fly.
     * Uses the map to retrieve the object class name.
     * @param m The map to look for.
     * @param key The key to look for.
     * @return The object marshallable instance found.
     */
    public static Object getObject(Map m, String key) {
        return getObjectWithClass(m, key, null);
    }

    /**
     * This method sets the given object value at the given key and including the class on the dump.
     *
     * @param m The Map.
     * @param key The key.
     * @param obj The object to be dumped.
     */
    public static void setObject(Map m, String key, XMLMarshallable obj) {
    	setObject(m, key, obj, true);
    }
    
    /**
     * This method sets the given object value at the given key
     * and only including the class on the dump if <code>true</code>.
     *
     * @param m The map.
     * @param key The key.
     * @param obj The object to be dumped.
     * @param includeClass If the class should be added to the dump or not.
     * During retrieval, the class is used to determine which is the class of the
     * object that is mapped. Anyway, you can set the class via parameter.
     */
    public static void setObject(Map m, String key, XMLMarshallable obj, boolean includeClass) {
        if (obj != null) {
            Map mm = obj.toXMap();
            if (!includeClass) {
            	mm.remove("class");
            }
            m.put(key, mm);
        }
    }

    /**
     * This method extracts a list of XMLMarshallable objects from the map constructing
     * them using their class attribute.
     *
     * @param m The Map.
     * @param key The key to look for.
     * @return The list holding objects found at their given position.
     */
    public static List<? extends XMLMarshallable> getList(Map m, String key) {
        List lst = XMapUtil.getMultipleChild(m, key, "object");
        List retval = new ArrayList();
        if (lst != null) {
            for (Iterator it = lst.iterator(); it.hasNext();) {
                Map mm = (Map) it.next();
                retval.add(getObjectFromMap(mm, null));
            }
        }
        return retval;
    }

    /**
     * This method will dump a list of objects including their class.
     *
     * @param m The Map.
     * @param key The key.
     * @param lst The list to be dumped.  Collection with non-null XmlMarshallables.
     */
    public static void setList(final Map m, final String key, final List<? extends XMLMarshallable> lst) {
    	setList(m, key, lst, "object", true);
    }


    /**
     * This method will dump a list of objects, including their class only if requested.
     *
     * @param m The Map where the list will be set.
     * @param key The key to apply.
     * @param lst The list to be dumped.
     * @param tagName The tag name to apply in order to set the different marshallable objects within the same map. 
     * @param includeClass If the class should be added to the dump or not.
     */
    public static void setList(Map m, String key, List<? extends XMLMarshallable> lst, String tagName, boolean includeClass) {
        Iterator it = lst.iterator();
        final Map m2 = new HashMap();

        if (includeClass) {
            m.put(key, m2);
            while (it.hasNext()) {
               XMLMarshallable xx = (XMLMarshallable) it.next();
                Map mm = xx.toXMap();
                XMapUtil.addMultipleChild(m2, tagName, mm);
            }
        } else {
        	m.put(key, m2);
            while (it.hasNext()) {
                XMLMarshallable xx = (XMLMarshallable) it.next();
                Map mm = xx.toXMap();
                if (mm.containsKey("class")) {
					mm.remove("class");
				}
                XMapUtil.addMultipleChild(m2, tagName, mm);
            }
        }
    }

    /**
     * This method will dump a collection of objects indicating their class.
     *
     * @param m The Map.
     * @param key The key.
     * @param col The collection to be dumped.  Collection with non-null XmlMarshallables.
     * @see #setList(Map, String, List, String, boolean)
     */
	public static void setList(final Map m, final String key,
			final Collection<? extends XMLMarshallable> col) {
		setList(m, key, col, true);
	}

    /**
     * This method will dump a collection of objects indicating their class.
     * 
     * @param m The Map.
     * @param key The key.
     * @param col The collection to be dumped.  Collection with non-null XmlMarshallables.
     * @param includeClass Indicates if the class should be dumped as an attribute
     */
	public static void setList(final Map m, final String key,
			final Collection<? extends XMLMarshallable> col, boolean includeClass) {
		setList(m, key, col, "object", includeClass);
	}


    /**
     * This method will dump a collection of objects with the indicated tag, including their class
     * only if requested.
     *
     * @param m The Map where the list will be set.
     * @param key The key to apply.
     * @param col The collection to be dumped.
     * @param tagName The tag name to apply in order to set the different marshallable objects within the same map.
     * @param includeClass Include the java class in order to be able to reconstruct the object? if this is set to
     * <code>false</code>, then the fromXMap representation of the object should be used.
     */
    public static void setList(Map m, String key, Collection<? extends XMLMarshallable> col, String tagName,
    		boolean includeClass) {
        Iterator it = col.iterator();
        final Map m2 = new HashMap();
        m.put(key, m2);
        while (it.hasNext()) {
            XMLMarshallable xx = (XMLMarshallable) it.next();
            Map mm = xx.toXMap();
            if (!includeClass) {
            	mm.remove("class");
            }
            XMapUtil.addMultipleChild(m2, tagName, mm);
        }
    }


    /**
     * Extracts a java enum type based on the given class and the given name.
     *
     * @param m The map that holds the enum type.
     * @param key The key to apply to the map.
     * @param cl The java class that holds the enum.
     * @return The enum instance matching the key.
     */
    public static Enum getEnum(Map m, String key, Class cl) {
        String str = getString(m, key);
        if (str == null) {
            return null;
        }
        return EnumUtil.getEnumForString(cl, str);
    }

    /**
     * This method sets the given enum at the given key.
     *
     * @param m The map.
     * @param key The key.
     * @param en The enum to be set.
     */
    public static void setEnum(Map m, String key, Enum en) {
        if (en != null) {
            setString(m, key, en.name());
        }
    }

    /**
     * This method extract the given list of enums.
     *
     * @param m The map.
     * @param key The key to look for.
     * @param cl The java class holding the enum information.
     * @return The list of enums found.
     */
    public static List getEnumList(Map m, String key, Class cl) {
        List retval = new ArrayList();
        List lst = XMapUtil.getMultipleChild(m, key);
        if (lst != null) {
            for (Iterator it = lst.iterator(); it.hasNext();) {
                String kk = (String) it.next();
                retval.add(Enum.valueOf(cl, kk));
            }
        }
        return retval;
    }

    /**
     * This method sets the given list of enums.
     *
     * @param m The map.
     * @param key The key.
     * @param lst The list holding the enums to be set in.  List of non-nulls.
     */
    public static void setEnumList(Map m, String key, List lst) {
        for (Iterator it = lst.iterator(); it.hasNext();) {
            Enum kk = (Enum) it.next();
            XMapUtil.addMultipleChild(m, key, kk.name());
        }
    }
    
	/** 
	 * Set a String entry on a map indicating the passed key and the String value of 
	 * the passed <code>BigDecimal</code> 
	 *  
	 * @param m
	 * @param key
	 * @param value
	 */
	public static void setBigDecimal(Map m, String key, BigDecimal value) {
		if (value != null) {
			setString(m, key, value.toPlainString());
		}
	}
	
	/** 
	 * Extract the valueof the passed key from the passed Map Interpreted as String and then parsed  
	 * as BigDecimal 
	 *   
	 * @param m
	 * @param key
	 * @return
	 */
	public static BigDecimal getBigDecimal(Map m, String key) throws InvalidFormatException {
		String str = getString(m, key);
        if (str == null) {
            return null;
        }
        return new BigDecimal(str);		
	}
	
	/**
	 * Rebuilds a map of marshallable objects stored at the given key, keeping their keys.
	 * @param m The map holding the values.
	 * @param key The key where the map of objects is.
	 * @return The map of marshallable objects.
	 */
	public static Map getMapOfMarshallables(Map m, String key) {
		Map mm = (Map) m.get(key);
		Map retval = new HashMap();
		if (mm != null) {
			for (Iterator it = mm.entrySet().iterator(); it.hasNext();) {
				Map.Entry ee = (Map.Entry) it.next();
				String kchild = (String) ee.getKey();
				Map mchild = (Map) ee.getValue();
				Object obj = XMLMarshallableUtil.getObjectFromMap(mchild, null);
				retval.put(kchild, obj);
			}
		}
		return retval;
	}
	
	/**
	 * Create a list with the map of objects of the passed map. 
	 * @param m    The map holding the values
	 * @param key    The key were the map of objects is
	 * @param subKey  The sub key were the objects are.
	 * @return the list of marshallable objects
	 */
	public static Collection<? extends XMLMarshallable> getMapOfMarshallables(final Map m, final String key, final String subKey) {
		return new TransformList(XMapUtil.getMultipleChild(m, key, subKey)) {
			@Override
			public Object transform(final Object object) {
				return getObjectFromMap((Map) object);
			}
		};
	}
	
	/**
	 * Get an array of marshallable objects from the xml map.
	 * @param xmap
	 * @param objKey
	 * @param subKey
	 * @return
	 */
	public static XMLMarshallable[] getArrayOfMarshallables(Map xmap, String objKey, String subKey) {
		List<Map> list = XMapUtil.getMultipleChild(xmap, objKey, subKey);
		if (list == null) {
			return new XMLMarshallable[0];
		}
		XMLMarshallable[] ret = new XMLMarshallable[list.size()];
		int i=0;
		for (Map map : list) {
			ret[i++] = (XMLMarshallable)getObjectFromMap(map);
		}
		return ret;
	}
		
	/**
	 * Dumps a map of XMLMarshallable objects using their
	 * <code>toXMap</code> method.
	 * The rules for the map elements are:
	 * <ul>
	 * <li>The key must be a String or is converted with its <code>toString</code> method.</li>
	 * <li>The value must be a XMLMarshallable object.</li>
	 * </ul>
	 * Nothing is set if the map is empty.
	 * @param m The target map.
	 * @param key         Where to dump the map
	 * @param mchildren The map holding the information.
	 * @throws ClassCastException On the case that some value isn't already a XMLMarshallable object.
	 */

	public static void setMapOfMarshallables(Map m, String key, Map mchildren) {
        Map retval = new HashMap();
        XMLMarshallable child;
        String kchild;
        for (Iterator it = mchildren.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry ee = (Map.Entry) it.next();
            Object obj = ee.getKey();
            if (obj instanceof String) {
                kchild = (String) obj;
            } else {
                kchild = obj.toString();
            }
            child = (XMLMarshallable) ee.getValue();
            Map mm = child.toXMap();
            retval.put(kchild, mm);
        }
        if (!retval.isEmpty()) {
            m.put(key, retval);
        }
    }

	public static   void setMapOfMarshallables(Map m, String key, String subKey, Collection<? extends XMLMarshallable> mchildren) {
		 Map tmp = new HashMap();
		 Iterator<? extends XMLMarshallable> it = mchildren.iterator();
		 while (it.hasNext()) {
			 XMapUtil.addMultipleChild(tmp, subKey, it.next().toXMap());
		 }
		 m.put(key, tmp);
    }

	/**
	 * Dumps an array of marshallable objects in a map.
	 * @param m            The target map
	 * @param key          Were to dump the array.
	 * @param subKey       The key used for each element of the array.
	 * @param array        The array of elements to dump.
	 */
	public static   void setArrayOfMarshallables(Map m, String key, String subKey, XMLMarshallable[] array) {
	   if (array == null) {
		   return;
	   }
	   	Map tmp = new HashMap();
	   	for (int i=0 ; i<array.length ; i++) {
	   		XMapUtil.addMultipleChild(tmp, subKey, array[i].toXMap());
	   	}		   
	   	m.put(key, tmp);
   }

	public static XMLMarshallable toXMLMarshallable(final Object o) {
		return toXMLMarshallable(o, -1);
	}

	/**
	 * Returns a XMLMarshallable object that wraps the passed object. The behavior 
	 * of the resulting object if someone tries to get the map depends on the passed
	 * object:
	 * <ul>
	 * <li> If the passed object is <code>null</code> an empty string is converted.</li>
	 * <li> If the passed object is a legal XMLMarshallable object, then it is returned.</li>
	 * <li> If the passed object is a Throwable type, the Exception message will be
	 * 		encapsulated within a "msg" entry.</li>
	 * <li> In any other case, the {@link Object#toString()} method will be used to marshall
	 * 		it.</li>
	 * </ul>
	 * This object is intended to be used in the case that some method return object(s) that
	 * aren't XMLMarshallable but isn't a real prohibition itself to marshalled them when 
	 * calling to their <code>toXMap</code>.
	 * 
	 * @param o    The object to wrap.
	 * @param index 
	 * @return A XMLMarshallable object.
	 */
	public static XMLMarshallable toXMLMarshallable(final Object o, final int index) {
		if (o instanceof XMLMarshallable) {
			return (XMLMarshallable) o;
		} else if(o instanceof Throwable) {
			final Throwable th = (Throwable) o;
			return new XMLMarshallable() {
				public Map toXMap() {
					Map m = new LinkedHashMap();
					if (index > -1) {
						m.put("index", ""+index);
					}
					m.put("result", "error");
					m.put("msg", th.getMessage());
					return m;
				}
				public void fromXMap(Map m) throws InvalidFormatException {
				}
				public void addHiddenAttributes(Collection<String> atts) {
				}
				public void addHiddenAttribute(String att) {
				}
			};
		} else if (o instanceof Collection) {
			Collection c = (Collection) o;
			Map m = new LinkedHashMap();
			Map tmp = new LinkedHashMap();
			int counter = 0;
			for (Iterator it = c.iterator(); it.hasNext();) {
				Object obj = it.next();
				XMapUtil.addMultipleChild(tmp, "entry", 
						toXMLMarshallable(obj, counter++).toXMap());
			}
			m.put("entries", tmp);
			return new DummyXMLMarshallable(m);
		} else if (o instanceof Map.Entry) {
			final Map.Entry entry = (Map.Entry) o;
			return new XMLMarshallable() {
				public Map toXMap() {
					Map m = new HashMap();
					m.put("key", entry.getKey());
					m.put("value", entry.getValue());
					return m;
				}
				public void fromXMap(Map m) throws InvalidFormatException {
				}
				public void addHiddenAttributes(Collection<String> atts) {
				}
				public void addHiddenAttribute(String att) {
				}				
			};
		} else if (o instanceof Map) {
			final Map m = (Map) o;
			return new XMLMarshallable() {
				public Map toXMap() {
					return new XMapTransformMap(m);
				}
				public void fromXMap(Map m) throws InvalidFormatException {
				}
				public void addHiddenAttributes(Collection<String> atts) {
				}
				public void addHiddenAttribute(String att) {
				}
			};
		} else if (o != null && o.getClass().isArray()) {
			Object[] oo = ArrayUtil.getArray(o);
			Map m = new LinkedHashMap();
			Map tmp = new LinkedHashMap();
			int counter = 0;
			for (Object obj : oo) {
				XMapUtil.addMultipleChild(tmp, "entry", 
						toXMLMarshallable(obj, counter++).toXMap());
			}
			m.put("entries", tmp);
			return new DummyXMLMarshallable(m);
		} else {
			return new XMLMarshallable() {
				public Map toXMap() {
					Map m = new LinkedHashMap();
					if (index > -1) {
						m.put("index", ""+index);
					}
					if (o == null) {
						m.put("result", "");
					} else {
						m.put("result", o.toString());
					}
					return m;
				}
				public void fromXMap(Map m) throws InvalidFormatException {
				}
				public void addHiddenAttributes(Collection<String> atts) {
				}
				public void addHiddenAttribute(String att) {
				}
			};
		}
	}
	
	private static class DummyXMLMarshallable implements XMLMarshallable {
		private Map map;
		protected DummyXMLMarshallable(Map m) {
			this.map = m;
		}
		public Map toXMap() {
			return map;
		}
		public void fromXMap(Map xmap) throws InvalidFormatException {
		}
		public void addHiddenAttribute(String att) {
		}
		public void addHiddenAttributes(Collection<String> atts) {
		}
	}

	/**
	 * Try to extract an object from a map. The map can be the result of a "toXMap" method
	 * or of a wrapped value, in which case the value is stored under the "result" key.
	 * @param xmap
	 * @return
	 */
	public static Object fromXMap(Map xmap) {
		if (xmap.containsKey("result")) {
			Object obj = xmap.get("result");
			if (obj instanceof String) {
				return (String) obj;
			} else if (obj instanceof Map) {
				return fromXMap((Map)obj);
			} else {
				Log.warn("unable to extract object from xmap: "+xmap);
			}
		} else if (xmap.containsKey("class")) {
			try {
				Map sMap = new HashMap();
				sMap.put("fake", xmap);
				return getObject(sMap, "fake");
			} catch (Exception e) {
				// log and return null
				if (Log.isDebugEnabled()) {
					Log.debug("Unable to parse xmap as a XMLMarshallable object", e);
				}
			}
		}
		return null;	}


}
