/*
 * Resumable HTTP download plus zip extraction. download keeps received bytes in filepath+"data"
 * and writes the offset and total length as two longs to filepath+"info", then renames the data
 * file to filepath once every byte has arrived. On the next call a leftover info file sends a
 * Range request from the saved offset. It is static synchronized, so downloads in one process run
 * one at a time. unZipFile writes each entry under the target directory. Errors are reported as
 * toasts through Common.CURRENT_ACTIVITY.
 */
package com.zaltara.util;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.zaltara.base.Common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载帮助类
 */
public class DownloadHelper {
	/**
	 * This buffer size serves both the download reads and the unzip copies.
	 */
	private static final int BUFFERSIZE = 2048;

	public static synchronized DownloadStatusEnum download(String url,
			String filepath) throws IOException {

		long startPosition = 0; // 开始的位置
		long fileLength = 0; // 文件的总长度
		File tempFile = new File(filepath + "info"); // 临时下载信息
		File dataFile = new File(filepath + "data"); // 临时数据信息
		if (tempFile.exists()) {
			long[] data = readTempFile(tempFile);
			startPosition = data[0];
			fileLength = data[1];
			// The info file already records every byte as received, so the download is finished by
			// renaming, with no network request.
			if (startPosition >= fileLength) {
				tempFile.delete();
				if (dataFile.exists()) {
					dataFile.renameTo(new File(filepath));// 更改文件名
				}
				return DownloadStatusEnum.COMPLETED;
			}
		}
		// The "rw" mode creates the data file if it is missing and keeps any existing bytes, which
		// lets a resumed download append at its offset.
		RandomAccessFile savedFile = new RandomAccessFile(dataFile, "rw"); // 目标文件
		if (startPosition > 0) {
			savedFile.seek(startPosition); // 从断点处继续写入
		}
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		// A fresh download sends "bytes=0-", which asks for the whole file.
		httpget.setHeader("Range", "bytes=" + startPosition + "-");// 设置下载开始位置
		// 执行httpget
		InputStream inputStream = null;
		try {
			HttpResponse response = httpclient.execute(httpget);
			int respStatus = response.getStatusLine().getStatusCode();
			// These early returns still go through finally, which closes the file, shuts down the
			// client and saves the breakpoint if it is still short of fileLength.
			if (respStatus == 404) {
				return DownloadStatusEnum.NOTFOUND;
			} else if (respStatus == 204) {
				return DownloadStatusEnum.FILENOTEXISIT;
			} else if (respStatus == 200 || respStatus == 206) {
				// 200 means the server ignored Range and sends the whole file, so writing starts
				// over from 0. Content-Length counts only the bytes still to come, so the total
				// adds the offset, e.g. 206 from 1000 with 4000 bytes gives 5000.
				if (respStatus == 200) {
					startPosition = 0;
					savedFile.seek(0);
				}
				// Without Content-Length (chunked) the total is what arrives.
				Header contentLength = response.getFirstHeader("Content-Length");
				fileLength = startPosition + (contentLength == null ? 0 : Long.valueOf(
						contentLength.getValue()));
			} else {
				return DownloadStatusEnum.EXCEPTION; // 其他状态(如500, 416)的内容不是文件
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				inputStream = entity.getContent(); // 获取输入流
				/* 处理返回的HttpEntity */
				int len;
				byte[] buffer = new byte[BUFFERSIZE];
				// Each chunk advances startPosition, so the finally block always saves the offset
				// actually written, even when a read throws part way through.
				while ((len = inputStream.read(buffer, 0, BUFFERSIZE)) > 0) {
					savedFile.write(buffer, 0, len); // 保存数据
					startPosition += len;
					Log.d("file", "startPosition:" + startPosition
							+ ", fileLength:" + fileLength);
				}
				// For example, a 206 from offset 1000 with a total of 5000 whose stream ends after
				// 2500 bytes leaves 3500, so the call returns STOPING and finally records (3500,
				// 5000).
				if (startPosition < fileLength) {
					return DownloadStatusEnum.STOPING; // 数据没收全, 保留断点下次续传
				}
				if (tempFile.exists()) {
					tempFile.delete();// 删除临时信息
					Log.i("file", "delete temp file");
				}
				dataFile.renameTo(new File(filepath));// 更改文件名
			}
		} finally {
			// The breakpoint is saved only while bytes are still missing, so a finished download
			// leaves no info file behind.
			if (startPosition < fileLength) {
				writeTempFile(tempFile, startPosition, fileLength); // 记录临时文件
			}
			if (inputStream != null) {
				try {
					inputStream.close(); // 关闭输入流
				} catch (Exception e) {
					Toast viewToast = Toast.makeText(Common.CURRENT_ACTIVITY.getApplicationContext(),
							e.getMessage(), Toast.LENGTH_LONG);
					viewToast.setGravity(Gravity.CENTER, 0, 0);
					viewToast.show();
				}
			}
			savedFile.close(); // 关闭目标文件
			httpclient.getConnectionManager().shutdown();
		}
		return DownloadStatusEnum.COMPLETED;
	}

