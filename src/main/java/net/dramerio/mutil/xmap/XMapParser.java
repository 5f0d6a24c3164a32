package net.dramerio.mutil.xmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Represents an abstract XMLMap parser. Xml maps parsers should be able to dump and read
 * an xml map and store it binary, string, or just read it from an input stream.
 */
public interface XMapParser {

	/**
	 * This method extracts a hashmap from a String.
	 * @param data A string containing an xml char buffer.
	 * @return A hashmap containing the data. Considered a safe method.
	 * @param debug If <code>true</code> it outputs the original XML to 
	 * 			the debug log.
	 * @throws XMapParseException In the case of xml not well formed data.
	 */
	Map loadFromString(final String data, boolean debug) throws XMapParseException;

	/**
	 * Transforms a hashmap into string. This will compress some elements like the not printable characters
	 * into compressed format.
	 *
	 * @param name The name to be applied.
     * @param m The hashmap containing the information.
     * @param debug If <code>true</code> it outputs the map to the debug log.
     * @throws XMapDumpException In the case of something wrong with the data.
	 * @return The hashmap serialized into an string. Considered a safe method.
	 */    
	String mapToString(final String name, final Map m, boolean debug) throws XMapDumpException;
   
    /**
     * Loads a hashmap from a binary array. The array is already parsed using the given parser.
     * @param data The data to be parsed.
     * @return The hashmap containing the xml data.
     * @param debug If <code>true</code> it outputs the original binary as 
     * string to the debug log.
     * @throws XMapParseException In the case of inconsistent data.
     */
    Map loadFromBinary(final byte[] data, boolean debug) throws XMapParseException;
    
	/**
	 * Transforms a hashmap into a binary array. This method is considered to be safe because 
	 * the possible problems with the data are converted to decimal format (etc. &#41;.
	 * This method should be considered safe and without any kind of limitation.
	 *
	 * @param rootName The name fo the root tag to be used in the serialization.
	 * @param m The hashmap containing the information.
     * @param encoding The encoding to be applied for the given string data.
     * @param debug If <code>true</code> it outputs the map to the debug log.
     * @return The hashmap serialized into a binary array.
     * @throws XMapDumpException In the case something wrong happens with the data.
	 */
	byte[] mapToBinary(String rootName, Map m, String encoding, boolean debug) throws XMapDumpException;
    
    /**
     * Extracts a hashmap from a stream.
     * 
     * @param inputStream The stream to read the data from.
     * @param debug If <code>true</code> it outputs the original input stream as 
     * string to the debug log.
     * @return Returns the hashmap holding all the xml data.
     * @exception XMapParseException in the case of any XML malformed data.
     * @exception IOException Thrown when there's any error reading the stream.
     */
    Map loadFromInputStream(InputStream inputStream, boolean debug)
    		throws XMapParseException, IOException;
    
    /**
     * This method allows to pass an output stream in order to write the data on the 
     * given stream. This method doesn't flush the content, so the responsibility of
     * the content flush is on the client.
     *
     * @param name The name to be applied to the hashmap.
     * @param m The hashmap containing the information.
     * @param out The stream where the data will be written into.
     * @param encoding The encoding to be applied to the input stream,
     * @param debug If <code>true</code> it outputs the map to the debug log.
     * @throws XMapDumpException In the case of something wrong with the data.
     * @throws IOException Exception writing the data within the stream.
     */
    void mapToStream(String name, Map m, OutputStream out, String encoding, boolean debug)
    		throws XMapDumpException, IOException;
    
}
