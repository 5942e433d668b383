/*
 * Callbacks a download task reports through: onStart when a transfer begins, onProgress as bytes
 * arrive, and onComplete, onError, onPause or onCancel as it ends.
 */
package com.tallatix.foundation.framework.http;

import com.tallatix.foundation.framework.download.DownloadInfo;

/**
 * 下载任务监听器
 */
public interface DownloadListener {

	void onStart(DownloadInfo info);
	
	void onProgress(DownloadInfo info);

	void onComplete(DownloadInfo info);

	void onError(DownloadInfo info);

	void onPause(DownloadInfo info);

	void onCancel(DownloadInfo info);

	/**
	 * Implements every callback as a no-op, for callers that need a listener ignoring all events.
	 */
	DownloadListener EMPTY = new DownloadListener() {

		@Override
		public void onStart(DownloadInfo info) {}
		@Override
		public void onProgress(DownloadInfo info) {
		}

		@Override
		public void onComplete(DownloadInfo info) {
		}

		@Override
		public void onError(DownloadInfo info) {
		}

		@Override
		public void onPause(DownloadInfo info) {
		}

		@Override
		public void onCancel(DownloadInfo info) {
		}

	};
}
