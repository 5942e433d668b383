/*
 * Declares queueing a record, registering a listener, resuming by id and type, and lookup by file
 * URL.
 */
package com.tallatix.foundation.framework.download;

import com.tallatix.foundation.framework.http.DownloadListener;

public interface DownloadController {

	void addTask(DownloadInfo info);

	void addListener(DownloadListener listener);

	void resume(long id, int type);

	DownloadInfo findByFileUrl(String fileUrl);
}
