/*
 * Downloads one inclusive byte range of a URL into the same offsets of a local file, so several
 * instances can fill separate parts of one file in parallel. The caller polls isFinished and
 * getDownloadSize from another thread.
 */
package com.quarefen.totalbell;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadThread extends Thread {
	private static final int BUFFER_SIZE = 1024;
	
	private URL url;
	
	private File file;
	
	private int startPosition;
	
	private int endPosition;
	
	private int curPosition;
	
	private boolean finished = false;
	
	private int downloadSize = 0;
	
	public FileDownloadThread(URL url, File file, int startPosition,
			int endPosition) {
		this.url = url;
		this.file = file;
		this.startPosition = startPosition;
		this.curPosition = startPosition;
		this.endPosition = endPosition;
	}

	@Override
	public void run() {
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		byte[] buf = new byte[BUFFER_SIZE];
		URLConnection con = null;
		try {
			con = url.openConnection();
			con.setAllowUserInteraction(true);
			// 设置当前线程下载的起点，终点
			con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
			// 使用Java文件模式，在指定位置写入数据
			fos = new RandomAccessFile(file, "rw");
			// Writing starts at startPosition, so each thread fills only its own part of the file.
			fos.seek(startPosition);
			bis = new BufferedInputStream(con.getInputStream());			

			// 开始循环以流的形式读写文件
			// An interrupt (cancel) ends it early.
			while (curPosition <= endPosition && !isInterrupted()) {
				int len = bis.read(buf, 0, BUFFER_SIZE);
				if (len == -1) {
					break;
				}
				// Only this range's bytes are written, should the server send more.
				fos.write(buf, 0, Math.min(len, endPosition - curPosition + 1));
				curPosition += len;
				if (curPosition > endPosition) {
					// Counts only the bytes inside the range. For start 0, end 1499 and 1024-byte
					// reads, the first read adds 1024. The second sets curPosition to 2048 and
					// adds 1024 - 549 + 1 = 476, for a total of 1500.
					downloadSize += len - (curPosition - endPosition) + 1;
				} else {
					downloadSize += len;
				}

			}
			// Set whenever the loop ends without an IOException, including when the stream ran out
			// before endPosition or the thread was interrupted.
			this.finished = true;
			bis.close();
			fos.close();		
		} catch (IOException e) {
			Log.d(this.getName() + " Error:", e.getMessage());
		}finally{
			try {  
			    if (fos != null){
			    	fos.close();  
			    }    
			    if (bis != null){
			    	bis.close();  
			    } 
			} catch (Exception ioe) {
			    System.out.println("Error while closing stream: " + ioe);
			} 
		}
		
	}
	
	public boolean isFinished() {
		return finished;
	}

	public int getDownloadSize() {
		return downloadSize;
	}	
	
}
