package net.dramerio.mutil.xmap;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class provides basic properties of an XML Marshallable object that can be extended by others.
 *
 */
public class AbstractXMLMarshallable implements XMLMarshallable {
	/**
	 * A set with the attributes that will be hidden. By default is empty,
	 * but is added as a convenience to the classes inheriting this class.
	 */
	protected Set<String> hiddenAttributes = new HashSet<String>();
	
	/**
	 * Flag used for checking if attributes were reset
	 */
	protected boolean resetAtts = false;
	
	/**
	 * No default public constructor is allowed.
	 */
	protected AbstractXMLMarshallable() {
	}
	
	/**
	 * Basic implementation that doesn't really do anything unless the
	 * map is null, in which case, it throws a null pointer exception.
	 * @param m Map to extract field from.
	 * @throws InvalidFormatException Thrown in case of invalid field.
	 */
	public void fromXMap(Map m) throws InvalidFormatException {
		if (m == null) {
			throw new NullPointerException("Map is null");
		}
	}
	
	/**
	 * Default implementation that adds the class attribute unless it
	 * is hidden.
	 * @return The map with the object values filled.
	 */
	public Map toXMap() {
		Map result = new LinkedHashMap();
		if (!hiddenAttributes.contains("class")) {
			result.put("class", getClass().getName());
		}
		return result;
	}

	/**
	 * Adds an attribute to the hidden ones.
	 * If the property is equals to "___RESET_HIDDEN_ATTS___214358348756__" then it
	 * resets all the hidden atts. This is quite important for object reusing
	 * 
	 * @param property The property to hide.
	 */
	public void addHiddenAttribute(String property) {
		if (RESET_HIDDEN_ATTS.equals(property)) {
			hiddenAttributes.clear();
			resetAtts = true;
		} else {
			hiddenAttributes.add(property);
			resetAtts = false;
		}
	}

	/**
	 * @see XMLMarshallable#addHiddenAttributes(Collection)
	 */
	public void addHiddenAttributes(Collection<String> properties) {
		if (properties != null) {
			hiddenAttributes.addAll(properties);
		}
		//If hidden attributes are being added, this flag is set to false.
		resetAtts = false;
	}
}
