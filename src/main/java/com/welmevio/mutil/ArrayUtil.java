package com.welmevio.mutil;

import java.lang.reflect.Array;

/**
 * Utility functions for arrays of any component type.
 */
public class ArrayUtil
{
    /**
     * The elements of any array as Object[]; elements of a primitive array come back boxed.
     */
    public static Object[] getArray(Object array)
    {
        Object[] result = new Object[Array.getLength(array)];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = Array.get(array, i);
        }
        return result;
    }
}
