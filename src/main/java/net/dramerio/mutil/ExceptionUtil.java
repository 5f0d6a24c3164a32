/*
 * Static helpers that walk a Throwable's cause chain or turn stack traces into text.
 * containsCause, containsMessage and getCause recurse through getCause() from the given throwable
 * and stop at the first match or at a null cause. getMessages walks the same chain in a loop, up
 * to a level limit. The stack-trace helpers print into a StringWriter through a PrintWriter and
 * return what it holds; stack2string wraps that text in dashed separator lines.
 */
package net.dramerio.mutil;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class ExceptionUtil {

    /*
    * Converts a Throwable to a String containing the stack trace of the Throwable
    * This is a convenience method to avoid inserting unneccesary try-catch blocks for this
    * basic functionality.
    */
    public static String stack2string(Throwable e) {
        // Any exception raised while printing, including the one from a null e, is caught and
        // replaced by a fixed marker string, so callers need no try-catch of their own.
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return "------\r\n" + sw.toString() + "------\r\n";
        } catch (Exception e2) {
            return "bad stack2string";
        }
    }

    /**
     * Checks whether the provided Throwable is caused by the given Exception class
     */
    public static boolean containsCause(final Throwable t, final Class<? extends Exception> exception) {
        if (t != null) {
            // isAssignableFrom matches the class itself and any subclass, so passing
            // Exception.class matches any Exception in the chain.
            if (exception.isAssignableFrom(t.getClass())) {
                return true;
            } else {
                if (t.getCause() != null) {
                    return containsCause(t.getCause(), exception);
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public static boolean containsMessage(final Throwable t, final String message) {
        if (t != null) {
            // The whole message must match, ignoring case; a null message argument never matches.
            if ((message != null) && message.equalsIgnoreCase(t.getMessage())) {
                return true;
            } else {
                if (t.getCause() != null) {
                    return containsMessage(t.getCause(), message);
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public static Throwable getCause(Throwable t, Class<? extends Exception> exception) {
        if (t != null) {
            // Returns the outermost throwable in the chain whose class is the given type or a
            // subclass, or null if none matches.
            if (exception.isAssignableFrom(t.getClass())) {
                return t;
            } else {
                if (t.getCause() != null) {
                    return getCause(t.getCause(), exception);
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null t; follows getCause() until it returns null and returns that last
     * throwable.
     */
    public static Throwable getRootCause(Throwable t) {
        if (t.getCause() != null) {
            return getRootCause(t.getCause());
        } else {
            return t;
        }
    }

    public static void printException(List<Exception> ex, PrintStream out) {
        for (Exception e : ex) {
            printException(e, out);
        }
    }

    private static void printException(Exception e, PrintStream out) {
        e.printStackTrace(out);
    }

    /**
     * Unlike stack2string, this adds no separator lines and catches nothing, so a null e throws.
     */
    public static String stackToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }
    /**
     * At most levels throwables are visited. Messages that ObjectHelper.isVoid rejects are skipped
     * but still count toward the limit: with levels 2 and a top exception whose message is null,
     * only the direct cause's message is returned.
     */
    public static String getMessages(Throwable t, int levels) {
        StringBuffer sb = new StringBuffer();
        int i=0;
        while(i < levels && t != null) {
            String msg = t.getMessage();
            if(!ObjectHelper.isVoid(msg)) {
                sb.append(msg);
                sb.append(StringUtil.NEW_LINE);
            }
            t = t.getCause();
            i++;
        }
        return sb.toString();
    }
}
