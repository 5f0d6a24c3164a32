package com.welmevio.mutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.dramerio.mutil.FileUtil;

/**
 * Utility functions for the host operating system.
 */
public class OSUtil
{
    public static final boolean IS_WINDOWS = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

    /**
     * Starts the command and returns readers over its output and its error, in that order.
     */
    public static BufferedReader[] runOSCommandX(String command) throws IOException
    {
        return readers(Runtime.getRuntime().exec(command));
    }

    public static BufferedReader[] runOSCommandX(String[] command) throws IOException
    {
        return readers(Runtime.getRuntime().exec(command));
    }

    private static BufferedReader[] readers(Process p)
    {
        return new BufferedReader[] {
                new BufferedReader(new InputStreamReader(p.getInputStream())),
                new BufferedReader(new InputStreamReader(p.getErrorStream())) };
    }

    /**
     * Reads the output and the error of a command to their end and returns the output. A command
     * that wrote to its error has failed: an IOException carries the error text.
     */
    public static String processRunOSCommandX(BufferedReader[] readers) throws IOException
    {
        String out = FileUtil.readerToStringX(readers[0]);
        String err = FileUtil.readerToStringX(readers[1]);
        if (err.trim().length() > 0)
        {
            throw new IOException(err.trim());
        }
        return out;
    }
}
