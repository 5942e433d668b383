/*
 * Fetches a live-wallpaper resource's details from the server, queues its file download, looks up
 * an already-downloaded copy, and unpacks a downloaded archive to reload a scene. loadResource
 * delivers the parsed ResDetailMode through ResourceCallback. startDownload and getCachedPath use
 * that callback's context to reach the DownloadManager and compute the save path. Both methods
 * rebuild the shared task field from the detail, so the last call decides its contents.
 */
package com.tallatix.context;

import android.util.Log;

import com.tallatix.AhaApplication;
import com.tallatix.coc.extra.NativeCallbackCenter;
import com.tallatix.coc.extra.OnNativeCallbackListener;
import com.tallatix.coc.extra.OnReplaceSenceListener;
import com.tallatix.foundation.callback.RequestCallback;
import com.tallatix.foundation.framework.download.DownloadController;
import com.tallatix.foundation.framework.download.DownloadInfo;
import com.tallatix.foundation.framework.download.DownloadManager;
import com.tallatix.foundation.framework.http.DownloadListener;
import com.tallatix.model.ResDetailMode;
import com.tallatix.model.ResponseModel;
import com.tallatix.net.BaseRequest;
import com.tallatix.net.ResDetailRequest;
import com.tallatix.util.DeviceUtil;
import com.tallatix.util.ZipExtractor;
import com.google.gson.Gson;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Load the resource
 */
public class LwpResourceLoader {
    private DownloadInfo task;
    private final ResourceCallback callback;

    /**
     * Queues a Waiting task named res.lwp at the path DeviceUtil derives for this resource,
     * registers the listener, then resumes the task by resource id and type, in that order.
     */
    public void startDownload(ResDetailMode resDetailMode, DownloadListener listener) {
        DownloadController downloadController = DownloadManager.getInstance(callback.getContext());

        task = new DownloadInfo();
        task.fileUrl = resDetailMode.resourcePath;
        task.state = DownloadInfo.DownloadState.Waiting;
        task.savePath = DeviceUtil.getResourceFilePath(callback.getContext(), resDetailMode);
        task.name = "res.lwp";
        task.id = resDetailMode.resourceId;
        task.type = resDetailMode.resourceType;

        downloadController.addTask(task);
        downloadController.addListener(listener);
        downloadController.resume(task.id, task.type);
    }

    public LwpResourceLoader(ResourceCallback callback) {
        this.callback = callback;
    }

    /**
     * location is the downloaded file. Unpacking goes into a preview folder beside it and is
     * skipped when preview/lwp/lwp.xml already exists. For example, /data/x/res.lwp checks
     * /data/x/preview/lwp/lwp.xml, extracts into /data/x/preview/, then reloads from and returns
     * /data/x/preview/lwp/.
     */
    public String reloadScene(OnNativeCallbackListener onNativeCallbackListener, String location, OnReplaceSenceListener onReplaceSenceListener) {
        File resParentDir = new File(location).getParentFile();
        File resUnZipFile = new File(resParentDir.getAbsolutePath() + "/preview/lwp/lwp.xml");
        if (!resUnZipFile.exists()) {
            ZipExtractor.extractZip(location, resParentDir.getAbsolutePath() + "/preview/");
        }
        String extractDir = resParentDir.getAbsolutePath() + "/preview/lwp/";
        NativeCallbackCenter.onReloadSceneByResDir(onNativeCallbackListener, extractDir, true, onReplaceSenceListener);
        return extractDir;
    }


    public void loadResource(int resourceId, int resourceType) {
        // Without a callback there is nowhere to deliver the result, so no request is sent.
        if (callback == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", AhaApplication.deviceId);
        params.put("resourceId", resourceId);
        params.put("resourceType", resourceType);
        BaseRequest request = new ResDetailRequest();
        Log.d("res.lwp", request.getUrl());
        request.addParams(params);
        request.send(new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Log.i("res.lwp", "content=" + content);
                // Parse errors are printed, and unsuccessful replies and request errors are
                // dropped, so onResourceReady runs only for a successful reply with a non-null
                // detail.
                try {
                    Gson gson = new Gson();
                    ResponseModel responseModel = gson.fromJson(content, ResponseModel.class);
                    if (responseModel.success()) {
                        ResDetailMode resDetailMode = gson.fromJson(responseModel.result, ResDetailMode.class);
                        if (resDetailMode != null) {
                            callback.onResourceReady(resDetailMode);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    public String getCachedPath(ResDetailMode resDetailMode) {
        DownloadController downloadController = DownloadManager.getInstance(callback.getContext());

        task = new DownloadInfo();
        task.fileUrl = resDetailMode.resourcePath;
        task.state = DownloadInfo.DownloadState.Waiting;
        task.savePath = DeviceUtil.getResourceFilePath(callback.getContext(), resDetailMode);
        task.name = "res.lwp";
        task.id = resDetailMode.resourceId;
        task.type = resDetailMode.resourceType;

        String encodeUrl = URLEncoder.encode(task.fileUrl);

        DownloadInfo downloadInfo = downloadController.findByFileUrl(encodeUrl);
        if (downloadInfo != null && downloadInfo.savePath != null && new File(downloadInfo.savePath).exists()) {
            return downloadInfo.savePath;
        } else {
            return "";
        }
    }

    /**
     * Supplies the Context used for the download manager and file paths, and receives the detail
     * loaded by loadResource.
     */
    public interface ResourceCallback extends ContextProvider {
        void onResourceReady(ResDetailMode resDetailMode);
    }
}
