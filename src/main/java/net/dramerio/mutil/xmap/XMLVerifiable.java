package net.dramerio.mutil.xmap;

import java.util.Map;

/**
 * Defines the rules to verify xml maps. 
 * <br />
 * This allows to add user defined rule verifications as the verify method
 * is passed just an XMap object.
 *
 */
public interface XMLVerifiable {
	
	/**
	 * Verify all the attributes of the properties and raise an exception with a useful
	 * message if something is wrong.
	 * 
	 * @param xmap The hashmap to verify.
	 * @throws InvalidFormatException Thrown in case of invalid xml map.
	 */
	void verify(Map xmap) throws InvalidFormatException;
	
}
