/*
 * Static file-system helpers: copying, moving and deleting files and directory trees, reading and
 * writing whole files and streams, temp files and folders, and filename parts and validity checks.
 * Copy and delete recurse through directories, and move is copy followed by delete. A static block
 * picks, by platform, the characters and names that isValidFilename rejects. Temp folder names
 * come from one counter guarded by tmpFileLock, and createTempFilePreserveName returns TempFile
 * instances so deleteTempFileCreatedWithPreserve can also remove their folder.
 */
package net.dramerio.mutil;

import com.welmevio.mutil.OSUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.util.Arrays;
import java.util.Random;

public final class FileUtil
{
	public static final String SEPARATOR = System.getProperty("file.separator");
	
	/**
	 * Filled per platform by the static block below; public and mutable, so any change affects
	 * every later isValidFilename call.
	 */
	public static char[] INVALID_RESOURCE_CHARACTERS;
	/** Sorted */
    private static String[] INVALID_RESOURCE_BASENAMES;
    /**
     * Stays null outside Windows, like INVALID_RESOURCE_BASENAMES; isValidFilename reads both only
     * inside its Windows branch.
     */
    private static String[] INVALID_RESOURCE_FULLNAMES;
	static
	{
		if ( OSUtil.IS_WINDOWS )
		{
			INVALID_RESOURCE_CHARACTERS = new char[] { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };
		    INVALID_RESOURCE_BASENAMES = new String[] { "aux", "com1", "com2", "com3", "com4", "com5",
		                                                       "com6", "com7", "com8", "com9", "con", "lpt1",
		                                                       "lpt2", "lpt3", "lpt4", "lpt5", "lpt6", "lpt7",
		                                                       "lpt8", "lpt9", "nul", "prn" };
		    // Arrays.binarySearch in isValidFilename needs a sorted array, whatever order the list
		    // is written in.
		    Arrays.sort(INVALID_RESOURCE_BASENAMES);
		    INVALID_RESOURCE_FULLNAMES = new String[] { "clock$" };
		}
		else
		{
			INVALID_RESOURCE_CHARACTERS = new char[] { '/', (char) 0 };
		    INVALID_RESOURCE_BASENAMES = null;
		    INVALID_RESOURCE_FULLNAMES = null;
		}
	}
		
	
	private static final File rootTmpFolder;
	private static final Object tmpFileLock;
	/**
	 * Seed for getTmpFolderName; -1 means not yet seeded, and it is read and changed only while
	 * holding tmpFileLock.
	 */
	private static int tmpfoldercounter;
	/**
	 * Includes the class-load time in milliseconds, so separate runs use different folder names.
	 */
	private static final String tmpfolderprefix;
	static
	{
		rootTmpFolder = new File(System.getProperty("java.io.tmpdir"));
		tmpFileLock = new Object();
		tmpfoldercounter = -1;
		tmpfolderprefix = "tmpfolder"+System.currentTimeMillis();
	}
    
    /**
     * Binary byte units: MEGA is 1,048,576 and MEGA_50 is 52,428,800.
     */
    public static final long KILO = 1024;
    public static final long MEGA = KILO * KILO;
    public static final long MEGA_50 = MEGA * 50;

    private FileUtil()
    {
    }

    /**
     * Moves by copying and then deleting the source, so a failed copy leaves the source in place.
     * When overrides is false and dest is an existing file, addVersion derives a new name and the
     * call repeats until that name is free; every normal return is true.
     */
    public static boolean move(File src, File dest, boolean overrides, FilenameFilter filter) throws IOException {
		if(overrides) {
			copy(src, dest, filter);
			// The same filter goes to deleteFile, so skipped entries stay behind and keep the
			// source directory from being removed.
			deleteFile(src, filter);
			return true;
		}
		if(dest.isFile() && dest.exists()) {
			String name = addVersion(dest.getName());
			return move(src, new File(parent(dest), name), overrides, filter);
		} else {
			copy(src, dest, filter);
			deleteFile(src, filter);
			return true;
		}
	}
	
