package com.welmevio.kernel.spec;

/**
 * An Exception thrown during execution of commands
 * 
 *
 */
public class MalformedCommandException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The command text becomes the exception message.
	 */
	public MalformedCommandException(String command) {
		super(command);		
	}

}
