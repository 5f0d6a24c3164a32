/*
 * Checks, without an HTTP server, the rules the upgrade and start jobs rely on. These cover how
 * alternative folders are named and ordered, how a failing file transaction is rolled back, how
 * long a module context lasts, that a start request made before a runtime's thread runs is kept,
 * and what the management main prints. Each test works in its own folder from TestModules.
 */
package com.welmevio.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welmevio.kernel.context.ModuleContextExecute;
import com.welmevio.kernel.context.ModuleContextUtil;
import com.welmevio.kernel.impl.DefaultModuleManagement;
import com.welmevio.kernel.impl.DefaultRuntime;
import com.welmevio.kernel.impl.module.FileSystemModule;
import com.welmevio.kernel.spec.FileSystemModuleSpec;
import com.welmevio.kernel.spec.Module;
import com.welmevio.kernel.spec.ModuleSpec;
import com.welmevio.kernel.util.KernelUtil;
import com.welmevio.mutil.spec.transaction.TransactionContextUtil;
import com.welmevio.mutil.spec.transaction.TransactionException;
import com.welmevio.mutil.spec.transaction.TransactionExecutor;
import com.welmevio.mutil.spec.transaction.TransactionTask;
import com.welmevio.mutil.transaction.CopyFileTask;
import com.welmevio.mutil.transaction.CreateDirTask;
import com.welmevio.mutil.transaction.DeleteFileTask;
import com.welmevio.mutil.transaction.RenameFileTask;
import com.welmevio.mutil.transaction.SimpleTransactionSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules the upgrade and start-up jobs rest on.
 */
public class KernelRulesTest {

    @Test
    public void alternativesAreNamedAfterTheVersionWithTheNextNumber() throws Exception {
        File base = TestModules.module(TestModules.folder("naming/Name"), "Name", "1", "1");
        ModuleSpec spec = FileSystemModule.fromBaseDir(base);
        File alternatives = TestModules.folder("naming/alternatives");
        // With no alternatives yet, the first name is the version followed by number 1 in three
        // digits.
        assertEquals("1-1.001", KernelUtil.getAlternativeNameForModule(alternatives, spec));
        for (String name : new String[] {"1-0.009", "1-2.5", "notes.txt", "plain"}) new File(alternatives, name).mkdir();
        // The highest number among the existing names is 9, from 1-0.009, so 10 comes next
        // whatever version that name holds. The name 1-2.5 has the lower number 5, and names
        // without a number change nothing.
        assertEquals("1-1.010", KernelUtil.getAlternativeNameForModule(alternatives, spec));
    }

    @Test
    public void alternativesComeHighestNumberFirstWithTheBaseAsTheirParent() throws Exception {
        File base = TestModules.module(TestModules.folder("order/Order"), "Order", "1", "0");
        for (String name : new String[] {"1-2.2", "1-10.10", "old"}) {
            TestModules.module(new File(base, "alternatives/" + name), "Order", "1", "1");
        }
        ModuleSpec spec = FileSystemModule.fromBaseDir(base);
        StringBuilder order = new StringBuilder();
        for (ModuleSpec alternative : spec.getAlternatives()) {
            order.append(((FileSystemModuleSpec) alternative).getBaseDir().getName()).append(' ');
            assertSame(spec, alternative.getParentModuleSpec());
        }
        // Numbers are compared as numbers, so 10 comes before 2 although "1-2.2" sorts after
        // "1-10.10" as text. The name without a number comes last.
        assertEquals("1-10.10 1-2.2 old ", order.toString());
        // The base spec is its own parent as well.
        assertSame(spec, spec.getParentModuleSpec());
    }

