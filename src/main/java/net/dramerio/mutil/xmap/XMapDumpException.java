package net.dramerio.mutil.xmap;

/**
 * An exception related to the Map dump process. On the map dump,
 * invalid characters that can't be escaped anyway.
 *
 */
public class XMapDumpException extends XMapException {

	private static final long serialVersionUID = -1L;

	/**
	 * Constructor of the class with a custom error message.
	 * @param message The error message.
	 */
	public XMapDumpException(final String message) {
		super(message);
	}

	/**
	 * Constructor of the class taking as parameters a message and the original cause.
	 * @param message The message.
	 * @param cause The original cause exception.
	 */
	public XMapDumpException(final String message, final Throwable cause) {
		super (message, cause);
	}

	/**
	 * Constructor of the class with the cause as the single parameter.
	 * @param cause The original cause exception.
	 */
	public XMapDumpException(final Throwable cause) {
		super(cause);
	}
	
}
