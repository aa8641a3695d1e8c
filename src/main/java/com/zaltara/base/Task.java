/*
 * A queued background job made of three strings; Common.addMp3Task fills task with the source
 * path, taskType with TaskType.TYPE_MP3 and params with the destination path under DATABASE_PATH.
 */
package com.zaltara.base;

/**
 * 后台任务: task 是任务内容, taskType 见 TaskType, params 是参数
 */
public class Task {
	private String task;
	private String taskType;
	private String params;

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
