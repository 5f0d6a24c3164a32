/*
 * Serves the kernel's module commands over HTTP or, with a key store, HTTPS. The constructor binds
 * the port, gives the server a fixed pool of worker threads and routes every path under the
 * context to handle; nothing is served until start, and stop ends both the server and the pool.
 * handle cuts the path into a command and an optional module id, and execute runs it against the
 * global kernel. Whatever comes back, result or exception, becomes an XML document whose status
 * code tells which case it was.
 */
package com.welmevio.kernel.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welmevio.kernel.spec.Kernel;
import com.welmevio.kernel.spec.KernelManager;
import com.welmevio.kernel.spec.MalformedCommandException;
import com.welmevio.kernel.spec.ModuleRuntime;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.dramerio.mutil.log.Log;
import net.dramerio.mutil.xmap.XMLMarshallableUtil;
import net.dramerio.mutil.xmap.XMapManager;

/**
 * HTTP server for the kernel commands: GET /kernel/list, /kernel/status/ID, /kernel/start/ID,
 * /kernel/stop/ID, /kernel/shutdown/ID, /kernel/restart and POST /kernel/upgrade/ID with a module
 * jar as the body. Every answer is an XML "response" document.
 */
public class KernelHTTPD {
    /**
     * From the system property com.kernel.HTTPS, false by default.
     */
    public static boolean USE_HTTPS = Boolean.getBoolean("com.kernel.HTTPS");

    /**
     * The trailing slash is part of the prefix that handle cuts off, so "/kernel/status/Web"
     * leaves "status/Web".
     */
    private static final String CONTEXT = "/kernel/";

    private HttpServer server;
    private ExecutorService workers;

    /**
     * With https, the key store comes from javax.net.ssl.keyStore and keyStorePassword. An
     * IOException is thrown when none is set or it cannot be read.
     */
    public KernelHTTPD(int port, int threads, boolean https) throws IOException {
        if (https) {
            HttpsServer s = HttpsServer.create();
            s.setHttpsConfigurator(new HttpsConfigurator(getSSLContext()));
            server = s;
        } else {
            server = HttpServer.create();
        }
        server.bind(new InetSocketAddress(port), 0);
        workers = Executors.newFixedThreadPool(threads);
        // Exchanges run on the pool, so up to threads requests are served at once.
        server.setExecutor(workers);
        server.createContext(CONTEXT, this::handle);
    }

    private static SSLContext getSSLContext() throws IOException {
        // Without this property no HTTPS server is built, and the constructor fails with this
        // IOException.
        String file = System.getProperty("javax.net.ssl.keyStore");
        if (file == null) {
            throw new IOException("No key store set in javax.net.ssl.keyStore");
        }
        // A missing password becomes an empty one, and the same password opens both the store and
        // its keys.
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        try (InputStream is = new FileInputStream(file)) {
            KeyStore ks = KeyStore.getInstance(System.getProperty("javax.net.ssl.keyStoreType", KeyStore.getDefaultType()));
            ks.load(is, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Only key managers are given; null trust managers and a null random source leave the
            // defaults in place.
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("Unable to read key store " + file + ": " + e.getMessage(), e);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        // Waits up to one second for running exchanges, then lets the pool finish its queued tasks
        // without taking new ones.
        server.stop(1);
        workers.shutdown();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object result;
        try {
            // For "/kernel/status/Web" this gives ["status", "Web"]. For "/kernel/list" or
            // "/kernel/start/" only the command is left, because split drops trailing empty
            // strings, so id is null. Segments after the second are ignored.
            String[] command = exchange.getRequestURI().getPath().substring(CONTEXT.length()).split("/");
            result = execute(command[0], (command.length > 1) ? command[1] : null, exchange);
        } catch (MalformedCommandException e) {
            code = 400;
            result = e;
        } catch (NotDeployedException e) {
            code = 404;
            result = e;
        } catch (Exception e) {
            Log.error("KernelHTTPD. Error executing " + exchange.getRequestURI(), e);
            code = 500;
            result = e;
        }
        // The whole body is built in memory so that its length can be sent with the headers.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A marshalling failure is rethrown before any header is sent.
            Map map = XMLMarshallableUtil.toXMLMarshallable(result).toXMap();
            XMapManager.getDefaultParser().mapToStream("response", map, out, "UTF-8", true);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(code, out.size());
        exchange.getResponseBody().write(out.toByteArray());
        exchange.close();
    }

    private Object execute(String command, String id, HttpExchange exchange) throws Exception {
        Kernel k = KernelManager.getGlobal().getKernel();
        switch (command) {
        case "list":
            return new TreeSet<String>(k.getModuleIds());
        case "restart":
            // Answers true at once; the restart itself is left to KernelUtil.
            KernelUtil.restartLater();
            return Boolean.TRUE;
        case "status":
            // A module the kernel does not know has no runtime, and it is answered with 404
            // instead of a null result.
            ModuleRuntime runtime = k.getModuleRuntime(moduleId(command, id));
            if (runtime == null) {
                throw new NotDeployedException("Module[" + id + "] is not deployed");
            }
            return runtime.getState();
        case "start":
            return k.startModule(moduleId(command, id));
        case "stop":
            return k.stopModule(moduleId(command, id), 3000);
        case "shutdown":
            return k.shutdownModule(moduleId(command, id));
        case "upgrade":
            // The request body is read as the update. The restart is only scheduled when
            // updateModule returns, and a refusal it throws becomes a 500 answer.
            k.updateModule(moduleId(command, id), KernelManager.getGlobal().getModuleUpdate(exchange.getRequestBody()));
            KernelUtil.restartLater();
            return Boolean.TRUE;
        default:
            throw new MalformedCommandException("Unknown command: " + command);
        }
    }

    /**
     * A null or empty id, as after "/kernel/start", is a malformed command whose message names the
     * command.
     */
    private static String moduleId(String command, String id) throws MalformedCommandException {
        if (id == null || id.length() == 0) {
            throw new MalformedCommandException("Missing module id: " + command);
        }
        return id;
    }

    /**
     * Its own checked type lets handle tell a missing module, answered with 404, from other
     * failures.
     */
    private static class NotDeployedException extends Exception {
        private static final long serialVersionUID = 1L;

        NotDeployedException(String message) {
            super(message);
        }
    }
}
