/*
 * Background service that drains the persistent task queue every ten seconds on a timer thread.
 * When any network is connected, it reads all stored tasks and handles each by type: mp3 download,
 * word error report, or status update. A task is deleted from the database only after it succeeds,
 * so failed tasks are retried on the next tick. A failed status update ends the rest of the pass.
 */
package com.zaltara.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.zaltara.base.Common;
import com.zaltara.base.Task;
import com.zaltara.base.TaskType;
import com.zaltara.sqlite.DatabaseHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TaskService extends Service{
	private Timer timer = new Timer();
	private final String tag = TaskService.class.getName();
	/**
	 * Runs on the Timer's background thread, so its network calls do not block the UI thread.
	 */
	private TimerTask timerTask = new TimerTask() {
		public void run() {
			Log.i(tag, "start taskService........");
			
			if(!isNetworkAvailable()){
				Log.i(tag, "network is not available.");
				return;
			}
			List<Task> taskList = DatabaseHelper.getAllTask(getBaseContext());
			int size = taskList.size();
			Task task = null;
			Log.i(tag, "task size is " + size);
			// Failed mp3 and error-report tasks stay queued and the loop moves on. Task types not
			// matched below are left untouched in the database.
			for (int i = 0; i < size; i++) {
				task = taskList.get(i);
				if(TaskType.TYPE_MP3.equals(task.getTaskType())){
					//下载文件
					if(Common.downloadFile(getBaseContext(), task.getTask(), task.getParams())){
						Log.i(tag, "download mp3 task: " + task.getTask());
						//成功后删掉任务
						DatabaseHelper.deleteTask(getBaseContext(), task.getTask(), task.getTaskType());
					}else{
						Log.e(tag, "download mp3 task fail");
					}
				}else if(TaskType.TYPE_FIXWORD.equals(task.getTaskType())){
					//上传单词错误
					if(0 == Common.uploadFixWord(getBaseContext(), task.getTask(), task.getParams())){
						Log.i(tag, "report error task: " + task.getTask());
						//成功后删掉任务
						DatabaseHelper.deleteTask(getBaseContext(), task.getTask(), task.getTaskType());
					}else{
						Log.e(tag, "report error task fail");
					}
				}else if(TaskType.TYPE_UPDATE.equals(task.getTaskType())){
					if(Common.updateStatus(getBaseContext(), task.getTask(), task.getParams())){
						Log.i(tag, "Update status task: " + task.getTask());
						//成功后删掉任务
						DatabaseHelper.deleteTask(getBaseContext(), task.getTask(), task.getTaskType());
					}else{
						// Returning here leaves every later task in the list, including downloads,
						// for the next tick ten seconds later.
						Log.e(tag, "Update status task fail");
						//任务失败时，终止这次任务
						return;
					}
				}
			}
		}
	};


	private boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Returns true as soon as any interface reports CONNECTED. No connectivity manager or
			// no interface list means the network is treated as unavailable.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		// The first run comes 10 s after the service is created, then every 10 s until onDestroy
		// cancels the timer.
		timer.schedule(timerTask, 10 * 1000, 10 * 1000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		Log.i(tag, "cancel the timer when destory");
	}
}
