/*
 * Declares an empty public class with no fields or methods.
 */
package com.welmevio.mutil;

public class CRLVerifier
{
}
