/*
 * Runs a real KernelHTTPD on a free port against the global kernel. Before each test, module Web
 * is deployed from a fresh folder and started; after it, the module is stopped and shut down.
 * Requests go through TestModules.http, whose answer, as the checks show, begins with the status
 * code followed by the XML body.
 */
package com.welmevio.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmevio.kernel.impl.module.FileSystemModule;
import com.welmevio.kernel.spec.Kernel;
import com.welmevio.kernel.spec.KernelManager;
import com.welmevio.kernel.util.KernelHTTPD;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The kernel's HTTP commands, against a running KernelHTTPD and a module deployed and started as
 * KernelStarter does it.
 */
public class KernelHTTPDTest {
    /**
     * This is the same global kernel that the server's execute uses, so changes made through HTTP
     * show here.
     */
    private final Kernel k = KernelManager.getGlobal().getKernel();
    private KernelHTTPD httpd;
    private int port;
    private File web;

    @Before
    public void startServerAndModule() throws Exception {
        port = TestModules.freePort();
        httpd = new KernelHTTPD(port, 2, false);
        httpd.start();
        web = TestModules.module(TestModules.folder("httpd/Web"), "Web", "1", "0");
        k.deployModule(FileSystemModule.fromBaseDir(web));
        k.startModule("Web");
    }

    @After
    public void stopServerAndModule() {
        httpd.stop();
        k.stopModule("Web", 3000);
        k.shutdownModule("Web");
    }

    private String get(String path) throws IOException {
        return TestModules.http(port, "GET", path, null);
    }

    /**
     * Tries up to 50 times, 100 ms apart, about 5 seconds in all, and returns the last answer even
     * when the state never showed up.
     */
    private String awaitStatus(String state) throws Exception {
        String answer = "";
        for (int i = 0; i < 50 && !answer.contains(state); i++) {
            Thread.sleep(100);
            answer = get("/kernel/status/Web");
        }
        return answer;
    }

    @Test
    public void commandsAnswerWithTheKernelsResults() throws Exception {
        assertTrue(get("/kernel/list").matches("(?s)200 .*<result>Web</result>.*"));
        assertTrue(awaitStatus("RUNNING").matches("(?s)200 .*<result>RUNNING</result>.*"));
        assertTrue(get("/kernel/stop/Web").matches("(?s)200 .*<result>true</result>.*"));
        assertTrue(get("/kernel/status/Web").contains("<result>STOPPED</result>"));
        assertTrue(get("/kernel/start/Web").contains("<result>true</result>"));
        assertTrue(awaitStatus("RUNNING").contains("<result>RUNNING</result>"));
        get("/kernel/stop/Web");
        assertTrue(get("/kernel/shutdown/Web").matches("(?s)200 .*<result>true</result>.*"));
        // Once shut down, the module has no runtime, so status answers 404, while start answers
        // false rather than an error.
        assertTrue(get("/kernel/status/Web").startsWith("404 "));
        assertTrue(get("/kernel/start/Web").contains("<result>false</result>"));
    }

    @Test
    public void malformedCommandsAnswer400() throws Exception {
        assertTrue(get("/kernel/bogus").matches("(?s)400 .*<msg>Unknown command: bogus</msg>.*"));
        // With no id after the command, moduleId receives null.
        assertTrue(get("/kernel/start").matches("(?s)400 .*<msg>Missing module id: start</msg>.*"));
    }

    /**
     * An upgrade jar of module Web whose module.xml has its text changed.
     */
    private File webJar(String name, String minor, String from, String to) throws IOException {
        File dir = TestModules.module(TestModules.folder(name), "Web", "1", minor);
        File xml = new File(dir, "module.xml");
        // With from and to both empty, replace leaves the text unchanged, so only the version
        // differs.
        Files.writeString(xml.toPath(), Files.readString(xml.toPath()).replace(from, to));
        return TestModules.jar(new File(TestModules.ROOT, name + ".jar"), dir);
    }

    @Test
    public void refusedUpgradesAnswer500AndLeaveTheModuleAsItWas() throws Exception {
        // A 1.1 jar of Web posted under id Other is refused because the ids do not match.
        File newer = webJar("web-1.1", "1", "", "");
        assertTrue(TestModules.http(port, "POST", "/kernel/upgrade/Other", newer)
                .matches("(?s)500 .*<msg>Module\\[Other\\] and Upgrade\\[Web\\] id does not match</msg>.*"));
        assertTrue(TestModules.http(port, "POST", "/kernel/upgrade/Web", webJar("web-1.0", "0", "", ""))
                .matches("(?s)500 .*<msg>Version 1.0:20261217 is already installed</msg>.*"));
        assertTrue(TestModules.http(port, "POST", "/kernel/upgrade/Web", webJar("web-other", "1", "demo", "other"))
                .matches("(?s)500 .*<msg>New module product\\[other\\] does not match with upgrade product: demo</msg>.*"));
        File ghost = TestModules.upgradeJar("ghost-1.1", "Ghost", "1", "1", "");
        assertTrue(TestModules.http(port, "POST", "/kernel/upgrade/Ghost", ghost)
                .matches("(?s)500 .*<msg>Module id\\[Ghost\\] is not installed</msg>.*"));
        // After all four refusals, Web is still running and no alternatives folder was made in its
        // base.
        assertTrue(awaitStatus("RUNNING").contains("<result>RUNNING</result>"));
        assertFalse(new File(web, "alternatives").exists());
    }

    @Test(expected = IOException.class)
    public void httpsWithoutAKeyStoreIsRefused() throws Exception {
        // This holds only while javax.net.ssl.keyStore is not set in the test JVM.
        new KernelHTTPD(TestModules.freePort(), 1, true);
    }
}
