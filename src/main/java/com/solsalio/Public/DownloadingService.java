/*
 * A started service that downloads APK files from URLs given in intent extras, each on its own
 * DownloadTask thread, with progress shown in a notification. The static downloadingUrls list,
 * guarded by its own monitor, allows one download per URL. onStart registers the URL before
 * starting the thread, and removeDownloadingUrl drops it when the thread ends, booking a
 * StopServiceTask 20 seconds after the list becomes empty. A finished file is renamed from
 * .apk.tmp to .apk and its path is sent to InstallHandler. A LogReporter then sends the report log
 * stamped with date and time.
 */
package com.solsalio.Public;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

import com.solsalio.Controller.LogReporter;
import com.solsalio.View.res.Ids;
import com.solsalio.View.res.Layouts;
import com.solsalio.View.res.Strings;

public class DownloadingService extends Service
{
	/**
	 * Static, so it is shared across service instances. Every access holds its monitor.
	 */
	static ArrayList<String> downloadingUrls = new ArrayList<String>(); 
    NotificationManager notificationManager;
	
	/**
	 * Removing an absent URL changes nothing. Each removal that leaves the list empty books a new
	 * StopServiceTask 20000 ms later.
	 */
	private void removeDownloadingUrl(String url) {
		synchronized (downloadingUrls) {
			if (downloadingUrls.contains(url)) {
				downloadingUrls.remove(url);
			}
			if (downloadingUrls.size() <= 0) {
			    new Timer().schedule(new StopServiceTask(this), 20*1000);
	        }
		}
	}

	private void addDownloadingUrl(String url) {
		synchronized (downloadingUrls) {
			if (!downloadingUrls.contains(url)) {
				downloadingUrls.add(url);
			}
		}
	}

