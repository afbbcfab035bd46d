/*
 * Transcodes a video into a smaller mp4 through one static call. compressVideoLow reports onStart,
 * sets up a Transcoder writing to destPath, and routes its progress, completion, cancel and
 * failure events to the listener through a main-thread Handler. When the transcoder reports that
 * no work is needed, the source is copied to destPath on a new thread and the outcome is posted
 * back to the same handler. Either way, onSuccess comes only after destPath has been written.
 */
package io.dcloud.youchat.utils.compress;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Compresses a video to a small, low-bitrate mp4 in the background with the otaliastudios
 * Transcoder. onStart runs on the calling thread; all other callbacks arrive on the main thread.
 */
public class VideoCompress {

    private static final String TAG = "VideoCompress";

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        // Created here so listener calls from both the transcoder and the copy thread land on the
        // main looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Runs synchronously on the caller's thread, before transcoding starts.
        listener.onStart();
        Transcoder.into(destPath)
                .addDataSource(srcPath)
                // 短边最多 360px，码率 500kbps，保持原宽高比
                .setVideoTrackStrategy(DefaultVideoStrategy.atMost(360).bitRate(500L * 1000).build())
                .setListenerHandler(mainHandler)
                .setListener(new TranscoderListener() {
                    @Override
                    public void onTranscodeProgress(double progress) {
                        // negative means the progress is unknown
                        if (progress >= 0) {
                            // Turns the 0..1 fraction into a percentage, e.g. 0.42 becomes 42.0.
                            listener.onProgress((float) (progress * 100));
                        }
                    }

                    @Override
                    public void onTranscodeCompleted(int successCode) {
                        // Any other success code means the transcoder wrote destPath itself.
                        if (successCode == Transcoder.SUCCESS_NOT_NEEDED) {
                            // nothing was written: copy the source so destPath still holds the video
                            copyInBackground(srcPath, destPath, mainHandler, listener);
                        } else {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onTranscodeCanceled() {
                        // Cancellation reaches the listener the same way as a failure.
                        listener.onFail();
                    }

                    @Override
                    public void onTranscodeFailed(Throwable exception) {
                        Log.e(TAG, "compress failed", exception);
                        listener.onFail();
                    }
                })
                .transcode();
    }

    /**
     * Copies srcPath to destPath off the main thread so the file I/O does not block the UI, then
     * posts exactly one outcome.
     */
    private static void copyInBackground(final String srcPath, final String destPath, final Handler mainHandler, final CompressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean copied;
                // try-with-resources closes both streams even when a read or write throws;
                // FileOutputStream truncates anything already at destPath.
                try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
                    // 64 * 1024 = 65,536 bytes per read.
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    // read returns -1 at end of file; only the bytes actually read are written.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    copied = true;
                } catch (IOException e) {
                    Log.e(TAG, "copy failed", e);
                    copied = false;
                }
                // The Runnable can only capture an effectively final value, so the result is
                // copied here.
                final boolean success = copied;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }).start();
    }
}