    @Test
    public void aFailedCommitIsRolledBackInReverseOrder() throws Exception {
        final File dir = TestModules.folder("transaction");
        final File kept = TestModules.write(dir, "k.txt", "old");
        final File deleted = TestModules.write(dir, "deleted.txt", "gone");
        final File created = new File(dir, "created");
        final File renamed = TestModules.write(dir, "renamed.txt", "moved");
        final File target = TestModules.write(dir, "target.txt", "replaced");
        final File copied = TestModules.write(dir, "copied.txt", "kept");
        new TransactionExecutor() {
            @Override
            protected Object run(Object param) {
                // The last task copies from a file that does not exist, so commit fails after the
                // four tasks before it have run.
                List<TransactionTask> tasks = Arrays.asList(
                        new CopyFileTask(new ByteArrayInputStream("new".getBytes()), kept, true),
                        new DeleteFileTask(deleted),
                        new CreateDirTask(created, false, false),
                        new RenameFileTask(renamed, target, true),
                        new CopyFileTask(new File(dir, "missing"), copied, false, false));
                // The commit below works on the tasks registered here.
                TransactionContextUtil.addTasks(tasks);
                SimpleTransactionSupport transaction = new SimpleTransactionSupport();
                try {
                    transaction.commit();
                    fail("a task with no source committed");
                } catch (TransactionException e) {
                    assertEquals("COMMIT_ERROR", e.getMessage());
                }
                // The delete ran before the failure, so there is something to undo.
                assertFalse(deleted.exists());
                try {
                    // Rollback must undo every task that ran, newest first.
                    transaction.rollback();
                } catch (TransactionException e) {
                    fail("rollback failed: " + e.getCauses());
                }
                return null;
            }
        }.start();
        // Each file is back as it was: the rewritten, deleted and renamed files are restored, the
        // created folder is gone and the copy's target is untouched.
        assertEquals("old", Files.readString(kept.toPath()));
        assertEquals("gone", Files.readString(deleted.toPath()));
        assertFalse(created.exists());
        assertEquals("moved", Files.readString(renamed.toPath()));
        assertEquals("replaced", Files.readString(target.toPath()));
        assertEquals("kept", Files.readString(copied.toPath()));
    }

    @Test
    public void theModuleContextEndsWhenTheModulesStartReturns() throws Exception {
        File base = TestModules.module(TestModules.folder("context/Ctx"), "Ctx", "1", "0");
        final ModuleSpec spec = FileSystemModule.fromBaseDir(base);
        Object inside = new ModuleContextExecute(spec) {
            @Override
            protected Object run(Object param) {
                // Runs inside the context of spec, so the id, base dir and property are those of
                // module Ctx.
                return ModuleContextUtil.getId() + " " + ModuleContextUtil.getBaseDir() + " " + KernelUtil.getProperty("greeting");
            }
        }.start();
        assertEquals("Ctx " + base + " hi", inside);
        // The context does not outlive start.
        assertFalse(ModuleContextUtil.hasContext());
    }

    @Test
    public void aStartRequestedBeforeTheWorkerRunsIsNotLost() throws Exception {
        File base = TestModules.module(TestModules.folder("early/Early"), "Early", "1", "0");
        ModuleSpec spec = FileSystemModule.fromBaseDir(base);
        // Loads the module class from the spec's libraries and builds it with its id as the
        // argument.
        Module module = (Module) new URLClassLoader(spec.getLibraries()).loadClass("testmod.Hello")
                .getConstructor(String.class).newInstance("Early");
        DefaultRuntime runtime = new DefaultRuntime(module, spec, null);
        // Cleared so that awaitStart sees only the value set by this run.
        System.clearProperty("started.Early");
        // The start is asked for before the thread that runs the runtime exists; the value awaited
        // below shows that the request was not dropped.
        runtime.startModule();
        Thread worker = new Thread(runtime);
        worker.setDaemon(true);
        worker.start();
        assertEquals(base + " hi", TestModules.awaitStart("Early"));
        // Ends the worker; as a daemon it would not keep the JVM alive anyway.
        worker.interrupt();
    }

    @Test
    public void moduleManagementMainPrintsTheRewrittenVersionTag() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The output of main is caught here, and System.out is restored in finally even when main
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            DefaultModuleManagement.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().startsWith("<major>4.3</major>"));
    }
}
