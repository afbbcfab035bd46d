/*
 * Shows a scrollable list of chat sessions built from a JSON array and reports user actions back
 * through a PageListener. initList turns each JSON object into a SessionModel, keeps the source
 * objects in a parallel array, and installs a fresh adapter whose click callbacks look up the
 * source object by row position. A long press opens a two-item popup at the touch-down point
 * recorded by dispatchTouchEvent, offering pin or unpin and delete. setOnPageEventListener must be
 * called before any click, since every handler calls the listener directly.
 */
package io.dcloud.youchat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.youchat.R;
import io.dcloud.youchat.listener.PageListener;
import io.dcloud.youchat.utils.Common;
import io.dcloud.youchat.utils.floatmenu.FloatMenu;
import io.dcloud.youchat.view.session.SessionListAdapter;
import io.dcloud.youchat.view.session.SessionModel;

import java.util.ArrayList;
import java.util.List;

public class SessionListView extends LinearLayout {
    private Context mContext;

    private RecyclerView recyclerView;

    private SessionListAdapter adapter;

    private PageListener pageListener;

    public void setOnPageEventListener(PageListener callback) {
        pageListener = callback;
    }

    private List<SessionModel> sessionList = new ArrayList<>();
    // Raw data of the listed sessions, looked up by row position when an item is clicked
    private JSONArray originalSessionList = new JSONArray();

    // Last touch-down position on screen, used to place the popup menu
    private Point point = new Point();

    /**
     * Screen width in density-independent units, passed to the adapter; for example 1080 px at
     * density 3.0 gives 360.
     */
    private int screenWidth = 0;

    public SessionListView(Context context) {
        super(context);
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Inflates with this view as parent, so findViewById below can find the layout's
        // recycler_view.
        LayoutInflater.from(context).inflate(R.layout.session_list_view, this);

        mContext = context;

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);

        // Starts with an empty list so the view can render before initList supplies data.
        adapter = new SessionListAdapter(sessionList, screenWidth);
        recyclerView.setAdapter(adapter);
    }

    public void initList(JSONArray list) {
        // Cleared first because initData only appends to it; without this, a second call would
        // keep old objects ahead of the new ones and positions would map to the wrong sessions.
        originalSessionList = new JSONArray();
        sessionList = initData(list);
        adapter = new SessionListAdapter(sessionList, screenWidth);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SessionListAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Clicks arrive with the adapter position, an index in originalSessionList.
                JSONObject item = originalSessionList.getJSONObject(position);
                boolean isPinned = item.getBoolean("isPinned");
                FloatMenu floatMenu = new FloatMenu((Activity) mContext);
                // Menu width is 100dp, and the first label depends on whether the session is
                // pinned now.
                floatMenu.items(Common.dip2px(mContext, 100.0F), new String[]{!isPinned ? "置顶该聊天" : "取消置顶", "删除该聊天"});
                // point holds the raw screen coordinates of the touch-down that began this long
                // press.
                floatMenu.show(point);
                floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Here position is the menu index: 0 is the pin toggle, anything else is
                        // delete.
                        if (position == 0) {
                            pageListener.onEvent("setTop", item);
                            // Flips the local flag so the next long press offers the opposite
                            // action without a reload; the value is stored as a "0" or "1" string
                            // that getBoolean reads back.
                            if (isPinned) {
                                item.put("isPinned", "0");
                            } else {
                                item.put("isPinned", "1");
                            }
                        } else {
                            pageListener.onEvent("delete", item);
                        }
                    }
                });
            }

            @Override
            public void onItemClick(View view, int position) {
                JSONObject item = originalSessionList.getJSONObject(position);
                pageListener.onEvent("click", item);
            }
        });
    }

    private List<SessionModel> initData(JSONArray list) {
        List<SessionModel> sList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            try {
                // If parsing throws, the entry is skipped in both lists, because the add to
                // originalSessionList comes after the parse; this keeps both lists aligned index
                // by index.
                sList.add(Common.parseObject2SessionModel(mContext, (JSONObject) list.get(i)));
                originalSessionList.add(list.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sList;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down is recorded, and the event is always passed on, so child views still get
        // it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            point.x = (int) ev.getRawX();
            point.y = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }
}
