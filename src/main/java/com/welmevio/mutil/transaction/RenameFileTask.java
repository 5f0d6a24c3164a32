/*
 * Moves source to destination as an undoable task. execute requires source to exist, and
 * destination not to exist unless force is set. With force, an existing destination is first moved
 * to a temporary backup. rollback moves destination back to source and then restores the backup.
 */
package com.welmevio.mutil.transaction;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import net.dramerio.mutil.FileUtil;
import net.dramerio.mutil.log.Log;

public class RenameFileTask extends TransactionTaskSupport {
    public static final String NAME = "RenameDirTask";

    private File source;
    private FilenameFilter filter;
    private boolean executed;
    private File destination;
    private boolean force;
    private File backFile;
    private boolean existed;

    public RenameFileTask(File source, File destination, boolean force) {
        super(NAME);
        this.source = source;
        this.destination = destination;
        this.force = force;
    }

    @Override
    public synchronized void execute() throws Exception {
        if (executed) {
            Log.warn("execute() task already executed");
            return;
        }

        // Both checks throw before any file is changed.
        if (source.exists() == false) {
            throw new IOException(
                    "Task not allowed to rename. Source does not exist: "
                            + source.getAbsolutePath());
        }

        if (destination.exists() && force == false) {
            throw new IOException(
                    "Task not allowed to rename. Destination exists: "
                            + destination.getAbsolutePath());
        } else {
            // With force set, the old destination is moved aside rather than overwritten, so
            // rollback can bring it back. Example: renaming a.txt to b.txt when b.txt exists moves
            // b.txt to a temporary file, then moves a.txt to b.txt.
            if (destination.exists() && destination.isFile()) {
                backFile = FileUtil
                        .createTempFilePreserveName(destination.getName());
                FileUtil.move(destination, backFile);
                existed = true;
            } else if (destination.exists() && destination.isDirectory()) {
                backFile = FileUtil.createTempFolder(destination.getName());
                FileUtil.move(destination, backFile);
                existed = true;
            }
        }

        FileUtil.move(source, destination, force,
                (FilenameFilter) null);

        Log.warn("RenameFileTask() moved dir " + source.getAbsolutePath()
                + " to " + destination.getAbsolutePath());

        executed = true;
    }

    @Override
    public synchronized void rollback() throws Exception {
        if (executed == false) {
            return;
        }

        // The renamed source must leave destination before the backup can move back there, so this
        // order matters.
        FileUtil.move(destination, source, true, (FilenameFilter)null);
        if (existed) {
            Log.info("rollback() moving backup to original localtion: "
                    + destination.getAbsolutePath());
            FileUtil.move(backFile, destination, true, (FilenameFilter)null);
        }
    }

    public void setFilter(FilenameFilter filter) {
        this.filter = filter;
    }

    public FilenameFilter getFilter() {
        return filter;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("CreateDirTask[");

        sb.append("source: " + source.getAbsolutePath());
        sb.append(", dest: " + destination.getAbsolutePath());
        sb.append("force: " + force + "]");

        return sb.toString();
    }
}
