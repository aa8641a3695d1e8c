/*
 * Contract for downloading one media path to a local file path.
 */
package com.zaltara.service;

public interface ITaskService{
	/**
	 * 下载文件
	 * @param mediaPathStr 要下载的文件路径
	 * @param fileStr 保存文件路径
	 */
	public void downloadFile(String mediaPathStr, String fileStr);
}
