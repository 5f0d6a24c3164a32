/*
 * Converts between nested maps and XML text in both directions. Writing walks a map recursively:
 * strings, enums, numbers and booleans become leaf elements, nested maps become child elements
 * named after their key, and collections or iterators repeat the element once per item. Reading
 * hands the bytes to SaxReader, which builds the map; when header is false the input is first
 * wrapped in a fixed declaration and root element so that a headerless fragment parses as one
 * document. The string and binary forms go through an in-memory byte buffer and mapToStream, so
 * all output is UTF-8 encoded.
 */
package net.dramerio.mutil.xmap.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.dramerio.mutil.xmap.XMapDumpException;
import net.dramerio.mutil.xmap.XMapParseException;
import net.dramerio.mutil.xmap.XMapParser;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parser that reads XML into maps with MinML and writes maps back as XML.
 *
 */
public class MinMLXMapParser implements XMapParser {
    /**
     * Used for the writer, for decoding in mapToString and for the bytes of the injected wrapper,
     * so all three agree on UTF-8.
     */
    private static final String charset = "UTF-8";

    /**
     * dump the map into the output stream
     */
    @Override
    public void mapToStream(String type, Map m, OutputStream os, String encoding, boolean header) throws IOException, XMapDumpException {
        // The writer is flushed but not closed, leaving the caller's stream open; the encoding
        // argument does not reach it, and the declaration below names UTF-8 to match.
        PrintWriter sw = new PrintWriter(new OutputStreamWriter(os, charset));
        if (header) {
            sw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        }
        // Starts at level 0 with no indentation; with header false the outermost tag is omitted
        // and only the map's entries are written.
        mapToStreamReal(type, m, sw, 0, 0, header);
        sw.flush();

    }

    /**
     * Writes one map as an element named mtype. Example with header true, type "person" and
     * {name=Ann, tags=[a, b]}: prints <person>, then at one tab <name>Ann</name>, <tags>a</tags>
     * and <tags>b</tags>, then </person>.
     */
    protected void mapToStreamReal(String mtype, Map m, PrintWriter sw, int level, int tab, boolean header) throws XMapDumpException {
        Collection keys = m.keySet();
        Iterator iterator = keys.iterator();
        boolean isempty = m.isEmpty();
        // Only the outermost call with header false skips its own tag; nested calls pass level+1,
        // so every one of them writes its tag.
        boolean realheader = header || level > 0;
        int levelchildren = level + 1;
        // Children share the parent's indentation unless an opening tag is printed, which raises
        // it by one.
        int tabchildren = tab;
        // try to preprocess the map retrieving the special and values as the
        // attributes of the main tag
        if (realheader) {
            printTab(sw, tab);
            sw.print("<");
            sw.print(mtype);
            // The first pass only decides how the opening tag ends: every entry sets others, so a
            // map with any entry gets ">" followed by its children, while an empty map leaves
            // others false and self-closes below.
            boolean others = false;
            boolean hadone = false;
            while (iterator.hasNext()) {
                Object key = iterator.next();
                String field = key.toString();
                Object val = m.get(key);
                if (val instanceof String) {
                    // key-Value type
                    boolean isAttribute = false;
                    if (isAttribute) {
                        sw.print(" ");
                        sw.print(field);
                        sw.print("=");
                        sw.print("\"");
                        printValue(sw, (String) val);
                        sw.print("\"");
                        hadone = true;
                    } else {
                        others = true;
                    }
                } else {
                    others = true;
                }
            }// end of the list iteration
            // Reached only when no entry set others, that is when the map is empty, so the result
            // is <type/>.
            if (!others) {
                if (hadone || isempty) {
                    sw.print("/>");
                    sw.println("");
                    return;
                } else {
                    sw.print(">");
                    sw.print("</");
                    sw.print(mtype);
                    sw.print(">");
                    sw.println("");
                    return;
                }
            } else {
                sw.print(">");
                sw.println("");
                tabchildren++;
            }
        }

        // The second pass needs a fresh iterator because the first one is exhausted; when
        // realheader is false this is the only pass.
        iterator = keys.iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            String field = key.toString();
            Object val = m.get(key);
            boolean isAttribute;
            boolean isKey;

            // Strings and enums go straight to leaf elements; enums are written with their
            // toString value.
            if ((val instanceof String) || (val instanceof Enum)) {
                isAttribute = false;
                isKey = true;
            } else {
                isAttribute = false;
                isKey = false;
            }
            if (isAttribute) {
                continue;
            }
            if (isKey) {
                if (val instanceof String) {
                    printKey(sw, tabchildren, field, (String) val);
                } else {
                    if (val instanceof Enum) {
                        printKey(sw, tabchildren, field, ((Enum) val).toString());
                    }
                }
            } else {
                // Numbers and booleans are also written as leaf text through toString.
                if (val instanceof String || val instanceof Number || val instanceof Boolean) {
                    printKey(sw, tabchildren, field, val.toString());
                } else {
                    if (val instanceof Map) {
                        Map mx = (Map) val;
                        // A nested map becomes a child element named after its key, indented one
                        // level deeper.
                        mapToStreamReal(field, mx, sw, levelchildren, tabchildren, header);
                    } else {
                        if ((val instanceof Collection) || (val instanceof Iterator)) {

                            // A collection or iterator repeats the key's element for each item,
                            // which is how lists built by addMultipleChild are written back out;
                            // an iterator is used up by this write.
                            Iterator it = (val instanceof Collection) ? ((Collection) val).iterator() : (Iterator) val;
                            while (it.hasNext()) {
                                Object obj = it.next();
                                if (obj instanceof Map) {
                                    Map mx = (Map) obj;
                                    mapToStreamReal(field, mx, sw, levelchildren, tabchildren, header);
                                } else if (obj instanceof String) {
                                    String s = (String) obj;
                                    printKey(sw, tabchildren, field, s);
                                } else if (obj instanceof Number || obj instanceof Boolean) {
                                    printKey(sw, tabchildren, field, obj.toString());
                                } else {
                                    // Null items are skipped, while any item that is not a Map,
                                    // String, Number or Boolean aborts the whole dump with
                                    // XMapDumpException.
                                    if (obj != null) {
                                        throw new XMapDumpException("Unknown type: " + obj.getClass().getName());
                                    }
                                }
                            }// end of list
                        } else {
                            // Null values are skipped; any other type goes to the hook, which by
                            // default writes nothing, so that entry is dropped from the output.
                            if (val != null) {
                                processUnkwnonValue(val, field, sw, levelchildren, tabchildren, header);
                            }
                        }
                    }
                }
            }
        }

