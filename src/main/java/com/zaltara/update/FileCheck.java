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
		
		String filePath=DatabaseHelper.DATABASE_PATH+"/"+"dictionary3.db";
		File dirPath = new File(DatabaseHelper.DATABASE_PATH);  
		// mkdir creates only the last level, so the parent of DATABASE_PATH must already exist.
		if(!dirPath.exists() && !dirPath.mkdir())
		{	
			Log.e(TAG,"cann't crate dir:"+dirPath.getPath());
			return false;
		}
		File file = new File(filePath);
		boolean flag = file.exists();
		try
		{
			// The file is copied only when it is absent. An existing file is kept as it is, even a
			// partial one.
			if (!flag)
			{
                String databaseFilename = filePath;
                InputStream dbInputStream = context.getResources().openRawResource(  
                		R.raw.dictionary3); 
    			FileOutputStream os = new FileOutputStream(databaseFilename);  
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
		}
		return false;
	}	
	
}
