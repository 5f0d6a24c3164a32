package net.dramerio.mutil.xmap;

/**
 * Top level exception that represents an error during the parse process of a Map into
 * String or binary or vice-versa.
 * Although this is a checked exception, the parse-process of a map should be transparent
 * because the <code>XMapUtil</code> methods uses to be safe.
 *
 */
public class XMapException extends Exception {

	private static final long serialVersionUID = -1L;

		public XMapException(final String message) {
			super(message);
		}
		public XMapException(final String message, final Throwable cause) {
			super(message, cause);
		}
		public XMapException(final Throwable cause) {
			super(cause);
		}

	}