	/** 写入临时文件 */
	private static void writeTempFile(File tempFile, long breakPoint,
			long filesize) {
		// The breakpoint is written before the size, which is the order readTempFile reads them
		// back; when the card is full nothing is saved and the next call starts from 0.
		try {
			if (!Common.isSDCardFull()) {
				DataOutputStream output = new DataOutputStream(
						new FileOutputStream(tempFile)); // 记录断点信息和文件总长度
				output.writeLong(breakPoint);
				output.writeLong(filesize);
				output.close();
			} else {
				Toast viewToast = Toast.makeText(Common.CURRENT_ACTIVITY.getApplicationContext(),
						"SD卡空间不够", Toast.LENGTH_LONG);
				viewToast.setGravity(Gravity.CENTER, 0, 0);
				viewToast.show();
			}
		} catch (Exception e) {
			Toast viewToast = Toast.makeText(Common.CURRENT_ACTIVITY.getApplicationContext(), e.getMessage(),
					Toast.LENGTH_LONG);
			viewToast.setGravity(Gravity.CENTER, 0, 0);
			viewToast.show();
			e.printStackTrace();
		}
	}

	/** 读取临时文件 */
	public static long[] readTempFile(File tempFile) {
		// fileSize starts at 1 so an unreadable or truncated info file yields (0, 1). That restarts
		// from the beginning instead of passing the offset >= length check as complete.
		long returnV = 0, fileSize = 1;
		try {
			DataInputStream input = new DataInputStream(new FileInputStream(
					tempFile));
			returnV = input.readLong(); // 断点的位置
			fileSize = input.readLong();
			input.close();
		} catch (Exception e) {
			returnV = 0; // 信息不全时从头下载
			Toast viewToast = Toast.makeText(Common.CURRENT_ACTIVITY.getApplicationContext(), e.getMessage(),
					Toast.LENGTH_LONG);
			viewToast.setGravity(Gravity.CENTER, 0, 0);
			viewToast.show();
			e.printStackTrace();
		}

		return new long[] { returnV, fileSize };
	}

	public static void unZipFile(String zipFilepath, String unzipLocation) {
		Enumeration<?> entries;
		ZipFile zipFile;
		try {
			zipFile = new ZipFile(zipFilepath);
			entries = zipFile.entries();
			// The trailing separator keeps a sibling such as "/x/outdir2" from matching the root
			// "/x/outdir/".
			String rootPath = new File(unzipLocation).getCanonicalPath() + File.separator;
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// 跳过解压目标不在解压目录内的条目
				String targetPath = new File(unzipLocation + File.separator + entry.getName())
						.getCanonicalPath();
				// An entry whose canonical path resolves outside the root, e.g. through "../", is
				// skipped and nothing is written for it.
				if (!targetPath.startsWith(rootPath)) {
					continue;
				}
				if (entry.isDirectory()) {
					// Assume directories are stored parents first then
					// children.
					(new File(unzipLocation + File.separator + entry.getName()))
							.mkdirs();
					continue;
				}
				BufferedInputStream bis = new BufferedInputStream(
						zipFile.getInputStream(entry));
				File file = new File(unzipLocation + File.separator
						+ entry.getName());
				File parent = file.getParentFile();
				// Parent directories are created here as well, since a file entry can appear
				// without its own directory entry.
				if (parent != null && (!parent.exists())) {
					parent.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos,
						BUFFERSIZE);
				int count;
				byte data[] = new byte[BUFFERSIZE];
				while ((count = bis.read(data, 0, BUFFERSIZE)) != -1) {
					// Free space is checked before each buffer; when the card is full, writing
					// stops for this entry, what was already written stays, and extraction moves
					// to the next entry.
					if (Common.isSDCardFull()) {
						Toast viewToast = Toast.makeText(Common.CURRENT_ACTIVITY.getApplicationContext(),
								"SD卡空间不够", Toast.LENGTH_LONG);
						viewToast.setGravity(Gravity.CENTER, 0, 0);
						viewToast.show();
						break;
					} else {
						bos.write(data, 0, count);
					}
				}
				bos.flush();
				bos.close();
				bis.close();
			}
			zipFile.close();
		} catch (Exception e) {
			// Any exception ends extraction of the remaining entries and is shown as a toast.
			Toast viewToast = Toast.makeText(Common.CURRENT_ACTIVITY.getApplicationContext(), e.getMessage(),
					Toast.LENGTH_LONG);
			viewToast.setGravity(Gravity.CENTER, 0, 0);
			viewToast.show();
			e.printStackTrace();
		}
	}
}
