/*
 * Keeps one shared set of download records and the tasks transferring them. On construction it
 * fills pendingTasks from all history rows and completedTasks from the completed ones. resume
 * starts a DownloadTask on the executor and records it in runningTasks. Each task reports back to
 * this object, which forwards every event to the registered listeners. On complete, error, pause
 * or cancel it drops the task from runningTasks, so the same id and type can be resumed again.
 */
package com.tallatix.foundation.framework.download;

import android.content.Context;

import com.tallatix.foundation.framework.database.Callback;
import com.tallatix.foundation.framework.database.HistoryManager;
import com.tallatix.foundation.framework.download.DownloadInfo.DownloadState;
import com.tallatix.foundation.framework.http.DownloadListener;
import com.tallatix.foundation.framework.http.DownloadTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 内部管理所有下载任务的管理类
 */
public final class DownloadManager implements DownloadController, DownloadListener {
	private static DownloadController instance;
	private final Context context;
	private final List<DownloadTask> runningTasks;
	private List<DownloadInfo> pendingTasks;
	/**
	 * Stays null until the loadCompleted callback runs, which is why every use checks it for null
	 * first.
	 */
	private List<DownloadInfo> completedTasks;
	private final List<DownloadListener> listeners;
	/**
	 * Turns false when the first listener is added and never turns back; the callbacks use it to
	 * skip their loops.
	 */
	private boolean noListeners = true;
	private final DownloadExecutor scheduler;

