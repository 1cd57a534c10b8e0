/*
 * Runs a command through CommandRoot and checks root status, the echoed line read back by
 * getLineResult, and a zero exit code.
 */
package com.beldaza.tools.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandRootTest {

    @Test
    public void commandsRunThroughARootShell() throws Exception {
        CommandRoot shell = new CommandRoot();
        assertTrue(shell.isRoot());
        shell.execute("echo hello");
        assertEquals("hello", shell.getLineResult());
        assertEquals(0, shell.exit());
    }
}
