/*
 * Drives the kernel returned by KernelManager.getGlobal() through upgrades, clears and deployments
 * of module folders built by TestModules, then checks the alternatives folders and module state
 * the kernel leaves behind. Each test uses a folder and module id of its own, since every test
 * works on that one global kernel and on system properties that persist within the JVM. Modules
 * are started through deployAndStart, which clears the start marker first so that awaitStart sees
 * only the new start. Alternative folders are named major-minor.NNN: after 1-1.001 through
 * 1-3.003, the next upgrade lands in 1-4.004.
 */
package com.welmevio.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welmevio.kernel.impl.module.DefaultModuleUpgrade;
import com.welmevio.kernel.impl.module.FileSystemModule;
import com.welmevio.kernel.spec.FileSystemModuleSpec;
import com.welmevio.kernel.spec.Kernel;
import com.welmevio.kernel.spec.KernelManager;
import com.welmevio.kernel.spec.ModuleRuntime;
import com.welmevio.kernel.spec.ModuleSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Upgrades, OS scripts, clear, recovery and start-up choice of alternatives, through the kernel
 * as the HTTP server and the drop-in timer call it. Kernel.updateModule itself does not restart.
 */
public class KernelUpgradeTest {
    /**
     * Every test works on this one kernel from the global manager, which is why module ids and
     * folders differ between tests.
     */
    private final Kernel k = KernelManager.getGlobal().getKernel();

    /**
     * Deploys and starts the module in dir as KernelStarter does and waits for its start; returns
     * the base directory that started.
     */
    private String deployAndStart(File dir, String id) throws Exception {
        // Removing the marker first keeps awaitStart from returning a value left by an earlier
        // start of the same id in this JVM; deployModule must come before startModule.
        System.clearProperty("started." + id);
        k.deployModule(FileSystemModule.fromBaseDir(dir));
        k.startModule(id);
        // The returned string is the module's base directory, a space and its greeting property,
        // so callers compare it with base + " hi".
        return TestModules.awaitStart(id);
    }

    /**
     * Puts a module of major version 1 under base/alternatives/name; callers pass names in the
     * major-minor.NNN form, such as 1-3.003 for minor 3.
     */
    private static void alternative(File base, String name, String id, String minor, String classname, String extra)
            throws IOException {
        TestModules.module(new File(base, "alternatives/" + name), id, "1", minor, classname, extra);
    }

    private static String read(File f) throws IOException {
        return Files.readString(f.toPath());
    }

    @Test
    public void option8KeepsTheRunningModuleFileWithTheNewVersionAndKeepFilesAreCopied() throws Exception {
        // Base module 1.0 gets a local file conf/local.txt that exists only in the running folder;
        // the upgrade lists it under upgradeKeepFiles, so it must show up in the new alternative.
        File base = TestModules.module(TestModules.folder("upgrade-keep/Keep"), "Keep", "1", "0");
        TestModules.write(base, "conf/local.txt", "mine");
        deployAndStart(base, "Keep");
        File jar = TestModules.upgradeJar("keep-2.3", "Keep", "2", "3",
                "<upgradeOptions>8</upgradeOptions><upgradeKeepFiles>conf/local.txt</upgradeKeepFiles>");
        k.updateModule("Keep", DefaultModuleUpgrade.fromFile(jar));
        // The first alternative created for this module is 2-3.001: version 2.3 with sequence
        // number 001.
        File alt = new File(base, "alternatives/2-3.001");
        assertEquals("mine", read(new File(alt, "conf/local.txt")));
        // With option 8, the alternative's module.xml is the running module's file with only the
        // version changed: it carries major 2 and minor 3 but none of the upgrade's upgradeOptions
        // element.
        String xml = read(new File(alt, "module.xml"));
        assertTrue(xml, xml.contains("<major>2</major>") && xml.contains("<minor>3</minor>"));
        assertFalse(xml, xml.contains("upgradeOptions"));
        assertTrue(new File(alt, "lib/module.jar").isFile());
    }

