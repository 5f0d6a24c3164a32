/*
 * Immutable carrier of a message type, with UPGRADE the only value, for Module.onKernelMessage.
 */
package com.welmevio.kernel.spec;

/**
 * Kernel messages definition
 * 
 *
 */
public class KernelMessage {
	public enum Type {
		UPGRADE
	}
	
	private Type type;
	
	public KernelMessage(Type type) {
		this.type = type;
	}
	
	public Type getType() {
		return this.type;
	}
}
