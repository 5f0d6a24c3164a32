/*
 * Static helpers that compare values null-safely, test emptiness and truthiness, pull typed values
 * out of loosely typed maps, and read or write JavaBean properties by name. The figureOut
 * converters turn strings, numbers, dates and arrays into a requested type, either falling back to
 * a default or, when throwError is set, throwing; the map getters and figureOutObject sit on top
 * of them. Property access goes through Introspector descriptors: invokeCall and
 * invokeCallMultiple walk dotted paths such as "order.items[2].name" one segment at a time,
 * recursing on the rest, with map keys and list indexes as fallbacks. Failures are mostly logged
 * and turned into null, false or the default rather than thrown.
 */
package net.dramerio.mutil;

import com.welmevio.mutil.MathUtil;
import com.welmevio.mutil.ReflectionUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import net.dramerio.mutil.log.Log;

public class ObjectHelper {

	/**
	 * True only when the system property systemlog is exactly "X"; it gates the warning
	 * getArrayIndex logs for a non-numeric index.
	 */
	private static boolean debug = System.getProperty("systemlog","").equals("X");
	
	/**
	 * Null-safe equality that also requires identical runtime classes, so Integer 1 and Long 1
	 * differ; BigDecimals are compared by value, making 1.0 and 1.00 equal where BigDecimal.equals
	 * would not.
	 */
	public static boolean equals(Object a,Object b) {
		if (a==null && b==null) return true;
		if (a==null || b==null) return false;
		if (!a.getClass().equals(b.getClass())) return false;
		if (a instanceof BigDecimal) {
			return ((BigDecimal)a).compareTo((BigDecimal)b)==0;
		} else return a.equals(b);
	} //equals

	/**
	 * Null-safe ordering where null sorts before any value and two nulls tie; otherwise it
	 * delegates to a.compareTo.
	 */
	public static <T> int comparesTo(Comparable<T> a,Comparable<T> b) {
		if (a==null && b==null) return 0;
		if (a!=null && b==null) return 1;
		if (a==null && b!=null) return -1;
		return a.compareTo((T)b);
	} //comparesTo

	/**
	 * Treats null, empty and whitespace-only strings as void; trim strips every character up to
	 * the space character, so "\t \n" counts as void.
	 */
	public static boolean isVoid(String str) {
		if (str==null||str.length()==0) return true;
		return (str.trim().length()==0);
	}
	
	/**
	 * Collections and maps are void when empty, whatever their toString says; any other object is
	 * void when its toString is null or blank, so a StringBuilder holding " " is void.
	 */
	public static boolean isVoid(Object obj) {
		if (obj==null) return true;
		if (obj instanceof Collection) {
			return ((Collection)obj).size()==0;
		} else if (obj instanceof Map) {
			return ((Map)obj).size()==0;			
		}
		String str = obj.toString();
		if (str==null) return true;
		if ("".equals(str.trim())) return true;
		return false;
	} //isVoid

	/**
	 * Only the exact strings "true", "on" and "1", Boolean.TRUE and Integer 1 count; "TRUE", " 1"
	 * and Long 1 all give false, unlike figureOutBoolean, which ignores case.
	 */
	public static boolean isTrue(Object o) {
		if (o==null) return false;
		if (o instanceof String) {
			String s = (String)o;
			if ("true".equals(s)||"on".equals(s)||"1".equals(s)) {
				return true;
			}
		} else
		if (o instanceof Boolean) {
			return (Boolean)o;
		} else
		if (o instanceof Integer) {
			Integer i = (Integer)o;
			if (1==i) {
				return true;
			}
		}
		return false;
	} //isTrue

    /**
     * StringTokenizer treats delim as a set of single characters and skips empty tokens, so "a,,b"
     * with "," yields [a, b] and "" yields an empty vector; only null input gives null.
     */
    public final static Vector getVectorOfStrings(String str, String delim)
    {
        if (str == null) return null;
        Vector vec = new Vector();
        StringTokenizer st = new StringTokenizer(str, delim);
        while (st.hasMoreTokens()) {
            vec.addElement(st.nextToken());
        }
        return vec;
    }
    