	/**
	 * With no dot it appends .1, so notes becomes notes.1. Otherwise the text between the index
	 * from StringUtil.getOcurrence and the last dot is parsed; a positive number is incremented in
	 * place, and anything else inserts .1 before the suffix from StringUtil.getLastPart. A null
	 * name gives null.
	 */
	private static String addVersion(String name) {
		String newName = null;
		if(name != null) {
			// search something like: .version.anything 
			int suffixIndex = name.lastIndexOf('.');
			if(suffixIndex == -1) {
				newName = name+".1";
			} else {
				String suffix = StringUtil.getLastPart(name, ".");
				int versionIndex = StringUtil.getOcurrence(name, ".", 2, true);
				int v = -1;
				if(versionIndex != -1) {
					String version = name.substring(versionIndex+1, suffixIndex); 
					try {
						v = Integer.parseInt(version);
					} catch (NumberFormatException e) {
					}
				}
				if(v > 0) {
					newName = name.substring(0, versionIndex)+"."+(v+1)+"."+suffix; 
				} else {
					newName = name.substring(0, suffixIndex)+".1."+suffix;
				}
			}
		}
		return newName;
	}
	
	public static void move(File src, File dest) throws IOException {
		move(src, dest, true, null); 
	}
	
	public static void copy(File src, File dest) throws IOException 
	{
		copy(src, dest, null);
	}
    
	public static void copy(File src, File dest, FilenameFilter filter) throws IOException 
	{
		copy(src, dest, filter, false);
	}
	
