package net.dramerio.mutil;

/**
 * Callback invoked when a reload is requested.
 * */
public interface NotifyReload
{
	/**
	 * Takes no arguments, so anything to reload must be reachable from the implementation.
	 */
	public void onNotifyReload();
}