    /**
     * Looks the key up and converts via figureOutBoolean; a null map or any exception from the
     * lookup or conversion yields def.
     */
    public static boolean getBoolean(String key, Map params, boolean def) {
    	if (params==null) return def;
    	try {
    		Object value = params.get(key);
    		return figureOutBoolean(value,def);
    	} catch(Exception ex) {
    		Log.error("ObjectHelper.getBoolean",ex);
    		return def;
    	}
    } //getBoolean
    
    /**
     * There is no null check on params, but a null map ends in an exception that the catch turns
     * into def; unsupported types such as Integer also give def.
     */
    public static BigDecimal getBigDecimal(String key, Map params, BigDecimal def) {
    	try {
    		Object value = params.get(key);
    		return figureOutBigDecimal(value,def);
    	} catch(Exception e) { return def; }
    } //getBigDecimal
    
    /**
     * The two-argument figureOutLong throws when it cannot convert, and the catch maps that to
     * def, so a missing or unparsable value returns def.
     */
    public static long getLong(String key, Map params, long def) {
    	if (params==null) return def;
    	try {
    		Object value = params.get(key);
    		return figureOutLong(value,def);
    	} catch(Exception e) { return def; }
    } //getLong
    /**
     * Only Date and GregorianCalendar values are recognised; strings and numbers give def, as does
     * a null map through the caught exception.
     */
    public static Date getDate(String key, Map params, Date def) {
    	try {
    		Object value = params.get(key);
    		if (value instanceof Date) {
    			return (Date)value;
    		} else if (value instanceof GregorianCalendar) {
    			return ((GregorianCalendar)value).getTime();
    		}
    		return def;
    	} catch(Exception e) { return def; }
    } //getDate

    /**
     * Narrows the long with a plain cast, so values outside int range wrap instead of failing;
     * 4294967297 becomes 1.
     */
    public static int getInt(String key, Map params, int def) {
    	return (int)getLong(key,params,def);
    } //getInt
    
    /**
     * A String[] value yields its first element, and an empty array falls to def through the
     * caught index exception; other non-null values are stringified.
     */
    public static String getString(String key, Map params, String def) {
    	if (params==null) return def;
    	try {
    		Object value = params.get(key);
    		if (value instanceof String) {
    			return (String)value;
    		} else if (value instanceof String[]) {
    			return ((String[])value)[0];
    		} else if (value==null) {
    			return def;
    		} else {
    			return ""+value;    				
    		}
    	} catch(Exception e) { return def; }
    }
    
    /**
     * Only String-typed properties with a setter can be written; a missing property or setter
     * returns false, and an exception from the setter is logged and also returns false.
     */
    public static boolean setStringProperty(Object obj,String name, String value) {
		try {
			PropertyDescriptor property = getStringProperty(obj,name);
			if (property==null) return false;
			Method setMethod = property.getWriteMethod();
			if (setMethod==null) return false;
			setMethod.invoke(obj, value); 
			return true;
		} catch(Exception e) {
            Log.error("ObjectHelper.setStringProperty",e);
		}
    	return false;    	
    } //setStringProperty    

    /**
     * Returns the first String-typed descriptor whose name matches exactly, or null.
     */
    public static PropertyDescriptor getStringProperty(Object obj,String name) {
    	PropertyDescriptor descriptor = null;
    	try {
    		List properties  = getStringProperties(obj);
			Iterator it = properties.iterator();
			while(it.hasNext()) {
				PropertyDescriptor property = (PropertyDescriptor)it.next();
				if (property.getName().equals(name)) {
					descriptor = property;
					break;
				}
			} //while
    	} catch(Exception ex) {
            Log.error("ObjectHelper.getStringProperty",ex);
    	}
		return descriptor;
    } //getStringProperty

