package com.tallatix.foundation.framework.http;

import android.content.Context;

import com.tallatix.foundation.http.DeviceInfo;
import com.tallatix.foundation.http.HashUtils;
import com.tallatix.foundation.framework.database.HistoryManager;
import com.tallatix.foundation.framework.download.DownloadInfo;
import com.tallatix.foundation.framework.download.DownloadInfo.DownloadState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * 异步下载任务
 */
public final class DownloadTask implements Runnable {
	private final Context context;
	private final DownloadInfo info;
	private final DownloadListener listener;
	private final String expectedMd5;
	/**
	 * Checked only between buffer reads, so a request takes effect after the current read.
	 */
	private boolean pauseRequested = false;
	private boolean cancelRequested = false;

	/**
	 * md5 is the expected hash of the finished file. If it is not a valid MD5, an existing file
	 * never counts as downloaded.
	 */
	public DownloadTask(Context context, DownloadInfo info, DownloadListener listener, String md5) {
		this.context = context.getApplicationContext();
		this.info = info;
		this.listener = listener;
		this.expectedMd5 = md5;
	}

	public boolean matches(long id, int type) {
		return info.id == id && info.type == type;
	}

	@Override
	public void run() {
		if (context == null) {
			return;
		}

		/*
		 * No internet connection?
		 * If some data has already been loaded, pause the task,
		 * otherwise let it fail.
		 */
		if (!DeviceInfo.getInstance().isNetworkConnected()) {
			if (info.sizeLoaded > 0) {
				info.state = DownloadState.Pause;
				HistoryManager.getInstance(context).update(info);
				listener.onPause(info);
			} else {
				info.state = DownloadState.Error;
				HistoryManager.getInstance(context).delete(info);
				listener.onError(info);
			}
			return;
		}
		download(listener);
	}

