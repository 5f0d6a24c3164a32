package com.welmevio.mutil;

/**
 * Utility functions for byte/string manipulation.
 */
public class HexStringX
{
    /**
     * Eight hex digits hold 32 bits, the width of an int.
     */
    public static final int MAX_LENGTH_HEX_STRING_TO_INT = 8;  
    
    public static final int LEFT_BITS  = 0;
    public static final int RIGHT_BITS = 1;
    /**
     * Bytes in an int; getArrayFromInt always returns this many.
     */
    public static final int INTEGER_LENGTH = 4;
    
    /**
     * Conversion from Integer to byte[] Uses only 4 bytes. Number is
     * represented in big endian format.
     *
     * @param i Number to convert.
     * @return The four-byte array holding the integer.
     */
    public static byte[] getArrayFromInt(int i)
    {
        // Big-endian: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}, and -1 gives four 0xFF bytes.
        byte[] res = new byte[INTEGER_LENGTH];
        res[0] = (byte) ((i >> 24) & 0xFF);
        res[1] = (byte) ((i >> 16) & 0xFF);
        res[2] = (byte) ((i >> 8 ) & 0xFF);
        res[3] = (byte) ((i >> 0 ) & 0xFF);
        
        return res;
    }

    public static short[] getShortArrayFromInt(int i)
    {
        // High half first: 0x12345678 gives {0x1234, 0x5678}. Halves above 0x7FFF come out as
        // negative shorts, so 0xFFFF becomes -1.
        short[] res = new short[2];
        res[0] = (short) ((i >> 16) & 0xFFFF);
        res[1] = (short) ((i >> 0 ) & 0xFFFF);
        
        return res;
    }
    
    /**
     * Conversion from byte to String. Byte byte has an hexadecimal string
     * representation. 2 chars for byte.
     *
     * @param b The byte.
     * @return The string representation of the byte.
     */
    public static String printHex(byte b)
    {
        return HexStringX.printHex(new byte[]   {b});
    }

    /**
     * Converts an array of bytes in their hexadecimal representation.
     *
     * @param b The byte array.
     * @return The hexadecimal string.
     */
    public static String printHex(byte[] b)
    {
        // A null array yields null rather than an empty string.
        if (b == null)
        {
            return null;
        }
        return printHex(b, 0, b.length);
    }

    /**
     * Converts an array of bytes in their hexadecimal representation.
     * 
     * @param buf The byte array.
     * @param start The starting position.
     * @param length The length of the array to print.
     * @return The hexadecimal string.
     */
    public static String printHex(byte[] buf, int start, int length)
    {
        return printHex(buf, start, length, false);
    }

    /**
     * Converts an array of bytes in their hexadecimal representation.
     *
     * @param buf The byte array.
     * @param start Initial index.
     * @param length Array length to print.
     * @param includeWhites Include white spaces to the hexadecimal
     * representation.
     * @return The string representation of the byte array.
     */
    public static String printHex(byte[] buf, int start, int length, boolean includeWhites)
    {
        char digits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // Three chars per byte covers the spaced form; without spaces only two are used.
        StringBuilder sb = new StringBuilder(3 * length);

        for (int i = 0; i < length; ++i)
        {
            // The byte is promoted with sign extension, so masking before the shift keeps h in
            // 0..15. For example, 0xAB gives h=10 and l=11, printed "ab".
            int h = (buf[start + i] & 0xF0) >> 4;
            int l = buf[start + i] & 0x0F;
            sb.append(digits[h]);
            // With includeWhites, every byte is followed by one space, the last included: {0x01,
            // 0x02} gives "01 02 ". Digits are always lowercase.
            sb.append(digits[l] + (includeWhites ? " " : ""));
        }
        return sb.toString();
    }

    public static String printHex(int b)
    {
        return HexStringX.printHex(new int[]   {b});
    }
    
    public static String printHex(int [] data)
    {
        return HexStringX.printHex(data, 0, data.length);
    }
    
    public static String printHex(int [] data, int start, int length)
    {
        String res = "";
        if (data != null)
        {
            byte[] bb = new byte[data.length];
            for (int i = start; i < start + length; i++)
            {
                // Only the low 8 bits of each int are printed, so 0x1FF prints as "ff".
                bb[i] = (byte) (0xff & (data[i]));
            }
            res = HexStringX.printHex(bb, start, length);
        }
        return res;
    }
    