    @Test
    public void option4AllowsTheSameVersionAndOption16CopiesOnlyLibrariesAndTheModuleFile() throws Exception {
        File base = TestModules.module(TestModules.folder("upgrade-libs/Libs"), "Libs", "1", "0");
        deployAndStart(base, "Libs");
        // upgradeOptions 20 is 4 plus 16: version 1.0, the same as the running module, is
        // accepted, and only lib/ and module.xml are copied.
        File dir = TestModules.module(TestModules.folder("libs-1.0"), "Libs", "1", "0", "testmod.Hello",
                "<upgradeOptions>20</upgradeOptions>");
        // docs/readme.txt is added to the upgrade so that the last assertion can show option 16
        // leaving other files out.
        TestModules.write(dir, "docs/readme.txt", "left out");
        k.updateModule("Libs", DefaultModuleUpgrade.fromFile(TestModules.jar(new File(TestModules.ROOT, "libs-1.0.jar"), dir)));
        File alt = new File(base, "alternatives/1-0.001");
        // Unlike option 8, the upgrade's own module.xml is kept here, upgradeOptions element
        // included.
        assertTrue(read(new File(alt, "module.xml")).contains("<upgradeOptions>20</upgradeOptions>"));
        assertTrue(new File(alt, "lib/module.jar").isFile());
        assertFalse(new File(alt, "docs/readme.txt").exists());
    }

    @Test
    public void anUpgradeOverThreeAlternativesRemovesTheOldest() throws Exception {
        File base = TestModules.module(TestModules.folder("upgrade-many/Many"), "Many", "1", "0");
        // Creates three existing alternatives, 1-1.001, 1-2.002 and 1-3.003, each with minor
        // version i and sequence number i.
        for (int i = 1; i <= 3; i++) alternative(base, "1-" + i + ".00" + i, "Many", "" + i, "testmod.Hello", "");
        deployAndStart(base, "Many");
        k.updateModule("Many", DefaultModuleUpgrade.fromFile(TestModules.upgradeJar("many-1.4", "Many", "1", "4", "")));
        String[] alternatives = new File(base, "alternatives").list();
        Arrays.sort(alternatives);
        // The new 1.4 gets the next sequence number, 004, and the oldest, 1-1.001, is removed, so
        // three remain.
        assertEquals("[1-2.002, 1-3.003, 1-4.004]", Arrays.toString(alternatives));
    }