	private void download(DownloadListener listener) {
		/*
		 * 下载之前先预备一条数据用于写入下载状态，如果下载成功 再更新成正确的状态
		 */
		info.state = DownloadState.Downloading;
		HistoryManager history = HistoryManager.getInstance(context);
		// Delete then save replaces any older row with one in the Downloading state.
		history.delete(info);
		history.save(info);

		/*
		 * Make sure the target directory exists.
		 */
		File targetFile = new File(info.savePath);
		// getParent is null for a bare file name, so savePath must include a directory.
		File targetDir = new File(targetFile.getParent());
		targetDir.mkdirs();

		/*
		 * If the target already exists and matches the expected MD5,
		 * the task is already complete.
		 */
		if (targetFile.exists()) {
			if (isDownloaded()) {
				pingUrl();

				// Mark this task complete.
				info.state = DownloadState.Complete;
				info.size = targetFile.length();
				info.sizeLoaded = info.size;
				history.update(info);
				listener.onComplete(info);
				return;
			}

			/*
			 * Delete the target file and download anew.
			 */
			targetFile.delete();
		}

		/*
		 * Download as temporary file first...
		 */
		File tempFile = new File(info.savePath + ".tmp");

		RandomAccessFile tempRandomAccessFile = null;
		BufferedInputStream httpIs = null;
		OutputStream tempFileOut = null;
		int step = 0;
		try {
			HttpConnector conn = DefaultHttpConnector.getInstance(context);
			byte[] buf = new byte[5 * 1024];
			int bytesRead = 0;
			// Resumes only with loaded bytes, a known size and an existing temp file. Otherwise it
			// starts from byte 0.
			if (info.state != DownloadState.Error && info.sizeLoaded != 0 && info.size > 0 && tempFile.exists()) {
				tempRandomAccessFile = new RandomAccessFile(tempFile, "rw");
			} else {
				// FileOutputStream truncates any old temp file, matching the reset count.
				info.sizeLoaded = 0;

				/*
				 * Open stream for the new temporary file.
				 */
				tempFileOut = new BufferedOutputStream(new FileOutputStream(tempFile));

				/*
				 * Open connection to start downloading.
				 */

				HttpURLConnection httpUrlConnection = conn.openConnection(info.fileUrl);

				if (conn.getResponseCode(httpUrlConnection) != HttpURLConnection.HTTP_OK) {
					info.state = DownloadState.Error;
					tempFile.delete();
					targetFile.delete();
					listener.onError(info);
					return;
				}

				/*
				 * Read data from URL into temporary file.
				 */
				info.state = DownloadState.Downloading;
				// getContentLength returns -1 when the length is unknown. sizeLoaded then never
				// equals size, and the download ends as Error.
				info.size = httpUrlConnection.getContentLength();
				listener.onStart(info);
				history.update(info);
				step = (int) computeStep(info.size);
				httpIs = new BufferedInputStream(httpUrlConnection.getInputStream());
				while ((bytesRead = httpIs.read(buf)) != -1) {
					if (pauseRequested || cancelRequested) {
						info.state = DownloadState.Pause;
						listener.onPause(info);
						break;
					}

					tempFileOut.write(buf, 0, bytesRead);
					tempFileOut.flush();
					info.sizeLoaded += bytesRead;

					listener.onProgress(info);
				}

				/*
				 * Flush local file stream.
				 */
				tempFileOut.flush();

				/*
				 * Complete only if the loaded size equals the content length.
				 */
				if (info.sizeLoaded == info.size) {
					info.state = DownloadState.Complete;

					/*
					 * Replace the target file with the temporary one.
					 */
					targetFile.delete();
					tempFile.renameTo(targetFile);

					/*
					 * Notify listener about successful download.
					 */
					listener.onComplete(info);
				} else if (cancelRequested) {
					info.state = DownloadState.Error;
					listener.onCancel(info);
				} else if (pauseRequested && info.sizeLoaded > 0) {
					listener.onPause(info);
				} else {

					/*
					 * Incomplete download: discard it.
					 */
					info.state = DownloadState.Error;
					tempFile.delete();
					targetFile.delete();
					listener.onError(info);
				}

				history.update(info);
				return;
			}

			// The temp file is pre-sized to the full length, and each buffer is written at offset
			// sizeLoaded.
			tempRandomAccessFile.setLength(info.size);

			HttpURLConnection httpUrlConnection = conn.openConnection(info.fileUrl);
			// E.g. sizeLoaded 4000 and size 10000 send "bytes=4000-9999".
			httpUrlConnection.setRequestProperty("Range", "bytes=" + info.sizeLoaded + "-" + (info.size - 1));
			int responseCode = conn.getResponseCode(httpUrlConnection);
			step = (int) computeStep(info.size);
			// Only 206 continues. Otherwise the temp file is deleted, so the next run starts from
			// byte 0.
			if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
				tempFile.delete();
				info.sizeLoaded = -1;
				info.state = DownloadState.Error;
				listener.onError(info);
				history.update(info);
				return;
			}

			info.state = DownloadState.Downloading;
			listener.onStart(info);
			this.listener.onProgress(info);
			history.update(info);

			int total = 0;
			httpIs = new BufferedInputStream(httpUrlConnection.getInputStream());
			while ((bytesRead = httpIs.read(buf)) != -1) {

				if (cancelRequested) {
					info.state = DownloadState.Error;
					listener.onCancel(info);
					break;
				}

				if (pauseRequested) {
					info.state = DownloadState.Pause;
					listener.onPause(info);
					break;
				}
				
				tempRandomAccessFile.seek(info.sizeLoaded);
				tempRandomAccessFile.write(buf, 0, bytesRead);
				info.sizeLoaded += bytesRead;

				total += bytesRead;

				// Throttles progress to about once per step bytes.
				if (total > step) {
					total = 0;
					listener.onProgress(info);
				}
			}

			if (info.sizeLoaded == info.size) {
				info.state = DownloadState.Complete;
				tempFile.renameTo(targetFile);

				/*
				 * Notify listener about successful download.
				 */
				listener.onComplete(info);
			} else if (info.state == DownloadState.Downloading) {
				// The stream ended early with no pause or cancel asked for.
				info.state = DownloadState.Error;
				listener.onError(info);
			}

			history.update(info);
		} catch (Exception e) {
			e.printStackTrace();
			if (info.sizeLoaded > 0) {
				info.state = DownloadState.Pause;
				listener.onPause(info);
			} else {
				info.state = DownloadState.Error;
				listener.onError(info);
			}
		} finally {
			// Also runs after the early returns, so the row always ends with the latest state.
			history.update(info);
			closeQuietly(tempFileOut);
			closeQuietly(tempRandomAccessFile);
			closeQuietly(httpIs);
		}
	}

	private boolean isDownloaded() {
		File file = new File(info.savePath);
		if (file.exists()) {
			if (HashUtils.isValidMd5(expectedMd5)) {
				return HashUtils.computeFileMd5(file).equalsIgnoreCase(expectedMd5);
			}
		}
		return false;
	}

	/**
	 * The request is sent only for its effect on the server. The response is discarded and
	 * failures are ignored.
	 */
	private void pingUrl() {
		HttpConnector conn = DefaultHttpConnector.getInstance(context);
		HttpURLConnection httpUrlConnection = null;

		try {
			httpUrlConnection = conn.openConnection(info.fileUrl);
			httpUrlConnection.connect();
			httpUrlConnection.getResponseCode();
			httpUrlConnection.disconnect();
		} catch (Exception e) {
			/*
			 * A failure to ping URL is not fatal.
			 * All ping-related errors are ignored.
			 */
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
	}

	// Number of bytes read between two progress notifications.
	private long computeStep(long totalSize) {
		// Below 2 MiB a tenth, otherwise a 25th, e.g. 1,000,000 gives 100,000 and 4,194,304 gives
		// 167,772. Under 100 bytes the whole size is used.
		if (totalSize < 2 * 1024 * 1024) {
			return totalSize >= 100 ? totalSize / 10 : totalSize;
		} else {
			return totalSize >= 100 ? totalSize / 25 : totalSize;
		}
	}

	private void closeQuietly(OutputStream output) {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
			}
		}
	}

	private void closeQuietly(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}

	private void closeQuietly(RandomAccessFile input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}
}
