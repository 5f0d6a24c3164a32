/*
 * Copies or moves a file or directory to dest as a task that can be undone, or writes an
 * InputStream there. execute first backs dest up: an existing file is moved to a temporary file,
 * an existing directory is copied to a temporary folder, and a missing dest is only noted.
 * rollback later moves the backup back to dest, or deletes dest when it did not exist before. Both
 * methods are synchronized on the task.
 */
package com.welmevio.mutil.transaction;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;

import net.dramerio.mutil.FileUtil;
import net.dramerio.mutil.log.Log;

public class CopyFileTask extends TransactionTaskSupport {
    public static final String NAME = "CopyFileTask";

    private File src;
    private File dest;
    /**
     * Starts true and is cleared only when dest is missing at execute time. When it is false,
     * rollback deletes dest.
     */
    private boolean existed = true;
    private FilenameFilter filter;
    private InputStream is;
    /**
     * Blocks a second execute, even after rollback, since rollback never clears it.
     */
    private boolean executed;
    private boolean move;
    private File backFile;
    /**
     * Passed only to FileUtil.copy on the file-source copy path. It is unused for moves and for
     * streams.
     */
    private boolean srcKeepDir;

    public CopyFileTask(File src, File dest, boolean move, boolean srcKeepDir) {
        super(NAME);
        this.src = src;
        this.dest = dest;
        this.move = move;
        this.srcKeepDir = srcKeepDir;
    }

    /**
     * In this form src is null, which is how execute picks the stream path. srcKeepDir stays
     * false.
     */
    public CopyFileTask(InputStream is, File dest, boolean move) {
        super(NAME);
        this.is = is;
        this.dest = dest;
        this.move = move;
    }

    @Override
    public synchronized void execute() throws Exception {
        if (executed) {
            Log.warn("execute() task already executed");
            return;
        }

        if (dest.exists() == false) {
            existed = false;
        } else if (dest.isFile()) {
            backFile = FileUtil.createTempFileFromName(dest.getName());
            FileUtil.move(dest, backFile);
        } else if (dest.isDirectory()) {
            backFile = FileUtil.createTempFolder(dest.getName());
            // The directory is copied, not moved, so dest stays in place while the source is
            // written to it.
            FileUtil.copy(dest, backFile);
        }

        if (src != null) {
            if (move) {
                FileUtil.move(src, dest, true, filter);
                Log.info("CopyFileTask() moved: " + src.getAbsolutePath()
                        + " to " + dest.getAbsolutePath());
            } else {
                FileUtil.copy(src, dest, filter, srcKeepDir);
                Log.info("CopyFileTask() copied: " + src.getAbsolutePath()
                        + " to " + dest.getAbsolutePath());
            }

        } else {
            // The task takes the stream and closes it, whether it is read or not.
            try {
                // When dest is a directory, the stream is not read, only closed in finally.
                if (dest.isDirectory()) {
                    Log.info("execute() making sure directory exists: " + dest);
                    FileUtil.makeSureDirectoryExists(dest);
                } else {
                    FileUtil.makeSureDirectoryExists(dest.getParentFile());
                    FileUtil.copyInputStreamToFile(is, dest);
                    Log.info("CopyFileTask() copied stream to "
                            + dest.getAbsolutePath());
                }
            } finally {
                is.close();
            }
        }

        // Set only when every step succeeded. A rollback after a failure part-way through execute
        // only puts back the backup of dest.
        executed = true;
    }

    @Override
    public synchronized void rollback() throws Exception {
        // A backup made before a failure in execute is still restored here, even though executed
        // is false.
        if (executed == false && backFile == null) {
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
        } else {
            Log.info("rollback() deleting: " + dest.getAbsolutePath());
            FileUtil.deleteFile(dest);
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
        StringBuffer sb = new StringBuffer("CopyFileTask[");

        sb.append("from: ");
        if (src != null) {
            sb.append(src.getAbsolutePath());
        } else {
            sb.append("inpuStream");
        }

        sb.append(" dest: " + dest.getAbsolutePath() + "]");

        return sb.toString();
    }
}
