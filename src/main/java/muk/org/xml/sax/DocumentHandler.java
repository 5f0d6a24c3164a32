/*
 * Declares SAX document-handler extensions whose start-of-document and start-of-element callbacks
 * receive a Writer and return a Writer.
 */
package muk.org.xml.sax;

import java.io.Writer;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

/**
 * Extensions of the SAX DocumentHandler.
 * @see org.xml.sax.DocumentHandler
 */
public interface DocumentHandler extends org.xml.sax.DocumentHandler {

    /**
     * @see org.xml.sax.DocumentHandler#startDocument()
     */
    public Writer startDocument(Writer writer) throws SAXException;

    /**
     * The element name and attributes are passed together with the current Writer.
     */
    public Writer startElement (String name, AttributeList atts, Writer writer) throws SAXException;
}
