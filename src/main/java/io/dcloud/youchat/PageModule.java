/*
 * Native module offering two JS methods. The first writes a JPEG thumbnail for a given video and
 * reports its path and pixel size. The second starts RecordActivity for a result and reports the
 * recorded video later. Recording is asynchronous: callNativeRecodeVideo stores a
 * RecordPathListener in a field, and onActivityResult feeds the returned path into it. The
 * listener then either compresses the video before calling putVideoInfo or calls putVideoInfo
 * directly. All progress and results go back through one callback kept alive, tagged with numeric
 * codes.
 */
package io.dcloud.youchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.youchat.activity.record.RecordActivity;
import io.dcloud.youchat.listener.RecordPathListener;
import io.dcloud.youchat.utils.Common;
import io.dcloud.youchat.utils.compress.VideoCompress;

import java.io.IOException;
import java.util.UUID;

public class PageModule extends UniModule {

    String TAG = "PageModule";

    /**
     * Only one pending recording is tracked; each new call with a callback replaces the previous
     * listener.
     */
    private RecordPathListener recordPathListener;

    private void setRecordPathListener(RecordPathListener listener) {
        recordPathListener = listener;
    }

    /**
     * 获取视频预览图
     *
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void getVideoPreViewImage(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "PageModule--" + options);
        // Without a callback nothing is done, since there would be no way to return the thumbnail.
        if (callback != null) {
            try {
                JSONObject json = new JSONObject();
                String save_path = options.getString("save_path");
                String video_path = options.getString("video_path");
                if (video_path.contains("file://")) {
                    video_path = video_path.replace("file://", "");
                }
                // A random name keeps repeated calls from overwriting earlier thumbnails in the
                // same directory.
                String fileName = UUID.randomUUID().toString() + ".jpg";
                Common.bitmapToFile(Common.getVideoThumb(video_path), save_path, fileName);
                String filePath = save_path + "/" + fileName;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // decodeFile fills outWidth and outHeight in opts, which are reported as the
                // thumbnail size.
                BitmapFactory.decodeFile(filePath, opts);
                json.put("width", opts.outWidth);
                json.put("height", opts.outHeight);
                json.put("path", filePath);

                callback.invoke(json);
            } catch (Exception e) {
                // Any exception, such as a missing video_path key, is reported to the same
                // callback as {"error": message} instead of being thrown.
                JSONObject json = new JSONObject();
                json.put("error", e.getMessage());
                callback.invoke(json);
            }
        }
    }

    /**
     * Request code passed to startActivityForResult for the recorder.
     */
    public static int REQUEST_CODE = 1000;

    /**
     * 调用自己的摄像机
     *
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void callNativeRecodeVideo(final JSONObject options, final UniJSCallback callback) {
        // Recording starts only when the instance context is an Activity; otherwise nothing
        // happens and the callback is never invoked.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), RecordActivity.class);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);

            if (callback != null) {

                // The listener is registered only after the activity is launched, and only if
                // there is a callback to report to.
                setRecordPathListener(new RecordPathListener() {
                    @Override
                    public void event(String data) {

                        JSONObject jsonObject = new JSONObject();
                        JSONObject videoData = new JSONObject();
                        // The "doc" option is the directory that receives thumbnails and the
                        // compressed video.
                        String save_path = options.getString("doc");
                        // Compression runs only when "compress" is present and true; an absent key
                        // or false reports the original recording.
                        if (options.containsKey("compress")) {
                            Boolean isCompress = options.getBoolean("compress");
                            if (isCompress == true) {
                                // The compressed copy gets a random .mp4 name in the same
                                // directory.
                                String compressPath = save_path + "/" + UUID.randomUUID().toString() + ".mp4";
                                //对视频进行压缩
                                VideoCompress.compressVideoLow(data, compressPath, new VideoCompress.CompressListener() {

                                    @Override
                                    public void onStart() {
                                        // Codes sent to JS: 101 when compression starts, 102 with
                                        // the percent as a string while it runs, 0 on success and
                                        // 100 on failure. invokeAndKeepAlive lets all of these go
                                        // through the one callback.
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("data", null);
                                        jsonObject.put("code", 101);
                                        jsonObject.put("msg", "开始压缩");
                                        callback.invokeAndKeepAlive(jsonObject);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // Thumbnail and metadata are taken from the compressed
                                        // file, so the reported path and size match what was
                                        // written.
                                        putVideoInfo(videoData, compressPath, save_path);

                                        JSONObject result = new JSONObject();
                                        result.put("data", videoData);
                                        result.put("code", 0);
                                        result.put("msg", "success");
                                        Log.e("ss", result.toJSONString());
                                        callback.invokeAndKeepAlive(result);

                                    }

                                    @Override
                                    public void onFail() {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("data", null);
                                        jsonObject.put("code", 100);
                                        jsonObject.put("msg", "压缩失败");
                                        callback.invokeAndKeepAlive(jsonObject);
                                    }

                                    @Override
                                    public void onProgress(float percent) {
                                        System.out.println("视频压缩中..." + String.valueOf(percent) + "%");
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("data", String.valueOf(percent));
                                        jsonObject.put("code", 102);
                                        jsonObject.put("msg", "视频压缩中");
                                        callback.invokeAndKeepAlive(jsonObject);
                                    }
                                });
                            } else {
                                // Uncompressed path: the reply describes the original recording
                                // file.
                                putVideoInfo(videoData, data, save_path);
                                System.out.println(videoData.toJSONString());
                                jsonObject.put("data", videoData);
                                jsonObject.put("code", 0);
                                jsonObject.put("msg", "success");
                                callback.invokeAndKeepAlive(jsonObject);
                            }
                        } else {
                            putVideoInfo(videoData, data, save_path);
                            System.out.println(videoData.toJSONString());
                            jsonObject.put("data", videoData);
                            jsonObject.put("code", 0);
                            jsonObject.put("msg", "success");
                            callback.invokeAndKeepAlive(jsonObject);
                        }
                    }
                });
            }
        }
    }


    /**
     * Saves a thumbnail of the video into savePath and puts it, with the video's path, size and
     * duration, into videoData.
     */
    private static void putVideoInfo(JSONObject videoData, String videoPath, String savePath) {
        // Writes the thumbnail first, then reads its real pixel size back from disk.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        Common.bitmapToFile(Common.getVideoThumb(videoPath), savePath, fileName);
        JSONObject json = new JSONObject();
        String filePath = savePath + "/" + fileName;
        json.put("path", filePath);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        BitmapFactory.decodeFile(filePath, opts);
        json.put("width", opts.outWidth);
        json.put("height", opts.outHeight);
        videoData.put("thumb", json);
        videoData.put("path", videoPath);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // Width and height stay strings as returned by the retriever; duration is milliseconds
        // divided by 1000 with integer division, e.g. 12345 becomes 12 seconds.
        int time = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        try {
            // release is declared to throw IOException, so it must be caught; the error is only
            // printed.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        videoData.put("width", width);
        videoData.put("height", height);
        videoData.put("duration", time);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_RECORDED result carrying a "path" extra is passed to the listener; every
        // other result goes to the base class.
        if ((resultCode == RecordActivity.RESULT_RECORDED) && data.hasExtra("path")) {
            Log.e("callNativeRecodeVideo", "原生页面返回----" + data.getStringExtra("path"));

            // no listener is registered when the JS call passed no callback
            if (recordPathListener != null) {
                recordPathListener.event(data.getStringExtra("path"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

}