    public static String printHex(short [] data, int start, int length)
    {
        String res = "";
        if (data != null)
        {
            byte[] bb = new byte[data.length];
            for (int i = start; i < start + length; i++)
            {
                // Likewise, only the low 8 bits of each short are printed.
                bb[i] = (byte) (0xff & (data[i]));
            }
            res = HexStringX.printHex(bb, start, length);
        }
        return res;
    }
    
    /**
     * A string of length 2 is given to represent byte byte. pair of
     * characters as "563b" == {0x56, 0x3b}.
     *
     * @param hexstring The string in hexadecimal representation.
     * @return The byte representation of the string.
     * @exception NumberFormatException If <code>hexstring</code> contains a bad
     * byte representation, such as 0xFS, CC.
     */
    public static byte[] getArrayFromHexString(String hexstring) throws NumberFormatException
    {
        // A leading "0x" or "0X" is dropped first. A null string throws NullPointerException on
        // length().
        hexstring = cleanHex(hexstring);
        int strlen = hexstring.length();
        
        // Two chars make one byte, and an odd trailing char is ignored: "abc" gives {0xab}, and ""
        // gives an empty array.
        byte[] res = new byte[strlen / 2];

        for (int i = 0; i < strlen / 2; i++)
        {
            String bytestr = hexstring.substring(2 * i, 2 * i + 2);

            byte pbyte = getByteFromPairOfChars(bytestr);

            res[i] = pbyte;
        }
        return res;
    }
    
    public static short[] getShortArrayFromHexString(String hexstring) throws NumberFormatException
    {
        hexstring = cleanHex(hexstring);
        int strlen = hexstring.length();

        // Four chars make one short, and one to three leftover chars are ignored: "0x12345678"
        // gives {0x1234, 0x5678}.
        short[] res = new short[strlen / 4];

        for (int i = 0; i < strlen / 4; i++)
        {
            String bytestr = hexstring.substring(4 * i, 4 * i + 4);

            short pbyte = getShortFromQuadChars(bytestr);

            res[i] = pbyte;
        }
        return res;
    }
    
    
    /**
     * A string of length 2 is given to represent byte byte. pair of
     * characters as "563b" == {0x56, 0x3b}.
     * 
     * @param hexstring The string in hexadecimal representation.
     * @param startIndex
     * @param endIndex
     * @return The byte representation of the string.
     * @exception NumberFormatException If <code>hexstring</code> contains a bad
     * byte representation, such as 0xFS, CC.
     */
    public static byte[] getArrayFromHexString(String hexstring, int startIndex, int endIndex) throws NumberFormatException
    {
        hexstring = cleanHex(hexstring);
        // startIndex and endIndex count in the string after the prefix is removed, so ("0x00ab12",
        // 2, 6) reads "ab12" and gives {0xab, 0x12}. An odd span drops its last char.
        int strlen = (endIndex - startIndex);

        byte[] res = new byte[strlen / 2];

        for (int i = 0; i < strlen / 2; i++)
        {
            String bytestr = hexstring.substring(2 * i + startIndex, 2 * i + startIndex + 2);

            byte pbyte = getByteFromPairOfChars(bytestr);

            res[i] = pbyte;
        }
        return res;
    }
    
    /**
     * A string of length 2 is given to represent byte byte. pair of
     * characters as "563b" == {0x56, 0x3b}.
     *
     * @param hexstring The string in hexadecimal representation.
     * @return The byte representation of the string.
     * @exception NumberFormatException If <code>hexstring</code> contains a bad
     * byte representation, such as 0xFS, CC.
     */
    public static byte getByteFromHexString(String hexstring) throws NumberFormatException
    {
        byte[] bb = getArrayFromHexString(hexstring);
        // Only the first byte is returned. Input with fewer than two hex chars yields an empty
        // array and so throws ArrayIndexOutOfBoundsException.
        return bb[0];
    }

    /**
     * Convert string with two hexadecimal digits to the byte it represents.
     *
     * @param poc A string of lenght 2 representing the hexadecimal value of one
     * byte.
     * @return The byte represented by <code>poc</code>
     * @exception NumberFormatException Thrown if the string is not an
     * hexadecimal representation.
     * @see valueFromHexChar(char)
     * @see getUnsignedByteFromInt(int)
     */
    public static byte getByteFromPairOfChars(String poc) throws NumberFormatException
    {
        int value = getIntFromPairOfChars(poc);
        // The 0..255 value maps to Java's signed byte: "ff" gives 255, which is returned as -1.
        return getUnsignedByteFromInt(value);
    }
    
