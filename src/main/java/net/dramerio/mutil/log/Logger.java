package net.dramerio.mutil.log;

/**
 * A logger as Log and LogManager use it. Levels: 0=trace, 1=debug, 2=info, 3=warn, 4=error,
 * 5=fatal.
 */
public interface Logger {
	public void log(int type, Object message, String category, Throwable th, boolean generateEvent);
	public boolean isDebugEnabled();
	public boolean isInfoEnabled();
	public boolean isWarnEnabled();
	public boolean isErrorEnabled();
	public boolean isFatalEnabled();
	public void setClassname(String cn);
}
