/*
 * Stand-in for the MinML SAX parser, which no registry serves: the org.xml.sax.Parser that
 * SaxReader drives. The parsing itself is handed to the JDK's SAX parser. Text is passed on at
 * each element boundary: whitespace alone between elements as ignorableWhitespace, any other
 * text, and the whole text of an element without children, as characters.
 */
package muk.co.wilson.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

public class MinML extends XMLReaderAdapter {
    private final StringBuilder text = new StringBuilder();
    private boolean leaf = false;

    public MinML() throws SAXException {
        super();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        flushText(false);
        leaf = true;
        super.startElement(uri, localName, qName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        flushText(leaf);
        leaf = false;
        super.endElement(uri, localName, qName);
    }

    private void flushText(boolean keepBlank) throws SAXException {
        String s = text.toString();
        text.setLength(0);
        if (s.isEmpty()) return;
        char[] ch = s.toCharArray();
        if (keepBlank || !s.isBlank()) {
            super.characters(ch, 0, ch.length);
        } else {
            super.ignorableWhitespace(ch, 0, ch.length);
        }
    }
}
