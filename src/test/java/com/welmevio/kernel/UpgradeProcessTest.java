/*
 * Runs the kernel as a child process on a work folder, with the modules folder given by -d, then
 * checks what it leaves on disk and what a fresh run starts. One test posts an upgrade jar over
 * HTTP, the other lets the kernel apply jars from the drop-in folder against its drop-in history;
 * both expect the child to exit with code 45. After the HTTP upgrade, a second run must start
 * Hello from alternatives/1-1.001, which shows in the base directory printed on the STARTED line.
 */
package com.welmevio.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

/**
 * Upgrades that end the program: run on the program started as a child process.
 */
public class UpgradeProcessTest {

    @Test
    public void anUpgradePostedOverHttpRunsAfterTheRestart() throws Exception {
        File work = TestModules.folder("upgrade-http");
        File mods = new File(work, "mods");
        TestModules.module(new File(mods, "Hello"), "Hello", "1", "0");
        File jar = TestModules.upgradeJar("hello-1.1", "Hello", "1", "1", "");
        KernelProcess p = new KernelProcess(work, "-d", mods.getPath());
        // Both lines must appear in the child's output before the upgrade is posted; on failure,
        // that output becomes the assertion message.
        assertTrue(p.output(), p.await("HTTPD started", 30));
        assertTrue(p.output(), p.await("STARTED Hello", 30));
        // The (?s) flag lets .* span the line breaks in the XML answer.
        assertTrue(p.http("POST", "/kernel/upgrade/Hello", jar).matches("(?s)200 .*<result>true</result>.*"));
        assertEquals(p.output(), 45, p.exitCode(30));

        File alternative = new File(mods, "Hello/alternatives/1-1.001");
        p = new KernelProcess(work, "-d", mods.getPath());
        try {
            assertTrue(p.output(), p.await("STARTED Hello " + alternative + " hi", 30));
        } finally {
            // terminate runs in finally so that the second child does not outlive a failed
            // assertion.
            p.terminate();
        }
    }

    @Test
    public void aDroppedInJarIsAppliedUnlessTheHistoryHoldsItsMajorVersion() throws Exception {
        File work = TestModules.folder("drop-in");
        File mods = new File(work, "mods");
        TestModules.module(new File(mods, "Hello"), "Hello", "2", "0");
        TestModules.module(new File(mods, "Other"), "Other", "1", "0");
        // The history records Hello with major 2 as INSTALLED and Other with major 1 as FAILED.
        TestModules.write(work, "db/drop-in.props", "Hello=2;INSTALLED\nOther=1;FAILED\n");
        File dropIn = new File(work, "drop-in");
        dropIn.mkdirs();
        // hello-2.7 has major 2, which the history already holds, so it is skipped; other-1.5 has
        // major 1 with a FAILED entry, so it is applied.
        TestModules.jar(new File(dropIn, "hello-2.7.jar"), TestModules.module(TestModules.folder("hello-2.7"), "Hello", "2", "7"));
        TestModules.jar(new File(dropIn, "other-1.5.jar"), TestModules.module(TestModules.folder("other-1.5"), "Other", "1", "5",
                "testmod.Hello", "<upgradeOptions>32</upgradeOptions>"));
        KernelProcess p = new KernelProcess(work, "-d", mods.getPath());
        assertEquals(p.output(), 45, p.exitCode(120));

        // Both jars leave the drop-in folder, the skipped one included.
        assertEquals(0, dropIn.list().length);
        Properties history = new Properties();
        try (FileInputStream in = new FileInputStream(new File(work, "db/drop-in.props"))) {
            history.load(in);
        }
        // The applied upgrade rewrites Other's entry from FAILED to INSTALLED and keeps major 1.
        assertEquals("1;INSTALLED", history.getProperty("Other"));
        assertTrue(new File(mods, "Other/alternatives/1-5.001/lib/module.jar").isFile());
        assertFalse(new File(mods, "Hello/alternatives").exists());
    }
}