    /**
     * Introspector reports inherited properties too; getPropertyType is null for indexed-only
     * properties, which the null check skips. A null obj or an introspection failure is logged and
     * leaves the list empty.
     */
    public static List getStringProperties(Object obj) {
    	List properties = new ArrayList();
    	try {
			BeanInfo info = Introspector.getBeanInfo(obj.getClass());
			PropertyDescriptor[] propertiesDesc = info.getPropertyDescriptors();
			for (int i=0; i<propertiesDesc.length; i++) {
				PropertyDescriptor propertyDesc = propertiesDesc[i]; 
				Class type = propertyDesc.getPropertyType();
				if (type!=null && type.equals(String.class)) {
					properties.add(propertyDesc);
				}
			}
    	} catch(Exception ex) {
            Log.error("ObjectHelper.getStringProperties",ex);
    	}
    	return properties;
    } //getStringProperties
    
    public static boolean canWrite(PropertyDescriptor descriptor) {
    	if (descriptor==null) return false;
    	return descriptor.getWriteMethod()!=null;
    } //canWrite
    
    /**
     * Only ClassNotFoundException is handled, logged at debug level and returned as null.
     */
    public static Class lookupClass(String classname) {
    	Class cl=null;
    	try {
    		cl=Class.forName(classname);
    	} catch(ClassNotFoundException cnfe) {
    		Log.debug("ObjectHelper.lookupClass. ClassNotFound: "+classname);
    	}
    	return cl;
    }
    
    /**
     * With allowPrimitives false, int, boolean and other primitive-typed properties are dropped
     * because Object is not assignable from primitive classes; the class property from getClass is
     * kept since its type is Class.
     */
    public static List getObjectProperties(Object obj,boolean allowPrimitives) {
    	List properties = new ArrayList();
    	if (obj==null) return properties;
    	try {
			BeanInfo info = Introspector.getBeanInfo(obj.getClass());
			PropertyDescriptor[] propertiesDesc = info.getPropertyDescriptors();
			for (int i=0; i<propertiesDesc.length; i++) {
				PropertyDescriptor propertyDesc = propertiesDesc[i]; 
				Class type = propertyDesc.getPropertyType();
				if (type!=null && (allowPrimitives || Object.class.isAssignableFrom(type))) {
					properties.add(propertyDesc);
				}
			}
    	} catch(Exception ex) {
            Log.error("ObjectHelper.getObjectProperties "+ex.getMessage());
            if (Log.isDebugEnabled())
            	Log.debug("",ex);
    	}
    	return properties;    	
    } //getObjectProperties
    