    @Test
    public void aFailedInstallIsRolledBackAndTheOldModuleStartedAgain() throws Exception {
        File base = TestModules.module(TestModules.folder("upgrade-fail/Fail"), "Fail", "1", "0");
        deployAndStart(base, "Fail");
        // a file "data" and then a file under "data/": copying the second one fails
        File dir = TestModules.module(TestModules.folder("fail-1.1"), "Fail", "1", "1");
        File jar = new File(TestModules.ROOT, "fail-1.1.jar");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            // The entries are written by hand in this order because TestModules.jar cannot emit
            // both a file entry and an entry below the same name; data and data/x do not exist in
            // dir, so isFile is false and both entries are empty.
            for (String name : new String[] {"lib/", "lib/module.jar", "module.xml", "data", "data/x"}) {
                out.putNextEntry(new ZipEntry(name));
                File f = new File(dir, name);
                if (f.isFile()) out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
        // Cleared so that the start after rollback is observed, not the marker left by the first
        // start.
        System.clearProperty("started.Fail");
        try {
            k.updateModule("Fail", DefaultModuleUpgrade.fromFile(jar));
            fail("the upgrade went through");
        } catch (Exception e) {
            // The kernel reports the failure with this general message rather than the extraction
            // error.
            assertEquals("Module[Fail] upgrade failed for an unknown reason.", e.getMessage());
        }
        // Rollback leaves the alternatives folder with no entries, and the old base version starts
        // again with its greeting hi.
        assertEquals(0, new File(base, "alternatives").list().length);
        assertEquals(base + " hi", TestModules.awaitStart("Fail"));
        assertEquals(ModuleRuntime.State.RUNNING, k.getModuleRuntime("Fail").getState());
    }

    @Test
    public void osUpgradeRunsItsScriptsAndRestoreWhenOneFails() throws Exception {
        // No module OS is deployed by this test; each script appends to this log, so the order in
        // which they ran can be checked.
        File log = new File(TestModules.folder("os-log"), "log");
        File dir = TestModules.module(TestModules.folder("os-1.0"), "OS", "1", "0");
        TestModules.write(dir, "prepare-restore.sh", "#!/bin/sh\necho prepared >> " + log + "\n");
        // step.sh logs a line, writes to stderr and exits 1, so the upgrade fails at this script
        // after prepare-restore.sh has run.
        TestModules.write(dir, "step.sh", "#!/bin/sh\necho step >> " + log + "\necho step failed >&2\nexit 1\n");
        TestModules.write(dir, "restore.sh", "#!/bin/sh\necho restored >> " + log + "\n");
        try {
            k.updateModule("OS", DefaultModuleUpgrade.fromFile(TestModules.jar(new File(TestModules.ROOT, "os-1.0.jar"), dir)));
            fail("an OS upgrade whose script failed went through");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Error executing step.sh: "));
        }
        // prepared, step, restored: the restore script ran after the failing step.
        assertEquals("prepared\nstep\nrestored\n", read(log));

        // The jar built next lacks restore.sh; the upgrade is refused before any script runs,
        // which the unchanged log confirms.
        new File(dir, "restore.sh").delete();
        try {
            k.updateModule("OS", DefaultModuleUpgrade.fromFile(TestModules.jar(new File(TestModules.ROOT, "os-1.1.jar"), dir)));
            fail("an OS upgrade without restore.sh went through");
        } catch (IOException e) {
            assertEquals("Missing required script restore.sh. Aborting upgrade.", e.getMessage());
        }
        assertEquals("prepared\nstep\nrestored\n", read(log));
    }

    @Test
    public void clearModuleShutsTheModuleDownAndDeletesItsAlternatives() throws Exception {
        File base = TestModules.module(TestModules.folder("clear/Clear"), "Clear", "1", "0");
        alternative(base, "1-1.001", "Clear", "1", "testmod.Hello", "");
        deployAndStart(base, "Clear");
        // clearModule drops the runtime, so getModuleRuntime returns null, and deletes the whole
        // alternatives folder, not only its entries.
        k.clearModule("Clear");
        assertFalse(new File(base, "alternatives").exists());
        assertNull(k.getModuleRuntime("Clear"));
    }

    @Test
    public void aLinkageErrorInAnAlternativeStartsTheBaseVersion() throws Exception {
        File base = TestModules.module(TestModules.folder("recover/Recover"), "Recover", "1", "0");
        // Broken's start throws NoClassDefFoundError, a LinkageError; the start then falls back to
        // the base folder, which is what deployAndStart returns.
        alternative(base, "1-1.001", "Recover", "1", "testmod.Broken", "");
        assertEquals(base + " hi", deployAndStart(base, "Recover"));
        // Stopped and shut down at the end so the module is no longer running in the shared kernel
        // for later tests.
        k.stopModule("Recover", 3000);
        k.shutdownModule("Recover");
    }

    @Test
    public void startUpDeploysTheHighestLoadableAlternativeElseTheBaseVersion() throws Exception {
        File base = TestModules.module(TestModules.folder("startup/Alt"), "Alt", "1", "0");
        alternative(base, "1-1.001", "Alt", "1", "testmod.Hello", "");
        alternative(base, "1-3.003", "Alt", "3", "testmod.Hello", "");
        // 1-4.004 is the highest but disabled, so 1-3.003 is chosen over both it and 1-1.001.
        alternative(base, "1-4.004", "Alt", "4", "testmod.Hello", "<disabled>true</disabled>");
        ModuleSpec deployed = k.deployModule(FileSystemModule.fromBaseDir(base));
        assertEquals("1-3.003", ((FileSystemModuleSpec) deployed).getBaseDir().getName());
        k.shutdownModule("Alt");

        File none = TestModules.module(TestModules.folder("startup/None"), "None", "1", "0");
        // testmod.Missing is not in module.jar, so the only alternative cannot load and
        // deployModule returns the base folder.
        alternative(none, "1-1.001", "None", "1", "testmod.Missing", "");
        deployed = k.deployModule(FileSystemModule.fromBaseDir(none));
        assertEquals(none, ((FileSystemModuleSpec) deployed).getBaseDir());
        k.shutdownModule("None");
    }

    @Test
    public void aZipSpecExtractsItsLibraries() throws Exception {
        File dir = TestModules.module(TestModules.folder("zipped-1.2"), "Zipped", "1", "2");
        // The zip is a module folder whose lib/module.jar the spec must expose as a library URL.
        ModuleSpec spec = KernelManager.getGlobal().getModuleSpecFromZipFile(
                TestModules.jar(new File(TestModules.ROOT, "zipped-1.2.zip"), dir));
        assertEquals("Zipped", spec.getId());
        URL[] libs = spec.getLibraries();
        assertEquals(1, libs.length);
        // Files.mismatch returns -1 only when both files hold the same bytes, so the extracted
        // library equals lib/module.jar.
        assertEquals(-1, Files.mismatch(new File(libs[0].toURI()).toPath(), new File(dir, "lib/module.jar").toPath()));
    }
}
