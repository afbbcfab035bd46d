/*
 * Drives PageModule as the page would, with Robolectric shadows standing in for the video decoder
 * and the camera surface. A Recorder collects every result the module hands back. The first test
 * registers a fake video and asks for a preview image. The second starts recording, runs the
 * RecordActivity it launched, and passes that activity's result back through onActivityResult. The
 * third hands in a result with compress on and polls the main looper until a final code arrives.
 */
package io.dcloud.youchat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.youchat.activity.record.RecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PageModule's thumbnail and native recording calls, as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PageModuleTest {

    /** Records what the module hands back to JS. */
    static class Recorder implements UniJSCallback {
        /**
         * Results in arrival order, so index 0 is the first report; both callback kinds append
         * here, so tests don't tell invoke from invokeAndKeepAlive.
         */
        final List<JSONObject> got = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            got.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            got.add((JSONObject) data);
        }
    }

    private Activity activity;
    private PageModule module;
    private String doc;
    private final Recorder callback = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new PageModule();
        // The page's event listener ignores events; the module reaches the test Activity through
        // this instance, and that Activity is where the recording test looks for a started
        // activity.
        module.mUniSDKInstance = new UniSDKInstance(activity, (type, params) -> { });
        // The app's files directory serves as both save_path and doc, so saved thumbnails and
        // recordings land where the test can check them.
        doc = activity.getFilesDir().getAbsolutePath();
    }

    /** Stands in for a 1280x720, 4.5 s video at path. */
    private static void fakeVideo(String path) {
        // The thumbnail's size comes from this 64x36 bitmap, while the metadata below reports
        // 1280x720, so the asserts can tell the frame's size from the video's size.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4500");
    }

    @Test
    public void previewImageSavedOrError() {
        fakeVideo("/videos/a.mp4");
        module.getVideoPreViewImage(JSON.parseObject("{video_path:'file:///videos/a.mp4',save_path:'" + doc + "'}"), callback);
        JSONObject ok = callback.got.get(0);
        assertTrue(ok.getString("path").startsWith(doc + "/") && new File(ok.getString("path")).length() > 0);
        assertEquals(64, ok.getIntValue("width"));
        assertEquals(36, ok.getIntValue("height"));

        // Nothing is registered for this path, so the second result, at index 1, must carry an
        // error and no path.
        module.getVideoPreViewImage(JSON.parseObject("{video_path:'/videos/none.txt',save_path:'" + doc + "'}"), callback);
        assertTrue(callback.got.get(1).containsKey("error") && !callback.got.get(1).containsKey("path"));
    }

    @Test
    public void recordsThroughRecordActivity() {
        // With compress false, the result is expected to reach the callback directly, with code 0.
        module.callNativeRecodeVideo(JSON.parseObject("{doc:'" + doc + "',compress:false}"), callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecordActivity.class.getName(), started.intent.getComponent().getClassName());

        // Granted before the activity is built, because building it runs its whole setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, started.intent).setup().get();
        SurfaceView surface = (SurfaceView) record.findViewById(R.id.record_surface);
        // Robolectric never creates the surface itself
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Each registered callback gets the surfaceCreated call that a real surface would trigger.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // The first click starts recording and the second stops it; after the second click the
        // activity is expected to have set its result.
        record.findViewById(R.id.record_button).performClick();
        record.findViewById(R.id.record_button).performClick();

        assertEquals(1111, shadowOf(record).getResultCode());
        Intent data = shadowOf(record).getResultIntent();
        String path = data.getStringExtra("path");
        // The recorded file is not real media here, so metadata is registered under the returned
        // path before the module reads it.
        fakeVideo(path);
        // Passes the result on the way the host would, reusing the request code of the intent the
        // module started.
        module.onActivityResult(started.requestCode, 1111, data);

        JSONObject result = callback.got.get(0);
        assertEquals(0, result.getIntValue("code"));
        JSONObject d = result.getJSONObject("data");
        assertEquals(path, d.getString("path"));
        // Width and height come back as strings; the 4500 ms duration is expected as 4, so whole
        // seconds with the fraction dropped.
        assertEquals("1280", d.getString("width"));
        assertEquals("720", d.getString("height"));
        assertEquals(4, d.getIntValue("duration"));
        assertEquals(64, d.getJSONObject("thumb").getIntValue("width"));
        assertTrue(new File(d.getJSONObject("thumb").getString("path")).exists());
    }

    @Test
    public void compressReportsStartThenEnd() throws InterruptedException {
        module.callNativeRecodeVideo(JSON.parseObject("{doc:'" + doc + "',compress:true}"), callback);
        // No recording exists at this path; the result is handed in directly, with the module's
        // own request code.
        module.onActivityResult(PageModule.REQUEST_CODE, 1111, new Intent().putExtra("path", doc + "/recorded.mp4"));
        // Code 101 marks the start of compression and is reported before the transcoder finishes.
        assertEquals(101, callback.got.get(0).getIntValue("code"));

        // the transcoder works on its own thread and reports on the main looper; wait at most 10 s
        int last = 101;
        // 200 rounds of 50 ms make the 10 s limit; the loop stops as soon as the latest result
        // carries 0 or 100.
        for (int i = 0; i < 200 && last != 0 && last != 100; i++) {
            Thread.sleep(50);
            // Runs the reports the transcoder has posted to the main looper, so they reach the
            // callback before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            last = callback.got.get(callback.got.size() - 1).getIntValue("code");
        }
        // Either end code passes, since the input path holds no real media.
        assertTrue("last code " + last, last == 0 || last == 100);
    }
}