	/**
	 * Creates the single instance on the first call; later calls ignore their context argument.
	 */
	public static DownloadController getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context.getApplicationContext());
		}
		return instance;
	}

	private DownloadManager(Context context) {
		this.context = context.getApplicationContext();
		this.runningTasks = new CopyOnWriteArrayList<DownloadTask>();
		this.pendingTasks = new CopyOnWriteArrayList<DownloadInfo>();
		this.listeners = new CopyOnWriteArrayList<DownloadListener>();
		this.scheduler = DownloadExecutor.getInstance();

		// All rows: empty ones with size 0 are deleted, and interrupted ones become Pause so they
		// wait for resume. Completed ones are kept but hidden.
		loadAll(new Callback<List<DownloadInfo>>() {
			@Override
			public void accept(List<DownloadInfo> infoList) {
				if (infoList == null) {
					return;
				}

				for (DownloadInfo info : infoList) {
					if (info.size == 0) {
						HistoryManager.getInstance(DownloadManager.this.context).delete(info);
						continue;
					}
					if (info.state == DownloadState.Downloading || info.state == DownloadState.Waiting || info.state == DownloadState.Error) {
						info.state = DownloadState.Pause;
					} else if (info.state == DownloadState.Complete) {
						info.visible = false;
					}
					pendingTasks.add(info);
				}
			}

		});
		// Completed rows may also have entered pendingTasks above. Because findInfo checks
		// completedTasks first, the copies added here are the ones resume sees.
		loadFinished(new Callback<List<DownloadInfo>>() {
			@Override
			public void accept(List<DownloadInfo> infoList) {
				completedTasks = new CopyOnWriteArrayList<DownloadInfo>();
				for (DownloadInfo info : infoList) {
					info.visible = false;
					completedTasks.add(info);
				}
			}

		});
	}

	@Override
	public void addListener(DownloadListener listener) {
		// Null and already registered listeners are ignored, so each listener is notified once per
		// event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
			noListeners = false;
		}
	}

	@Override
	public DownloadInfo findByFileUrl(String fileUrl) {
		return HistoryManager.getInstance(context).findByFileUrl(fileUrl);
	}

	@Override
	public void resume(long id, int type) {
		resumeWithPath(id, type, null);
	}
	
	/**
	 * Starts a task only for a known record in Pause, Error or Waiting, or Complete with its file
	 * gone, with no task already running for the same id and type, so repeated calls never
	 * download twice. The last argument becomes the task's expected MD5.
	 */
	public void resumeWithPath(long id, int type, String localPath) {
		DownloadInfo info = findInfo(id, type);
		if (info != null && (info.state == DownloadState.Pause || info.state == DownloadState.Error || info.state == DownloadState.Waiting
				|| info.state == DownloadState.Complete && !new File(info.savePath).exists()) && findRunningTask(id, type) == null) {
			// The task gets this manager as its listener and is removed from runningTasks when it
			// reports an end, which lets a later resume start it again.
			DownloadTask task = new DownloadTask(context, info, this, localPath);
			runningTasks.add(task);
			scheduler.execute(task);
		}
	}

	@Override
	public void addTask(DownloadInfo info) {
		// A record whose id and type already exist in either list is ignored, so the first one
		// added stays.
		if (pendingTasks != null && findInfo(info.id, info.type) == null) {
			pendingTasks.add(info);
		}
	}

	@Override
	public void onStart(DownloadInfo info) {
		if (noListeners) {
			return;
		} else {
			for (DownloadListener listener : listeners) {
				listener.onStart(info);
			}
		}
	}

	@Override
	public void onProgress(DownloadInfo info) {
		if (noListeners) {
			return;
		} else {
			for (DownloadListener listener : listeners) {
				listener.onProgress(info);
			}
		}

	}

	@Override
	public void onComplete(DownloadInfo info) {
		if (!noListeners) {
			for (DownloadListener listener : listeners) {
				listener.onComplete(info);
			}
		}
		// The record may now sit in both lists; findInfo returns the one in completedTasks.
		if (completedTasks != null) {
			completedTasks.add(info);
		}
		removeRunningTask(info.id, info.type);
	}

	@Override
	public void onError(DownloadInfo info) {
		if (!noListeners) {
			for (DownloadListener listener : listeners) {
				listener.onError(info);
			}
		}
		if (pendingTasks != null) {
			// Drops the record from pendingTasks, so a later resume finds it only if it is also in
			// completedTasks.
			pendingTasks.remove(findInfo(info.id, info.type));
		}
		removeRunningTask(info.id, info.type);
	}

	@Override
	public void onPause(DownloadInfo info) {
		if (!noListeners) {
			for (DownloadListener listener : listeners) {
				listener.onPause(info);
			}
		}
		removeRunningTask(info.id, info.type);
	}

	@Override
	public void onCancel(DownloadInfo info) {
		// Unlike the other ending callbacks, this one removes the task from runningTasks before
		// the listeners are told.
		removeRunningTask(info.id, info.type);
		if (noListeners) {
			return;
		} else {
			for (DownloadListener listener : listeners) {
				listener.onCancel(info);
			}
		}
	}

	/**
	 * Matches on id and type only and returns null when neither list holds the pair.
	 */
	public DownloadInfo findInfo(long id, int type) {
		if (completedTasks != null) {
			for (DownloadInfo info : completedTasks) {
				if (info.id == id && info.type == type) {
					return info;
				}
			}
		}
		if (pendingTasks != null) {
			for (DownloadInfo info : pendingTasks) {
				if (info.id == id && info.type == type) {
					return info;
				}
			}
		}
		return null;
	}

	private DownloadTask findRunningTask(long id, int type) {
		for (DownloadTask task : runningTasks) {
			if (task.matches(id, type)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * When no task matches, findRunningTask returns null, and removeTask ignores it.
	 */
	private void removeRunningTask(long id, int type) {
		DownloadTask task = findRunningTask(id, type);
		removeTask(task);
	}

	private void removeTask(DownloadTask task) {
		if (task != null) {
			runningTasks.remove(task);
		}
	}

	private void loadAll(Callback<List<DownloadInfo>> callback) {
		HistoryManager.getInstance(context).loadAll(callback);
	}

	private void loadFinished(Callback<List<DownloadInfo>> callback) {
		HistoryManager.getInstance(context).loadCompleted(callback);
	}

}
