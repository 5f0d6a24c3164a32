/*
 * Resolves a key by asking the wrapped configuration and, while the answer is null, climbing
 * through ConfigurationChild parents; the first non-null value wins, otherwise null is returned.
 */
package net.dramerio.mutil;

public class RecursiveConfiguration implements Configuration {

	private Configuration cfg;
	
	public RecursiveConfiguration(Configuration cfg) {
		this.cfg = cfg;
	}
	
	@Override
	public Object getConfigurationValue(String key) {
		Object retval = null;
		Configuration cc = cfg;
		do {
			retval = cc.getConfigurationValue(key);
			if (retval==null) {
				if (cc instanceof ConfigurationChild) {
					cc = ((ConfigurationChild) cc).getConfigurationParent();
				} else {
					cc = null;
				}
			}
		} while(retval==null && cc!=null);
		return retval;
	} //getConfigurationValue

}
