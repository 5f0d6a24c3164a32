/*
 * Declares paired forward and inverse byte conversions, each reporting success as a boolean.
 */
package com.welmevio.mutil;

public interface ByteTransform
{
    boolean forward(IndexedByteArray input, IndexedByteArray output);
    boolean inverse(IndexedByteArray input, IndexedByteArray output);
}