	/**
	 * Returns true only when a process named after this package has foreground importance. A null
	 * process list counts as not in the foreground.
	 */
	private static boolean isAppInForeground(Context context) {
	   ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	   final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

	   if (procInfos != null) {
	      final String packageName = context.getPackageName();

	      for (final ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
	         if ((appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
	               && appProcess.processName.equals(packageName)) {
	            return true;
	         }
	      }
	   }
	   return false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service works only through start intents.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info(ExchangeConstants.LOG_TAG, "onCreate'd");
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(ExchangeConstants.LOG_TAG, "onDestroy'd");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		String adName       = intent.getStringExtra("adName");
		String adUrl        = intent.getStringExtra("adUrl");
		String reportLog    = intent.getStringExtra("reportLog");
				
		Logger.info(
			ExchangeConstants.LOG_TAG,
			String.format(
				"Service onStart'd: adName = %1$15s\t|\tadUrl = %2$15s\t|\treportLog = %3$15s", 
				new Object[] {adName, adUrl, reportLog}
			)
	    );
		
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())){
			Toast.makeText(getApplicationContext(), Strings.networkUnavailable(getApplicationContext()), 3).show();
		} else {
			synchronized (downloadingUrls) {
				if (downloadingUrls.contains(adUrl)) {
					Toast.makeText(getApplicationContext(), adName + "正在下载中，请稍等" + " ...", 3).show();
				} else {
					addDownloadingUrl(adUrl); // 在同一把锁内登记, 线程启动前再来的请求也能看到
					(new DownloadTask(getApplicationContext(), adName, adUrl, reportLog)).start();
				}
			}
		}
	}
	
	/**
	 * Runs one download. The constructor prepares the target directory and the notification, and
	 * run registers the URL, downloads it and then unregisters it.
	 */
	class DownloadTask extends Thread
	{
		Context  context;
		Notification notification;
		int notificationId;
		String adName;
		private String adUrl;
		private String reportLog;
		private String saveDirectory;
		
		private Handler handler = new InstallHandler(this);
		
		public DownloadTask(Context _context, String _adName, String _adUrl, String _reportLog) {
			try {
				this.context   = _context;
				this.adName    = _adName;
				this.adUrl     = _adUrl;
				this.reportLog = _reportLog;
								
				// With external storage the file goes under STORAGE_DIRECTORY/apk, which is
				// created if missing. Otherwise it goes to the app's private files directory.
				if (NetworkUtils.hasExternalStorage()) {
					this.saveDirectory = ExchangeConstants.STORAGE_DIRECTORY + "/apk";
					File filedir = new File(saveDirectory);
					filedir.mkdirs(); 
				} else {
					this.saveDirectory = context.getFilesDir().getAbsolutePath();
				}
				
				this.notification = new Notification(android.R.drawable.stat_sys_download, "正在下载应用", 1);
				
				RemoteViews rv = new RemoteViews(context.getPackageName(), Layouts.downloadNotification(context));
				rv.setProgressBar(Ids.progressBar(context), 100, 0, false);
				rv.setTextViewText(Ids.progressText(context), "0%");
				rv.setTextViewText(Ids.title(context), "正在下载应用" + this.adName);
				rv.setTextViewText(Ids.subtitle(context), "");
				rv.setImageViewResource(Ids.icon(context), android.R.drawable.stat_sys_download);
				
				notification.contentView = rv;
				notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
				// The current time in milliseconds, cut to int, serves as this download's
				// notification id.
				this.notificationId = (int) System.currentTimeMillis();
				notificationManager.notify(notificationId, notification);
			} catch(Exception e) {
				Logger.info(ExchangeConstants.LOG_TAG, e.getMessage(), e);
				notificationManager.cancel(notificationId);
			}
		}
		
		/**
		 * Writes in append mode to a .apk.tmp file named by hashing the URL, so later attempts at
		 * the same URL continue the same partial file.
		 */
		private void downloadApk() {
			try {
	            URL url = new URL(this.adUrl);
	            HttpURLConnection c = (HttpURLConnection) url.openConnection();  
	            c.setRequestMethod("GET");  
	            c.setDoOutput(true);  
	            c.setConnectTimeout(5000);
	            
	            String filename = UrlHasher.hash(this.adUrl)+  ".apk.tmp";
	            	
	            Logger.info(
		    			ExchangeConstants.LOG_TAG,
		    			String.format(
		        			"Downloading: url = %1$15s\t|\tfilename = %2$15s", 
		        			new Object[] {adUrl, filename}
		    			)
		    		);
	            File file;
	            FileOutputStream fos;
	            
	            if (NetworkUtils.hasExternalStorage()) {
	            	file = new File(this.saveDirectory, filename);
	            	fos  = new FileOutputStream(file, true);
	            	
	            } else {
	            	this.saveDirectory = context.getFilesDir().getAbsolutePath();
	            	
	            	fos  = context.openFileOutput(filename, Context.MODE_WORLD_READABLE | Context.MODE_APPEND);
	            	file = context.getFileStreamPath(filename);
                }
	            
                // An existing partial file asks the server only for the rest. A 1000-byte file
                // sends Range bytes=1000-, and a 206 reply is appended after those bytes.
                if (file.exists() && file.length() > 0) {
                	c.setRequestProperty("Range", "bytes=" + file.length() + "-");  
                }
	            c.connect();  
	            if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
	            	fos.getChannel().truncate(0); // 服务器没有按Range续传而是发来整个文件, 从头写
	            }
	            
	            InputStream is = c.getInputStream();
	            byte[] buffer = new byte[4096];
	            int readLength;
	            int totalLength = 0;
	            // This is -1 when the length is unknown, which makes progress show 0. On a resumed
	            // reply it counts only the remaining bytes, so the percentage covers this part
	            // alone.
	            int httplenth = c.getContentLength();  
	            
			    Logger.debug(ExchangeConstants.LOG_TAG, "httplenth:"+String.valueOf(httplenth));
			    int downloadCount = 0;
			    boolean isContinue = true;
			    
			    while ((readLength = is.read(buffer)) > 0) {
			    	fos.write(buffer, 0, readLength);
			    	totalLength += readLength;
			        	
			        // On every 50th buffer, starting with the first, the network is checked again
			        // and the notification updated. For example, 204800 bytes read of 819200 gives
			        // 25%.
			        if (downloadCount % 50 == 0) {
			        	isContinue = NetworkUtils.isNetworkAvailable(context);
			        	// Losing the network ends the loop and leaves the partial .tmp file for a
			        	// later resume.
			        	if (!isContinue) {
							break;
						} else {
							int progress = httplenth > 0 ? (int) ( (((float) totalLength) * 100) / ((float) httplenth) ) : 0;	
							notification.contentView.setProgressBar(
								Ids.progressBar(context), 
								100, 
								progress, 
								false
							);
			            	notification.contentView.setTextViewText(
									Ids.progressText(context),
									String.valueOf(progress) + "%"
							);			            	
			            	notificationManager.notify(notificationId, notification);
			    			
							Logger.info(
				    			ExchangeConstants.LOG_TAG,
				    			String.format(
				        			"Notification: mNotificationId = %1$15s\t|\tprogress = %2$15s", 
				        			new Object[] {notificationId, progress}
				    			)
				    		);
			    	    }
			        }
			        
			        downloadCount ++;
			    }
			    
			    is.close();
			    fos.close();
	            
			    // The notification is cancelled here, and run still removes the URL afterwards.
			    if (!isContinue) {
					notificationManager.cancel(notificationId); //取消通知管理器
					return;
			    } else {	            
		            
					// Remove the appending xxx.tmp
					File rename_file  = new File(file.getParent(), file.getName().replace( ".tmp", ""));
					file.renameTo(rename_file);
					
					String path = rename_file.getAbsolutePath();
					
					// The final .apk path is passed to InstallHandler through a message.
					Message message = Message.obtain();
					message.obj = path;
					handler.sendMessage(message);
					
					// reportLog must hold JSON. The date and time come from splitting
					// currentDateTime at a space, and if anything here fails the original string
					// is reported unchanged.
					try {
	    				JSONObject log = new JSONObject(this.reportLog);
	    				String dt = LogReporter.currentDateTime();
	    				
	    				String [] strarr = dt.split(" ");
	    				String date = strarr[0];
	    				String time = strarr[1];
	    				
	    				log.put("date", date);
	    				log.put("time", time);
	    				
	    				this.reportLog = log.toString();
	    			}
	    			catch (Exception e) {
	    				e.printStackTrace();
	    			}
					
					(new LogReporter(this.reportLog)).start();
		            
				}
	        } catch (Exception e) {
	        	// Any failure, such as a bad URL or a file error, sets a failure title and then
	        	// cancels the notification right away.
	        	Logger.error(ExchangeConstants.LOG_TAG, "can not install. " + e.getMessage());
	        	notification.contentView.setTextViewText(
						Ids.title(context),
						adName + " 下载失败，请检查网络。"
				);
	        	notificationManager.notify(notificationId, notification);
	        	notificationManager.cancel(notificationId); //取消通知管理器
	        }
		}
		
		@Override
		public void run() {
			// The URL was already added in onStart, so the contains check makes this add do
			// nothing. Removal follows once downloadApk returns, whether the download succeeded or
			// not.
			DownloadingService.this.addDownloadingUrl(this.adUrl);
			this.downloadApk();
			DownloadingService.this.removeDownloadingUrl(this.adUrl);
		}
	}	
}
