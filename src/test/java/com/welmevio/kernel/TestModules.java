/*
 * Builds module folders, jars and HTTP calls for the kernel tests, all under the absolute
 * target/test-work root. Module classes come from one jar, compiled once per JVM from the HELLO
 * and BROKEN sources against target/classes; each folder made by module() gets a copy of it as
 * lib/module.jar next to a generated module.xml. upgradeJar chains folder, module and jar, so each
 * call wipes and rebuilds its folder. awaitStart polls the started.ID property that Hello.start
 * sets, which is why callers clear that property before starting a module.
 */
package com.welmevio.kernel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import net.dramerio.mutil.FileUtil;

/**
 * Builds module folders and jars under target/test-work, with module classes compiled at test
 * time: testmod.Hello records its start in the system property started.ID and on standard out;
 * testmod.Broken throws NoClassDefFoundError from start.
 */
public class TestModules {
    /**
     * Made absolute so that File values built from it print as full paths, which tests compare
     * with the base directory a module records.
     */
    public static final File ROOT = new File("target/test-work").getAbsoluteFile();

    /**
     * Compiled into module.jar; start joins the base directory and the greeting property with a
     * space, giving base + " hi", and stores that as started.ID and prints it after STARTED ID,
     * which the child process tests search for.
     */
    private static final String HELLO = "package testmod;\n"
            + "import com.welmevio.kernel.context.ModuleContextUtil;\n"
            + "import com.welmevio.kernel.spec.KernelMessage;\n"
            + "import com.welmevio.kernel.util.KernelUtil;\n"
            + "public class Hello implements com.welmevio.kernel.spec.Module {\n"
            + "    private final String id;\n"
            + "    private volatile boolean running;\n"
            + "    public Hello(String id) { this.id = id; }\n"
            + "    public boolean hasLoadedSuccessfully() { return true; }\n"
            + "    public void start() {\n"
            + "        running = true;\n"
            + "        String s = ModuleContextUtil.getBaseDir() + \" \" + KernelUtil.getProperty(\"greeting\");\n"
            + "        System.setProperty(\"started.\" + id, s);\n"
            + "        System.out.println(\"STARTED \" + id + \" \" + s);\n"
            + "    }\n"
            + "    public void stop() { running = false; System.out.println(\"STOPPED \" + id); }\n"
            + "    public void shutdown() { System.out.println(\"SHUTDOWN \" + id); }\n"
            + "    public boolean isRunning() { return running; }\n"
            + "    public boolean isStopped() { return !running; }\n"
            + "    public boolean isShutdown() { return false; }\n"
            + "    public void onKernelMessage(KernelMessage msg) {}\n"
            + "    public String getVersion() { return null; }\n"
            + "    public void onPreUpgrade() {}\n"
            + "}\n";

    /**
     * Subclass of Hello, so it has the same constructor and members; only start differs.
     */
    private static final String BROKEN = "package testmod;\n"
            + "public class Broken extends Hello {\n"
            + "    public Broken(String id) { super(id); }\n"
            + "    public void start() { throw new NoClassDefFoundError(\"testmod/Missing\"); }\n"
            + "}\n";

    /**
     * Cached jar shared by all module() calls; set once by moduleJar().
     */
    private static File moduleJar;

    /**
     * Waits up to 15 s for testmod.Hello with this id to start; returns what its start recorded.
     */
    public static String awaitStart(String id) throws InterruptedException {
        // 150 tries of 100 ms make the 15 s; returns null if the property never appears.
        for (int i = 0; i < 150 && System.getProperty("started." + id) == null; i++) Thread.sleep(100);
        return System.getProperty("started." + id);
    }

    /**
     * An empty folder under target/test-work.
     */
    public static File folder(String name) {
        File f = new File(ROOT, name);
        // Deleting first means a rerun, or a second use of the same name, starts from an empty
        // folder.
        FileUtil.deleteDir(f);
        f.mkdirs();
        return f;
    }

