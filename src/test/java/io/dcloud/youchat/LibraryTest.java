/*
 * Robolectric tests that call the library helpers directly. They cover Common's unit conversion,
 * URL paths, avatar signing, parsing of messages and sessions, time and duration text, bitmap
 * files and image sizing. They also check MD5Helper digests, MessageAdapter notifications to both
 * RecyclerView and ListView observers, and SmartViewHolder's bubble setters. Tests run at xxhdpi,
 * density 3, which the pixel numbers below depend on.
 */
package io.dcloud.youchat;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.youchat.adapter.MessageAdapter;
import io.dcloud.youchat.model.ImageSizeModel;
import io.dcloud.youchat.model.MessageModel;
import io.dcloud.youchat.model.item.AudioDataModel;
import io.dcloud.youchat.model.item.CallDataModel;
import io.dcloud.youchat.model.item.ImageDataModel;
import io.dcloud.youchat.model.item.MapDataModel;
import io.dcloud.youchat.model.item.VideoDataModel;
import io.dcloud.youchat.utils.Common;
import io.dcloud.youchat.utils.DynamicTimeFormat;
import io.dcloud.youchat.utils.MD5Helper;
import io.dcloud.youchat.view.SmartViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library calls, called directly. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class LibraryTest {
    /**
     * Application context, with no activity, for helpers that only need resources and display
     * metrics.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void unitsUrlsAndAvatarSigns() {
        // At density 3, 300dp gives 900 px, and 100 px gives 33.3dp, which comes back as 33.
        assertEquals(900, Common.dip2px(ctx, 300));
        assertEquals(33, Common.px2dip(ctx, 100));
        // getURI returns the path without the query, only the last segment when the flag is true,
        // and null for an ftp URL.
        assertEquals("/x/y.png", Common.getURI("https://img.a.com/x/y.png?q=1", false));
        assertEquals("y.png", Common.getURI("https://img.a.com/x/y.png?q=1", true));
        assertNull(Common.getURI("ftp://a.com/y.png", false));
        String url = "https://img.a.com/x/y.png";
        // parseAvatar appends sign, the MD5 of the key string plus path plus t, and then t itself,
        // with the same t in both places.
        assertEquals(url + "?sign=" + MD5Helper.encrypt32("YOUR_AVATAR_SIGN_KEY/x/y.png1977491289") + "&t=1977491289", Common.parseAvatar(url));
    }

    @Test
    public void twoLabelHostsGiveTheirPath() {
        // A host with only two labels, and a host with a port, must still give back their paths.
        String url = "https://example.com/face/9.png";
        assertEquals("/face/9.png", Common.getURI(url, false));
        assertEquals("9.png", Common.getURI(url, true));
        assertEquals("/x/y.png", Common.getURI("http://localhost:8080/x/y.png", false));
        assertEquals(url + "?sign=" + MD5Helper.encrypt32("YOUR_AVATAR_SIGN_KEY/face/9.png1977491289") + "&t=1977491289", Common.parseAvatar(url));
    }

    @Test
    public void parsesMessagesAndSessions() {
        // time 1600000000 s becomes 1600000000000 ms; with a formatter, its timeStr is the y/M/d
        // date 2020/9/13.
        MessageModel m = Common.parseObject2Model(ctx, new DynamicTimeFormat(),
                JSON.parseObject("{type:'TIMTextElem',from:'me',isPeerRead:true,time:1600000000,payload:{text:'hi'}}"));
        assertEquals("TIMTextElem", m.getType());
        assertEquals("me", m.getFromId());
        assertTrue(m.isPeerRead());
        assertEquals(1600000000000L, m.getTime());
        assertEquals("2020/9/13", m.getTimeStr());
        assertEquals("hi", m.getPayload().getString("text"));
        // A custom last message previews as 其他类型消息 whether its data is sys_msg or missing.
        assertEquals("[其他类型消息]", Common.parseObject2SessionModel(ctx, JSON.parseObject(
                "{conversationID:7,isPinned:false,userProfile:{},lastMessage:{type:'TIMCustomElem',payload:{data:'sys_msg'}}}")).getData());
        assertEquals("[其他类型消息]", Common.parseObject2SessionModel(ctx, JSON.parseObject(
                "{conversationID:8,isPinned:false,userProfile:{},lastMessage:{type:'TIMCustomElem',payload:{}}}")).getData());
    }

    @Test
    public void timeStringsFollowTheCalendar() {
        // Robolectric's clock, which android.icu reads, starts at 1970
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Calendar now = Calendar.getInstance();
        // The current time with the flag true gives 刚刚.
        assertEquals("刚刚", Common.getTimeStringAutoShort2(now.getTime(), true));
        Calendar old = Calendar.getInstance();
        old.add(Calendar.YEAR, -3);
        // Three years back gives the full date plus HH:mm.
        assertEquals(new SimpleDateFormat("yyyy/M/d HH:mm").format(old.getTime()), Common.getTimeStringAutoShort2(old.getTime(), true));
        String[] labels = {"昨天", "前天"};
        // For 1 to 4 days back: a different calendar year gives y/M/d; otherwise 1 and 2 days give
        // 昨天 and 前天, and 3 and 4 give the Chinese weekday name.
        for (int days = 1; days <= 4; days++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -days);
            // Noon keeps the shifted day clear of midnight, so the day count does not depend on
            // the current hour.
            day.set(Calendar.HOUR_OF_DAY, 12);
            String expected = day.get(Calendar.YEAR) != now.get(Calendar.YEAR) ? new SimpleDateFormat("yyyy/M/d").format(day.getTime())
                    : days <= 2 ? labels[days - 1] : new SimpleDateFormat("EEEE", java.util.Locale.CHINA).format(day.getTime());
            assertEquals(expected, Common.getTimeStringAutoShort2(day.getTime(), false));
        }
        Date earlier = new Date(now.getTimeInMillis() - 120 * 1000);
        // Two minutes ago on the same day shows HH:mm; the case is skipped in the first two
        // minutes after midnight, when that moment falls on the previous day.
        if (now.get(Calendar.HOUR_OF_DAY) > 0 || now.get(Calendar.MINUTE) >= 2) {
            assertEquals(new SimpleDateFormat("HH:mm").format(earlier), Common.getTimeStringAutoShort2(earlier, false));
        }
    }

    @Test
    public void durationsWidthsAndImageSizes() {
        // 140 s is 2 min 20 s, shown as 02:20.
        assertEquals("02:20", Common.formatDuration2Str(140));
        assertEquals("00:09", Common.formatDuration2Str(9));
        // A zero duration reads as refused for status 2 and cancelled for status 1; a non-zero
        // duration shows as talk time.
        assertEquals("对方已拒绝", Common.formatCallDuration2Str(0, 2));
        assertEquals("已取消", Common.formatCallDuration2Str(0, 1));
        assertEquals("通话时长 02:20", Common.formatCallDuration2Str(140, 1));
        // Audio bubble width grows with seconds: 1 s gives 90dp, 12 s gives 145dp and 60 s gives
        // 220dp, compared in px via dip2px.
        assertEquals(Common.dip2px(ctx, 90), Common.calcAudioViewWidth(ctx, 1));
        assertEquals(Common.dip2px(ctx, 145), Common.calcAudioViewWidth(ctx, 12));
        assertEquals(Common.dip2px(ctx, 220), Common.calcAudioViewWidth(ctx, 60));
        // 600x900 becomes 300x450, half on each side, keeping 2:3; 2000x300 comes out 900 px wide,
        // which is 300dp here.
        ImageSizeModel tall = Common.scaleImageSize(ctx, 600, 900);
        assertEquals(300, tall.getWidth());
        assertEquals(450, tall.getHeight());
        assertEquals(900, Common.scaleImageSize(ctx, 2000, 300).getWidth());
    }

    @Test
    public void durationsShowMinutesAsTheyAre() {
        // Minutes are not rolled into hours: 1500 s gives 25:00 and 1830 s gives 30:30.
        assertEquals("25:00", Common.formatDuration2Str(1500));
        assertEquals("通话时长 30:30", Common.formatCallDuration2Str(1830, 0));
    }

    @Test
    public void bitmapsAreSavedCompressedAndScaled() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        String dir = ctx.getFilesDir().getAbsolutePath();
        // bitmapToFile returns the written file's absolute path, and the file decodes back at 100
        // px wide.
        String path = Common.bitmapToFile(bitmap, dir, "a.jpg");
        assertEquals(new File(dir, "a.jpg").getAbsolutePath(), path);
        assertEquals(100, BitmapFactory.decodeFile(path).getWidth());
        // Writing into a folder that does not exist returns null rather than throwing.
        assertNull(Common.bitmapToFile(bitmap, dir + "/missing", "a.jpg"));
        File q = new File(dir, "q.jpg");
        Common.qualityCompress(bitmap, q, 80);
        assertTrue(q.length() > 0);
        // imageScale stretches to exactly 20x30, ignoring the source's 2:1 ratio.
        Bitmap scaled = Common.imageScale(bitmap, 20, 30);
        assertEquals(20, scaled.getWidth());
        assertEquals(30, scaled.getHeight());
    }

    @Test
    public void md5HexDigests() {
        // encrypt32 is the lowercase hex MD5 of "abc"; encrypt16 is its middle 16 characters,
        // indices 8 to 23.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Helper.encrypt32("abc"));
        assertEquals("3cd24fb0d6963f7d", MD5Helper.encrypt16("abc"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so output is captured and the original stream is restored in
        // finally.
        System.setOut(new PrintStream(printed));
        try {
            MD5Helper.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().trim().split("\\s+");
        // The first printed token is the uppercase 32-hex digest of that digit string; the second
        // is 16 characters long.
        assertEquals(MD5Helper.encrypt32("202111012231046012000000111101705104829").toUpperCase(), lines[0]);
        assertEquals(16, lines[1].length());
    }

    private static MessageModel text(String from, String content) {
        // Text message with null context and formatter and a fixed time of 1.
        return Common.parseObject2Model(null, null, JSON.parseObject("{type:'TIMTextElem',from:'" + from + "',time:1,payload:{text:'" + content + "'}}"));
    }

    @Test
    public void baseAdapterServesRecyclerViewAndListViewHosts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts with one message; userID 'me' decides which side each row is drawn on.
        MessageAdapter adapter = new MessageAdapter(Collections.singletonList(text("me", "a")), activity,
                JSON.parseObject("{userID:'me'}"), JSON.parseObject("{}"), 500);
        List<String> changes = new ArrayList<>();
        // Records the RecyclerView notifications with their positions.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes.add("all");
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.add("insert " + start + "+" + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                changes.add("change " + start + "+" + count);
            }
        });
        // A ListView observer on the same adapter, logged as "list".
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes.add("list");
            }
        });
        // Six calls, 1+1+1+1+2 messages, for six rows; insertLast appends after four rows, hence
        // "insert 4+2".
        adapter.loadMore(Collections.singletonList(text("me", "b")));
        adapter.insert(Collections.singletonList(text("wang", "c")));
        adapter.insertFirst(Collections.singletonList(text("wang", "d")));
        adapter.insertLast(Arrays.asList(text("me", "e"), text("me", "f")));
        MessageModel g = text("wang", "g");
        // With a model, reloadItemByPosition replaces row 1, checked by assertSame; without one,
        // it only re-notifies row 2.
        adapter.reloadItemByPosition(g, 1);
        adapter.reloadItemByPosition(2);
        assertEquals(Arrays.asList("all", "list", "insert 0+1", "list", "insert 0+1", "insert 4+2", "change 1+1", "change 2+1"), changes);
        assertEquals(6, adapter.getCount());
        assertSame(g, adapter.get(1));
        assertEquals("f", ((MessageModel) adapter.getItem(5)).getPayload().getString("text"));

        FrameLayout parent = new FrameLayout(activity);
        // ListView path: getView inflates when convertView is null, then reuses the row it is
        // given, rebinding it to row 1's peer message on the left.
        View row = adapter.getView(5, null, parent);
        assertEquals("f", ((TextView) row.findViewById(R.id.right_text)).getText().toString());
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("g", ((TextView) row.findViewById(R.id.left_text)).getText().toString());
    }

    @Test
    public void bubbleSettersHideAnEarlierCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartViewHolder holder = new SmartViewHolder(activity.getLayoutInflater().inflate(R.layout.list_item, null), null);
        // A status-0 exchange message with no sender; the setters only read its payload.
        MessageModel exchange = Common.parseObject2Model(ctx, null, JSON.parseObject("{payload:{data:'exchangePhone',extension:'{\"status\":0}'}}"));
        holder.setMineExchangeMessage(activity, exchange, 600);
        // Binding an image on the same holder must hide the own exchange card and the tips strip
        // it showed.
        holder.setMineImageMessage(activity, new ImageDataModel());
        assertEquals(View.GONE, holder.right_exchange_layout.getVisibility());
        assertEquals(View.GONE, holder.exchange_show_tips_layout.getVisibility());
        holder.setAnotherExchangeMessage(activity, exchange, 600);
        // Same on the peer side, with a call bubble replacing the exchange card.
        holder.setAnotherCallMessage(activity, new CallDataModel(), "call");
        assertEquals(View.GONE, holder.left_exchange_layout.getVisibility());
        assertEquals(View.GONE, holder.exchange_show_tips_layout.getVisibility());
    }

    @Test
    public void bubbleSettersShowTheItemModels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartViewHolder holder = new SmartViewHolder(activity.getLayoutInflater().inflate(R.layout.list_item, null), null);
        ImageDataModel image = new ImageDataModel();
        image.setUrl("a.jpg");
        // scaleWidth and scaleHeight become the image view's layout size directly.
        image.setScaleWidth(120);
        image.setScaleHeight(80);
        holder.setMineImageMessage(activity, image);
        assertEquals(View.VISIBLE, holder.right_image_layout.getVisibility());
        assertEquals(120, holder.right_image.getLayoutParams().width);

        AudioDataModel audio = new AudioDataModel();
        audio.setDuration(5);
        audio.setViewWidth(200);
        // Audio shows its duration as 5' and its width from viewWidth; an unread peer audio shows
        // the red dot.
        holder.setAnotherAudioMessage(activity, audio, 500);
        assertEquals("5'", holder.left_audio.getText().toString());
        assertEquals(200, holder.left_audio_length.getLayoutParams().width);
        assertEquals(View.VISIBLE, holder.left_audio_red_dot.getVisibility());
        audio.setRead(true);
        // Own audio on the same holder hides the earlier own image.
        holder.setMineAudioMessage(activity, audio, 500);
        assertEquals(View.GONE, holder.right_image_layout.getVisibility());
        assertEquals(View.VISIBLE, holder.right_audio_layout.getVisibility());

        VideoDataModel video = new VideoDataModel();
        video.setThumb(image);
        video.setDurationStr("00:09");
        // The video takes its size from the thumb's scale size, so its height is 80.
        holder.setAnotherVideoMessage(activity, video);
        assertEquals("00:09", holder.left_video_time.getText().toString());
        assertEquals(80, holder.left_video.getLayoutParams().height);

        MapDataModel map = new MapDataModel();
        map.setName("公司");
        map.setAddress("某路1号");
        holder.setMineMapMessage(activity, map);
        assertEquals("公司", holder.right_location_title.getText().toString());
        assertEquals("某路1号", holder.right_location_address.getText().toString());

        CallDataModel call = new CallDataModel();
        call.setDescribe(Common.formatCallDuration2Str(140, 1));
        // The type string picks the icon: videocall_launch gives the video icon, and call gives
        // the phone icon.
        holder.setAnotherCallMessage(activity, call, "videocall_launch");
        assertEquals("通话时长 02:20", holder.left_call_text.getText().toString());
        assertEquals(R.mipmap.video, shadowOf(holder.left_call_image.getDrawable()).getCreatedFromResId());
        holder.setMineCallMessage(activity, call, "call");
        assertEquals(R.mipmap.ephone, shadowOf(holder.right_call_image.getDrawable()).getCreatedFromResId());
        // The own map bubble bound earlier is no longer visible after the own call bind.
        assertFalse(holder.right_location_layout.getVisibility() == View.VISIBLE);
    }
}
