/*
 * Stand-in for the JCLAP command line parser, which Maven Central does not serve: only the members
 * KernelStarter calls. The parsing itself is handed to Apache Commons CLI.
 */
package snaq.util.jclap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class CLAParser {
    private final Options options = new Options();
    private final Set<String> single = new HashSet<String>();
    private CommandLine line;

    /**
     * An option taking one string each time it is given; with allowMany it may be repeated.
     */
    public void addStringOption(String shortName, String longName, String description, boolean mandatory, boolean allowMany) {
        options.addOption(Option.builder(shortName).longOpt(longName).desc(description).hasArg().required(mandatory).build());
        if (!allowMany) single.add(shortName);
    }

    public void parse(String[] args) throws OptionException {
        try {
            line = new DefaultParser().parse(options, args);
        } catch (ParseException e) {
            throw new OptionException(e.getMessage());
        }
        for (String name : single) {
            if (getStringOptionValues(name).size() > 1) throw new OptionException("Option -" + name + " may be given only once");
        }
    }

    /**
     * Every value given for the option, in command line order; an empty list when it was not given.
     */
    public List<String> getStringOptionValues(String shortName) {
        String[] values = line.getOptionValues(shortName);
        return (values == null) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(values));
    }
}
