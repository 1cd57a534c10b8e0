/*
 * Checks how CommandLineParser splits an argument array. A token starting with a dash names an
 * option, and the next token becomes its value unless that token also starts with a dash. Every
 * other token is a positional argument.
 */
package com.beldaza.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandLineParserTest {

    @Test
    public void optionsTakeTheirValueAndTheRestAreArguments() {
        // The lone "-" is neither the value of v nor an argument, so only in.txt and out.txt are
        // counted.
        CommandLineParser parser = new CommandLineParser(new String[] {"-port", "ttyS1", "in.txt", "-v", "-", "out.txt"});
        assertEquals("ttyS1", parser.getOptionValue("port"));
        assertTrue(parser.hasOption("v"));
        assertNull(parser.getOptionValue("v"));
        assertFalse(parser.hasOption("x"));
        assertEquals(2, parser.getArgumentCount());
        assertArrayEquals(new String[] {"in.txt", "out.txt"}, parser.getArguments());
    }

    @Test
    public void oneCharacterValueIsTakenButADashedTokenIsNot() {
        // "5" is taken as the value of n, which leaves no arguments. "-3" becomes an option named
        // 3, not the value of x.
        CommandLineParser parser = new CommandLineParser(new String[] {"-n", "5", "-x", "-3"});
        assertEquals("5", parser.getOptionValue("n"));
        assertEquals(0, parser.getArgumentCount());
        assertNull(parser.getOptionValue("x"));
        assertTrue(parser.hasOption("3"));
    }
}
