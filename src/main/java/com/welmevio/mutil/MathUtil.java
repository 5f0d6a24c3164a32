package com.welmevio.mutil;

/**
 * Utility functions for numbers.
 */
public class MathUtil
{
    /**
     * Surrounding blanks are ignored. A text that is no number throws NumberFormatException.
     */
    public static Double parseDouble(String s)
    {
        return Double.valueOf(s.trim());
    }
}