    /**
     * Convert string with four hexadecimal digits to the short it represents.
     *
     * @param poc A string of lenght 4 representing the hexadecimal value of one
     * short.
     * @return The short represented by <code>poc</code>
     * @exception NumberFormatException Thrown if the string is not an
     * hexadecimal representation.
     * @see valueFromHexChar(char)
     */
    public static short getShortFromQuadChars(String poc) throws NumberFormatException
    {
        poc = cleanHex(poc);
        
        // At least four chars are required; any after the fourth are ignored.
        char ch1 = poc.charAt(0);
        char ch2 = poc.charAt(1);
        char ch3 = poc.charAt(2);
        char ch4 = poc.charAt(3);
        
        // The sum can reach 65535, so the cast wraps values above 0x7FFF: "ffff" gives -1 and
        // "8000" gives -32768.
        return (short) ( 
                (((valueFromHexChar(ch1) * 16) * 16) * 16) + 
                ((valueFromHexChar(ch2) * 16) * 16) +
                (valueFromHexChar(ch3) * 16) +
                valueFromHexChar(ch4)
                );
    }

    /**
     * Converts positive interger to byte. As there are no byte any other value
     * will raise exception.
     *
     * @param val Integer v [0..255]
     * @return Byte represented by val
     * @exception NumberFormatException if <code>val</code> is outside [0..255]
     */
    public static byte getUnsignedByteFromInt(int val) throws NumberFormatException
    {
        // Out-of-range values throw instead of being truncated. In range, val - 256 has the same
        // low 8 bits as val, so 200 is returned as -56 and 127 as 127.
        if (val <= 255 && val >= 0)
        {
            return ((byte) (val - 256));
        }
        else
        {
            throw new NumberFormatException("Exceded value [0..255] " + val);
        }
    }

    /**
     * Gets the value of hexadecimal string in int format.
     * This is usefull to get one byte representation or an int
     * expressed in hex. The range is [0..255], and has to be one
     * byte long.
     * @param poc The string containing hexadecimal representation of a byte
     * @return The unsigned int of byte poc
     * @exception NumberFormatException Thrown if a character is not an
     * hexadecimal digit.
     */
    public static int getIntFromPairOfChars(String poc) throws NumberFormatException
    {
        poc = cleanHex(poc);
        
        // Only the first two chars are read, so the result is always 0..255; "7f" gives 127. Fewer
        // than two chars throws StringIndexOutOfBoundsException.
        char ch1 = poc.charAt(0);
        char ch2 = poc.charAt(1);
        return (valueFromHexChar(ch1) * 16) + valueFromHexChar(ch2);
    }

     /**
      * Converts hexadecimal digit to int value. 0xA => 10, 0xB => 11, 0xC =>
      * 12, 0xD => 13, 0xE => 14, 0xF => 15.
      *
      * @param ch The hexadecimal character.
      * @return The hexadecimal character in int format.
      * @exception NumberFormatException Thrown if the character is not an
      * hexadecimal digit.
      */
    public static int valueFromHexChar(char ch) throws NumberFormatException
    {
        // Upper- and lower-case letters are both accepted; anything else, whitespace and signs
        // included, throws.
        switch (ch)
        {
            case '0':
                return 0;
            case '1':
                return 1;
            case '2':
                return 2;
            case '3':
                return 3;
            case '4':
                return 4;
            case '5':
                return 5;
            case '6':
                return 6;
            case '7':
                return 7;
            case '8':
                return 8;
            case '9':
                return 9;
            case 'a':
                return 10;
            case 'A':
                return 10;
            case 'b':
                return 11;
            case 'B':
                return 11;
            case 'c':
                return 12;
            case 'C':
                return 12;
            case 'd':
                return 13;
            case 'D':
                return 13;
            case 'e':
                return 14;
            case 'E':
                return 14;
            case 'f':
                return 15;
            case 'F':
                return 15;
            default:
                throw new NumberFormatException("Bad hex char format: " + ch);
        }
    }
    
    public static String cleanHex(String hexstring)
    {
        // At most one prefix is stripped and nothing else changes; whitespace is kept and null
        // passes through unchanged.
        if(hexstring != null){
            if (hexstring.startsWith("0x"))
            {
                hexstring = hexstring.substring(2);
            }else if (hexstring.startsWith("0X"))
            {
                hexstring = hexstring.substring(2);
            }
        }
            
        return hexstring;
    }
    
}
