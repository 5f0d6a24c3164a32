package com.welmevio.kernel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.cli.Options;

/**
 * The program started as a child process from the built classes, as the README starts it, with
 * its folders under the given work folder and an empty upgrade command.
 */
public class KernelProcess {
    public final int port;
    private final Process process;
    private final StringBuffer out = new StringBuffer();

    public KernelProcess(File work, String... args) throws IOException {
        port = TestModules.freePort();
        String cp = new File("target/classes").getAbsolutePath() + File.pathSeparator
                + new File(Options.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", cp,
                "-Dcom.kernel.HTTPDPort=" + port,
                "-Dcom.welmevio.kernel.DropInDirectory=" + new File(work, "drop-in"),
                "-Dcom.welmevio.kernel.InstalledDirectory=" + new File(work, "installed"),
                "-Dcom.welmevio.kernel.DropInHostoryFile=" + new File(work, "db/drop-in.props"),
                "-Dcom.welmevio.kernel.UpgradeCommand=",
                "com.welmevio.kernel.util.KernelStarter"));
        cmd.addAll(Arrays.asList(args));
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
            } catch (IOException e) {
                out.append(e).append('\n');
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Waits until the output holds text; false when it does not within the time.
     */
    public boolean await(String text, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (out.indexOf(text) < 0 && System.currentTimeMillis() < end) Thread.sleep(100);
        return out.indexOf(text) >= 0;
    }

    public String output() {
        return out.toString();
    }

    /**
     * The exit code; -1, with the process killed, when it has not ended within the time.
     */
    public int exitCode(long seconds) throws InterruptedException {
        if (process.waitFor(seconds, TimeUnit.SECONDS)) return process.exitValue();
        process.destroyForcibly();
        return -1;
    }

    /**
     * Stops the program as SIGTERM does and waits for its end.
     */
    public int terminate() throws InterruptedException {
        process.toHandle().destroy();
        return exitCode(30);
    }

    public String http(String method, String path, File body) throws IOException {
        return TestModules.http(port, method, path, body);
    }
}
