/*
 * Answers configuration lookups by reading the given map directly, with the key unchanged.
 */
package net.dramerio.mutil;

import java.util.Map;

public class MapConfiguration implements Configuration
{
	private Map m;
	
	public MapConfiguration(Map m)
	{
		this.m = m;
	}
	@Override
	public Object getConfigurationValue(String key)
	{
		return m.get(key);
	}
}
