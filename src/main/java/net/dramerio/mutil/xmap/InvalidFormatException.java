package net.dramerio.mutil.xmap;

/**
 * Thrown when a map does not hold a valid field for an XMLMarshallable object.
 * Unchecked, so callers need not declare it.
 */
public class InvalidFormatException extends RuntimeException {

	private static final long serialVersionUID = -1L;

	public InvalidFormatException(final String message) {
		super(message);
	}
}
