/*
 * Copies the adapter's database file into a one-entry ZIP archive with a .bak name, and later
 * unpacks that archive back over the live file. Both backup and restore default the folder to the
 * app's external cache directory and derive the archive name with buildBackupPath. They turn any
 * exception into a log line plus a null or false result. restore closes the adapter before
 * overwriting its file and reopens it afterwards through enableForeignKeys in a finally block, so
 * this runs whether or not the restore worked.
 */
package app.db;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DbBackup {
	
	public static String backup(Context context, BaseDbAdapter database, String destFolder){
		String outputPath = null;
		try {
			if(destFolder == null){ destFolder = context.getExternalCacheDir().getAbsolutePath(); }
			File folder = new File(destFolder);
			if( !folder.exists() && !folder.mkdirs() ){
				throw new IOException("Cannot create folder");
			}
			if( !folder.canWrite() ){
				throw new IOException("Cannot write to folder");
			}
			
			String path = database.getPath();
			File file = new File(path);
			// A missing database file is not an error: nothing is written and null is returned.
			if(file.exists()){
				outputPath = buildBackupPath(context, path, destFolder);
				zipFile(path, outputPath);			
			}
		}
		catch(Exception ex){
			Log.e("DBBackup", "Error backing up database: " + ex.getMessage());
			outputPath = null;
		}
		return outputPath;
	}
	
	/**
	 * Keeps the file name from the last slash, slash included, up to the last dot. For example,
	 * path /data/app/databases/notes.db with folder /sdcard/bk gives /sdcard/bk/notes.bak. A path
	 * without a dot, or with its last dot before its last slash, makes substring throw.
	 */
	public static String buildBackupPath(Context context, String path, String destFolder){
		// creates full path to backup file, pass null in for destFolder for default
		return (destFolder == null ? context.getExternalCacheDir().getAbsolutePath() : destFolder) +
			path.substring(path.lastIndexOf("/"), path.lastIndexOf(".")) + ".bak";
	}

	private static void zipFile(String input, String output) throws IOException {
	    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(output));
	    	FileInputStream in = new FileInputStream(input)) {
	    	// The entry is named with the full input path rather than just the file name.
	    	out.putNextEntry(new ZipEntry(input));
	    	// transfer bytes from the file to the ZIP file
	    	byte[] buf = new byte[1024];
	    	int len;
	    	while ((len = in.read(buf, 0, 1024)) > 0) {
	    		out.write(buf, 0, len);
	    	}
	    	out.closeEntry();
	    }
	}
	
	private static void unzipFile(String input, String output) throws IOException {
	    try (FileInputStream inputStream = new FileInputStream(input);
	    	ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream))) {
	    	ZipEntry zipEntry = null;
	    	while((zipEntry = zipInputStream.getNextEntry()) != null){
	    		byte[] buf = new byte[2048];
	    		// Every entry is written to the same output path, reopened for each entry; the
	    		// archives made by zipFile hold one entry.
	    		FileOutputStream fileOutputStream = new FileOutputStream(output);
	    		try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, buf.length)) {
	    			int n;
	    			while ( (n = zipInputStream.read(buf, 0, buf.length)) != -1){
	    				bufferedOutputStream.write(buf, 0, n);
	    			}
	    			bufferedOutputStream.flush();
	    		}
	    	}
	    }
	}

	public static boolean restore(Context context, BaseDbAdapter database, String srcFolder){
		boolean success = false;
		try {
			if(srcFolder == null){ srcFolder = context.getExternalCacheDir().getAbsolutePath(); }
			File folder = new File(srcFolder);
			if( !folder.canRead() ){
				throw new IOException("Cannot read folder");
			}
			
			String path = database.getPath();
			String backupPath = buildBackupPath(context, path, srcFolder);
			File backupFile = new File(backupPath);
			if(backupFile.exists()){
				// Closing first releases the open database handle before its file is replaced.
				database.close();
				unzipFile(backupPath, path);			
				success = true;
			}
		}
		catch(Exception ex){
			Log.e("DBBackup", "Error restoring database: " + ex.getMessage());
		}
		finally{
			database.enableForeignKeys();
		}
		return success;
	}

}
