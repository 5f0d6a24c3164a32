package com.welmevio.kernel.spec;

/**
 * Backups are identified only by the String that makeBackup returns, and rollback takes that same
 * String back.
 */
public interface BackupManagement {
	/**
	 * Make a backup and returns backup id.
	 * @param spec module info
	 * @return Backup ID: Typically full path of the backup
	 */
	public String makeBackup(ModuleSpec spec);
	/**
	 * Rollback from the given backup root
	 * @param backupRoot Backup object as implementation specific
	 */
	public void rollback(String backupRoot);
}
