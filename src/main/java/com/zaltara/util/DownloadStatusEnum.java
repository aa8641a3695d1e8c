/*
 * Download outcomes, each with an integer code from -2 to 3 read through getStatus.
 */
package com.zaltara.util;

/**
 * 下载状态
 */
public enum DownloadStatusEnum {
	NOTWORDS(-2),EXCEPTION(-1), NOTFOUND(0), FILENOTEXISIT(1), STOPING(2), COMPLETED(3);
	// 成员变量
	private final int status;

	// 构造方法
	private DownloadStatusEnum(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}
}