    public static Object invokeCall(Object obj, String name) {
    	return invokeCall(obj, name, false, false, -1);
    } //invokeCall
    public static Object invokeCall(Object obj, String name, boolean allowPrimitives, boolean allowNonBeanMethods) {
    	return invokeCall(obj, name, allowPrimitives, allowNonBeanMethods, -1);
    } //invokeCall
    /**
     * Resolves the first dotted segment of name against obj, then recurses on the rest. Per
     * segment the order is: bean read method, then, if allowNonBeanMethods, the sole method of
     * that name from ReflectionUtil.getMethods invoked without arguments, then a map key, then an
     * index into a collection. A null result at any segment makes the whole call return null; an
     * empty name returns obj itself.
     */
    public static Object invokeCall(Object obj, String name, boolean allowPrimitives, boolean allowNonBeanMethods,int substituteChar) {
    	if (obj==null) return null;
    	Object innerObj = null;
    	Object finalObj = null;
    	if (isVoid(name)) {
    		return obj;
    	}	
    	String prop = name;
    	// Splitting at the first dot happens before index parsing, so for "a[1].b" prop is "a[1]"
    	// and the remainder "b" is resolved by the recursive call.
    	int ind = name.indexOf(".");
    	if (ind>0) {
    		prop = name.substring(0,ind);
    	}
    	// Only positive values enable the rewrite; the -1 the shorter overloads pass leaves the
    	// segment untouched.
    	if(substituteChar>0) {
    		prop=StringUtil.replaceChar(prop, (char)substituteChar, '.');
    	}
    	int arrayIndex = -1;
    	// For "items[2]", arrayIndex becomes 2 and prop "items"; a non-numeric index gives -1, so
    	// the collection itself is returned.
    	if (isIndex(prop)) {
    		arrayIndex = getArrayIndex(prop);
    		prop = removeArrayIndex(prop);
    	}
    	try {
        	List properties = getObjectProperties(obj,allowPrimitives);
			Iterator it = properties.iterator();
			while(it.hasNext()) {
				PropertyDescriptor property = (PropertyDescriptor)it.next();
				if (!property.getName().equals(prop)) continue;
				try {
					Method m = property.getReadMethod();
					innerObj = m.invoke(obj,(Object[])null);
				} catch(Exception ex) {
					Log.error("ObjectHelper.invokeCall (0) "+ex.getMessage());
					if (Log.isDebugEnabled())
						Log.debug("",ex);
					ex.printStackTrace();
				}
				// Stops at the first descriptor with a matching name whether or not its getter
				// succeeded.
				break; //break while loop
			} //while
			// When several methods share the name, only a warning is logged and innerObj stays
			// null.
			if (innerObj == null && allowNonBeanMethods) {
				List<Method> l = ReflectionUtil.getMethods(obj.getClass(), prop);
				if (l.size() == 1) {
					try {
						Method m = l.get(0);
						innerObj = m.invoke(obj,(Object[])null);
					} catch(Exception ex) {
						Log.warn("invokeRawCall (0) "+ex.getMessage());
						if (Log.isDebugEnabled())
							Log.debug("",ex);
					}
				} else if (l.size() > 1) {
					Log.warn("invokeRawCall() more than one method found for name: "+prop+" in class: "+obj.getClass().getName());
				}
			}
    	} catch(Exception ex) {
            Log.error("ObjectHelper.invokeCall "+ex.getMessage());
            if (Log.isDebugEnabled())
            	Log.debug("",ex);
    	}
    	// The map lookup runs only when no bean property produced a value, so a key named "class"
    	// is shadowed by the getClass property.
    	if (innerObj==null && obj instanceof Map) {
    		Map map = (Map)obj;
    		innerObj = map.get(prop);
    	}
    	// Works on any Collection by walking its iterator, so the order is iteration order; an
    	// index past the end makes next throw NoSuchElementException, which leaves this call
    	// uncaught and is only logged by the caller when this is a nested step.
    	if (innerObj instanceof Collection && arrayIndex>=0) {
    		Iterator tmp = ((Collection)innerObj).iterator();
    		innerObj = retrieveObjByIndex(tmp, arrayIndex);
    	}
    	if (innerObj != null) {
    		if (ind > 0) {
    			String partial = name.substring(ind+1,name.length());
    			try {
    				finalObj = invokeCall(innerObj,partial, allowPrimitives, allowNonBeanMethods, substituteChar);
    			} catch(Exception ex) {
    				Log.warn("ObjectHelper",ex);    				
    			}
    		} else {
    			finalObj = innerObj;
    		}
    	}
    	return finalObj;
    } //invokeCall
    
    /**
     * Skips arrayIndex elements and returns the next one: index 0 returns the first element, index
     * 2 calls next three times.
     */
    private static Object retrieveObjByIndex(Iterator tmp,int arrayIndex) {
    	int counter=arrayIndex;
    	while(counter-->0) {
    		tmp.next();
    	}
    	return tmp.next();
    }
    
