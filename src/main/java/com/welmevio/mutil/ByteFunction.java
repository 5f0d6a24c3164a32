/*
 * Adds to the byte transform contract a bound on output size for an input length.
 */
package com.welmevio.mutil;

public interface ByteFunction extends ByteTransform
{
    int getMaxEncodedLength(int sourceLen);
}
