package net.dramerio.mutil.xmap;

import net.dramerio.mutil.xmap.impl.MinMLXMapParser;

/**
 * Manages all the utils related with parsing of XMLMaps.
 *
 */
public class XMapManager {
	
	private static final XMapParser default_ = 
		new MinMLXMapParser();
	
	/**
	 * @return The default parse.
	 */
	public static XMapParser getDefaultParser() {
		return default_;
	}
}
