/*
 * Command-line entry point that takes module directories from the d/dir option or, failing that,
 * the KEONNBASEDIR system property, then deploys and starts every module found. After that it
 * starts an HTTP server and keeps the main thread alive. Each spec it loads is added to a shared
 * list. The JVM shutdown hook walks that list to stop and shut down each module before shutting
 * down the kernel. Port and worker count come from system properties read once, when the class
 * loads.
 */
package com.welmevio.kernel.util;

import com.welmevio.kernel.impl.module.DirectorySystemModule;
import com.welmevio.kernel.impl.module.FileSystemModule;
import com.welmevio.kernel.spec.Kernel;
import com.welmevio.kernel.spec.KernelManager;
import com.welmevio.kernel.spec.Module;
import com.welmevio.kernel.spec.ModuleSpec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dramerio.mutil.ObjectHelper;

import snaq.util.jclap.CLAParser;
import snaq.util.jclap.OptionException;

public class KernelStarter {
    /**
     * 8080 and 2 are also the fallbacks handed to ObjectHelper.figureOutInteger in the static
     * block below.
     */
    private static int HTTPD_PORT = 8080;
    private static int WEB_THREADS = 2;
    private static List<ModuleSpec> modules = new ArrayList<ModuleSpec>();
    /**
     * Resolved during class initialization, so loading this class already builds the global
     * KernelManager and its kernel.
     */
    private static Kernel k = KernelManager.getGlobal().getKernel();
    /**
     * Null until a server is built; shutdown skips stopping it while null.
     */
    private static KernelHTTPD httpd;

    static {
        try {
            HTTPD_PORT = ObjectHelper.figureOutInteger(System.getProperty("com.kernel.HTTPDPort", "8080"), 8080);
            WEB_THREADS = ObjectHelper.figureOutInteger(System.getProperty("com.kernel.WebThreads", "2"), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        try {
            // Registered before anything loads, so modules started below are still stopped when
            // the JVM exits during startup.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    shutdown();
                }
            });
            CLAParser cla = new CLAParser();
            cla.addStringOption("d", "dir", "Directories with modules", false, true);
            List<String> l = new ArrayList<String>();
            try {
                // A parse error prints the trace and returns from main, so no module loads and no
                // server starts.
                cla.parse(args);
                l = cla.getStringOptionValues("d");
            } catch (OptionException e) {
                e.printStackTrace();
                return;
            }
            // Falls back to KEONNBASEDIR only when no directory was given; the null checks cover
            // getStringOptionValues returning null.
            if (l == null || l.size() == 0) {
                System.out.println("KernelStarter. No module directory specified as application arguments.");
                String s = System.getProperty("KEONNBASEDIR", null);
                if (s == null) {
                    System.out.println("KernelStarter. KEONNBASEDIR system property not set.");
                } else {
                    if (l == null) l = new ArrayList<String>();
                    l.add(s);
                }
            }
            if (l == null || l.size() == 0) {
                System.out.println("KernelStarter. Failed to find kernel modules directory.");
            } else {
                for (String s : l) loadModuleDir(new File(s));
            }
            //Start httpd
            try {
                // Tries the KernelHTTPD.USE_HTTPS setting first. An IOException retries on the
                // same port with HTTPS off, while other failures leave the kernel running without
                // a server.
                httpd = new KernelHTTPD(HTTPD_PORT, WEB_THREADS, KernelHTTPD.USE_HTTPS);
                httpd.start();
                System.out.println("KernelStarter. HTTPD started at port: " + HTTPD_PORT + ". HTTPS: " + KernelHTTPD.USE_HTTPS);
            } catch (final IOException ioe) {
                httpd = new KernelHTTPD(HTTPD_PORT, WEB_THREADS, false);
                httpd.start();
                System.out.println("KernelStarter. HTTPD started at port: " + HTTPD_PORT + ". HTTPS: " + false);
            } catch (final Exception e1) {
                System.out.println("KernelStarter. Failed to start kernel http server.");
                e1.printStackTrace();
            }
            // The loop never breaks, so main only ends early if an exception escapes the steps
            // above.
            while (true) {
                Thread.sleep(5000);
            }
        } catch (Throwable t2) {
            System.out.println("KernelStarter. Fatal error: " + t2.getMessage());
            t2.printStackTrace();
            System.out.println("KernelStarter. Terminated.");
        }
    }

    /**
     * A directory holding module.xml is one module; otherwise each spec found by
     * DirectorySystemModule is deployed and started on its own. Failures in that second branch are
     * logged per module so the rest still start, while in the single-module branch an exception
     * reaches main's outer catch. Specs are added to modules before deployment, so shutdown also
     * visits ones that failed. Both this method and shutdown lock the class, so the hook never
     * walks modules while it is being appended.
     */
    private static synchronized void loadModuleDir(File baseDir) {
        if (baseDir.isDirectory() && baseDir.canRead()) {
            if (isModuleDirectory(baseDir)) {
                FileSystemModule fsm = FileSystemModule.fromBaseDir(baseDir);
                modules.add(fsm);
                k.deployModule(fsm);
                k.startModule(fsm.getId());
            } else {
                DirectorySystemModule dsm = DirectorySystemModule.fromBaseDir(baseDir);
                for (Iterator<ModuleSpec> it = dsm.getModules(); it.hasNext(); ) {
                    ModuleSpec ms = it.next();
                    try {
                        modules.add(ms);
                        k.deployModule(ms);
                        k.startModule(ms.getId());
                    } catch (Exception e) {
                        System.out.println("KernelStarter. Error starting module[" + ms.getId() + "]: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        } else {
            System.out.println("KernelStarter. Directory " + baseDir.getAbsolutePath() + " is not a valid directory.");
        }
    }

    /**
     * Only the presence of module.xml is checked, not its contents.
     */
    private static boolean isModuleDirectory(File baseDir) {
        File moduleConf = new File(baseDir, Module.MODULE_DEFINITION_NAME);
        if (moduleConf.exists()) return true;
        return false;
    }

    /**
     * Stops each module with a 3000 ms timeout and then shuts it down, in load order. A fixed 2
     * second pause follows before the kernel is shut down and one thread waiting on the kernel's
     * monitor is woken. With an empty list only the server is stopped.
     */
    protected static synchronized void shutdown() {
        try {
            //Stop httpd
            if (httpd != null) try {
                httpd.stop();
            } catch (final Exception e1) {
                System.out.println("KernelStarter. Failed to stop kernel http server.");
                e1.printStackTrace();
            }
            if (modules.size() > 0) {
                if (k != null) {
                    for (ModuleSpec m : modules) {
                        k.stopModule(m.getId(), 3000);
                        k.shutdownModule(m.getId());
                    }
                    //wait for some time to ensure everything has been stopped.
                    Thread.sleep(2000);
                    k.shutdown();
                    synchronized (k) {
                        k.notify();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