    /**
     * Like invokeCall, but also accepts "[*]" to fan out over every list element, adding each
     * resolved value to results and returning the last one found. Only bean getters without
     * primitive types and map keys are consulted.
     */
    public static Object invokeCallMultiple(Object obj, String name,Set results) {
    	if (obj==null) return null;
    	boolean isMultiple = false;
    	Object innerObj = null;
    	Object finalObj = null;
    	if (isVoid(name)) {
    		return obj;
    	}	
    	String prop = name;
    	int ind = name.indexOf(".");
    	if (ind>0) {
    		prop = name.substring(0,ind);
    	}
    	int arrayIndex = -1;
    	// For "lines[*]" isMultiple is set and arrayIndex stays -1; for "lines[1]" arrayIndex is
    	// 1.
    	if (isIndex(prop)) {
    		if (isMultiple(prop)) {
    			isMultiple = true;
    		} else {
	    		arrayIndex = getArrayIndex(prop);
    		}
    		prop = removeArrayIndex(prop);
    	}
    	try {
        	List properties = getObjectProperties(obj,false);
			Iterator it = properties.iterator();
			while(it.hasNext()) {
				PropertyDescriptor property = (PropertyDescriptor)it.next();
				if (!property.getName().equals(prop)) continue;
				try {
					Method m = property.getReadMethod();
					innerObj = m.invoke(obj,(Object[])null);
				} catch(Exception ex) {
					Log.error("ObjectHelper.invokeCall (0)",ex);
				}
				break; //break while loop
			} //while
    	} catch(Exception ex) {
            Log.error("ObjectHelper.invokeCall",ex);
    	}    	
       	if (innerObj==null && obj instanceof Map) {
    		Map map = (Map)obj;
    		innerObj = map.get(prop);
    	}
       	// Only a List fans out; for a numeric index subList narrows it to that one element, so
       	// both cases share the loop below.
       	if (innerObj instanceof List && (arrayIndex>=0||isMultiple)) {
       		List tmp = (List)innerObj; 
       		if (arrayIndex>=0) {
       			tmp = tmp.subList(arrayIndex, arrayIndex+1);
       		}
       		Iterator i = tmp.iterator();
       		while(i.hasNext()) {
       			Object inner = i.next();
       			if (inner != null) {
	           		if (ind > 0) {
	        			String partial = name.substring(ind+1,name.length());
	        			try {
	        				finalObj = invokeCallMultiple(inner,partial, results);
	        			} catch(Exception ex) {
	        				Log.warn("ObjectHelper",ex);    				
	        			}
	        		} else {
	        			finalObj = innerObj;
	        		}
       			}
       			// The recursive call already added its leaf; adding the same object again leaves a
       			// single entry in sets such as HashSet.
       			if (finalObj!=null) {
       				results.add(finalObj);
       			}
       		} //while
       		return finalObj;
       	} else if (innerObj instanceof Map && arrayIndex>=0 && innerObj instanceof Map) {
       		Map m = (Map)innerObj;
       		int nextIndex = name.indexOf('.', ind+1);
       		if (nextIndex != -1) {
       			String nextProp = name.substring(ind+1, nextIndex);
       			Object o = m.get(nextProp);
       			if (o instanceof List) {
       				List l = (List)o;
       				if (l.size() > arrayIndex) {
       					innerObj = l.get(arrayIndex);
       					ind = nextIndex;
       				}
       			}
       		}
       	}
       	if (innerObj != null) {
       		if (ind > 0) {
    			String partial = name.substring(ind+1,name.length());
    			try {
    				finalObj = invokeCallMultiple(innerObj,partial, results);
    			} catch(Exception ex) {
    				Log.warn("ObjectHelper",ex);    				
    			}
    		} else {
    			finalObj = innerObj;
    		}
       	}
       	if (finalObj!=null) {
       		results.add(finalObj);
       	}
    	return finalObj;    	
    } //invokeCallMultiple    
    
