/*
 * Stand-in for the JCLAP command line parser, which Maven Central does not serve: only what
 * KernelStarter calls. Thrown by CLAParser.parse on a bad command line.
 */
package snaq.util.jclap;

public class OptionException extends Exception {
    private static final long serialVersionUID = 1L;

    public OptionException(String message) {
        super(message);
    }
}
