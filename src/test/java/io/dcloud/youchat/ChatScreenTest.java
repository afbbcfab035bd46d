/*
 * Robolectric tests that drive the chat screen through PageComponent the way the hosting page
 * does. setUp gives it a user, a session, a documents folder and eleven messages covering text,
 * exchange, recruit, tip and system rows, attaches the host ChatView to an activity, and lets the
 * main looper run. The detail map of each event the screen fires is collected in events. Tests
 * then act on rows, panels and the nav bar, and check what is shown and the last event's action
 * and params. The window is 2000dp tall so the setUp rows are laid out, which row() needs.
 */
package io.dcloud.youchat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaRecorder;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.youchat.model.MessageModel;
import io.dcloud.youchat.utils.Common;
import io.dcloud.youchat.view.ChatView;
import io.dcloud.youchat.view.SmartViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen, driven as the page drives PageComponent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ChatScreenTest {
    private Activity activity;
    private PageComponent chat;
    private ChatView view;
    private RecyclerView list;
    /**
     * One entry per fired event, in firing order: the "detail" map only; lastEvent reads the
     * newest.
     */
    private final List<Map> events = new ArrayList<>();
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it has a window before
        // the chat view is set as its content.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener keeps only params.get("detail") and drops the event type, so tests tell
        // events apart by the "action" key inside the detail.
        UniSDKInstance page = new UniSDKInstance(activity, (type, params) -> events.add((Map) params.get("detail")));
        chat = new PageComponent(page, new AbsVContainer(), new AbsComponentData(null));
        // userID 'me' is what the assertions below use to tell own messages, drawn on the right,
        // from the peer's, drawn on the left.
        chat.setUserInfo(JSON.parseObject("{userID:'me',avatar:'me.png'}"));
        chat.setSession(JSON.parseObject("{name:'小王',avatar:'wang.png'}"));
        // Documents root: the voice test expects recordings in its "sounds" subfolder.
        chat.setDoc(activity.getFilesDir().getAbsolutePath());
        // Rows 0 to 3 are texts 900, 601, 302 and 2 seconds old, so row 2 comes 299 s after row 1
        // and row 3 comes 300 s after row 2, one on each side of the five-minute time-label gap.
        // Rows 8 and 9 have neither ID nor time.
        chat.setMessageList(JSON.parseArray("["
                + text(0, "wang", 900, "你好") + ","
                + text(1, "me", 601, "在的") + ","
                + text(2, "wang", 302, "五分钟内") + ","
                + text(3, "me", 2, "五分钟后") + ","
                + custom(4, "wang", "exchangeWechat", "{\"text\":\"交换微信\",\"status\":0}") + ","
                + custom(5, "wang", "exchangePhone", "{\"text\":\"交换电话\",\"name\":\"王\",\"phone\":\"138\",\"status\":1}") + ","
                + custom(6, "me", "exchangePhoneResult", "{\"text\":\"交换电话\",\"status\":2}") + ","
                + custom(7, "wang", "sys_recruit", "{\"jobTitle\":\"店员\",\"payMoney\":\"200\",\"payType\":\"元/天\",\"industryType\":\"offline\",\"jobArea\":\"A\",\"jobHouseroom\":\"3\",\"jobHousenum\":\"05\",\"mainbody\":\"company\",\"industryTitle\":\"零售\"}") + ","
                + "{type:'TIMCustomElem',from:'sys',payload:{data:'sys_warn',description:'注意'}},"
                + "{type:'TIMCustomElem',from:'sys',payload:{data:'sys_tips',description:'谨防诈骗'}},"
                + custom(10, "sys", "sys_msg", "{\"text\":\"对方已加入\"}") + "]"));
        // getHostView builds the ChatView; it is set as content before idle() so that layout and
        // adapter binding actually run.
        view = chat.getHostView();
        activity.setContentView(view);
        list = view.findViewById(R.id.listView);
        idle();
    }

    /**
     * Builds TIMTextElem JSON whose time is in Unix seconds, secondsAgo before the call. The text
     * is put inside single quotes unescaped, so it must not contain one.
     */
    private static String text(int id, String from, int secondsAgo, String text) {
        return "{ID:'" + id + "',type:'TIMTextElem',from:'" + from + "',time:" + (System.currentTimeMillis() / 1000 - secondsAgo) + ",payload:{text:'" + text + "'}}";
    }

    /**
     * extension is itself a JSON string put inside single quotes, so callers pass it with escaped
     * double quotes and no single quotes; these messages carry no time field.
     */
    private static String custom(int id, String from, String data, String extension) {
        return "{ID:'" + id + "',type:'TIMCustomElem',from:'" + from + "',payload:{data:'" + data + "',extension:'" + extension + "'}}";
    }

    /**
     * Advances the paused main looper by one simulated second, running posted and delayed tasks
     * due in that span; every step that changes the UI is followed by this before asserting.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so callers
     * use on-screen rows or scroll first, as the pull-down test does.
     */
    private SmartViewHolder row(int position) {
        return (SmartViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).itemView.findViewById(id)).getText().toString();
    }

    private int visibility(int position, int id) {
        return row(position).itemView.findViewById(id).getVisibility();
    }

    /**
     * Throws IndexOutOfBoundsException if no event has fired yet.
     */
    private Map lastEvent() {
        return events.get(events.size() - 1);
    }

    /**
     * Clicks, then idles so that panel animations and posted handlers settle before assertions
     * read translation or events.
     */
    private void click(int id) {
        view.findViewById(id).performClick();
        idle();
    }

    @Test
    public void showsEveryKindOfRow() {
        assertEquals("小王", ((TextView) view.findViewById(R.id.navbarTitle)).getText().toString());
        // Eleven rows, one per setUp message, including the two system rows that have no ID.
        assertEquals(11, list.getAdapter().getItemCount());
        // own and peer text bubbles
        assertEquals(View.VISIBLE, visibility(0, R.id.left_bubble));
        assertEquals("你好", rowText(0, R.id.left_text));
        assertEquals(View.VISIBLE, visibility(1, R.id.right_bubble));
        assertEquals(View.GONE, visibility(1, R.id.left_bubble));
        assertEquals("在的", rowText(1, R.id.right_text));
        // An own message the peer has not read is labelled 未读.
        assertEquals("未读", rowText(1, R.id.unreadtext));
        // the time label: first row, then only after a five-minute gap
        assertEquals(View.VISIBLE, visibility(0, R.id.chatting_tv_sendtime));
        assertEquals(View.GONE, visibility(2, R.id.chatting_tv_sendtime));
        assertEquals(View.VISIBLE, visibility(3, R.id.chatting_tv_sendtime));
        // Row 3 is two seconds old, which the label shows as 刚刚.
        assertEquals("刚刚", rowText(3, R.id.chatting_tv_sendtime));
        // exchange cards at status 0, 1 and 2
        assertEquals("拒绝", rowText(4, R.id.left_bottom_left_action));
        assertEquals("同意", rowText(4, R.id.left_bottom_right_action));
        assertEquals("王\n138", rowText(5, R.id.exchange_tips));
        assertEquals("拨号", rowText(5, R.id.left_bottom_right_action));
        // An own result card at status 2 keeps its right-hand card but hides the tips strip.
        assertEquals(View.VISIBLE, visibility(6, R.id.right_exchange_layout));
        assertEquals(View.GONE, visibility(6, R.id.exchange_show_tips_layout));
        // the recruit card
        assertEquals("店员", rowText(7, R.id.recruit_card_title));
        // jobArea, jobHouseroom and jobHousenum join as area·room+num: "A", "3" and "05" give
        // "A·305".
        assertEquals("A·305", rowText(7, R.id.jobHouseroom));
        assertEquals(2, ((ViewGroup) row(7).itemView.findViewById(R.id.flex_tags)).getChildCount());
        // tips, safe tips and sys_msg rows show no bubble
        assertEquals(View.VISIBLE, visibility(8, R.id.tips_card));
        // The warn row shows its description after a leading space.
        assertEquals(" 注意", rowText(8, R.id.tips_text));
        assertEquals("谨防诈骗", rowText(9, R.id.safe_tips_text));
        // A sys_msg row reuses the safe-tips text view.
        assertEquals("对方已加入", rowText(10, R.id.safe_tips_text));
        assertEquals(View.GONE, visibility(10, R.id.left_bubble));
        assertEquals(View.GONE, visibility(10, R.id.right_bubble));
    }

    @Test
    public void optionsStyleTheNavBarAndSafeTips() {
        // All nav-bar options go in one call, and the assertions run without idle(), so setOptions
        // applies them at once.
        chat.setOptions(JSON.parseObject("{enableNavbarLeftAction:false,enableNavbarRightAction:true,navbarActionColor:'#FF0000',navbarBackGround:'#123456',navbarTitleColor:'#654321'}"));
        assertEquals(View.GONE, view.findViewById(R.id.navBarLeftAction).getVisibility());
        // Hiding the left action shows a placeholder in its place.
        assertEquals(View.VISIBLE, view.findViewById(R.id.navBarLeftPlaceholder).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.navBarRightAction).getVisibility());
        // The action colour goes to both action icons as an SRC_ATOP colour filter;
        // PorterDuffColorFilter equality compares colour and mode.
        PorterDuffColorFilter red = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        assertEquals(red, ((ImageView) view.findViewById(R.id.navBarLeftAction)).getColorFilter());
        assertEquals(red, ((ImageView) view.findViewById(R.id.navBarRightAction)).getColorFilter());
        assertEquals(Color.parseColor("#123456"), ((ColorDrawable) view.findViewById(R.id.navBar).getBackground()).getColor());
        assertEquals(Color.parseColor("#654321"), ((TextView) view.findViewById(R.id.navbarTitle)).getCurrentTextColor());
    }

    @Test
    public void hiddenSafeTipsRowsTakeNoRoom() {
        // Row 9 is the sys_tips row; its laid-out height is kept to check that re-enabling brings
        // back exactly that height.
        int shown = row(9).itemView.getHeight();
        assertTrue(shown > 0);
        // Turning safe tips off must both hide the row and collapse its height to 0.
        chat.setOptions(JSON.parseObject("{enableSafeTips:false}"));
        idle();
        assertEquals(View.GONE, row(9).itemView.getVisibility());
        assertEquals(0, row(9).itemView.getHeight());
        // enableSafeTips(true) is the direct call matching the enableSafeTips option.
        chat.enableSafeTips(true);
        idle();
        assertEquals(View.VISIBLE, row(9).itemView.getVisibility());
        assertEquals(shown, row(9).itemView.getHeight());
    }

    @Test
    public void insertMessageAppendsAtTheEnd() {
        chat.insertMessage(JSON.parseObject(text(11, "me", 0, "新消息")));
        idle();
        // Appended after the eleven setUp rows, so it becomes row 11.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("新消息", rowText(11, R.id.right_text));
    }

    @Test
    public void insertMessageScrollsToTheNewRow() {
        StringBuilder many = new StringBuilder("[");
        for (int i = 0; i < 40; i++) many.append(i == 0 ? "" : ",").append(text(i, "wang", 0, "第" + i + "条"));
        // setMessageList replaces the setUp list with forty peer texts, positions 0 to 39.
        chat.setMessageList(JSON.parseArray(many + "]"));
        idle();
        chat.insertMessage(JSON.parseObject(text(40, "me", 0, "新消息")));
        idle();
        // The new own row sits at position 40 and must be completely visible, not just bound.
        assertEquals(40, ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition());
    }

    @Test
    public void pullingDownLoadsOlderMessagesOnTop() {
        SmartRefreshLayout refresh = view.findViewById(R.id.refreshLayout);
        // autoRefresh starts the pull-down refresh, which the screen turns into a loadMoreData
        // event for the page to answer.
        refresh.autoRefresh();
        idle();
        assertEquals("loadMoreData", lastEvent().get("action"));
        // The answer goes in before the existing rows, making 12, and the refresh header returns
        // to None.
        chat.loadMoreData(JSON.parseArray("[" + text(-1, "wang", 3600, "更早") + "]"));
        idle();
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(RefreshState.None, refresh.getState());
        // Rows put in on top may lie above the viewport, and row() needs a laid-out holder, so
        // scroll to 0 first.
        list.scrollToPosition(0);
        idle();
        assertEquals("更早", rowText(0, R.id.left_text));

        refresh.autoRefresh();
        idle();
        // An empty batch must still end the refresh, with the count unchanged.
        chat.loadMoreData(new JSONArray());
        idle();
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(RefreshState.None, refresh.getState());
    }

    @Test
    public void peerReadMarksOwnMessagesRead() {
        // Rows 1 and 3 are the own text rows; both switch from 未读 to 已读.
        chat.onMessageReadByPeer(true);
        idle();
        assertEquals("已读", rowText(1, R.id.unreadtext));
        assertEquals("已读", rowText(3, R.id.unreadtext));
    }

    @Test
    public void typingShowsSendWhichFiresAndClears() {
        EditText input = view.findViewById(R.id.input);
        // Non-empty input swaps the more button for the send button, without idle().
        input.setText("你好呀");
        assertEquals(View.VISIBLE, view.findViewById(R.id.sendBtn).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.more).getVisibility());
        // Sending puts the text in params, clears the input, and brings the more button back.
        click(R.id.sendBtn);
        assertEquals("send", lastEvent().get("action"));
        assertEquals("你好呀", ((Map) lastEvent().get("params")).get("text"));
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.more).getVisibility());
    }

    @Test
    public void emojiPanelInsertsDeletesAndSends() {
        EditText input = view.findViewById(R.id.input);
        ViewGroup face = view.findViewById(R.id.faceView);
        // faceView holds the emoji grid at child 0 and an action bar at child 1, whose child 0
        // deletes and child 1 sends.
        ViewGroup actions = (ViewGroup) face.getChildAt(1);
        click(R.id.face);
        // An open panel is slid up, that is, it has a negative translationY.
        assertTrue(face.getTranslationY() < 0);
        // empty input: send does nothing
        actions.getChildAt(1).performClick();
        assertTrue(events.isEmpty());

        input.setText("ab");
        // With the caret between a and b, the first emoji goes in at the caret, giving a😀b.
        input.setSelection(1);
        GridView grid = (GridView) face.getChildAt(0);
        grid.performItemClick(null, 0, 0);
        assertEquals("a😀b", input.getText().toString());
        // With the caret at the end, delete removes the one character before it, b, leaving a😀.
        input.setSelection(input.length());
        actions.getChildAt(0).performClick();
        assertEquals("a😀", input.getText().toString());
        // Send also works from the emoji panel: it fires the text and clears the input.
        actions.getChildAt(1).performClick();
        assertEquals("send", lastEvent().get("action"));
        assertEquals("a😀", ((Map) lastEvent().get("params")).get("text"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void commonPhrasesFillTheInput() {
        chat.updateCommonly(JSON.parseArray("[{wordsContent:'还招人吗'},{wordsContent:'在吗'}]"));
        idle();
        LinearLayout phrases = view.findViewById(R.id.commonlyListLayout);
        // Two phrases yield four child views, and child 2 is the second phrase, 在吗.
        assertEquals(4, phrases.getChildCount());
        click(R.id.commonlyBtn);
        assertTrue(view.findViewById(R.id.commonlyView).getTranslationY() < 0);
        phrases.getChildAt(2).performClick();
        assertEquals("在吗", ((EditText) view.findViewById(R.id.input)).getText().toString());
        // Choosing a phrase fills the input and also brings up the soft keyboard.
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // setCommonlyView hands phrase editing to the page through a setCommonly event.
        click(R.id.setCommonlyView);
        assertEquals("setCommonly", lastEvent().get("action"));
    }

    @Test
    public void commonPhrasesAndEmojiPanelsCloseEachOther() {
        View face = view.findViewById(R.id.faceView);
        View commonly = view.findViewById(R.id.commonlyView);
        click(R.id.face);
        click(R.id.commonlyBtn);
        // Opening one panel slides the other back to 0; the 0.5 tolerance absorbs float rounding
        // of the animated value.
        assertEquals(0f, face.getTranslationY(), 0.5f);
        assertTrue(commonly.getTranslationY() < 0);
        click(R.id.face);
        assertEquals(0f, commonly.getTranslationY(), 0.5f);
        assertTrue(face.getTranslationY() < 0);
    }

    @Test
    public void morePanelItemsAskForAnExchange() {
        click(R.id.more);
        assertTrue(view.findViewById(R.id.moreItemView).getTranslationY() < 0);
        // The photo and camera slots of the more panel send exchange requests, exchangeWechat and
        // exchangePhone, not media picks.
        click(R.id.moreItem_photo);
        assertEquals("exchangeWechat", lastEvent().get("action"));
        click(R.id.moreItem_camera);
        assertEquals("exchangePhone", lastEvent().get("action"));
    }

    /**
     * A single-pointer event at x 10 and the given y, with down time and event time both now.
     */
    private void touch(View target, int action, float y) {
        target.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void holdingTheVoiceButtonRecordsAndSlidingUpCancels() {
        // Grants the audio and storage permissions before the voice button is used.
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // voice switches the input row to hold-to-talk: the text field goes and voiceBtn shows 按住
        // 说话.
        click(R.id.voice);
        TextView voiceBtn = view.findViewById(R.id.voiceBtn);
        assertEquals(View.VISIBLE, voiceBtn.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.input).getVisibility());
        assertEquals("按住 说话", voiceBtn.getText().toString());

        // Down and up at the same y record and send: an audioUrl event whose url is an existing
        // .aac file in filesDir/sounds.
        touch(voiceBtn, MotionEvent.ACTION_DOWN, 100);
        touch(voiceBtn, MotionEvent.ACTION_UP, 100);
        Map params = (Map) lastEvent().get("params");
        assertEquals("audioUrl", lastEvent().get("action"));
        File sound = new File((String) params.get("url"));
        assertTrue(sound.exists());
        assertEquals(new File(activity.getFilesDir(), "sounds"), sound.getParentFile());
        assertTrue(sound.getName().endsWith(".aac"));

        // Lets the first recording's posted work finish before the event count is taken.
        idle();
        int before = events.size();
        touch(voiceBtn, MotionEvent.ACTION_DOWN, 300);
        // Slides up 36dp, converted to px through the display density (at density 1.0, from y 300
        // to 264), and releases further up; no event may follow, so the recording is cancelled.
        touch(voiceBtn, MotionEvent.ACTION_MOVE, 300 - activity.getResources().getDisplayMetrics().density * 36);
        touch(voiceBtn, MotionEvent.ACTION_UP, 100);
        assertEquals(before, events.size());
    }

    /** A recorder whose stop fails, as it does when a tap is too short to record anything. */
    @Implements(MediaRecorder.class)
    public static class StopWithoutData extends ShadowMediaRecorder {
        /**
         * Robolectric routes MediaRecorder.stop() here only in tests configured with this shadow.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = StopWithoutData.class)
    public void aTapTooShortToRecordReportsAnError() {
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.voice);
        TextView voiceBtn = view.findViewById(R.id.voiceBtn);
        touch(voiceBtn, MotionEvent.ACTION_DOWN, 100);
        // Release still sends audioUrl, but its params carry an "error" key.
        touch(voiceBtn, MotionEvent.ACTION_UP, 100);
        assertEquals("audioUrl", lastEvent().get("action"));
        assertTrue(((Map) lastEvent().get("params")).containsKey("error"));
    }

    @Test
    public void exchangeCardRefuseAgreeCopyAndCall() {
        // Refuse on the status-0 WeChat card sends exchangeRefuse with the message, whose
        // extension now holds status 2, and the button reads 已拒绝.
        row(4).itemView.findViewById(R.id.left_bottom_left_action).performClick();
        idle();
        assertEquals("exchangeRefuse", lastEvent().get("action"));
        JSONObject refused = (JSONObject) lastEvent().get("params");
        assertEquals(2, JSON.parseObject(refused.getJSONObject("payload").getString("extension")).getIntValue("status"));
        assertEquals("已拒绝", rowText(4, R.id.left_bottom_left_action));
        // a refused card ignores taps
        row(4).itemView.findViewById(R.id.left_bottom_left_action).performClick();
        assertEquals("exchangeRefuse", lastEvent().get("action"));

        // A fresh status-0 phone card from the peer, landing as row 11.
        chat.insertMessage(JSON.parseObject(custom(11, "wang", "exchangePhone", "{\"text\":\"交换电话\",\"name\":\"王\",\"phone\":\"138\",\"status\":0}")));
        idle();
        // Agree reveals name and phone. After that the left button copies and the right one calls,
        // and both events carry the message itself, ID 11.
        row(11).itemView.findViewById(R.id.left_bottom_right_action).performClick();
        idle();
        assertEquals("exchangeAgree", lastEvent().get("action"));
        assertEquals("王\n138", rowText(11, R.id.exchange_tips));
        row(11).itemView.findViewById(R.id.left_bottom_left_action).performClick();
        assertEquals("exchangeCopy", lastEvent().get("action"));
        row(11).itemView.findViewById(R.id.left_bottom_right_action).performClick();
        assertEquals("exchangeCall", lastEvent().get("action"));
        assertEquals("11", ((JSONObject) lastEvent().get("params")).getString("ID"));
    }

    @Test
    public void ownSettledExchangeCardOffersCopyAndCall() {
        chat.insertMessage(JSON.parseObject(custom(11, "me", "exchangePhoneResult", "{\"text\":\"交换电话\",\"name\":\"王\",\"phone\":\"138\",\"status\":1}")));
        idle();
        assertEquals("复制", rowText(11, R.id.right_bottom_left_action));
        assertEquals("拨号", rowText(11, R.id.right_bottom_right_action));
        // The dial action on an own settled card uses text colour #1F1F1F.
        assertEquals(Color.parseColor("#1F1F1F"), ((TextView) row(11).itemView.findViewById(R.id.right_bottom_right_action)).getCurrentTextColor());
        row(11).itemView.findViewById(R.id.right_bottom_right_action).performClick();
        assertEquals("exchangeCall", lastEvent().get("action"));
    }

    @Test
    public void anUnparsableMessageLeavesTheCardsTheirOwnMessages() {
        // The first message's time is a non-numeric string. The test expects the card after it at
        // row 0, and its refuse tap must carry that card's own message, ID 1.
        chat.setMessageList(JSON.parseArray("[{ID:'bad',type:'TIMTextElem',from:'wang',time:'soon',payload:{text:'?'}},"
                + custom(1, "wang", "exchangePhone", "{\"text\":\"交换电话\",\"status\":0}") + "]"));
        idle();
        row(0).itemView.findViewById(R.id.left_bottom_left_action).performClick();
        assertEquals("exchangeRefuse", lastEvent().get("action"));
        assertEquals("1", ((JSONObject) lastEvent().get("params")).getString("ID"));
    }

    @Test
    public void imageMessagesWithoutDataKeepTheirBubbleSide() {
        // Empty imageInfoArray means no image data, yet each row stays on its sender's side, right
        // for 'me' and left for the peer, for 13 rows in all.
        chat.insertMessage(JSON.parseObject("{ID:'11',type:'TIMImageElem',from:'me',payload:{imageInfoArray:[]}}"));
        chat.insertMessage(JSON.parseObject("{ID:'12',type:'TIMImageElem',from:'wang',payload:{imageInfoArray:[]}}"));
        idle();
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visibility(11, R.id.right_bubble));
        assertEquals(View.VISIBLE, visibility(12, R.id.left_bubble));
    }

    /**
     * Parses one message with a null time formatter; the holder setters below only read its
     * payload.
     */
    private MessageModel model(String json) {
        return Common.parseObject2Model(activity, null, JSON.parseObject(json));
    }

    @Test
    public void reboundCardsDropWhatTheEarlierMessageShowed() {
        // One holder is rebound to message after message, as RecyclerView recycles it, to check
        // that each setter undoes what the previous bind set.
        SmartViewHolder holder = new SmartViewHolder(activity.getLayoutInflater().inflate(R.layout.list_item, null), null);
        // After the status-2 phone card, a status-0 WeChat card must show both actions, the
        // divider, and the WeChat tip and icon again.
        holder.setAnotherExchangeMessage(activity, model(custom(1, "wang", "exchangePhone", "{\"text\":\"t\",\"status\":2}")), 600);
        holder.setAnotherExchangeMessage(activity, model(custom(2, "wang", "exchangeWechat", "{\"text\":\"t\",\"status\":0}")), 600);
        assertEquals(View.VISIBLE, holder.left_bottom_right_action.getVisibility());
        assertEquals(View.VISIBLE, holder.left_bottom_action_center_border.getVisibility());
        assertEquals("双方同意后微信号均可见", holder.exchange_show_tips.getText().toString());
        assertEquals(R.mipmap.record_exchange_wechat, shadowOf(holder.left_exchange_icon.getDrawable()).getCreatedFromResId());

        // Same on the own side: two status-1 result cards in a row keep both actions, and a
        // status-0 WeChat card after them restores the WeChat tip and icon.
        holder.setMineExchangeMessage(activity, model(custom(3, "me", "exchangeWechatResult", "{\"text\":\"t\",\"status\":1}")), 600);
        holder.setMineExchangeMessage(activity, model(custom(4, "me", "exchangePhoneResult", "{\"text\":\"t\",\"status\":1}")), 600);
        assertEquals(View.VISIBLE, holder.right_bottom_right_action.getVisibility());
        assertEquals(View.VISIBLE, holder.right_bottom_action_center_border.getVisibility());
        holder.setMineExchangeMessage(activity, model(custom(5, "me", "exchangeWechat", "{\"text\":\"t\",\"status\":0}")), 600);
        assertEquals("双方同意后微信号均可见", holder.exchange_show_tips.getText().toString());
        assertEquals(R.mipmap.record_exchange_wechat, shadowOf(holder.right_exchange_icon.getDrawable()).getCreatedFromResId());

        // joinDate and joinMoney show joinMoneyView; a later card without them must hide it again.
        holder.setRecruitCard(activity, model(custom(6, "wang", "sys_recruit", "{\"mainbody\":\"company\",\"joinDate\":\"3天\",\"joinMoney\":\"50\"}")));
        assertEquals(View.VISIBLE, holder.joinMoneyView.getVisibility());
        holder.setRecruitCard(activity, model(custom(7, "wang", "sys_recruit", "{\"mainbody\":\"company\"}")));
        assertEquals(View.GONE, holder.joinMoneyView.getVisibility());
    }

    @Test
    public void tapsOnCardAvatarAndNavBar() {
        row(7).itemView.findViewById(R.id.recruit_card).performClick();
        assertEquals("recruitCardViewTap", lastEvent().get("action"));
        assertEquals("7", ((JSONObject) lastEvent().get("params")).getString("ID"));
        // An avatar tap sends the session, named 小王, not the message.
        row(0).itemView.findViewById(R.id.left_avatar).performClick();
        assertEquals("sessionAvatarTap", lastEvent().get("action"));
        assertEquals("小王", ((JSONObject) lastEvent().get("params")).getString("name"));
        click(R.id.navBarLeftAction);
        assertEquals("navigateBack", lastEvent().get("action"));
        // navigateBack carries no params.
        assertNull(lastEvent().get("params"));
        click(R.id.navBarRightAction);
        assertEquals("navigateMore", lastEvent().get("action"));
    }

    /**
     * Sends window insets whose IME bottom inset is height px, as the soft keyboard would, then
     * idles.
     */
    private void keyboard(int height) {
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, height)).build());
        idle();
    }

    @Test
    public void keyboardHeightIsTrackedAndCached() {
        View footer = view.findViewById(R.id.footerLayout);
        keyboard(800);
        // An 800 px keyboard is cached as cacheKeyboardHeight in cp_setting, and the footer is
        // lifted by 800.
        assertEquals(800, activity.getSharedPreferences("cp_setting", Context.MODE_PRIVATE).getInt("cacheKeyboardHeight", 0));
        assertEquals(-800f, footer.getTranslationY(), 0.5f);
        // A 50 px inset does not overwrite the cache, which keeps 800.
        keyboard(50);
        assertEquals(800, activity.getSharedPreferences("cp_setting", Context.MODE_PRIVATE).getInt("cacheKeyboardHeight", 0));
        // A zero inset, meaning the keyboard is hidden, drops the footer back to 0.
        keyboard(0);
        assertEquals(0f, footer.getTranslationY(), 0.5f);
    }
}