    /**
     * The method is synchronized around the null check, so the compile runs at most once even if
     * several threads call module().
     */
    private static synchronized File moduleJar() throws IOException {
        if (moduleJar == null) {
            File src = folder("module-src");
            File classes = new File(src, "classes");
            classes.mkdirs();
            Files.writeString(new File(src, "Hello.java").toPath(), HELLO);
            Files.writeString(new File(src, "Broken.java").toPath(), BROKEN);
            // The classes compile against target/classes, so the kernel's own classes must already
            // be built; a non-zero return code means the compiler reported errors.
            int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
                    "-cp", new File("target/classes").getAbsolutePath(),
                    new File(src, "Hello.java").getPath(), new File(src, "Broken.java").getPath());
            if (rc != 0) throw new IOException("module classes do not compile");
            moduleJar = jar(new File(src, "module.jar"), classes);
        }
        return moduleJar;
    }

    /**
     * A module folder: module.xml, indented as a person writes it, and lib/module.jar.
     * extra is put inside the module element.
     */
    public static File module(File dir, String id, String major, String minor, String classname, String extra)
            throws IOException {
        new File(dir, "lib").mkdirs();
        // Every module gets a copy of the cached jar holding both Hello and Broken; classname
        // picks which one the kernel loads.
        FileUtil.copy(moduleJar(), new File(dir, "lib/module.jar"));
        // extra lands just before the closing module tag, for example
        // <upgradeOptions>8</upgradeOptions> or <disabled>true</disabled>; the greeting property
        // hi is what Hello later records.
        write(dir, "module.xml", "<module>\n"
                + "\t<id>" + id + "</id>\n"
                + "\t<product>demo</product>\n"
                + "\t<description>Test module</description>\n"
                + "\t<classname>" + classname + "</classname>\n"
                + "\t<version>\n\t\t<major>" + major + "</major>\n\t\t<minor>" + minor + "</minor>\n"
                + "\t\t<date>20261217</date>\n\t</version>\n"
                + "\t<properties>\n\t\t<property>\n\t\t\t<key>greeting</key>\n\t\t\t<value>hi</value>\n"
                + "\t\t</property>\n\t</properties>\n"
                + extra + "\n</module>\n");
        return dir;
    }

    /**
     * Shortcut for a testmod.Hello module with nothing extra.
     */
    public static File module(File dir, String id, String major, String minor) throws IOException {
        return module(dir, id, major, minor, "testmod.Hello", "");
    }

    /**
     * A jar of every file and folder below dir, named by its path inside dir, as the jar tool
     * makes it.
     */
    public static File jar(File target, File dir) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            add(out, dir, "");
        }
        return target;
    }

    private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // Sorting fixes the entry order, independent of the order in which the file system lists
        // files.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                // A directory entry, ending in /, is written before the entries under it.
                out.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                out.closeEntry();
                add(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
    }

    /**
     * An upgrade jar holding a module folder made by module().
     */
    public static File upgradeJar(String name, String id, String major, String minor, String extra)
            throws IOException {
        // Each call wipes the folder name under ROOT and writes name.jar beside it, replacing any
        // earlier jar of that name.
        return jar(new File(ROOT, name + ".jar"), module(folder(name), id, major, minor, "testmod.Hello", extra));
    }

    public static File write(File dir, String path, String content) throws IOException {
        File file = new File(dir, path);
        // Creates missing parent folders, such as conf/ for conf/local.txt; an existing file is
        // overwritten.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
        return file;
    }

    /**
     * A port no server on this machine listens on now.
     */
    public static int freePort() throws IOException {
        // Port 0 lets the system pick an unused port; the socket closes on return, so the port is
        // only known to be free at that moment.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Answer to an HTTP request on this machine: the status code, a space, and the body.
     */
    public static String http(int port, String method, String path, File body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(Files.readAllBytes(body.toPath()));
            }
        }
        int code = c.getResponseCode();
        // For codes 400 and up the body is read from the error stream, because getInputStream
        // throws for those codes.
        byte[] text = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
        // A result looks like 200 followed by the XML answer, which tests match with a regular
        // expression.
        return code + " " + new String(text, "UTF-8");
    }
}
