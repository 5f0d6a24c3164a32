/*
 * Looks keys up in a map after prepending the prefix, if set: prefix db. turns url into db.url.
 */
package net.dramerio.mutil;

import java.util.Map;

public class MapPrefixConfiguration implements Configuration
{
	private Map m;
	private String prefix;
	
	public MapPrefixConfiguration(Map m, String prefix)
	{
		this.m = m;
		this.prefix = prefix; 
	}
	@Override
	public Object getConfigurationValue(String key)
	{
		return (prefix!=null)?m.get(prefix+key):m.get(key);
	}
}