    /**
     * A file copied onto an existing directory lands inside it under its own name; a directory is
     * merged into dest, overwriting same-named files, or into dest/srcName with keepSrcDir. The
     * filter only applies to the first level, since subdirectories are copied through copy(File,
     * File) without one.
     */
    public static void copy(File src, File dest, FilenameFilter filter, boolean keepSrcDir) throws IOException 
    {        
        FileInputStream source = null;
        FileOutputStream destination = null;
        
        if (!src.exists())
        {
        	throw new IOException("source not found: " + src);
        }
        
        if (!src.canRead())
        {
        	throw new IOException("source is unreadable: " + src);
        }
        
        if (src.isFile())
        {
            // mkdir creates only the last missing level and its result is unchecked, so a deeper
            // gap surfaces when the output stream is opened.
            if (!dest.exists())
            {
                File parentdir = parent(dest);
                if (!parentdir.exists())
                {
                	parentdir.mkdir();
                }
            }
            else if (dest.isDirectory())
            {
                dest = new File(dest, src.getName());
            }
        }
        else if (src.isDirectory())
        {
            // A directory cannot replace a regular file, so this fails before anything is created.
            if (dest.isFile())
            {
                throw new IOException("cannot copy directory " + src + " to file " + dest);
            }
            if (!dest.exists())
            {
                makeSureDirectoryExists(dest);	
            }
        }
        
        if (src.isFile())
        {
            try
            {
                source = new FileInputStream(src);
                destination = new FileOutputStream(dest);
                // Copies in 1 KB chunks until read returns -1; opening dest truncates any existing
                // content.
                byte[] buffer = new byte[1024];
                while (true)
                {
                    int bytes_read = source.read(buffer);
                    if (bytes_read == -1)
                    {
                    	break;
                    }
                    destination.write(buffer, 0, bytes_read);
                }
            }
            finally
            {
            	// Close errors are ignored so they cannot replace an exception thrown by the copy.
            	if (source != null)
            	{
            		try
            		{
                        source.close();
            		}
                    catch (IOException e)
                    {
                        ; // Ignore
                    }
            	}
                if (destination != null)
                {
                    try
                    {
                        destination.close();
                    }
                    catch (IOException e)
                    {
                        ; // Ignore
                    }
                }
            }
        }
        else if (src.isDirectory())
        {
        	// E.g. src /a/docs and dest /b put the entries under /b/docs instead of /b.
        	if (keepSrcDir) {
	        	dest = new File(dest, src.getName());
        		makeSureDirectoryExists(dest);
        	}
            String[] files;
            if (filter != null)
            {
            	files = src.list(filter);
            }
            else
            {
            	files = src.list();
            }
            for (int i = 0; i < files.length; i++)
            {
                String targetfile = files[i];
                String target = src + File.separator + targetfile;
                String targetdest = dest + File.separator + targetfile;
                
                // The subdirectory is created first, then filled by a recursive copy with no
                // filter and keepSrcDir false.
                if (new File(target).isDirectory())
                {
                	File targetdestFile = new File(targetdest);
               		makeSureDirectoryExists(targetdestFile);
                    copy(new File(target), targetdestFile);
                }
                else
                {
                    // The stream variables are reused; this finally closes the current pair before
                    // the next entry opens new ones.
                    try
                    {
                        source = new FileInputStream(target);
                        destination = new FileOutputStream(targetdest);
                        byte[] buffer = new byte[1024];
                        while (true)
                        {
                            int bytes_read = source.read(buffer);
                            if (bytes_read == -1)
                            {
                            	break;
                            }
                            destination.write(buffer, 0, bytes_read);
                        }
                    }
                    finally
                    {
                    	if (source != null)
                    	{
                    		try
                    		{
                                source.close();
                    		}
                            catch (IOException e)
                            {
                            	; // Ignore
                            }
                    	}
                    	if (destination != null)
                        {
                            try
                            {
                                destination.close();
                            }
                            catch (IOException e)
                            {
                                ; // Ignore
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the parent for the File name. It doesn't verify for existence, so
     * /xx/yy/zz returns /xx/yy.
     * */
	public static File parent(File f, int depth)
	{
		// Recurses one level at a time, so /xx/yy/zz with depth 2 gives /xx.
		if (depth == 1)
		{
			String dirname = f.getParent();
            // With no parent in the path, an absolute path yields the root and a relative one,
            // such as a.txt, the working directory, so the result is never null.
            if (dirname == null)
            {
            	if (f.isAbsolute())
                {
            		return new File(File.separator);
                }
            	return new File(System.getProperty("user.dir"));
            }
			return new File(dirname);
		}
		else
		{
			return parent(parent(f,1), depth-1);
		}
	}
	public static final File parent(File f)
	{
		return parent(f, 1);
	}
	
    public static void deleteFile(File src) throws IOException
    {
        deleteFile(src, null);
    }
    
    /**
     * Children are deleted before their directory; the filter only selects top-level children.
     * Delete results are ignored, so a directory still holding filtered-out entries silently
     * remains.
     */
    public static void deleteFile(File src, FilenameFilter filter) throws IOException
    {
        if (src.isDirectory())
        {
        	File[] files = null;
        	if (filter != null)
        		files = src.listFiles(filter);
        	else
        		files = src.listFiles();
        	for (int i = 0; i < files.length; i++)
        	{
                deleteFile(files[i]);
            }
            src.delete();
        }
        else
        {
            // delete single file
            src.delete();
        }
    }
    
    /**
     * Same as {@link #fileToStringX(File)}, but swallows exceptions and returns null.
     */
    public static final String fileToString(File f)
    {
    	// Any failure, including a missing file, is printed and gives null; readerToString closes
    	// the reader.
    	FileReader fr = null;
    	try
        {
    		fr = new FileReader(f);
    		return readerToString(fr);
        }
    	catch(Exception exx)
        {
    		exx.printStackTrace();
    		return null;
        }
    }
    
    public static final String fileToStringX(File f) throws IOException
    {
    	FileReader fr = null;
    	fr = new FileReader(f);
		return readerToStringX(fr);
    }
    

    /**
     * Reads to the end in 128K-character chunks and closes the reader in the finally block; read
     * errors are printed and give null, close errors are only printed.
     */
    public static final String readerToString(Reader fr)
    {
    	try
        {
    		char buff[] = new char[128*1024];
    		StringBuffer sb = new StringBuffer();
    		int count = 0;
    		do
    		{
    			count = fr.read(buff);
    			if(count != -1)
    			{
    				sb.append(buff, 0, count);
    			}
    		}
    		while(count != -1);
    		return sb.toString();
        }
    	catch(Exception exx)
        {
    		exx.printStackTrace();
    		return null;
        }
    	finally
    	{
    		try
			{
				if(fr != null)
				{
					fr.close();
				}
			}
			catch (Exception exx2) 
			{
				exx2.printStackTrace();
			}
    	}
    }
    
    /**
     * Same loop as readerToString, but read errors reach the caller; the reader is still closed.
     */
    public static final String readerToStringX(Reader fr) throws IOException
    {
    	try
        {
    		char buff[] = new char[128*1024];
    		StringBuffer sb = new StringBuffer();
    		int count = 0;
    		do
    		{
    			count = fr.read(buff);
    			if(count != -1)
    			{
    				sb.append(buff, 0, count);
    			}
    		}
    		while(count != -1);
    		return sb.toString();
        }
    	finally
    	{
    		try
			{
				if(fr != null)
				{
					fr.close();
				}
			}
			catch (Exception exx2) 
			{
				exx2.printStackTrace();
			}
    	}
    }
    
    
    /**
     * Reads the whole InputStream into a String, swallowing exceptions and returning null.
     */
    public static final String inputStreamToString(InputStream is)
    {
    	InputStreamReader fr = null;
    	try
        {
    		// Decodes with the platform default charset; closing the reader in readerToString also
    		// closes is.
    		fr = new InputStreamReader(is);
    		BufferedReader br = new BufferedReader(fr);
    		return FileUtil.readerToString(br);
        }
    	catch(Exception exx)
        {
    		exx.printStackTrace();
    		return null;
        }
    }
    
    
    

    /**
     * Read failures are printed and give null; only an IOException from closing is reaches the
     * caller. The input stream is closed afterwards.
     */
    public static final byte[] inputStreamToByteArray(InputStream is) throws IOException
    {
        ByteArrayOutputStream buffer = null;
        try
        {
    	    buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[16384];
            while ((nRead = is.read(data, 0, data.length)) != -1)
            {
              buffer.write(data, 0, nRead);
            }
            buffer.flush();
            return buffer.toByteArray();
        }
        catch(Exception exx)
        {
            exx.printStackTrace();
            return null;
        }
        finally
        {
            if(buffer != null)
              buffer.close();
            // The input stream is closed too
            is.close();
        }
    }

    /**
     * Errors are printed, not thrown. Bytes are written to os directly; the wrapper is flushed and
     * closed, which closes os, while is stays open.
     */
    public static final void inputStreamToOutputStream(InputStream is, OutputStream os)
    {
        BufferedInputStream br = null;
        int read;
        BufferedOutputStream or = null;
        try
        {
            br = new BufferedInputStream(is);
            or = new BufferedOutputStream(os);
            int length = 256;
            byte[] buf = new byte[length];
            while ((read = br.read(buf, 0, length)) != -1)
            {
                os.write(buf, 0, read);
            }
            or.flush();
        }
        catch(Exception exx)
        {
            exx.printStackTrace();
        }
        finally
        {
            try
            {
                if (or != null)
                {
                    or.close();
                }
            }
            catch(Exception exx)
            {
                exx.printStackTrace();
            }
        }
    }
    
    /**
     * Converts the String to a file swallowing an IO Exception.
     * */
    public static final boolean stringToFile(File f, String str)
    {
		// FileWriter uses the platform default charset and replaces existing content; failures are
		// printed and return false.
		try
		{
			FileWriter fw = new FileWriter(f);
			try
			{
				fw.write(str);
			}
			finally
			{
				fw.close();
			}
			return true;
		}
		catch (Exception exx)
		{
			exx.printStackTrace();
			return false;
		}
    }
    
    /**
     * fw stays null if the constructor fails, so that exception propagates with no close attempt.
     */
    public static final void stringToFileX(File f, String str) throws IOException
    {
    	FileWriter fw = null;
    	try
    	{
    		fw = new FileWriter(f);
			fw.write(str);
    	}
    	finally
    	{
    		if(fw != null)
    		{
    			fw.close();
    		}
    	}
    }
    
    /**
     * Recurses up through parent until an existing ancestor is found, then creates each missing
     * level on the way back. parent never returns null, so false comes only from a null argument;
     * mkdir results are unchecked, so true does not prove creation.
     */
    public static boolean makeSureDirectoryExists(File dir)
    {
    	if (dir == null)
    	{
    		return false;
    	}
    	else
    	{
    		if(!dir.exists())
    		{
    			if(! makeSureDirectoryExists(parent(dir)))
    			{
    				return false;
    			}
    			dir.mkdir();
    		}
    	}
    	return true;
    }
 
    /**
     * Gets the content from a file and writes to an OutputStream
     * does not close the OutputStream.
     * */
    public static void copyFileToStream(File f, OutputStream os) throws IOException 
    {
    	// Opened before the try, so an open failure throws without touching os; only the file
    	// stream is closed.
    	FileInputStream fis = new FileInputStream(f);
        int read = 0;
        byte[] buffer = new byte[1024];
        try
        {
            while ((read = fis.read(buffer)) != -1)
            {
                os.write(buffer, 0, read);
            }
        }
        finally
        {
            fis.close();
        }
    } 
    
    /**
     * Copies content from an inputStream to a file.
     * Does not close the InputStream.
     * 
     * */
    public static final void copyInputStreamToFile(InputStream is, File f) throws IOException
    {
    	// Opening truncates an existing file; copies in 32 KB chunks and closes only the file
    	// stream, even on failure.
    	FileOutputStream fos = new FileOutputStream(f);
    	byte buf[] = new byte[32*1024]; // 32K buffer
    	int len;
    	try
    	{
    		do
    		{
    			len = is.read(buf);
    			if(len!=-1)
    			{
    				fos.write(buf,0,len);
    			}
    		}
    		while(len!=-1);
    	}
    	finally
    	{
    		fos.close();
    	}
    }


	/**
	 * Gets the String extension from a file, it is not calculated extensions
	 * with dots on the directories.
	 * 
	 */
	public static String getExtension(File file)
	{
		String filename = file.getName();
		// Takes the first dot, so Photo.Tar.GZ gives tar.gz and .bashrc gives bashrc; no dot gives
		// an empty string.
		int lastDot = filename.indexOf('.');
		if (lastDot == -1)
		{
			return "";
		}
		return filename.substring(lastDot + 1).toLowerCase();
	}
	

	/**
	 * Gets the String extension from a file, it is not calculated extensions
	 * with dots on the directories.
	 * 
	 */
	public static String getExtension(String filename)
	{
		int lastDot = filename.indexOf('.');
		if (lastDot == -1)
		{
			return "";
		}
		return filename.substring(lastDot + 1).toLowerCase();
	}

	public static String removeExtension(File file)
	{
		String filename = file.getName();
		return removeExtension(filename);
	}
	
	/**
	 * Also cuts at the first dot: a.b.c becomes a, and .bashrc becomes empty.
	 */
	public static String removeExtension(String filename)
	{
		int lastDot = filename.indexOf('.');
		if (lastDot == -1)
		{
			return filename;
		}
		return filename.substring(0, lastDot);
	}
	
	/**
	 * Creates a temp file whose prefix and suffix are taken from the given name.<br>
	 * 
	 * The file is deleted on the exit of the JVM
	 * */
	public static final File createTempFileFromName(String name) throws IOException
	{
		File f = null;
		if(name == null)
		{
			f = File.createTempFile("fileutiltmpfile", ".tmp");
		}
		else
		{
			// The last dot splits the name: x.pdf gives suffix .pdf and prefix x., padded to x._
			// because File.createTempFile rejects prefixes under three characters.
			int idx = name.lastIndexOf(".");
			if(idx == -1)
			{
				// Prefix must be at least 3 characters
				if(name.length()<3)
				{
					// E.g. ab becomes ab_ and gets the .tmp suffix.
					while(name.length()<3)
					{
						name = name+"_"; 
					}
				}
				f = File.createTempFile(name, ".tmp");
			}
			else
			{
				String suffix = name.substring(idx);
				name = name.substring(0, idx)+".";
				while(name.length()<3)
				{
					name = name+"_";
				}
				f = File.createTempFile(name, suffix);
			}
		}

		if(f != null)
		{
			f.deleteOnExit();
		}
		return f;
	}
	
	/**
	 * Creates a temp file preserving its name. Every call to this function
	 * will create a new folder inside the tmp folder, and then it
	 * will create the desired file. The purpose of this function is to provide
	 * temp files that preserve the original name.
	 * 
	 * Only to be used if is really necessary to keep the name.
	 * */
	public static final File createTempFilePreserveName(String name) throws IOException
	{
		File tempFolder = new File(rootTmpFolder, getTmpFolderName());
		// deleteOnExit runs in reverse order of registration, so the file goes first and the
		// then-empty folder after it.
		tempFolder.deleteOnExit();
		tempFolder.mkdir();
		// Only a path is made; the file does not exist until the caller writes it.
		File f = new TempFile(tempFolder,name);
		f.deleteOnExit();
		return f;
	}
	
	/**
	 * Use this instead of File so one can verify if library created the files.
	 * */
	static class TempFile extends File
	{
		/**
		 * Private so only FileUtil creates instances, which gives the instanceof check in
		 * deleteTempFileCreatedWithPreserve its meaning.
		 */
		private TempFile(File folder, String name)
		{
			super(folder, name);
		}
	}
	
	/**
	 * Creates a temporal folder has random name.
	 * */
	public static final File createTempFolder()
	{
		// At exit the folder is removed only if it is empty by then, since File.delete leaves
		// non-empty directories.
		File result = new File(rootTmpFolder, getTmpFolderName());
		result.mkdirs();
		result.deleteOnExit();
		return result;
	}
	
    /**
     * Creates a temporal folder with the specified name.
     * */
	public static final File createTempFolder(String name)
	{
		// An existing path is reused as is, file or folder, and still registered for deletion at
		// exit.
		File result = new File(rootTmpFolder, name);
		if ( result.exists() )
		{
			result.deleteOnExit();
			return result;
		}
		
		result.mkdirs();
		result.deleteOnExit();
		return result;
	}
	
    /**
     * Seeds once with a random value in 0..65535 (the low 16 bits) and pre-increments, so seed
     * 4242 makes the first name end in 4243. The lock keeps concurrent callers from drawing the
     * same number.
     */
    private static final String getTmpFolderName()
    {
    	synchronized (tmpFileLock)
		{
			if(tmpfoldercounter == -1)
			{
				Random r = new Random();
				tmpfoldercounter = r.nextInt();
				tmpfoldercounter = tmpfoldercounter & 0x0000FFFF; 
			}
	    	return tmpfolderprefix+(++tmpfoldercounter);
		}
    }
    
    
    /**
     * Any File is deleted, but only a TempFile also has its parent folder removed; others are just
     * logged. Returns whether the file itself was deleted.
     */
    public static final boolean deleteTempFileCreatedWithPreserve(File f)
    {
    	// Only to check if came from tempFile. 
    	boolean isTempFile = true;
    	if(! (f instanceof TempFile))
    	{
    		isTempFile = false;	
    		System.out.println("FileUtil. Attempt to delete non TempFile with deleteTempFileCreatedWithPreserve: "+f.getAbsolutePath());
    	}
    	
    	File parent = f.getParentFile();
    	boolean result = f.delete();
    	// Deleting the folder fails when it is not empty, that is ignored.
    	if(result && isTempFile)
    	{
    		parent.delete();
    	}
    	return result;
    }
    
    
  /**
   * Depth-first; stops at the first child that cannot be deleted and returns false, keeping what
   * was already removed. A missing path counts as success.
   */
  public static boolean deleteDir(File dir) 
  {
     if (!dir.exists()) 
     {
    	 return true;
     }
     if (dir.isDirectory()) 
     {
        String[] children = dir.list();
        for (int i = 0; i < children.length; i++) 
        {
           boolean success = deleteDir(new File(dir, children[i]));
           if (!success) 
           {
              return false;
           }
        }
     }
     return dir.delete();
  }


	public static File getCurrentDirectory()
	{
		try
		{
			File f = new File(".");
			return f.getCanonicalFile();
		}
		catch (Exception exx)
		{
			throw new RuntimeException("PROBLEMCANONICALPATH");
		}
	}
  
  /**
   * Count lines of a file.
   */
  public static int getTotalOfLines(File file)
	{
		FileReader fileRead = null;
		LineNumberReader lineRead = null;		
				
		try 
		{					
			// to get the size from file.
			RandomAccessFile randFile = new RandomAccessFile(file, "r");
			long lastRec = randFile.length();
			randFile.close();
						
			// to count the lines from file.
			fileRead = new FileReader(file);
			lineRead = new LineNumberReader(fileRead);
			// LineNumberReader counts line terminators while skipping, so a\nb gives 1 and a\nb\n
			// gives 2.
			lineRead.skip(lastRec);
			return lineRead.getLineNumber();
		} 
		catch (IOException e) 
		{
			// Any I/O failure, including a missing file, is rethrown unchecked.
			throw new RuntimeException("PROBLEM_CANNOT_COUNT_LINE");
		} 
		finally
		{
			try 
			{
				if (fileRead != null)
				{
					fileRead.close();
				}
				if (lineRead != null)
				{
					lineRead.close();
				}
			} 
			catch (IOException e) 
			{
				// do nothing
			}
		}
		
	}
  
  
  
  /**
   * Compares suffix with StringUtil.getLastPart(name, ".") using equals, so the match is exact and
   * case-sensitive.
   */
  public static class SuffixFileFilter implements FilenameFilter
  {
	private String suffix;
	public SuffixFileFilter(String suffix)
	{
		this.suffix = suffix;
	}
	@Override
	public boolean accept(File dir, String name)
	{
		return suffix.equals(StringUtil.getLastPart(name, "."));
	}
	  
  }
  
  /**
   * Doubles each backslash and keeps every other character, e.g. C:\tmp becomes C:\\tmp.
   */
  public static String scapeRegex(String path) 
  {
  	    StringBuffer sb = new StringBuffer(path);	    
  	    StringBuffer ret = new StringBuffer("");
  	    for(int i=0;i<sb.length();i++) {
	    	char ch = sb.charAt(i);
	    	ret.append(ch);
	    	if(ch=='\\') {
	    		ret.append('\\');
	    	}
	    }
  	    return ret.toString();
  }
  
  /**
   * Cuts at the index StringUtil.getOcurrence returns for dot, 1 and true; -1 leaves the name
   * whole, and null gives null.
   */
  public static String removeSuffix(String fileName)
  {
	  if(fileName !=null)
	  {
		  int index = StringUtil.getOcurrence( fileName, ".", 1, true);
		  if(index!=-1)
		  {
			fileName = fileName.substring(0, index);
		  }
		  return fileName;
	  }
	  return null;
  }
  
  /**
   * Null and missing paths count as empty; a directory is empty with no entries, and an existing
   * regular file never is.
   */
  public static boolean isEmpty(File parent) 
  {
	  if(parent !=null)
	  {
		  if(parent.isDirectory())
		  {
			  return parent.listFiles().length==0;
		  }
		  else
		  {
			  return !parent.exists();
		  }
	  }
	  return true;
  }
  
  /**
   * On Windows also rejects an empty name, a trailing dot or whitespace, a device name before the
   * first dot and clock$. Device names are checked case-insensitively on the base name, so Con.txt
   * and com1.log fail while econ.txt passes.
   */
  public static boolean isValidFilename( String name )
  {
      if ( name.equals( "." ) || name.equals( ".." ) ) 
      {
          return false;
      }
      
      char chars[] = name.toCharArray();
      for ( char c : chars ) 
      {
          for ( char cc : INVALID_RESOURCE_CHARACTERS )
          {
              if ( c == cc ) return false;
          }
      }
      
      if ( OSUtil.IS_WINDOWS )
      {
          int length = name.length();
          if ( length == 0 ) return false;
          char lastChar = name.charAt( length - 1 );
          if ( lastChar == '.' ) return false;
          if ( Character.isWhitespace( lastChar ) ) return false;
          int dot = name.indexOf( '.' );
          String basename = ( dot == -1 ) ? name : name.substring( 0, dot );
          if( Arrays.binarySearch( INVALID_RESOURCE_BASENAMES, basename.toLowerCase() ) >= 0 ) return false;
          if( Arrays.binarySearch( INVALID_RESOURCE_FULLNAMES, name.toLowerCase() ) >= 0  ) return false; 
      }
      
      return true;
  }
}
