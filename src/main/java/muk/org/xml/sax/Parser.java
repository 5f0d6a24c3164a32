package muk.org.xml.sax;

/**
 * Extensions of the SAX Parser.
 * @see org.xml.sax.Parser
 */
public interface Parser extends org.xml.sax.Parser {

    /**
     * Change the MUK DocumentHandler
     */
    public void setDocumentHandler(DocumentHandler handler);
}
