/*
 * Builds a nested map from XML through SAX callbacks from MinML, using an array as a stack with
 * one slot per open element. Each element starts as an empty slot, becomes a map when it gets
 * attributes or child elements, or a StringBuilder when it gets text, and on close is added under
 * its name to the slot below. Repeated names collect into a list through addMultipleChild, and
 * text mixed with elements inside one element is rejected with SAXException.
 */
package net.dramerio.mutil.xmap.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import muk.co.wilson.xml.MinML;

import net.dramerio.mutil.xmap.XMapParseException;
import net.dramerio.mutil.xmap.XMapUtil;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

class SaxReader implements DocumentHandler {

    /**
     * Bottom of the stack; it receives the document element under its own name as its first entry.
     */
    private Map root;

    SaxReader(InputStream is) throws SAXException, IOException {
        this.root = new LinkedHashMap();

        // Root occupies slot 1; slot 0 is never used because add increments the counter before
        // storing.
        this.add(root);
        Parser prs = new MinML();
        prs.setDocumentHandler(this);
        try {
            prs.parse(new InputSource(is));
        } finally {
            is.close();
        }
    }

    /**
     * Unwraps the document element: empty content gives a new empty map, child elements or
     * attributes give their map, and non-empty text ends in XMapParseException.
     */
    Map getMap() throws XMapParseException {
        // the document element is the first entry of root
        Iterator it = root.keySet().iterator();
        String key = (String) it.next();
        Object retval = root.get(key);
        if (retval instanceof String) {
            if ("".equals(retval)) {
                return new LinkedHashMap();
            }
        }
        if (retval instanceof Map) {
            return (Map) retval;
        }
        if (retval != null) {
            throw new XMapParseException("Invalid root object after parsing: " + retval.getClass().getName());
        }
        return null;
    }
    private Object[] arr = new Object[100];
    private int countarr = 0;

    private void add(Object obj) {
        // Doubles the array before slot countarr+1 can fall outside it; with 100 slots, countarr
        // 99 grows the array to 200 before storing at index 100.
        if (countarr + 1 >= arr.length) {
            arr = Arrays.copyOf(arr, arr.length * 2);
        }
        arr[++countarr] = obj;
    }

    private Object getLast() {
        return arr[countarr];
    }

    private void setLast(Object obj) {
        arr[countarr] = obj;
    }

    private Object removeLast() {
        return arr[countarr--];
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    private void addMultipleChildLast(String name, Object value) throws SAXException {
        Map m;
        Object last = this.getLast();
        if (last != null && !(last instanceof Map)) {
            throw new SAXException("Mixed text and element content is not supported in element: " + name);
        }
        m = (Map) last;
        if (m == null) {
            m = new LinkedHashMap();
            this.setLast(m);
        }
        XMapUtil.addMultipleChild(m, name, value);
    }

    @Override
    public void startElement(String name, AttributeList attributes) throws SAXException {
        // The null placeholder marks an open element with no content yet; attributes then become
        // string entries of its map, alongside any child elements.
        this.add(null);
        for (int i = 0; i < attributes.getLength(); i++) {
            this.addMultipleChildLast(attributes.getName(i), attributes.getValue(i));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        StringBuilder sb;
        Object last = this.getLast();
        // Text after an attribute or child element is rejected; text that arrives in several calls
        // is appended to the same builder.
        if (last != null && !(last instanceof StringBuilder)) {
            throw new SAXException("Mixed text and element content is not supported");
        }
        sb = (StringBuilder) last;
        if (sb == null) {
            sb = new StringBuilder();
            this.setLast(sb);
        }

        sb.append(ch, start, length);
    }

    @Override
    public void endElement(String name) throws SAXException {
        Object last = this.removeLast();
        if (last == null) {
            // An element with no attributes, children or text is stored as the empty string,
            // matching how printKey writes empty values.
            last = "";
        } else {
            if (last instanceof StringBuilder) {
                last = ((StringBuilder) last).toString();
            }
        }
        // The parent is now on top; adding there turns a second sibling of the same name into a
        // list, and throws if the parent already holds text.
        this.addMultipleChildLast(name, last);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }
}
