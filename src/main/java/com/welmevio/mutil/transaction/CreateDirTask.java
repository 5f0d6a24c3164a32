/*
 * Makes sure a directory exists at dest, as an undoable task. execute refuses a dest that is not a
 * directory unless forceRemove is set. An existing file, or an existing directory when removeOld
 * is set, is moved to a temporary backup before the directory is created. rollback moves that
 * backup back, or deletes the directory when this task created it.
 */
package com.welmevio.mutil.transaction;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;

import net.dramerio.mutil.FileUtil;
import net.dramerio.mutil.log.Log;

public class CreateDirTask extends TransactionTaskSupport {
    public static final String NAME = "CreateDirTask";

    private File dest;
    private boolean force;
    private boolean existed = false;
    private FilenameFilter filter;
    private boolean executed;
    private File backFile;
    private boolean removeOld;
    private boolean created;

    public CreateDirTask(File dest, boolean removeOld, boolean forceRemove) {
        super(NAME);
        this.dest = dest;
        this.removeOld = removeOld;
        this.force = forceRemove;
    }

    @Override
    public synchronized void execute() throws Exception {
        if (executed) {
            Log.warn("execute() task already executed");
            return;
        }

        // Checked before anything is touched, so a refused dest is left as it was. Example: dest
        // is a file and forceRemove is false, so an IOException is thrown. With forceRemove true,
        // the file is backed up and replaced by a directory.
        if (dest.exists() && dest.isDirectory() == false && force == false) {
            throw new IOException("Task not allowed to remove: "
                    + dest.getAbsolutePath());
        } else if (dest.exists()) {
            if (dest.isFile()) {
                backFile = FileUtil.createTempFileFromName(dest.getName());
                FileUtil.move(dest, backFile);
                existed = true;
            } else if (dest.isDirectory() && dest.exists() && removeOld) {
                backFile = FileUtil.createTempFolder(dest.getName());
                FileUtil.move(dest, backFile);
                existed = true;
            }
        } else {
            created = true;
        }

        FileUtil.makeSureDirectoryExists(dest);

        Log.warn("execute() created dir " + dest.getAbsolutePath());

        executed = true;
    }

    @Override
    public synchronized void rollback() throws Exception {
        // Only a completed execute is undone, because executed is set only after the directory
        // exists.
        if (executed == false) {
            Log.warn("rollback() nothing done. Task wasn't executed");
            return;
        }

        if (existed) {
            Log.info("rollback() restoring previous content to: "
                    + dest.getAbsolutePath());
            if (backFile.isDirectory()) {
                FileUtil.move(backFile, dest);
            } else if (backFile.isFile()) {
                FileUtil.move(backFile, dest);
            }
        } else if (created) {
            Log.info("rollback() deleting directory: " + dest.getAbsolutePath());
            // Files.delete fails on a non-empty directory. The reverse order used by
            // SimpleTransactionSupport.rollback undoes tasks added later, which may have written
            // into this directory, before this one.
            Files.delete(dest.toPath());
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

        sb.append("dir: " + dest.getAbsolutePath() + "]");

        return sb.toString();
    }
}
