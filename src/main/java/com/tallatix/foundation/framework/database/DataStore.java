/*
 * Declares storage for download records, read as all, as completed only or by file URL, plus saved
 * settings: a locker switch and path, a preview flag, and separate preview and real resource
 * directories.
 */
package com.tallatix.foundation.framework.database;

import com.tallatix.foundation.framework.download.DownloadInfo;

import java.util.List;

public interface DataStore {
  List<DownloadInfo> getAllDownloads();

  List<DownloadInfo> getCompletedDownloads();

  DownloadInfo findByFileUrl(String fileUrl);

  void addDownload(DownloadInfo info);

  void removeDownload(DownloadInfo info);

  void updateDownload(DownloadInfo info);

  void setLockerSwitch(boolean isSwitch);

  boolean isLockerEnabled();

  String getResDir(boolean isPreviewDir);

  void setResDir(boolean isPreviewDir, String resDir);

  void setPreviewSet(boolean isSwitch);

  boolean isPreviewSet();

  void setLockerPath(String lockerPath);

  String getLockerPath();
}
