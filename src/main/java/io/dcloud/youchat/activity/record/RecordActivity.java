/*
 * Records a video with the legacy Camera API and returns its path. onCreate wires the surface
 * callback and a toggle button, and asks for camera and microphone permission if either is
 * missing. The preview needs both a live surface and the permissions, so surfaceCreated and the
 * permission result each try startPreview. The first press unlocks the camera to a MediaRecorder
 * writing an mp4 into the external files dir, or the internal one if that is absent. The second
 * press stops it and finishes with the path. Losing the surface releases everything and deletes an
 * unfinished file.
 */
package io.dcloud.youchat.activity.record;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import io.dcloud.youchat.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the camera preview and records an .mp4 into the app's files; returns its path with result
 * code 1111 and the extra "path".
 */
public class RecordActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = "RecordActivity";
    /**
     * Passed to setResult only after a successful stop; the caller reads the file path from the
     * "path" extra.
     */
    public static final int RESULT_RECORDED = 1111;
    private static final int REQUEST_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private SurfaceHolder holder;
    private Button recordButton;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview returns early while it
     * is false.
     */
    private boolean surfaceReady;
    private Camera camera;
    /**
     * Non-null only while a recording is running; the button listener uses it to choose start or
     * stop.
     */
    private MediaRecorder recorder;
    /**
     * Keeps the file of the current recording so a failed start, a failed stop or an interruption
     * can delete it.
     */
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        holder = ((SurfaceView) findViewById(R.id.record_surface)).getHolder();
        holder.addCallback(this);
        recordButton = findViewById(R.id.record_button);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 第一次点击开始录制，再次点击停止
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        // The answer arrives in onRequestPermissionsResult, which retries the preview.
        if (!hasPermissions()) {
            requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    private boolean hasPermissions() {
        // Below API 23 permissions are granted at install, so no runtime check applies.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Retries whatever the user chose; startPreview checks the permissions again and returns
        // if any is still missing.
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        release();
    }

    /** Opens the camera and shows its preview once the surface exists and permissions are granted. */
    private void startPreview() {
        // Each guard makes repeat calls harmless: an already open camera, no surface yet or a
        // missing permission all return early.
        if (camera != null || !surfaceReady || !hasPermissions()) {
            return;
        }
        try {
            camera = Camera.open();
            // 竖屏显示（activity 固定为竖屏）
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera preview failed", e);
            // Closes a camera that opened but could not show a preview and sets the field back to
            // null.
            release();
        }
    }

    private void startRecording() {
        if (!hasPermissions()) {
            requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
            return;
        }
        // Makes sure the camera is open; if it is still null, because there is no surface or the
        // open failed, recording cannot begin.
        startPreview();
        if (camera == null) {
            return;
        }
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        // The name carries the start time down to the second, formatted with US-locale digits.
        videoFile = new File(dir, "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        try {
            // MediaRecorder.setCamera needs an unlocked camera; releaseRecorder locks it again
            // afterwards.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder requires this order: sources, then output format, then encoders, size
            // and bitrate, then prepare, and only then start.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 1280x720 at 3 * 1000 * 1000 = 3,000,000 bit/s; the 90-degree hint matches the
            // portrait rotation of the preview.
            recorder.setVideoSize(1280, 720);
            recorder.setVideoEncodingBitRate(3 * 1000 * 1000);
            recorder.setOrientationHint(90);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
            recordButton.setText("停止");
        } catch (Exception e) {
            Log.e(TAG, "start recording failed", e);
            releaseRecorder();
            // Removes the file that the failed start may already have created.
            videoFile.delete();
        }
    }

    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet (pressed too quickly)
            Log.e(TAG, "stop recording failed", e);
            releaseRecorder();
            videoFile.delete();
            return;
        }
        // The path is returned only after a successful stop; the recorder is released first so the
        // camera is locked again before the activity finishes.
        releaseRecorder();
        Intent data = new Intent();
        data.putExtra("path", videoFile.getAbsolutePath());
        setResult(RESULT_RECORDED, data);
        finish();
    }

    /** Releases the recorder and gives the camera back to this process. */
    private void releaseRecorder() {
        // The null check makes repeat calls harmless; lock() takes back the camera that
        // startRecording unlocked.
        if (recorder != null) {
            recorder.release();
            recorder = null;
            camera.lock();
        }
        // Resets the button label whether or not a recorder existed.
        recordButton.setText("录制");
    }

    /**
     * Called when the surface is destroyed and when the preview fails; an in-progress recording is
     * dropped before the camera is closed, because the recorder is using the unlocked camera.
     */
    private void release() {
        if (recorder != null) {
            // 录制被打断（如切到后台），丢弃未完成的文件
            releaseRecorder();
            videoFile.delete();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
