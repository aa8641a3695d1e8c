package com.zaltara.update;

import android.content.Context;
import android.util.Log;

import com.zaltara.sqlite.DatabaseHelper;
import com.zaltara.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;


public class FileCheck
{
	//检查文件是否存在，不存在则添加
	public static boolean DBCheck(Context context) 
	{
		String TAG="DBCheck";
		Log.d(TAG, "DBCheck.......");
		
		String filePath=DatabaseHelper.DATABASE_PATH+"/"+DatabaseHelper.DATABASE_FILENAME;
		File dirPath = new File(DatabaseHelper.DATABASE_PATH);  
		// mkdir creates only the last level, so the parent of DATABASE_PATH must already exist.
		if(!dirPath.exists() && !dirPath.mkdir())
		{	
			Log.e(TAG,"cann't crate dir:"+dirPath.getPath());
			return false;
		}
		File file = new File(filePath);
		boolean flag = file.exists();
		InputStream dbInputStream = null;
		FileOutputStream os = null;
		try
		{
			// The file is copied only when it is absent. An existing file is kept as it is; a
			// copy that fails is deleted, so the next check copies again.
			if (!flag)
			{
                dbInputStream = context.getResources().openRawResource(  
                		R.raw.dictionary3); 
    			os = new FileOutputStream(filePath);  
                byte[] buffer = new byte[8192];  
                int count = 0;  
                while((count = dbInputStream.read(buffer)) > 0) {  
                os.write(buffer, 0, count);  
                }  
                os.close();  
                dbInputStream.close(); 
			}
			
			// Also true when the file already existed.
			return true;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			// close both streams and drop the partial file
			try { if (os != null) os.close(); } catch (Exception e1) { }
			try { if (dbInputStream != null) dbInputStream.close(); } catch (Exception e1) { }
			file.delete();
		}
		return false;
	}	
	
}
