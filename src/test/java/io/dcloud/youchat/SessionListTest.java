/*
 * Builds a SessionListComponent on a test Activity and fills it with three sessions. The sessions
 * differ in pinned state, unread count, time and message type. Events the component fires reach
 * the page listener, which keeps only the "event" details in a list, so each test reads the latest
 * one. Helpers find a row's views by adapter position. A long press is simulated after a touch at
 * a known point, and the helper checks that the popup menu opens at that point. The tests cover
 * rendering, replacing the list, tap and menu events, and leaving out sessions that can't be
 * parsed.
 */
package io.dcloud.youchat;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.youchat.view.SessionListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The session list, driven as the page drives SessionListComponent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SessionListTest {
    private SessionListComponent sessions;
    private SessionListView view;
    private RecyclerView list;
    private final List<Map> events = new ArrayList<>();
    /**
     * In seconds, matching lastTime, which the data below gives as a seconds timestamp.
     */
    private final long now = System.currentTimeMillis() / 1000;
    // 2020-01-01 12:00 UTC
    private final JSONArray data = JSON.parseArray("["
            + session("小王", true, 2, now, "TIMTextElem", "text:'好的'") + ","
            + session("小李", false, 0, 1577880000, "TIMCustomElem", "data:'exchangePhone'") + ","
            + session("小张", false, 0, now, "TIMCustomElem", "data:'sys_recruit'") + "]");

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance page = new UniSDKInstance(activity, (type, params) -> {
            // Only "event" calls are kept, and only their detail map, which carries the action and
            // params the tests check.
            if ("event".equals(type)) events.add((Map) params.get("detail"));
        });
        // The page's declared styles, here a 600px height, reach the component through this data.
        sessions = new SessionListComponent(page, new AbsVContainer(), new AbsComponentData(Collections.<String, Object>singletonMap("height", "600px")));
        view = sessions.getHostView();
        activity.setContentView(view);
        list = view.findViewById(R.id.recycler_view);
        // Data is set after the view is attached, the way the page hands props in after the host
        // view exists.
        sessions.setData(data);
        // Lets the adapter's posted updates and layout run, so view holders exist for the rows.
        idle();
    }

    private static String session(String nick, boolean pinned, int unread, long lastTime, String type, String payload) {
        return "{conversationID:'C2C" + nick + "',isPinned:" + pinned + ",unreadCount:" + unread + ",userProfile:{nick:'" + nick
                + "',avatar:'a.png'},lastMessage:{lastTime:" + lastTime + ",type:'" + type + "',payload:{" + payload + "}}}";
    }

    private void idle() {
        // Advances the main looper one second and runs anything due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View row(int position) {
        // Null if the row isn't laid out, so tests call this only after idle.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private Map lastEvent() {
        return events.get(events.size() - 1);
    }

    /** Touches the list at (50, 60), long-presses the row and returns the menu's items. */
    private ViewGroup longPress(int position) {
        // The down event gives the view a touch point, and the cancel ends the gesture without a
        // tap; the menu is expected to open at this point, x 50, y 60.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 50, 60, 0));
        row(position).performLongClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's root view carries its window layout params, whose x and y give where the
        // menu opened.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams();
        assertEquals(50, at.x);
        assertEquals(60, at.y);
        ViewGroup items = (ViewGroup) menu.getContentView();
        // Item 1 is always the delete label; item 0 changes with the row's pinned state.
        assertEquals("删除该聊天", label(items, 1));
        return items;
    }

    private static String label(ViewGroup menu, int index) {
        return ((TextView) menu.getChildAt(index)).getText().toString();
    }

    @Test
    public void showsRowsFromData() {
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("小王", text(0, R.id.session_name));
        assertEquals("好的", text(0, R.id.session_preview));
        // Row 0 has lastTime equal to now, so it shows the just-now label; row 1's 2020 timestamp
        // shows as a plain year/month/day date.
        assertEquals("刚刚", text(0, R.id.session_time));
        assertEquals("2", text(0, R.id.session_unread));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.session_unread).getVisibility());
        // Pinned rows get the #EDEDF2 background; unpinned rows, like row 1, get white.
        assertEquals(Color.parseColor("#EDEDF2"), ((ColorDrawable) row(0).getBackground()).getColor());
        assertEquals("[交换联系方式]", text(1, R.id.session_preview));
        assertEquals("2020/1/1", text(1, R.id.session_time));
        assertEquals(View.GONE, row(1).findViewById(R.id.session_unread).getVisibility());
        assertEquals(Color.WHITE, ((ColorDrawable) row(1).getBackground()).getColor());
        // A custom message whose data is not a known kind falls back to the other-type label.
        assertEquals("[其他类型消息]", text(2, R.id.session_preview));
    }

    @Test
    public void updateListReplacesRows() {
        // updateList takes the sessions under "list" and replaces the old rows; it does not add to
        // them.
        sessions.updateList(JSON.parseObject("{list:[" + session("小赵", false, 1, now, "TIMTextElem", "text:'在吗'") + "]}"));
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("小赵", text(0, R.id.session_name));
        assertEquals("在吗", text(0, R.id.session_preview));
    }

    @Test
    public void tapFiresClickWithSession() {
        row(1).performClick();
        assertEquals("click", lastEvent().get("action"));
        // The event carries the same JSON object the data held for that row.
        assertEquals(data.getJSONObject(1), lastEvent().get("params"));
    }

    @Test
    public void longPressMenuPinsAndDeletes() {
        ViewGroup menu = longPress(0);
        // Row 0 is pinned, so its first item is the un-pin label.
        assertEquals("取消置顶", label(menu, 0));

        menu = longPress(1);
        assertEquals("置顶该聊天", label(menu, 0));
        menu.getChildAt(0).performClick();
        // Choosing an item closes the menu before the event is checked.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("setTop", lastEvent().get("action"));
        assertEquals(data.getJSONObject(1), lastEvent().get("params"));

        menu = longPress(1);
        // No new data was set, yet row 1 now offers un-pin, so the component has marked the row as
        // pinned after firing setTop.
        assertEquals("取消置顶", label(menu, 0));
        menu.getChildAt(1).performClick();
        assertEquals("delete", lastEvent().get("action"));
        assertEquals(data.getJSONObject(1), lastEvent().get("params"));
    }

    @Test
    public void unparsableSessionIsLeftOut() {
        // The middle entry lacks lastMessage and unreadCount and is expected to be dropped,
        // leaving 2 rows.
        sessions.setData(JSON.parseArray("[" + session("小王", false, 0, now, "TIMTextElem", "text:'好的'")
                + ",{conversationID:'C2Cbad',isPinned:false,userProfile:{nick:'坏'}},"
                + session("小李", false, 0, now, "TIMTextElem", "text:'嗯'") + "]"));
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("小王", text(0, R.id.session_name));
        assertEquals("小李", text(1, R.id.session_name));
    }

    @Test
    public void rowsAfterALeftOutSessionFireTheirOwnSession() {
        // The empty object in the middle is dropped, so row 1 shows mixed[2], which is data[1].
        JSONArray mixed = JSON.parseArray("[" + data.getString(0) + ",{}," + data.getString(1) + "]");
        sessions.setData(mixed);
        idle();
        row(1).performClick();
        // Events must carry the row's own source object, mixed[2], and not mixed[1], the entry at
        // the same index that was dropped.
        assertEquals(mixed.getJSONObject(2), lastEvent().get("params"));
        ViewGroup menu = longPress(1);
        // mixed[2] is the unpinned session, so the first item is the pin label.
        assertEquals("置顶该聊天", label(menu, 0));
        menu.getChildAt(1).performClick();
        assertEquals("delete", lastEvent().get("action"));
        assertEquals(mixed.getJSONObject(2), lastEvent().get("params"));
    }
}
