package net.dramerio.mutil.xmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.dramerio.mutil.ObjectHelper;

public class XMapUtil {
    /**
     * put a value in a map; if the key is already present, the values under
     * that key are collected in a list.
     *
     * @param ht
     * @param key
     * @param obj
     */
    public static void addMultipleChild(Map ht, String key, Object obj) {
        // The first value under a key is stored bare; only a second one turns it into a list. For
        // example, adding "a" and then "b" gives "a" and then ["a","b"]. An existing List value is
        // appended to in place.
        if (ht.containsKey(key)) {
            Object old = ht.get(key);
            if (old instanceof List) {
                List lst = (List) old;
                lst.add(obj);
            } else {
                List lst = new ArrayList();
                lst.add(old);
                lst.add(obj);
                ht.put(key, lst);
            }
        } else {
            ht.put(key, obj);
        }
    }

    /**
     * gets a list out of the child map under key, using
     * getMultipleChild(Map ht, String key) with subkey.
     *
     * @param ht
     * @param key
     * @param subkey
     */
    public static List getMultipleChild(Map ht, String key, String subkey) {
        if (ht.containsKey(key)) {
            Object o = ht.get(key);
            if (o instanceof Map) {
                Map child = (Map) o;
                return getMultipleChild(child, subkey);
            }
        }
        return new ArrayList(); // no valid tree.
    }

    /**
     * returns the values of the key children of a map list.
     * If the object in the map is a list, then return this list, else return
     * a list with the single object inside
     *
     * @param ht
     * @param key
     */
    public static List getMultipleChild(Map ht, String key) {
        if (ht.containsKey(key)) {
            Object old = ht.get(key);
            if (old instanceof List) {
                return (List) old;
            } else {
                List lst = new ArrayList();
                lst.add(old);
                // Writes the wrapped list back, so the caller and later addMultipleChild calls
                // share the same list object.
                ht.put(key, lst);
                return lst;
            }
        }
        // A missing key yields a fresh list that is not stored, so adding to it leaves the map
        // unchanged.
        return new ArrayList();
    }

    /**
     * returns a LinkedHashMap of the child maps listed under taggroup, keyed
     * by the value of their tagkey entry, in list order.
     *
     * @param m
     * @param taggroup: the name of the list in the main object
     * @param tagkey: the name of the key to be used from the sublist objects.
     * @return
     */
    public static Map getKeyListAsMap(Map m, String taggroup, String tagkey) {
        Map hm = new LinkedHashMap();
        List l = XMapUtil.getMultipleChild(m, taggroup);
        for (Iterator iterator = l.iterator(); iterator.hasNext();) {
            // Every entry under taggroup must be a Map, otherwise this cast throws
            // ClassCastException.
            Map field = (Map) iterator.next();
            String name = (String) field.get(tagkey);
            // If two entries share a tagkey value, the later one replaces the earlier but keeps
            // the earlier position in the order.
            hm.put(name, field);
        }
        return hm;
    }

    /**
     * adds every element of options under the given key of the map;
     * XMLMarshallable elements are added as their XMap.
     *
     * @param map
     * @param key
     * @param options
     */
    public static void createMultipleChildMap(Map map, String key, Collection<?> options) {
        // A collection with one element leaves a bare value under key, not a one-element list.
        for (Object obj : options) {
            if (obj instanceof XMLMarshallable) {
                addMultipleChild(map, key, ((XMLMarshallable) obj).toXMap());
            } else {
                addMultipleChild(map, key, obj);
            }
        }
    }

    public static void loadFromURL(URL url, XMLMarshallable xml) throws IOException, XMapParseException {
        InputStream is = url.openConnection().getInputStream();
        Map xmap = XMapManager.getDefaultParser().loadFromInputStream(is, true);
        xml.fromXMap(xmap);
    }

    public static void storeToURL(URL url, XMLMarshallable xml, String type) throws XMapDumpException, FileNotFoundException, IOException, URISyntaxException {
        XMapUtil.storeToURL(url, xml, type, null);
    }

    public static void storeToURL(URL url, XMLMarshallable xml, String type, String mapKey) throws XMapDumpException, FileNotFoundException, IOException, URISyntaxException {
        Map realMap = null;
        if (!ObjectHelper.isVoid(mapKey)) {
            // With a mapKey, only that child of the XMap is written, and type names its enclosing
            // tag.
            realMap = (Map) xml.toXMap().get(mapKey);
        } else {
            realMap = xml.toXMap();
        }
        // File(URI) accepts only file: URLs. The try block closes the stream even if writing
        // fails.
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(url.toURI())))) {
            XMapManager.getDefaultParser().mapToStream(type, realMap, os, "utf-8", true);
        }
    }
}
