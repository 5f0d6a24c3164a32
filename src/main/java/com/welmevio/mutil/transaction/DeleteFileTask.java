/*
 * Deletes a file or directory as an undoable task: it moves the target to a temporary backup
 * instead of erasing it, and rollback moves the backup back.
 */
package com.welmevio.mutil.transaction;

import java.io.File;

import net.dramerio.mutil.FileUtil;
import net.dramerio.mutil.log.Log;

public class DeleteFileTask extends TransactionTaskSupport {
    public static final String NAME = "RenameDirTask";

    private File backFile;
    private boolean existed;
    private boolean executed;
    private File file;

    public DeleteFileTask(File file) {
        super(NAME);
        this.file = file;
    }

    public DeleteFileTask(File base, String filename) {
        super(NAME);
        this.file = new File(base, filename);
    }

    @Override
    public synchronized void execute() throws Exception {
        if (executed) {
            Log.warn("DeleteFileTask() task already executed");
            return;
        }

        // A missing file is not an error. The task is still marked executed, and with existed
        // false, rollback does nothing.
        if (file.exists() == false) {
            Log.warn("DeleteFileTask() file does not exist "
                    + file.getAbsolutePath());
        } else {
            if (file.isDirectory()) {
                backFile = FileUtil.createTempFolder(file.getName());
                FileUtil.move(file, backFile);
            } else if (file.isFile()) {
                backFile = FileUtil.createTempFilePreserveName(file.getName());
                FileUtil.move(file, backFile);
            }

            // Set only after the backup move succeeds, so rollback has a backup to restore
            // whenever existed is true.
            existed = true;

            file.delete();
            Log.warn("DeleteFileTask() deleted file "
                    + file.getAbsolutePath());
        }

        executed = true;
    }

    @Override
    public synchronized void rollback() throws Exception {
        // Nothing is restored unless execute ran to its end.
        if (executed == false) {
            return;
        }

        if (existed) {
            Log.info("DeleteFileTask.rollback() moving backup to original localtion: "
                    + file.getAbsolutePath());
            FileUtil.move(backFile, file, true, null);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("DeleteFileTask[");

        sb.append("file: " + file.getAbsolutePath() + "]");

        return sb.toString();
    }
}
