/*
 * Starts the program in a child process through KernelProcess. The tests check what it prints and
 * how its HTTP server answers while it loads, stops and restarts.
 */
package com.welmevio.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The program started as a child process, as the README starts it.
 */
public class KernelStarterTest {

    @Test
    public void loadsEachModuleDirectoryAndReportsTheBadOnes() throws Exception {
        File work = TestModules.folder("starter-load");
        File mods = new File(work, "mods");
        File alpha = TestModules.module(new File(mods, "Alpha"), "Alpha", "1", "0");
        // Bad has a lib folder but an unclosed module.xml, so parsing fails. NoLib holds only a
        // module.xml and is reported as an invalid directory.
        TestModules.write(new File(mods, "Bad"), "lib/none.txt", "");
        TestModules.write(new File(mods, "Bad"), "module.xml", "<module><id>Bad</id>");
        TestModules.write(new File(mods, "NoLib"), "module.xml", "<module><id>NoLib</id></module>");
        File single = TestModules.module(new File(work, "Single"), "Single", "1", "0");
        File none = new File(work, "none");
        // The -d option may be repeated: here it gives a folder holding modules, a single module
        // folder and a path that does not exist.
        KernelProcess p = new KernelProcess(work, "-d", mods.getPath(), "-d", single.getPath(), "-d", none.getPath());
        try {
            assertTrue(p.output(), p.await("STARTED Alpha " + alpha + " hi", 30));
            assertTrue(p.output(), p.await("STARTED Single " + single + " hi", 30));
            assertTrue(p.output(), p.await("Directory " + none + " is not a valid directory.", 30));
            assertTrue(p.output(), p.output().contains("FileSystemModule() error parsing module.xml"));
            assertTrue(p.output(), p.output().contains("DirectorySystemModule() invalid module directory: " + new File(mods, "NoLib")));
            assertTrue(p.output(), p.await("HTTPD started at port: " + p.port, 30));
            // The answer begins with the status code and a blank.
            assertEquals(200 + " ", p.http("GET", "/kernel/list", null).substring(0, 4));
            // A module whose module.xml fails to parse is not deployed.
            assertFalse(p.http("GET", "/kernel/list", null).contains("Bad"));
        } finally {
            p.terminate();
        }
    }

    /**
     * The program started on a folder holding module Alpha, once its HTTP server runs.
     */
    private static KernelProcess startWithAlpha(String name) throws Exception {
        File work = TestModules.folder(name);
        TestModules.module(new File(work, "mods/Alpha"), "Alpha", "1", "0");
        KernelProcess p = new KernelProcess(work, "-d", new File(work, "mods").getPath());
        // Waits for the HTTP server's line so that commands can be sent.
        assertTrue(p.output(), p.await("HTTPD started", 30));
        return p;
    }

    @Test
    public void stoppingTheProgramStopsAndShutsDownEachModule() throws Exception {
        KernelProcess p = startWithAlpha("starter-stop");
        assertTrue(p.output(), p.await("STARTED Alpha", 30));
        // 143 is 128 plus 15, the signal number of SIGTERM.
        assertEquals(143, p.terminate());
        assertTrue(p.output(), p.output().contains("STOPPED Alpha\n"));
        assertTrue(p.output(), p.output().contains("SHUTDOWN Alpha\n"));
    }

    @Test
    public void restartCommandEndsTheProgramWithExitCode45() throws Exception {
        KernelProcess p = startWithAlpha("starter-restart");
        assertTrue(p.http("GET", "/kernel/restart", null).startsWith("200 "));
        // The restart command makes the program exit by itself with code 45 within 30 seconds.
        assertEquals(p.output(), 45, p.exitCode(30));
    }
}