        // The closing tag uses the parent's indentation, lining up with the opening tag.
        if (realheader) {
            printTab(sw, tab);
            sw.print("</");
            sw.print(mtype);
            sw.print(">");
            sw.println("");
        }
        return;
    }

    /**
     * subclasses may want to process any unkwnon value and add their behavior
     */
    protected void processUnkwnonValue(Object val, String mtype, PrintWriter sw, int level, int tab, boolean header) {
    }

    private void printTab(PrintWriter sw, int tab) {
        for (int i = 0; i < tab; i++) {
            sw.print("\t");
        }
    }

    /**
     * print a key-value pair <field>value</field>, or <field/> for an empty value
     */
    protected void printKey(PrintWriter sw, int tab, String field, String value) {
        printTab(sw, tab);
        // An empty string becomes a self-closing element, which SaxReader reads back as the empty
        // string.
        if (value.equals("")) {
            sw.print("<");
            sw.print(field);
            sw.print("/>");
            sw.println("");
        } else {
            sw.print("<");
            sw.print(field);
            sw.print(">");
            printValue(sw, value);
            sw.print("</");
            sw.print(field);
            sw.print(">");
            sw.println("");
        }

    }

    private void printValue(PrintWriter sw, String value) {

        // Fast path prints the value unchanged when none of &, < or > occur.
        if ((value.indexOf("&") == -1) && (value.indexOf("<") == -1) && (value.indexOf(">") == -1)) {
            sw.print(value);
        } else {
            // value contains characters that need escaping
            printValueEscaping(sw, value);
        }
    }

    /**
     * Replaces each &, < and > with its entity and copies every other character; for example a<b &
     * c becomes a&lt;b &amp; c.
     */
    private void printValueEscaping(PrintWriter sw, String s) {
        int max = s.length();
        for (int i = 0; i < max; i++) {
            char ch = s.charAt(i);
            if (ch == '&') {
                sw.append("&amp;");
            } else {
                if (ch == '<') {
                    sw.append("&lt;");
                } else {
                    if (ch == '>') {
                        sw.append("&gt;");
                    } else {
                        sw.append(ch);
                    }
                }
            }
        }
    }

    /**
     * printing to a string, print it to a bytebuffer and convert it back to
     * utf-8
     */
    @Override
    public String mapToString(String type, Map m, boolean header) throws XMapDumpException {
        // Encodes to bytes and decodes with the same UTF-8 charset, so the string holds exactly
        // the characters written.
        byte[] arr = mapToBinary(type, m, charset, header);
        try {
            return new String(arr, charset);
        } catch (UnsupportedEncodingException exx) {
            throw new XMapDumpException(exx);
        }
    }

    @Override
    public byte[] mapToBinary(String type, Map m, String enconding, boolean header) throws XMapDumpException {
        // Writes into memory; the enconding argument is not used, so the bytes are always UTF-8.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            this.mapToStream(type, m, bos, charset, header);
            bos.close();
        } catch (IOException ex) {
            throw new XMapDumpException(ex);
        }
        return bos.toByteArray();
    }

    /**
     * Converts the string to UTF-8 bytes and parses them; any failure, parse errors included, is
     * rethrown as XMapParseException carrying the full input text.
     */
    @Override
    public synchronized Map loadFromString(String str, boolean header) throws XMapParseException {
        InputStream is;
        try {
            byte[] bytes = str.getBytes(charset);
            is = new ByteArrayInputStream(bytes);
            return loadFromInputStream(is, header);
        } catch (Exception ex) {
            throw new XMapParseException("Could not parse XML String >" + str + "<", ex);
        }
    }

    @Override
    public Map loadFromBinary(byte[] str, boolean header) throws XMapParseException {
        InputStream is;
        try {
            is = new ByteArrayInputStream(str);
            return loadFromInputStream(is, header);
        } catch (Exception ex) {
            // The bytes are decoded with the platform default charset here only to build the error
            // message.
            throw new XMapParseException("Could not parse XML buffer >" + new String(str) + "<", ex);
        }
    }

    /**
     * Wrapper put around headerless input: the UTF-8 declaration plus an opening root tag before
     * the stream, and the closing tag after it. For example the fragment <a>1</a> parses as
     * <root><a>1</a></root> and yields {a=1}.
     */
    static final byte[] head = getBytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
    static final byte[] footer = getBytes("</root>");

    /**
     * UTF-8 is a charset every Java platform must support, so the catch turns a checked exception
     * that is not expected here into an unchecked one.
     */
    private static byte[] getBytes(String str) {
        try {
            return str.getBytes(charset);
        } catch (Exception exx) {

            exx.printStackTrace();
            throw new RuntimeException("SHOULDNOTHAPPEN");
        }
    }

    /**
     * start parsing from the input stream
     */
    @Override
    public Map loadFromInputStream(InputStream is, boolean header) throws XMapParseException, IOException {
        try {
            // With header true the stream must already be a complete document, and its document
            // element supplies the returned map.
            if (!header) {
                Vector<InputStream> lst = new Vector<InputStream>();
                lst.add(new ByteArrayInputStream(head));
                lst.add(is);
                lst.add(new ByteArrayInputStream(footer));
                is = new SequenceInputStream(lst.elements());
            }
            // SaxReader parses in its constructor and closes the stream it is given once parsing
            // ends.
            SaxReader sr = new SaxReader(is);
            return sr.getMap();
        } catch (SAXException sex) {
            // With header false the injected prefix sits on the same line as the input's first
            // line, so columns reported on that line are shifted by the prefix length.
            String msg = "Exception parsing stream header[" + header + "]";
            if (sex instanceof SAXParseException) {
                SAXParseException spe = (SAXParseException) sex;
                msg += " at line: " + spe.getLineNumber() + " Column: " + spe.getColumnNumber() + " EX: " + spe.getMessage();
            }
            throw new XMapParseException(msg, sex);
        }
    }
}// end of class
