/*
 * Downloads a URL over HTTP GET into a local file, resuming at a given byte offset through a Range
 * request and writing with a RandomAccessFile. The caller-supplied ContinueChecker is polled
 * before the status is read, after it, and before every read, and a false answer stops the
 * download. The ProgressListener gets the total length, progress about once per second, and a
 * final onError/onFinished from the finally block on every exit path. Read buffers come from a
 * small static pool shared by all instances.
 */
package com.arcsoft.privarex.utils;

import android.util.Log;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.download.DownloadTask;
import com.v2.clsdk.core.util.RequestInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileDownloader {
    /**
     * Returning false stops the download and sets errorType to 5.
     */
    public interface ContinueChecker {
        boolean shouldContinue(FileDownloader d);
    }
    
    /**
     * onLength gets the full file size, including startOffset, or -1 when the server gives no
     * length. onProgress gets absolute bytes written, including startOffset.
     */
    public interface ProgressListener {
        void onLength(long len);
        void onProgress(long len);
        void onFinished(FileDownloader d, boolean successFlag, int errorType);
        void onError(int errorType);
    }
    
    private final File outputFile;
    private final ContinueChecker continueChecker;
    private String url;
    private long startOffset;
    private ProgressListener progressListener;
    private DownloadTask pauseListener;
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Values set here are 1 for too little free space, 2 for an HTTP status other than 200/206,
     * and 5 for a stop or a stream that ended short. Exceptions leave it at 0.
     */
    private int errorType = 0;
    /**
     * Stays -2 until the response length is known, becomes -1 when it is unknown, and is otherwise
     * the full file size.
     */
    private long downloadedLength = -2;
    private boolean logEnabled = true;
    
    /**
     * Both timeouts are in milliseconds.
     */
    private int connectTimeout = 20000;
    private int readTimeout = 30000;
    
    public FileDownloader(String url, long startOffset, File fout, ProgressListener pl, ContinueChecker cc) {
        this.url = url;
        this.startOffset = startOffset;
        this.outputFile = fout;
        this.progressListener = pl;
		this.continueChecker = cc;

		pauseListener = null;
    }

    public void setPauseListener(DownloadTask listener) {
    	pauseListener = listener;
    }
    
    public boolean download() {
    	Logger.info("FileDowner", String.format("FileDowner start: url=[%s], out=[%s]", url, outputFile.getAbsolutePath()));
    	
    	// Obtained before the try so that the finally block can recycle it on every path.
    	BufferPool bp = BufferPool.obtain();
		RandomAccessFile raf = null;
		InputStream is = null;
		boolean successFlag = false;
		try {
			if (outputFile.getParentFile() != null && !outputFile.getParentFile().exists()) {
				outputFile.getParentFile().mkdirs();
			}
			
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "close");
			// For example, startOffset 1000 sends "bytes=1000-".
			if (startOffset > 0) {
				conn.setRequestProperty("Range", String.format("bytes=%d-", startOffset));
			}
			Map<String, String> fhs = RequestInfo.getFlowHeaders(IPCamApplication.getAppContext()); 
		    for (String key : fhs.keySet())
		    {
		    	conn.setRequestProperty(key, fhs.get(key));
		    }
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			
	    	if (continueChecker != null && !continueChecker.shouldContinue(this)) {
	        	errorType = 5;
	       		return false;	
	    	} 
			
			int code = conn.getResponseCode();
			// A 200 means the server ignored the Range header, so writing restarts at zero.
			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
				if (code == HttpURLConnection.HTTP_OK) {
					// The server sent the whole file, so writing starts from the beginning.
					startOffset = 0;
				}
			} else {
				if (logEnabled) {
					Logger.info("FileDowner", String.format("FileDowner start: http error, code=%s", code));
				}
				errorType = 2;
		       	return false;
			}
			
	    	if (continueChecker != null && !continueChecker.shouldContinue(this)) {
	        	errorType = 5;
	       		return false;	
	    	} 
			// For example, a content length of 4000 with startOffset 1000 gives a total of 5000,
			// and the free-space check asks for 4000.
			long length = conn.getContentLength();
			if (length <= 0) {
				downloadedLength = -1;
				if (progressListener != null) {
					progressListener.onLength(downloadedLength);
				}
				length = 0;
			} else {
				if (startOffset > 0) {
					length+=startOffset;
				}
				downloadedLength = length;
				if (progressListener != null) {
					progressListener.onLength(length);
				}
				if (!StorageUtils.hasEnoughSpace(length - startOffset)) {
					if (logEnabled) {
						Logger.info("FileDowner", String.format("FileDowner start: unenough space"));
					}
					errorType = 1;
			       	return false;
				}
			}
			is = new BufferedInputStream(conn.getInputStream());
			raf = new RandomAccessFile(outputFile, "rw");
			
			// Preallocates the whole file; when the length is unknown, the file keeps its current
			// size.
			if (length > 0) {
				raf.setLength(length);
			}
			// continue writing at the requested start offset
			raf.seek(startOffset);
			
			long progress = 0;
			long startTime = System.currentTimeMillis();
			for (;;) {
		    	if (continueChecker != null && !continueChecker.shouldContinue(this)) {
		        	errorType = 5;
		       		return false;	
		    	} 
				int size = is.read(bp.buffer);
				// At end of stream, fewer bytes than the expected total counts as an interruption.
				// With an unknown length (0), any end of stream counts as success.
				if (size == -1) {
					Log.i("FileDowner", "doneSize :" + (progress + startOffset) + "totalSize :" + length);
					if (progress + startOffset < length){
						errorType = 5;
						//暂停
						if (pauseListener != null){
							pauseListener.cancel();
							return false;
						} else
							return false;
					} else {
						successFlag = true;
						break;
					}
				}
				
				raf.write(bp.buffer, 0, size);
				progress += size;
				long next = System.currentTimeMillis();
				// Throttles onProgress to at most one call per second of download time.
				if (progressListener != null && next - startTime >= 1000) {
					progressListener.onProgress(progress + startOffset);
					startTime = next;
				}
				
				// Checked after each write; errorType is left unchanged here.
				if (cancelled.get()) {
					return false;
				}
			}
			downloadedLength = startOffset>0?startOffset+progress:progress;
			return true;
		} catch (Exception e) {
			if (logEnabled) {
				Logger.info("FileDowner", "FileDowner start, occur unexpected error: " + e.getMessage());
			}
			e.printStackTrace();
			return false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (raf != null) raf.close();
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bp.recycle();
			
			if (progressListener != null) {
				if (logEnabled) {
					Logger.info("FileDowner", String.format("FileDowner start: successFlag=[%s], errorType=[%s]", successFlag, errorType));
				}
				// onError always precedes onFinished on failure, and onFinished runs on success
				// too.
				if (!successFlag) {
					progressListener.onError(errorType);
				}
				progressListener.onFinished(this, successFlag, errorType);
			}
		}
    }
	
	/**
	 * A singly linked free list of 32 KB buffers guarded by a static lock; obtain pops the head or
	 * allocates a new buffer when the list is empty.
	 */
	private static class BufferPool {
		private static BufferPool head = null;
		private static int poolSize = 0;
		private static Object lock = new Object();
		
		public static BufferPool obtain() {
			synchronized (lock) {
				if (head != null) {
					BufferPool bp = head;
					head = head.next;
					bp.next = null;
					return bp;
				}
			}
			return new BufferPool();
		}
		
		public byte[] buffer = new byte[32 * 1024];

		private BufferPool next;
		/**
		 * Pushes this buffer back onto the list head only while poolSize is below 10.
		 */
		public void recycle() {
			synchronized (lock) {
				if (poolSize < 10) {
					next = head;
					head = this;
				}
			}
		}
	}
}