    /**
     * Follows a dotted path through bean getters and returns the descriptor of the last segment,
     * for example that of name in "customer.name". Indexes and map keys are not understood,
     * primitive properties are not found, and a null intermediate value yields null.
     */
    public static PropertyDescriptor getObjectProperty(Object obj, String name) {
    	PropertyDescriptor descriptor = null;
    	String prop = name;
    	int ind = name.indexOf(".");
    	if (ind>0) {
    		prop = name.substring(0,ind);
    	}
    	try {
        	List properties = getObjectProperties(obj,false);
			Iterator it = properties.iterator();
			while(it.hasNext()) {
				PropertyDescriptor property = (PropertyDescriptor)it.next();
				if (property.getName().equals(prop)) {
					descriptor = property;
					if (ind > 0) {
						try {
							Method m = descriptor.getReadMethod();
							String partial = name.substring(ind+1,name.length());
							descriptor = getObjectProperty(m.invoke(obj,(Object[])null),partial);
						} catch(Exception ex) {
							Log.error("ObjectHelper.getObjectProperty (0)",ex);
						}            		
					}
					break;
				}
			} //while
    	} catch(Exception ex) {
            Log.error("ObjectHelper.getObjectProperty",ex);
    	}
		return descriptor;    	
    } //getObjectProperty
    
    /**
     * Only a trailing "]" marks an index, so "a[1]x" is treated as a plain name.
     */
    private static boolean isIndex(String prop) {
    	if (prop!=null) {
    		return prop.endsWith("]");
    	}
    	return false;
    } //isIndex
    
    private static boolean isMultiple(String prop) {
    	String s = parseIndex(prop);
    	if ("*".equals(s)) {
    		return true;
    	}
    	return false;
    }

    private static int getArrayIndex(String prop) {
    	String strIndex = parseIndex(prop);
    	try {
        	return Integer.parseInt(strIndex);
    	} catch(NumberFormatException ex) {
            if (debug) Log.warn("getArrayIndex: "+ex.getMessage());
    	} catch(Exception ex) {
            Log.warn("getArrayIndex",ex);
    	}
    	return -1;
    } //getArrayIndex
    
    /**
     * Takes the text between the first "[" and the first "]"; a "[" at position 0 or a missing
     * bracket yields null, which getArrayIndex turns into -1 and isMultiple into false.
     */
    private static String parseIndex(String prop) {
    	if (prop!=null) {
    		int bIndex = prop.indexOf("[");
    		int eIndex = prop.indexOf("]");
    		if (bIndex>0 && eIndex>0) {
    			return prop.substring(bIndex+1,eIndex);
    		}
    	}
    	return null;
    } //parseIndex
    
    /**
     * Cuts from the first "[" onward; a leading "[" leaves the string unchanged.
     */
    private static String removeArrayIndex(String prop) {
    	if (prop==null) return null;
    	int lIndex = prop.indexOf("[");
		if (lIndex>0) {
			return prop.substring(0,lIndex);
		}
    	return prop;
    }


	/**
	 * Converts BigDecimal, Double and String only; Double goes through BigDecimal.valueOf, which
	 * uses the double's shortest decimal form, so 0.1 becomes 0.1 rather than its binary
	 * expansion. Other types, including Integer and Long, return def without error even when
	 * throwError is set; only a failed string parse can throw.
	 */
	public static BigDecimal figureOutBigDecimal(Object value, BigDecimal def, boolean throwError) throws Exception  {
	    boolean error = false;
		if (value!=null) {
			try {
				if (value instanceof BigDecimal) return (BigDecimal)value;
				else if (value instanceof Double) return BigDecimal.valueOf(((Double)value).doubleValue());
				else if (value instanceof String) return new BigDecimal((String)value);
			} catch(Exception e) { 
				e.printStackTrace();
				error = true;
			}
		}
		if (throwError && error) {
			throw new Exception("Unnable to parse Bigdecimal from: "+value);
		}
		return def;
	} //figureOutBigDecimal

