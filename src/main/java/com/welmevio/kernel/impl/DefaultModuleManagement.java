/*
 * Builds the list of transactional tasks that installs a module upgrade into a new candidate
 * directory under the module's alternatives folder. install checks the module, runtime and upgrade
 * types, may schedule deletion of the last listed alternative, asks internalInstall for copy
 * tasks, and registers them all with the transaction context. It also stores the candidate
 * directory there as attribute "baseDir". postUpgrade and getUpgradedSpec read that attribute
 * back, so they must run in the same transaction context after install. childOf checks each
 * relative path so copies stay inside their base directory.
 */
package com.welmevio.kernel.impl;

import com.welmevio.kernel.impl.module.DefaultModuleUpgrade;
import com.welmevio.kernel.impl.module.FileSystemModule;
import com.welmevio.kernel.spec.ModuleManagement;
import com.welmevio.kernel.spec.ModuleRuntime;
import com.welmevio.kernel.spec.ModuleSpec;
import com.welmevio.kernel.spec.ModuleUpgrade;
import com.welmevio.kernel.util.KernelUtil;
import com.welmevio.mutil.spec.transaction.TransactionContextUtil;
import com.welmevio.mutil.spec.transaction.TransactionTask;
import com.welmevio.mutil.transaction.CopyFileTask;
import com.welmevio.mutil.transaction.CreateDirTask;
import com.welmevio.mutil.transaction.DeleteFileTask;
import com.welmevio.mutil.transaction.SimpleTransactionSupport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.dramerio.mutil.FileUtil;
import net.dramerio.mutil.log.Log;

/**
 * This class is able to perform installation of module into kernel
 */
public class DefaultModuleManagement extends SimpleTransactionSupport implements ModuleManagement {

	
	/**
	 * The install path removes an alternative once the list holds more than this many entries,
	 * that is three or more.
	 */
	private static final int MAX_ALT_NUMER = 2;

	/**
	 * To be able to install into Kernel a Module must exists on file system
	 * Then Kernel maintains the alternatives required by module management.
	 * 
	 */
	public ModuleSpec install(ModuleSpec spec, ModuleRuntime runtime, ModuleUpgrade upgrade)  throws Exception {
		// Tasks are only collected here and registered with the transaction context at the end;
		// this method does not run them.
		List<TransactionTask> tasks = new ArrayList<TransactionTask>();
		
		if ((spec instanceof FileSystemModule)) {
	
			FileSystemModule fsm = (FileSystemModule)spec;
			File baseDir = fsm.getRootDir();
			if (baseDir.exists() && baseDir.isDirectory()) {
				
				// An alternative cannot itself take an upgrade; null reports a skipped install, as
				// in each other rejected branch.
				if (fsm.isAlternative()) {
					//Only apply to standard module not alternatives
					Log.warn ("[KERNEL] install() unsupported module type: "+ spec.getClassname());
					return null;
				}
				
				File alternativeDir = new File(baseDir, "alternatives");
				FileUtil.makeSureDirectoryExists(alternativeDir);
				
				// Example: with three alternatives, size 3 exceeds 2, so removeOldest queues
				// deletion of the entry at index 2.
				if ((spec.getAlternatives() != null) && (spec.getAlternatives().size() > MAX_ALT_NUMER)) {
					if (!(spec instanceof FileSystemModule)) {
						Log.warn ("[KERNEL] install() unsupported module type: "+ spec.getClassname());
						return null;
					}
											
					tasks.addAll(removeOldest((FileSystemModule)spec));
				}

				// KernelUtil picks the candidate's name from the existing alternatives directory
				// and the upgrade's module info.
				File candidate = new File(alternativeDir, KernelUtil.getAlternativeNameForModule(alternativeDir, upgrade.getModuleInfo()));
				
				Log.info("Upgrade will be installed at: "+candidate.getAbsolutePath());
				
				ModuleSpec runtimeSpec = runtime.getModuleInfo();
				
								
				if (runtimeSpec instanceof FileSystemModule) {
					FileSystemModule rsm = (FileSystemModule)runtimeSpec;
					Log.info("Current module runtime is running from: "+rsm.getBaseDir());
							
					//Prepare alternatives 
					
					if (candidate.exists()) {
						Log.warn("[KERNEL] install() alternative directory already exists: "+candidate.getAbsolutePath());
						Log.warn("[KERNEL] install() overriding alternative directory: "+candidate.getAbsolutePath());
					}
					
					if (upgrade instanceof DefaultModuleUpgrade) {
						tasks.addAll(internalInstall(fsm,(FileSystemModule)runtimeSpec, (DefaultModuleUpgrade)upgrade, candidate));
						
						//Now tasks must be done in a single transaction
						 
						
						tasks.add(0, new CreateDirTask(candidate, true, false));
						// postUpgrade and getUpgradedSpec read this attribute to find the
						// candidate directory.
						TransactionContextUtil.setAttribute("baseDir", candidate);
						TransactionContextUtil.addTasks(tasks);
						
						Log.info("install() tasks generated:");
						for(TransactionTask t : tasks) {
							Log.info("install() task: "+t);
						}

						// The returned spec is built from the candidate path, which the registered
						// tasks fill.
						return FileSystemModule.fromBaseDir(candidate);
					}
					else {
						Log.warn("[KERNEL] install() unsupported upgrade type: "+upgrade.getClass().getName());
						return null;						
					}
				}
				else {
					Log.warn("[KERNEL] install() unsupported module runtime: "+runtimeSpec.getClass().getName());
					return null;
				}
															
			}
			else {
					Log.warn("[KERNEL] install() Invalid base dir: "+baseDir.getAbsolutePath());
					return null;
			}
		}
		else {
			Log.warn ("[KERNEL] install() unsupported module type: "+ spec.getClass().getName());
			return null;
		}
		
	}
	

