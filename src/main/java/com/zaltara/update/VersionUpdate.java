/*
 * Runs a one-time data migration. versionUp compares the first three characters of the app version
 * and the stored database version. When the app is at 2.0 and there is no usable database version,
 * version18to20 deletes the database directory and copies the bundled dictionary resource into it.
 * Only after a successful copy does it record the app version through
 * DatabaseHelper.updateVersion.
 */
package com.zaltara.update;

import android.content.Context;
import android.util.Log;

import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class VersionUpdate {

	public static boolean versionUp(Context context, String apkVersion, String dbVersion)
	{
		String TAG = "versionUp";
		String apkVersionCopy = "";
		String dbVersionCopy = "";
		
		// A version shorter than three characters leaves its copy empty; e.g. apkVersion "2.0.3"
		// gives "2.0", while a dbVersion of "" or "1" gives "", which is the case that starts the
		// migration.
		if (apkVersion.length() >= 3)
		{
			apkVersionCopy = apkVersion.substring(0, 3);
			Log.d(TAG, "apkVersionCopy = " + apkVersionCopy);
		}
		
		if (dbVersion.length() >= 3)
			dbVersionCopy = dbVersion.substring(0, 3);

		
		if ("2.0".equals(apkVersionCopy) && "".equals(dbVersionCopy)) {
			Log.d(TAG, "apkVersion == \"2.0\" && dbVersion == ");
			version18to20(context, apkVersion, dbVersion);
		}
		else
			Log.d(TAG, "needn't update version");
		
		// Returns true whether the migration ran, succeeded or failed, so callers cannot detect a
		// failed copy from this result.
		return true;
	}
	
	private static boolean version18to20(Context context, String apkVersion, String dbVersion)
	{
		String DB_PATH = DatabaseHelper.DATABASE_PATH;
		String DB_NAME = DatabaseHelper.DATABASE_FILENAME;
		File file = new File(DB_PATH);
		
		//delete the directory
		if (file.exists()) 
			deleteDirectory(DB_PATH);
		
		// Recreated after the wipe, with any missing parent directories, so the copy has a
		// directory to write into.
		File matchwordfile = new File(DB_PATH);  
		if(!matchwordfile.exists())
			matchwordfile.mkdirs();
		
		//copy the dictionary to the directory
		String outFileName = DB_PATH + "/" + DB_NAME;
		// A failed copy stores no version, so the migration runs again on the next start.
		if (!copyDBFile(context, outFileName))
			return false;
		
		//store the new version
		DatabaseHelper.updateVersion(context, apkVersion);
		
		return true;
	}
	
	/**
	 * A direct delete succeeds only on an empty directory. If it fails, this deletes the files
	 * inside and recurses into subdirectories that would not delete, then deletes the emptied
	 * directory. Always returns true.
	 */
	private static boolean deleteDirectory(String dir)
	{
		String TAG = "deleteDirectory";
		File file = new File(dir);
		if (!file.delete())
		{
			File[] fs = file.listFiles();
			for(int i = 0; i < fs.length; ++i)
			{
				if (fs[i].isDirectory())
				{
					if (!fs[i].delete())
						deleteDirectory(fs[i].getAbsolutePath());
					else
						Log.d(TAG, "delete directory : " + fs[i].getAbsolutePath());
				}
				else
				{
					fs[i].delete();
					Log.d(TAG, "delete file : " + fs[i].getAbsolutePath());
				}
			}
		}
		else
		{
			Log.d(TAG, "delete directory : " + file.getAbsolutePath());
			return true;
		}
		file.delete();
		Log.d(TAG, "delete directory : " + file.getAbsolutePath());
		return true;
	}
	
	private static boolean copyDBFile(Context context, String DB_FULL_PATH)
	{
		 InputStream dbInputStream = null;
		 FileOutputStream os = null;
		 try  
	     {  
	       File dbfile = new File(DB_FULL_PATH);  
	       boolean flag = dbfile.exists();  
	       
	       // After the wipe in version18to20 the file is absent, so the copy runs; an existing
	       // file would be kept and reported as a success.
	       if (!flag)  
	       {  
	            dbInputStream = context.getResources().openRawResource(  
	           	R.raw.dictionary3); 
	           
	           	os = new FileOutputStream(DB_FULL_PATH);  
	           	byte[] buffer = new byte[8192];  
	           	int count = 0;  
	           	// read returns -1 at the end of the stream, which ends the loop; each chunk of up
	           	// to 8192 bytes is written with its exact count.
	           	while((count = dbInputStream.read(buffer)) > 0) { 
	           		os.write(buffer, 0, count);  
	           	}  
	           
	           	os.close();  
	           	dbInputStream.close();  
	           
	       }  
	       return true;  
	     }  
	     catch (Exception e)  
	   {  
	      e.printStackTrace();  
	      // close both streams and drop the partial file
	      try { if (os != null) os.close(); } catch (Exception e1) { }
	      try { if (dbInputStream != null) dbInputStream.close(); } catch (Exception e1) { }
	      new File(DB_FULL_PATH).delete();
	   }  
	   return false;  
	}
}