    public static BigDecimal figureOutBigDecimal(Object value,BigDecimal def) throws Exception {
    	return figureOutBigDecimal( value, def, false);
    } //figureOutBigDecimal
    
    /**
     * Accepts Long, Date as epoch milliseconds, Double, Integer, String, String[] by its first
     * element, and BigDecimal. Doubles and BigDecimals are truncated toward zero, so 3.9 gives 3
     * and -3.9 gives -3.
     */
    public static long figureOutLong(Object value,long def, boolean throwError) throws Exception {
	    boolean error = true;
		if (value!=null) {
			try {
				if (value instanceof Long) return (Long)value;
				else if (value instanceof Date) return ((Date)value).getTime();
				else if (value instanceof Double) return (long)((Double)value).doubleValue();
				else if (value instanceof Integer) return ((Integer)value).intValue();
				else if (value instanceof String) {
					String val = (String)value;
					try {
						// A string parseLong rejects, such as "12.5", is handed to figureOutDouble
						// with def as fallback and the result truncated by longValue; String[]
						// values get no such retry.
						return Long.parseLong((String)value);
					} catch (NumberFormatException e) {
						return figureOutDouble(value,Double.valueOf(def)).longValue();
					}
				}
				else if (value instanceof String[]) return Long.parseLong(((String[])value)[0]);
				else if (value instanceof BigDecimal) return ((BigDecimal)value).longValue();
				else if (throwError) {
				    error = true;
				}
			} catch(Exception e) { 
				e.printStackTrace();
				error = true;
			} 
		}
		if (throwError && error) {
			throw new Exception("Unable to parse long from: "+value);
		}
		return def;
	}

	/**
	 * Unlike the other two-argument figureOut methods this passes throwError as true, so an
	 * unconvertible value throws instead of returning def.
	 */
	public static long figureOutLong(Object value,long def) throws Exception {
		return figureOutLong( value, def, true);
	} //figureOutLong
	
	/**
	 * The long result is cast, so out-of-range values wrap rather than fail.
	 */
	public static int figureOutInteger(Object value,int def, boolean throwError) throws Exception {
		return (int)figureOutLong(value,def,throwError);
	} //figureOutInteger

	public static int figureOutInteger(Object value,int def) throws Exception {
		return figureOutInteger( value, def, false);
	} //figureOutInteger

	/**
	 * Strings are true when they trim to "1" or equal "true" ignoring case, with no trimming for
	 * that second test, so " true " gives false; String[] uses only its first element and
	 * Character only '1'. Numbers are not converted.
	 */
	public static boolean figureOutBoolean(Object value,boolean def,boolean throwError) throws Exception {
	    boolean error = false;
		if (value!=null) {
			try {
				if (value instanceof String) {
					if (((String)value).trim().equals("1")) return true;
					return new Boolean((String)value);
				}
				else if (value instanceof String[]) return new Boolean(((String[])value)[0]);
				else if (value instanceof Character) return (((Character)value).charValue())=='1';
				else if (value instanceof Boolean) return (Boolean)value;
				else if (throwError) {
					error = true;
				}
			} catch(Exception e) { 
				e.printStackTrace();
				error = true;
			}
		}
		if (throwError && error) {
			throw new Exception("Unnable to parse boolean from: "+value);
		}
		return def;
	} //figureOutBoolean	
	
	public static boolean figureOutBoolean(Object value,boolean b) throws Exception {
		return figureOutBoolean( value, b, false);
	} //figureOutBoolean
	