	@Override
	public void postUpgrade(ModuleSpec spec, ModuleRuntime runtime, ModuleUpgrade upgrade) throws IOException {
		//Check if upgrade option is to keep and upgrade module file
		boolean keepAndUpgradeModuleFile = upgrade.getModuleInfo().isUpgradeOptionEnabled(ModuleSpec.KEEP_AND_UPGRADE_MODULE_FILE);
		if (keepAndUpgradeModuleFile) {
			//internalInstall did not updated version at module.xml. Lets do it now
			File baseDir = (File)TransactionContextUtil.getAttribute("baseDir");//Resolved inside install
			File moduleFile = new File(baseDir, "module.xml");
						
			//Replace new version in <major>, <minor> and <date> tags
			String moduleContent = FileUtil.fileToStringX(moduleFile);
			// Each tag's content is replaced, and "." does not match line terminators. Example:
			// <major>2.3.14</major> with major 4.3 becomes <major>4.3</major>.
			moduleContent = moduleContent.replaceAll("<major>.*</major>", "<major>"+upgrade.getModuleInfo().getVersion().getMajor()+"</major>");
			moduleContent = moduleContent.replaceAll("<minor>.*</minor>", "<minor>"+upgrade.getModuleInfo().getVersion().getMinor()+"</minor>");
			moduleContent = moduleContent.replaceAll("<date>.*</date>", "<date>"+upgrade.getModuleInfo().getVersion().getDate()+"</date>");
			FileUtil.stringToFileX(moduleFile, moduleContent);
		}
		
		
	}

	/**
	 * Returns mkdir and copy tasks that fill candidate: first the keep files from the running
	 * module, then the upgrade entries. At most one module.xml copy is queued, and a runtime copy
	 * (kept, or forced by KEEP_AND_UPGRADE_MODULE_FILE) wins over the upgrade's.
	 */
	private List<TransactionTask> internalInstall(FileSystemModule spec, FileSystemModule runtime, DefaultModuleUpgrade upgrade, File candidate) throws IOException {
		List<TransactionTask> tasks = new ArrayList<TransactionTask>();
		
		//Check if upgrade option is to keep and upgrade module file
		boolean keepAndUpgradeModuleFile = upgrade.getModuleInfo().isUpgradeOptionEnabled(ModuleSpec.KEEP_AND_UPGRADE_MODULE_FILE);
		boolean upgradeLibsOnly = upgrade.getModuleInfo().isUpgradeOptionEnabled(ModuleSpec.UPGRADE_LIBS_ONLY);
		boolean moduleFileIsCopied = false;

		//Keep files
		Set<String> keepFiles = upgrade.getModuleInfo().getUpgradeKeepFiles();
		if (keepFiles != null && keepFiles.size() > 0) {
			for(String s: keepFiles) {
				// childOf throws if a keep-file path resolves outside the runtime directory;
				// entries missing there are skipped.
				File f = childOf(runtime.getBaseDir(), s);
				if (!f.exists()) {
					continue;
				}
				if (f.isFile()) {
					File target = childOf(candidate, s);
					Log.info("Copying keepFile["+f.getAbsolutePath()+"] to: "+target.getAbsolutePath());
					tasks.add(new CopyFileTask(f, target, false, true));
					// The match is on file name only, so a kept module.xml at any depth counts as
					// the module definition.
					if (f.getName().equals("module.xml")) {
						moduleFileIsCopied = true;
					}						
				}
				else if (f.isDirectory()){
					Log.info("Copying directory keepFile["+f.getAbsolutePath()+"] to: "+candidate.getAbsolutePath());
					// A kept directory gets the candidate root itself as its target, not a child
					// path.
					tasks.add(new CopyFileTask(f, candidate, false, true));
				}			
			}
		}
		
		//If is upgrading module file we must copy the runtime module information first
		//and then override it
		if (keepAndUpgradeModuleFile && !moduleFileIsCopied) {
			tasks.add(new CopyFileTask(new File(runtime.getBaseDir(), "module.xml"), new File(candidate, "module.xml"), false, true));
			moduleFileIsCopied = true;
		}		
		
		
		
		CopyFileTask moduleDefCopy = null;
		
		for(Iterator<DefaultModuleUpgrade.UpgradeableFile> it = upgrade.getUpgradeFiles(); it.hasNext(); ) {
			DefaultModuleUpgrade.UpgradeableFile uf = it.next();
			if (uf.isDirectory) {
				tasks.add(new CreateDirTask(childOf(candidate, uf.name), false, false));
			}
			else {
				// With UPGRADE_LIBS_ONLY, only names starting with "lib" and module.xml pass. For
				// example, lib/a.jar is copied and conf/x.properties is skipped. Directory entries
				// are always created.
				if (!upgradeLibsOnly || uf.name.startsWith("lib") || uf.name.equals("module.xml")) {

					if (uf.name.equals("module.xml")) {
						// Held back instead of added, so it can be dropped when a runtime
						// module.xml copy is already queued.
						moduleDefCopy = new CopyFileTask(uf.is, childOf(candidate, uf.name), true);
					}
					else {
					  	tasks.add(new CopyFileTask(uf.is, childOf(candidate, uf.name), true));
					}
				}
			}
			
			// Checked on each pass, so the upgrade's module.xml is queued once, right after the
			// entry it came from.
			if (moduleDefCopy != null && !moduleFileIsCopied) {
				//Module definition file hasn't been copied from runtime, use the upgrade one
				tasks.add(moduleDefCopy);
				moduleFileIsCopied = true;
			}
		}
		
		return tasks;
	}

	/**
	 * Resolves name under base and throws IOException unless the canonical result is base itself
	 * or lies inside it. Example: base /m/alt with name ../x resolves to /m/x, which lacks the
	 * prefix /m/alt/ and is rejected.
	 */
	private static File childOf(File base, String name) throws IOException {
		File f = new File(base, name);
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		// The added separator stops a sibling such as /m/alt2 from counting as inside /m/alt. A
		// base already ending in one, such as a filesystem root, is used as is.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!path.equals(basePath) && !path.startsWith(prefix)) {
			throw new IOException("Entry is outside of directory " + basePath + ": " + name);
		}
		return f;
	}

	@Override
	public ModuleSpec patch(ModuleSpec spec, ModuleUpgrade patch) throws IOException {
		throw new RuntimeException("NOT_IMPLEMENTED");
	}
	
	/**
	 * Queues deletion of the last entry in the alternatives list. It returns an empty immutable
	 * list when the spec is an alternative, the entry is not file-system based, or its directory
	 * is missing.
	 */
	private List<TransactionTask> removeOldest(FileSystemModule spec) {
		if (spec.isAlternative()) {
			return Collections.EMPTY_LIST;
		}
		ModuleSpec toBeRemoved = spec.getAlternatives().get(spec.getAlternatives().size() - 1);
		if (!(toBeRemoved instanceof FileSystemModule)) {
			return Collections.EMPTY_LIST;
		}

		File baseDir = ((FileSystemModule)toBeRemoved).getBaseDir();
		if (baseDir.exists() && baseDir.isDirectory()) {
						
			DeleteFileTask task = new DeleteFileTask(baseDir);			
			
			List<TransactionTask> tasks = new ArrayList<TransactionTask>();
			tasks.add(task);
			
			return tasks;
		}
		else {
			Log.warn("[KERNEL] removeOldest() Invalid base dir: "+baseDir.getAbsolutePath());
			return Collections.EMPTY_LIST;
		}
	}

	public ModuleSpec getUpgradedSpec() {
		// Rebuilds the spec from the candidate directory that install stored in the transaction
		// context.
		return FileSystemModule.fromBaseDir((File)TransactionContextUtil.getAttribute("baseDir"));
	}

	/**
	 * Deletes each entry inside the module's root directory but keeps the root itself; specs that
	 * are not file-system modules are ignored.
	 */
	public void clear(ModuleSpec spec) throws Exception {
		if ((spec instanceof FileSystemModule)) {	
			FileSystemModule fsm = (FileSystemModule)spec;
			
			File[] files = fsm.getRootDir().listFiles();
			for (int i=0;i<files.length; i++) {
				FileUtil.deleteFile(files[i]);
			}
		}
	}
	
		
	public static void main(String[] arg) {
		try {
			// Shows the postUpgrade substitution on one tag; it prints <major>4.3</major>.
			String moduleContent = "<major>2.3.14</major>";
			moduleContent = moduleContent.replaceAll("<major>.*</major>", "<major>4.3</major>");
			System.out.println(moduleContent);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