	/**
	 * BigDecimal is tested before the general Number case though both use doubleValue; Integer,
	 * Long and other Numbers are widened. Double[] yields its first element, and strings go
	 * through MathUtil.parseDouble.
	 */
	public static Double figureOutDouble(Object value,Double def,boolean throwError) throws Exception {
		boolean error = false;
		if (value!=null) {
			try {
				if (value instanceof String) return MathUtil.parseDouble((String)value);
				else if (value instanceof Double[]) return new Double(((Double[])value)[0].doubleValue());				
				else if (value instanceof Double) return (Double)value;
				else if (value instanceof BigDecimal) {
					return ((BigDecimal)value).doubleValue();
				}
				else if (value instanceof Number) {
					return ((Number)value).doubleValue();
				}
				else if (throwError) {
					error = true;
				}
			} catch(Exception e) { 
				e.printStackTrace();
				error = true;
			}
		}
		if (throwError && error) {
			throw new Exception("Unnable to parse Double from: "+value);
		}
		return def;
	} //figureOutDouble

	public static Double figureOutDouble(Object value,Double def) throws Exception {
		return figureOutDouble( value, def, false);
	} //figureOutDouble
	
	/**
	 * Long values are epoch milliseconds and strings go through DateUtil.parseDate; a string that
	 * parses to null returns def without raising even when throwError is set, because error is
	 * only set by an exception or an unsupported type.
	 */
	public static Date figureOutDate(Object value,Date def,boolean throwError) throws Exception {
		boolean error = false;
		if (value!=null) {
			try {
				if (value instanceof Date)          return (Date)value;
				else if( value instanceof Date[] )   return ((Date[])value)[ 0 ];
				else if( value instanceof Long ) { 
					Date d = new Date();
					d.setTime((Long)value);
					return d; }
				else if (value instanceof String) {
						Date d = DateUtil.parseDate((String)value);
						if (d!=null) return d;
				} else if (throwError) { error = true; }
			} catch(Exception e) { 
				e.printStackTrace();
				error = true;
			}
		}
		if (throwError && error) {
			throw new Exception("Unable to parse date from: "+value);
		}
		return def;
	} //figureOutDate

	public static Date figureOutDate(Object value,Date def) throws Exception {
		return figureOutDate( value, def, false);
	} //figureOutDate
	
	public static String printClass(Object target) {
		return (target==null)?"null":target.getClass().getName();
	}

	/**
	 * Converts value to the requested wrapper, Date or String; any other class gives null.
	 * Integer, Long, Double, Boolean and Date conversions throw on failure, while BigDecimal
	 * returns null, and the array overload treats both as a miss.
	 */
	public static Object figureOutObject(Class clazz, Object value) throws Exception {
		if (clazz==null || value == null) return null;
		Object obj = null;
		if (clazz.equals(BigDecimal.class)) {
			obj = figureOutBigDecimal(value,null, false);
		} else if (clazz.equals(Integer.class)) {
			obj = figureOutInteger(value,0,true);
		} else if (clazz.equals(Long.class)) {
			obj = figureOutLong(value,0L,true);
		} else if (clazz.equals(Double.class)) {
			obj = figureOutDouble(value,0.0,true);
		} else if (clazz.equals(Boolean.class)) {
			obj = figureOutBoolean(value,false,true);
		} else if (clazz.equals(Date.class)) {
			obj = figureOutDate(value,null,true);
		} else if (clazz.equals(String.class)) {
			if (value instanceof String) {
				obj = (String)value;
			} else {
				obj = value.toString();
			}
		}
		return obj;
	} //figureOutObject	

	/**
	 * Tries classes in order and returns the first non-null conversion, skipping ones that throw.
	 * With Integer.class then Boolean.class and Boolean.TRUE, the Integer attempt throws because
	 * figureOutLong rejects a Boolean, and the Boolean attempt returns true.
	 */
	public static Object figureOutObject(Object value,Class[] classes) {
		if (classes == null || value == null) return null;
		for(Class clazz: classes) {
			try {
				Object obj = figureOutObject(clazz, value);
				if (obj == null) {
					continue;
				}
				return obj;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
		return null;
	} //figureOutObject	

} //ObjectHelper
