/*
 * Builds a chat screen inside an Activity: a status and navigation bar, a pull-to-refresh message
 * list, and a footer with text input, hold-to-talk recording and three slide-up panels (more
 * actions, emoji, common phrases). The host feeds it data through setUser, setSession, setData,
 * loadMoreData, insertMessage and setCommonlyList. It hears back through a PageListener, to which
 * sendEvent forwards taps on cards, avatars and nav buttons, sends, recordings and refresh
 * requests. messageList (raw JSON) and messageModels (parsed) are kept index-aligned, so an
 * adapter position maps into both. The keyboard and each panel share one layout scheme: the footer
 * and the open panel are translated up by the panel height, and the list is translated or padded
 * so its last message stays visible, while panelType records the last opened panel for
 * hideLikeSoftBoard.
 */
package io.dcloud.youchat.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.simple.SimpleBoundaryDecider;

import io.dcloud.youchat.R;
import io.dcloud.youchat.adapter.MessageAdapter;
import io.dcloud.youchat.listener.EmojiListener;
import io.dcloud.youchat.listener.PageListener;
import io.dcloud.youchat.model.MessageModel;
import io.dcloud.youchat.provider.KeyBoardHeightProvider;
import io.dcloud.youchat.utils.Common;
import io.dcloud.youchat.utils.DynamicTimeFormat;
import io.dcloud.youchat.view.custom.emoji.EmojiView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context must be an Activity: the constructor and several methods cast ctx to Activity for
 * the window, permission checks and keyboard tracking.
 */
public class ChatView extends LinearLayout {
  // 各种view
  private final Context ctx;
  View statusBar;
  final LinearLayout navBar;
  final TextView navbarTitle;
  final ImageView navBarLeftAction;
  final ImageView navBarRightAction;
  final LinearLayout navBarLeftPlaceholder;
  final LinearLayout navBarRightPlaceholder;
  final RefreshLayout refreshLayout;
  final LinearLayout recordView;
  final LinearLayout recordViewRefreshLayout;
  final LinearLayout recordPackView;
  final LinearLayout footerLayout;
  final EditText editText;
  final TextView voiceBtn;
  final LinearLayout moreItemView;
  final EmojiView faceView;
  /**
   * Passed to Common.parseObject2Model for every message parsed here, in initData and
   * insertMessage alike.
   */
  DynamicTimeFormat format;
  final TextView commonlyBtn;
  final LinearLayout commonlyView;
  final LinearLayout commonlyListLayout;
  final LinearLayout chatView;
  RecyclerView listView;
  ImageView moreImageView;
  /**
   * Receives every event from sendEvent, which calls it without a null check, so it must be set
   * before any tap, refresh or data request can fire.
   */
  private PageListener pageListener;
  // 音频
  private MediaRecorder mr = null;
  private MediaPlayer   mMediaPlayer = null;
  // 配置项目
  boolean voice      = false;
  boolean more       = false;
  boolean face       = false;
  boolean commonlyShow  = false;
  /**
   * Kept here so that adapters created later in setData start with the last value passed to
   * enableSafeTips.
   */
  boolean safeTips      = true;
  /**
   * Path of the current recording; set in startRecord only when the file is newly created, and
   * reset to empty at the end of stopRecord.
   */
  String soundFilePath  = "";
  int panelType = 0; // 用来判断当前弹出的小面板类型, 0:啥也没有,1:输入框,2:更多,3:表情,4:常用语
  boolean audioPlay     = false;
  int audioPosition     = -1;
  /**
   * Widest a text bubble may be, in px; computed in setConfig and handed to each new
   * MessageAdapter.
   */
  int textMaxWidth      = 0;
  /**
   * In dp: the fallback keyboard height before one has been measured, and the fixed height of the
   * common-phrase panel.
   */
  int defaultMoreHeight = 250;
  int screenWidth  = 0;
  int screenHeight = 0;
  // 弹出收起状态
  boolean showKeyboarding = false;
  boolean hideKeyboarding = false;
  boolean showMoreViewing = false;
  boolean hideMoreViewing = false;
  boolean showCommonlyViewing = false;
  boolean hideCommonlyViewing = false;
  // 存储
  SharedPreferences sp;
  /**
   * Set through setUser and setSession; user must carry avatar and userID, and session must carry
   * avatar and name.
   */
  JSONObject  user;
  JSONObject  session;
  /**
   * messageList holds the raw JSON messages and messageModels the parsed ones; every insert goes
   * to both at the same index, so an adapter position indexes either list, which onItemClick
   * relies on.
   */
  JSONArray   messageList;
  List<MessageModel> messageModels;
  MessageAdapter adapter;
  LinearLayoutManager mLinearLayoutManager;
  /**
   * Base directory under which recordings go into a sounds subfolder; setDoc must be called before
   * the first recording.
   */
  String doc;
  /**
   * In px; starts from the cached value and is replaced on each keyboard show, and the emoji panel
   * takes its height from it when it opens.
   */
  int    keyboardHeight;

  public ChatView(Context context) {
    super(context);
    // 输入法弹出时不调整窗口布局，由本视图自行处理偏移
    ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    // 加载页面
    LayoutInflater.from(context).inflate(R.layout.chat_view, this);
    // 读取上次缓存的键盘高度，默认为 defaultMoreHeight ,单位转px
    sp = context.getSharedPreferences("cp_setting", Context.MODE_PRIVATE);
    // With nothing cached, the default is 250dp in px, the same value saveKeyBoardHeight compares
    // against to tell the default from a measured height.
    keyboardHeight = sp.getInt("cacheKeyboardHeight", Common.dip2px(context, defaultMoreHeight));
    Log.e("keyboardHeight", "keyboardHeight = " + keyboardHeight);

      // 初始化变量
      this.ctx          = context;
      this.statusBar    = findViewById(R.id.statusBar);
      this.navBar                   = findViewById(R.id.navBar);
      this.navbarTitle              = findViewById(R.id.navbarTitle);
      this.navBarLeftAction         = findViewById(R.id.navBarLeftAction);
      this.navBarRightAction        = findViewById(R.id.navBarRightAction);
      this.navBarLeftPlaceholder    = findViewById(R.id.navBarLeftPlaceholder);
      this.navBarRightPlaceholder   = findViewById(R.id.navBarRightPlaceholder);

      this.refreshLayout            = findViewById(R.id.refreshLayout);
      this.recordView               = findViewById(R.id.recordView);
      this.recordViewRefreshLayout  = findViewById(R.id.recordViewRefreshLayout);
      this.recordPackView           = findViewById(R.id.recordPackView);
      this.footerLayout             = findViewById(R.id.footerLayout);
      this.editText                 = findViewById(R.id.input);
      this.voiceBtn                 = findViewById(R.id.voiceBtn);
      this.moreItemView             = findViewById(R.id.moreItemView);
      this.faceView                 = findViewById(R.id.faceView);
    this.format                     = new DynamicTimeFormat();
      this.commonlyBtn              = findViewById(R.id.commonlyBtn);
      this.commonlyView             = findViewById(R.id.commonlyView);
      this.commonlyListLayout       = findViewById(R.id.commonlyListLayout);
    this.chatView                   = findViewById(R.id.chat_view);
    // 设置
    setConfig();
    // 初始化状态栏
    setStatusBar();
    // 初始化消息列表
    setListView();
    // 设置各按钮动作
    setActionUI();
    // 监听键盘高度
    onKeyBoardHeight();
    // 监听输入框内容变化，自动处理样式
    onTextInputChange();
    // 默认空消息记录
    this.messageList = new JSONArray();
  }

// 设置PageListener，通过事件抛给用户
public void setOnPageEventListener(PageListener pageListener) {
    this.pageListener = pageListener;
}
// 一些初始化值
public void setConfig() {
    // 获取屏幕尺寸
    DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
    this.screenWidth = metrics.widthPixels;
    this.screenHeight = metrics.heightPixels;
    // Example: with a 1080 px screen and 3 px per dp, 1080 − 120 − 90 − 195 − 48 = 627 px of
    // bubble width.
    this.textMaxWidth = this.screenWidth-Common.dip2px(this.ctx,40) // 两侧留边
        -Common.dip2px(this.ctx,30) // 两侧各15的bubble padding
        -Common.dip2px(this.ctx,65) // 头像的宽度和marginStart
        -Common.dip2px(this.ctx,16); // 右边留空
}
// 获取状态栏高度,设置状态栏颜色
public void setStatusBar() {
    // 设置背景色
    this.statusBar.setBackgroundColor(Color.parseColor("#ededed"));
    // 设置高度
    int height = -1;
    // 获取status_bar_height资源的ID
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    // 获取高度
    if (resourceId > 0) {
        // The system dimen is looked up by name; an id of 0 means it was not found, and height
        // keeps its starting value.
        height = getResources().getDimensionPixelSize(resourceId);
    }
    // 动态控制statusBar的高度
    LinearLayout.LayoutParams statusBarParams = (LayoutParams) this.statusBar.getLayoutParams();
    statusBarParams.height = height;
    this.statusBar.setLayoutParams(statusBarParams);
}
// 获取到了消息记录后，应该需要调用这个方法，告诉adapter数据
public void setData(JSONArray array) {
    // The array becomes messageList itself, and initData removes from it any entry that fails to
    // parse, so the caller's array loses those entries too.
    this.messageList          = array;
    this.refreshLayout.setEnableRefresh(true);
    this.messageModels        = initData(array);
    // A new adapter is built on each call with user and session as they are now, so setUser and
    // setSession must come first.
    this.adapter              = new MessageAdapter(this.messageModels, this.ctx, this.user, this.session, this.textMaxWidth);
    this.adapter.enableSafeTips(this.safeTips);
    this.listView.setAdapter(adapter);
    // Jumps to the last message now, again after the next layout pass through post, and twelve
    // more times every 50 ms from 100 to 650 ms; every attempt targets the index taken from this
    // array's size.
    this.mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);
    // 为了使得定位更加准确，增加以下定位
    this.listView.post(() -> mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0));
    // 再延时定位多次
    new Handler().postDelayed(() -> {mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);}, 100);
    new Handler().postDelayed(() -> {mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);}, 150);
    new Handler().postDelayed(() -> {mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);}, 200);
    new Handler().postDelayed(() -> {mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);}, 250);
    new Handler().postDelayed(() -> {mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);}, 300);
    new Handler().postDelayed(() -> {mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);}, 350);
    new Handler().postDelayed(() -> {mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);}, 400);
    new Handler().postDelayed(() -> {mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);}, 450);
    new Handler().postDelayed(() -> {mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);}, 500);
    new Handler().postDelayed(() -> {mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);}, 550);
    new Handler().postDelayed(() -> {mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);}, 600);
    new Handler().postDelayed(() -> {mLinearLayoutManager.scrollToPositionWithOffset(array.size() - 1, 0);}, 650);
    // Only logs on the next animation frame; it does not move the list.
    mLinearLayoutManager.postOnAnimation(() -> {
      Log.e("s", "执行了postOnAnimation");
    });
    // Child views inside rows report clicks here with their own view id; position indexes both
    // messageModels and messageList.
    this.adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      /**
       * Callback method to be invoked when an item in this AdapterView has
       * been clicked.
       *
       * @param parent   The AdapterView where the click happened.
       * @param view     The view within the item that was clicked.
       * @param position The position of the item in the adapter.
       * @param id       The row id of the item that was clicked.
       */
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Exchange cards: status 0 is pending, 1 agreed and 2 refused, as set below. While 0, the
        // left button refuses and the right one agrees; while 1, the right button dials and the
        // left one copies; any other status ignores the tap.
        int viewId = view.getId();
        if(viewId == R.id.left_bottom_left_action
            || viewId == R.id.left_bottom_right_action
            || viewId == R.id.right_bottom_left_action
            || viewId == R.id.right_bottom_right_action) {
          // 点击的是交换卡片上的按钮
          MessageModel model = messageModels.get(position);
          JSONObject payload = model.getPayload();
          // extension is stored as a JSON string, so it is parsed here and written back as a
          // string after the change; its status must be present, since it is unboxed for the
          // comparison.
          JSONObject exchange = JSONObject.parseObject(payload.getString("extension"));
          Integer exchangeStatus = exchange.getInteger("status");
          if(exchangeStatus == 0) {
            if(viewId == R.id.left_bottom_left_action
              || viewId == R.id.right_bottom_left_action) {
              // 点击了拒绝交换
              exchange.put("status", 2);
              // The model's payload is changed in place, then that single row is rebuilt from it.
              model.getPayload().put("extension",exchange.toJSONString());
              // 更新界面
              messageModels.set(position, model);
              adapter.reloadItemByPosition(model,position);

              // 下面在原始数据中
              JSONObject messageOriginalData = messageList.getJSONObject(position);
              JSONObject messagePayload = messageOriginalData.getJSONObject("payload");
              JSONObject messageExchange = JSONObject.parseObject(messagePayload.getString("extension"));
              messageExchange.put("status",2);
              messagePayload.put("extension",messageExchange.toJSONString());
              messageOriginalData.put("payload",messagePayload);
              // 发送通知
              sendEvent("exchangeRefuse", messageOriginalData);
              Log.e("s","点击了exchangeRefuse");
            }else if(viewId == R.id.left_bottom_right_action
                    || viewId == R.id.right_bottom_right_action) {
              // 点击了同意交换
              exchange.put("status", 1);
              model.getPayload().put("extension",exchange.toJSONString());
              // 更新界面
              messageModels.set(position, model);
              adapter.reloadItemByPosition(model,position);
              // 下面在原始数据中
              JSONObject messageOriginalData = messageList.getJSONObject(position);
              JSONObject messagePayload = messageOriginalData.getJSONObject("payload");
              JSONObject messageExchange = JSONObject.parseObject(messagePayload.getString("extension"));
              messageExchange.put("status",1);
              messagePayload.put("extension",messageExchange.toJSONString());
              messageOriginalData.put("payload",messagePayload);
              // 发送通知
              sendEvent("exchangeAgree", messageOriginalData);
              Log.e("s","点击了exchangeAgree");
            }
          }else if(exchangeStatus == 1) {
            if(viewId == R.id.left_bottom_right_action
                || viewId == R.id.right_bottom_right_action) {
              // 点击了拨号
              sendEvent("exchangeCall", messageList.getJSONObject(position));
              Log.e("s","点击了拨号");
            }else if(viewId == R.id.left_bottom_left_action
                    || viewId == R.id.right_bottom_left_action) {
              // 点击了复制
              sendEvent("exchangeCopy", messageList.getJSONObject(position));
              Log.e("s","点击了复制");
            }
          }
        }else if(viewId == R.id.recruit_card) {
          // 点击招聘卡片
          sendEvent("recruitCardViewTap", messageList.getJSONObject(position));
        }else if(viewId == R.id.left_avatar) {
          // 点击对方头像
          sendEvent("sessionAvatarTap", session);
        }
      }
    });
}

// 设置导航按钮，false隐藏，true显示
public void setNavBarLeftAction(boolean show) {
    // A hidden button is swapped for its placeholder view, so one of the two is visible on each
    // side.
    if(show == true) {
        this.navBarLeftAction.setVisibility(VISIBLE);
        this.navBarLeftPlaceholder.setVisibility(GONE);
    }else{
        this.navBarLeftAction.setVisibility(GONE);
        this.navBarLeftPlaceholder.setVisibility(VISIBLE);
    }
}
public void setNavBarRightAction(boolean show) {
    if(show == true) {
        this.navBarRightAction.setVisibility(VISIBLE);
        this.navBarRightPlaceholder.setVisibility(GONE);
    }else{
        this.navBarRightAction.setVisibility(GONE);
        this.navBarRightPlaceholder.setVisibility(VISIBLE);
    }
}
// 设置导航按钮颜色
public void setNavBarActionColor(String colorHex) {
    // parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException on other
    // strings; both icons get the same tint.
    this.navBarLeftAction.setColorFilter(Color.parseColor(colorHex));
    this.navBarRightAction.setColorFilter(Color.parseColor(colorHex));
}
// 设置导航栏背景色 statusBar的背景色
public void setNavBarBackgroundColor(String colorHex) {
    // The status bar strip is recoloured too, so it matches the navigation bar.
    this.statusBar.setBackgroundColor(Color.parseColor(colorHex));
    this.navBar.setBackgroundColor(Color.parseColor(colorHex));
}
// 设置导航栏文字颜色
public void setNavBarTitleColor(String colorHex) {
    this.navbarTitle.setTextColor(Color.parseColor(colorHex));
}
// 显示或隐藏安全提示（sys_tips），对之后传入的消息同样有效
public void enableSafeTips(boolean show) {
    this.safeTips = show;
    // Before setData there is no adapter yet; the stored flag is applied when setData creates one.
    if(this.adapter != null) {
        this.adapter.enableSafeTips(show);
    }
}
public void setUser(JSONObject user) {
    // An avatar containing http is run through Common.parseAvatar and written back into the same
    // JSONObject, so the caller's object changes; avatar must be present, since contains is called
    // on it.
    String avatar = user.getString("avatar");
    if(avatar.contains("http")) {
        user.put("avatar", Common.parseAvatar(avatar));
    }
  this.user = user;
}
public void setSession(JSONObject session) {
    // Same avatar rewrite as setUser; the session name then becomes the navigation title.
    String avatar = session.getString("avatar");
    if(avatar.contains("http")) {
        session.put("avatar", Common.parseAvatar(avatar));
    }
    this.session = session;
    this.navbarTitle.setText(session.getString("name"));
}
public void setDoc(String doc) {
  this.doc = doc;
}

// 设置 listView，设置刷新样式和加载时的表现，处理下拉刷新
public void setListView() {
    this.listView = findViewById(R.id.listView);
    // 创建一个竖直方向的线性布局管理器，从底部开始排列
    this.mLinearLayoutManager = new LinearLayoutManager(this.ctx);
    // Stacking from the end keeps a short conversation at the bottom of the list, next to the
    // input bar.
    mLinearLayoutManager.setStackFromEnd(true);
    listView.setLayoutManager(mLinearLayoutManager);
    // With no item animator, rows inserted at the head or tail appear at once without animating.
    listView.setItemAnimator(null);
    // Up to 100 off-screen rows are kept for reuse without rebinding through the adapter.
    listView.setItemViewCacheSize(100);
    listView.setDrawingCacheEnabled(true);
    listView.setDrawingCacheQuality(LinearLayout.DRAWING_CACHE_QUALITY_HIGH);
    // Any change of scroll state, such as the start of a drag, closes whichever input panel
    // panelType names.
    listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        Log.e("ss", "addOnScrollListener");
        hideLikeSoftBoard();
      }
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });
    // Returning false leaves touches on recordView to its children and default handling.
    recordView.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    });
    // Only pull-down refresh is used, and it fetches older history; loading at the bottom is
    // turned off.
    this.refreshLayout.setEnableLoadMore(false);
    this.refreshLayout.setEnableAutoLoadMore(false);
    this.refreshLayout.setEnableNestedScroll(false);
    this.refreshLayout.setEnableScrollContentWhenLoaded(true);
    // The load-more boundary reuses the refresh check; load-more itself is disabled above.
    this.refreshLayout.setScrollBoundaryDecider(new SimpleBoundaryDecider() {
        @Override
        public boolean canLoadMore(View content) {
            return super.canRefresh(content);
        }
    });
    // 下拉刷新
    this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // A delay of 0 posts the event to run after the current refresh callback returns.
            refreshLayout.getLayout().postDelayed(new Runnable() {
              @Override
              public void run() {
                sendEvent("loadMoreData", null);
              }
            }, 0);
        }
    });
}
// 收起键盘操作
public void hideLikeSoftBoard() {
  // Acts on the last panel recorded in panelType, and no branch runs for 0; the hide methods do
  // not reset panelType.
  if(this.panelType == 1) {
    this.hideKeyboard();
  }else if(this.panelType == 2) {
    this.hideMoreView();
  }else if(this.panelType == 3) {
    this.hideFaceView();
  }else if(this.panelType == 4) {
    this.hideCommonlyView();
  }
}
// 在头部插入更多历史消息
public void loadMoreData(JSONArray array) {
    // Runs on the refresh layout's queue. initData first drops unparsable entries from array, so
    // the prepended raw and parsed lists stay aligned; finishRefresh is called even for an empty
    // batch, so the host answers each loadMoreData event with a call here, empty or not.
    this.refreshLayout.getLayout().postDelayed(new Runnable() {
      // 更新数据和更新状态
      @Override
      public void run() {
        // 如果这批次加载有数据，插入MessageList和模型MessageModels数组
        if(array.size()>0) {
          // Example: with 3 existing and 5 loaded messages, positions 0–4 become the new ones and
          // the old ones move to 5–7, in both lists and in the adapter.
          List<MessageModel> models = initData(array);
          messageList.addAll(0, array);
          messageModels.addAll(0,models);
          // 加入这一段数据
          adapter.insertFirst(models);
        }
        // 更新状态
        refreshLayout.finishRefresh();
      }
    }, 0);
}
// 在末尾插入一条最新消息
public void insertMessage(JSONObject object) {
    // Parsing happens before posting, so a malformed object is only logged and nothing is added.
    // The posted step appends the raw object and a model at the end of both lists, tells the
    // adapter, then scrolls to the new last position; setData must have run first, since
    // messageModels and adapter are used.
    try {
    List<MessageModel> messages = new ArrayList<MessageModel>();
    messages.add(Common.parseObject2Model(this.ctx, this.format, object));
      this.refreshLayout.getLayout().postDelayed(new Runnable() {
      // 更新数据和更新状态
      @Override
      public void run() {
        if(messages.size()>0) {
          // 加入messageModels
          messageModels.add(Common.parseObject2Model(ctx, format, object));
          // 加入原始数据
          messageList.add(object);
          // 触发更新
          adapter.insertLast(messages);
          listView.scrollToPosition(messageList.size() - 1);
        }
      }
    }, 0);
    }catch(Exception e) {
      Log.e("error",e.toString());
    }
}
// 设置常用语列表
public void setCommonlyList(JSONArray array) {
  // Rebuilds the phrase list on the view's queue: old rows are removed, then each entry adds a
  // tappable text row followed by a 0.5dp divider, so n entries leave 2n children.
  if(this.commonlyListLayout!=null) {
    this.commonlyListLayout.post(new Runnable() {
      @Override
      public void run() {
        commonlyListLayout.removeAllViews();
        // 添加常用语条目
        for(int i=0;i<array.size();i++) {
          TextView textView = new TextView(ctx);
          textView.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
          textView.setPadding(Common.dip2px(ctx,18),Common.dip2px(ctx,15),Common.dip2px(ctx,26),Common.dip2px(ctx,15));
          textView.setTextSize(14);
          JSONObject jsonObject = array.getJSONObject(i);
          // wordsContent is read again on tap, from the same JSONObject captured for this row.
          textView.setText(jsonObject.getString("wordsContent"));
          // 添加监听事件
          textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              // A tap replaces the input text, puts the caret after it and opens the keyboard;
              // when the height listener reports the keyboard, keyBoardWillShow closes the phrase
              // panel.
              editText.requestFocus();
              editText.setText(jsonObject.getString("wordsContent"));
              editText.setSelection(jsonObject.getString("wordsContent").length());
              showKeyBoard();
            }
          });
          // 插入分割线
          View view = new View(ctx);
          LayoutParams lineLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Common.dip2px(ctx,0.5f));
          lineLayoutParams.setMarginStart(Common.dip2px(ctx,18));
          view.setLayoutParams(lineLayoutParams);
          view.setBackgroundColor(Color.parseColor("#F0F0F0"));
          // 插入view
          commonlyListLayout.addView(textView);
          commonlyListLayout.addView(view);
        }
      }
    });
  }
}
// 对方已读后，将MessageModel标记为已读
public void onMessageReadByPeer() {
  // Marks only text and custom messages sent by the current user that are not yet marked,
  // reloading each match one row at a time; needs setData for messageModels and setUser for userID
  // first.
  for(int i=0;i<this.messageModels.size();i++) {
    MessageModel model = this.messageModels.get(i);
    if( (model.getType().equals("TIMCustomElem") || model.getType().equals("TIMTextElem"))
        && model.getFromId().equals(this.user.getString("userID"))
        && model.isPeerRead() == false
    ) {
      // 标记为已读
      model.setPeerRead(true);
      this.messageModels.set(i,model);
      this.adapter.reloadItemByPosition(model,i);
    }
  }
}


// -------------------------------------------------
// -----------------下面是输入框的处理代码-------------
// -------------------------------------------------
// 动态监听键盘高度
public void onKeyBoardHeight() {
  // The provider is bound to the Activity and reports each show with its height and each hide; a
  // hide is always passed on as height 0.
  new KeyBoardHeightProvider((Activity) ctx).init().setHeightListener(new KeyBoardHeightProvider.HeightListener() {
    @Override
    public void onHeightChanged(boolean isShow, int keyBoardHeight) {
      Log.e("keyBoard:" + isShow, "keyBoardHeight = " + keyBoardHeight);
      if (isShow) {
        System.out.println("键盘弹出来了，当前高度为：" + keyBoardHeight +
            "，当前时间：" + System.currentTimeMillis());
        keyBoardWillShow(keyBoardHeight);
      } else {
        System.out.println("键盘隐藏，当前高度为：" + keyBoardHeight +
            "，当前时间：" + System.currentTimeMillis());
        keyBoardWillHide(0);
      }
    }
  });
}

// 此处需要根据输入框位置和高度，选择消息列表的位置
private void keyBoardWillShow(int keyBoardHeight) {
  // The measured height replaces the startup value, so a later showFaceView uses it, and it is
  // cached for the next ChatView.
  this.keyboardHeight = keyBoardHeight; // 临时存一下
  this.saveKeyBoardHeight(keyBoardHeight);
  // panelType 1 makes hideLikeSoftBoard close the keyboard on the next list scroll.
  this.panelType = 1;
  // 收起可能打开是动作：更多、表情、常用语
  if(this.more == true) {
    // Open panels are closed first, so only the keyboard occupies the bottom area.
    this.hideMoreView();
  }
  if(this.face == true) {
    this.hideFaceView();
  }
  if(this.commonlyShow == true) {
    this.hideCommonlyView();
  }
  // 判断逻辑
  int maybeListHeight = this.listView.computeVerticalScrollRange();
  // The 5 px added here is taken off again for the footer below, so the footer rises by exactly
  // keyBoardHeight (805 gives −800), while the list comparisons include the extra 5 px.
  int bottomPanelHeight = keyBoardHeight + 5; // 消息面板补偿5个像素
  // With recordView 1800 px and keyboard 800 px (panel 805): content of 1200 px is partly covered,
  // so the pack slides up 1200 − (1800 − 800) = 200 and then gets 800 − 200 = 600 px of bottom
  // padding; content of 800 px already ends above the keyboard, so only 800 px of padding is set;
  // content of 1800 px or more fills the area, so the list container slides up the full 800.
  if(this.recordView.getHeight() > maybeListHeight) {
    // 此时使用改变recordPackView的padding，并让scrollview滚动到最下
    if((this.recordView.getHeight() - bottomPanelHeight) < maybeListHeight) {
      Log.e("sss", "来了动画平移的地方");
      // 要将listView的开了键盘的状态下的y偏移量算出来: maybeListHeight - (recordView的高度-keyBoardHeight) = 应该滚动的高度
      int listMoreHeight = maybeListHeight - (this.recordView.getHeight() - keyBoardHeight);
      this.recordPackView.animate()
          .translationY(-listMoreHeight)
          .setDuration(100)
          .setInterpolator(new DecelerateInterpolator())
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              // 此时计算出listView应该滚动的高度
              recordPackView.setPadding(0,0,0,keyBoardHeight-listMoreHeight);
              listView.scrollToPosition(messageList.size() - 1);
            }
          })
          .withLayer()
          .start();
    }else{
      Log.e("sss", "来了设置padding的地方");
      this.recordPackView.setPadding(0,0,0,keyBoardHeight);
      // 将listView的高度scrollView到最大
      this.listView.scrollToPosition(messageList.size() - 1);
    }
  }else{
    this.recordPackView.setPadding(0,0,0,0);
    this.recordViewRefreshLayout.animate()
        .translationY(-keyBoardHeight)
        .setDuration(100)
        .setInterpolator(new DecelerateInterpolator())
        .withLayer()
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // 此时键盘完全打开了
          }
        })
        .start();
  }

  // 底部动画效果可以如下演绎
  this.footerLayout.animate()
      .translationY(bottomPanelHeight==0 ? 0:-bottomPanelHeight+5)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
        }
      })
      .start();
  // Also scrolls to the newest message right away; the animation callbacks above scroll again when
  // their translation ends.
  this.listView.scrollToPosition(messageList.size() - 1);
}
private void keyBoardWillHide(int keyBoardHeight) {
  // A hide while a panel flag is set is the keyboard giving way to that panel, so the panel's
  // layout is kept. Otherwise the pack, footer and list container animate to the passed height,
  // which onKeyBoardHeight always gives as 0, and the pack's padding is cleared when its animation
  // ends.
  if(this.more == true || this.face == true || this.commonlyShow ==true) {
    // 说明不是收起键盘导致的隐藏
  }else{
    // 键盘隐藏则底部面板也应该隐藏
    // 此处将消息视图复位，padding归零
    this.recordPackView.animate()
        .translationY(keyBoardHeight)
        .setDuration(100)
        .setInterpolator(new DecelerateInterpolator())
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            recordPackView.setPadding(0,0,0,0);
          }
        })
        .withLayer()
        .start();
    // 底部输入框平移回去
    footerLayout.animate()
        .translationY(keyBoardHeight)
        .setDuration(100)
        .setInterpolator(new DecelerateInterpolator())
        .withLayer()
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            hideKeyboarding = false;
            super.onAnimationEnd(animation);
          }
        })
        .start();
    recordViewRefreshLayout.animate()
        .translationY(keyBoardHeight)
        .setDuration(100)
        .setInterpolator(new DecelerateInterpolator())
        .withLayer()
        .start();
  }

}
// 隐藏键盘
public void hideKeyboard() {
  // Asks the input method to close, using editText's window token and no flags.
  InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
  if (imm != null) {
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }
}
// 显示键盘
public void showKeyBoard() {
  InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
  if (imm != null) {
    // toggleSoftInput would close a keyboard that is already open, so it is only called when
    // isSoftInputShown reports the keyboard down.
    if(!this.isSoftInputShown(((Activity)this.ctx).getWindow()) ){//软键盘没有弹出来的时候
      imm.toggleSoftInput(0,0);
    }
  }
}
/**
 * Compares the decor view height with the bottom of its visible frame, less the navigation bar.
 * Example with a 2400 px decor and a 120 px bar: keyboard closed, bottom 2280, 2400 − 2280 − 120 =
 * 0, so false; keyboard open, bottom 1400, 880 > 0, so true.
 */
public boolean isSoftInputShown(Window window) {
  final View decorView = window.getDecorView();
  // 获取当前窗口可视区域
  final int dh   = decorView.getHeight();
  final Rect rect = new Rect();
  decorView.getWindowVisibleDisplayFrame(rect);
  return (dh - rect.bottom - getNavigateBarHeight(window.getWindowManager()))>0;
}
/**
 * Real display height minus the app-usable height, never negative; for example, 2400 real and 2280
 * usable gives 120.
 */
public int getNavigateBarHeight(WindowManager windowManager) {
  final DisplayMetrics metrics = new DisplayMetrics();
  int visibleHeight;
  int actualHeight;
  windowManager.getDefaultDisplay().getMetrics(metrics);
  // 获取可视区域高度
  visibleHeight = metrics.heightPixels;
  // 获取实际屏幕高度（result=actualHeight-visibleHeight） result>0为虚拟键盘高度，=0为无虚拟键盘
  windowManager.getDefaultDisplay().getRealMetrics(metrics);
  actualHeight = metrics.heightPixels;
  if(actualHeight > visibleHeight){
    return actualHeight-visibleHeight;
  }else{
    return 0;
  }
}
// 输入框是单行和双行边框的变化处理
public void onTextInputChange() {
  // The two layout params are fetched once and changed on each edit, then set again so the change
  // takes effect.
  LinearLayout.LayoutParams commonlyBtnLayoutParams = (LinearLayout.LayoutParams) this.commonlyBtn.getLayoutParams();
  Button sendBtn = findViewById(R.id.sendBtn);
  LinearLayout.LayoutParams sendBtnLayoutParams= (LinearLayout.LayoutParams) sendBtn.getLayoutParams();

  this.editText.addTextChangedListener(new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void afterTextChanged(Editable s) {
      Log.e("ss","afterTextChanged");
      // Every edit keeps the newest message in view.
      listView.scrollToPosition(messageList.size() - 1);
      // Empty text shows the more icon and puts the emoji panel in its no-text state; any text
      // shows the send button instead.
      if(s==null || s.toString().equals("")) {
        faceView.setNoValueStatus();
        hideSendButton();
      }else{
        // 用于处理展示发送按钮和撤回按钮
        faceView.setValuableStatus();
        showSendButton();
      }
      // More than one line switches the field to a different background and pins the phrase and
      // send buttons to the bottom edge with a 1dp bottom margin; one line centres them with 5dp
      // top and bottom margins.
      if(editText.getLineCount() > 1) {
        editText.setBackgroundResource(R.drawable.shape_edit_text_white_10dp);
        // 贴着下边框
        commonlyBtnLayoutParams.gravity = Gravity.BOTTOM;
        commonlyBtn.setLayoutParams(commonlyBtnLayoutParams);
        sendBtnLayoutParams.gravity = Gravity.BOTTOM;
        sendBtnLayoutParams.setMargins(Common.dip2px(ctx,3.5f),Common.dip2px(ctx,0f), Common.dip2px(ctx,3.5f),Common.dip2px(ctx,1f));
        sendBtn.setLayoutParams(sendBtnLayoutParams);
      }else{
        editText.setBackgroundResource(R.drawable.shape_edit_text_white);
        // 居中
        commonlyBtnLayoutParams.gravity = Gravity.CENTER;
        commonlyBtn.setLayoutParams(commonlyBtnLayoutParams);
        sendBtnLayoutParams.gravity = Gravity.CENTER;
        sendBtnLayoutParams.setMargins(Common.dip2px(ctx,3.5f),Common.dip2px(ctx,5f), Common.dip2px(ctx,3.5f),Common.dip2px(ctx,5f));
        sendBtn.setLayoutParams(sendBtnLayoutParams);
      }
      Log.e("s","editText.getLineCount = " + editText.getLineCount());
    }
  });
}
// 输入框输入事件触发更多、表情、常用语、发送消息；点击更多、表情、常用语，切换对应的界面；点击输入框收起相应界面
public void setActionUI() {
  // The navigation buttons only report navigateBack and navigateMore; what happens next is up to
  // the host.
  this.navBarLeftAction.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
      sendEvent("navigateBack", null);
    }
  });
  this.navBarRightAction.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
      sendEvent("navigateMore", null);
    }
  });
  // The hold-to-talk button gets the input field's height once the field has been laid out, which
  // post waits for.
  this.editText.post(new Runnable() {
    @Override
    public void run() {
      int height = editText.getHeight();
      voiceBtn.setHeight(height);
    }
  });
  // initMoreItemView
  LayoutParams moreItemViewParams = (LayoutParams) this.moreItemView.getLayoutParams();
  // 将高度设置成和键盘一样高
  moreItemViewParams.height = this.keyboardHeight;
  // 将面板位置排到键盘下
  moreItemViewParams.bottomMargin = -this.keyboardHeight;
  // Each panel is sized and given an equal negative bottom margin, which places it just below the
  // visible bottom edge; the show methods then translate it up into view. These sizes use
  // keyboardHeight as read at construction, so later keyboard heights change only the
  // translations.
  this.moreItemView.setLayoutParams(moreItemViewParams);
  // initCommonlyView
  LayoutParams commonlyViewParams = (LayoutParams) this.commonlyView.getLayoutParams();
  // 常用语面板使用固定高度
  commonlyViewParams.height = Common.dip2px(ctx,defaultMoreHeight);
  // 将面板位置排到底部之下
 commonlyViewParams.bottomMargin = -Common.dip2px(ctx,defaultMoreHeight);
  this.commonlyView.setLayoutParams(commonlyViewParams);
  // initEmojiView
  LayoutParams emojiViewParams = (LayoutParams) this.faceView.getLayoutParams();
  // 将高度设置成和键盘一样高
  emojiViewParams.height = this.keyboardHeight;
  // 将面板位置排到键盘下
  emojiViewParams.bottomMargin = -this.keyboardHeight;
  this.faceView.setLayoutParams(emojiViewParams);
  this.faceView.initActions(this.keyboardHeight);
  // setVoiceListener
  ImageView voiceImageView = findViewById(R.id.voice);
  voiceImageView.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
      // The field is cleared before switching either way. Entering voice mode closes the last open
      // panel and swaps the field for the hold-to-talk button; leaving it brings the field back,
      // focuses it and toggles the soft keyboard.
      editText.setText("");
      voice = !voice;
      if(voice) {
        hideLikeSoftBoard();
        voiceImageView.setImageResource(R.mipmap.ic_footer_keyboard);
        editText.setVisibility(GONE);
        voiceBtn.setVisibility(VISIBLE);
      }else{
        voiceBtn.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        editText.requestFocus();//这一行增加重新获取焦点
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        voiceImageView.setImageResource(R.mipmap.ic_footer_voice);
      }
    }
  });
  // 初始化录音样式
  View view = LayoutInflater.from(this.ctx).inflate(R.layout.record_view,null,false);
  // One dialog is built here and reused for every recording: shown on press, dismissed on release.
  final AlertDialog alertDialog = new AlertDialog.Builder(this.ctx).setView(view).create();
  Window window = alertDialog.getWindow();
  // Zero dim and no FLAG_DIM_BEHIND leave the chat fully visible behind the dialog.
  window.setDimAmount(0.0f);
  window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
  WindowManager.LayoutParams wlp = alertDialog.getWindow().getAttributes();
  wlp.y = Common.dip2px(this.ctx,100);
  final ImageView recordGif = view.findViewById(R.id.record_gif);
  // Glide plays the recording animation resource into the dialog's image view.
  Glide.with(this.ctx).load(R.mipmap.recording).into(recordGif);
  final TextView record_text = view.findViewById(R.id.record_text);

  // Per-gesture state lives in the listener: oldY is the press point and willSend says whether a
  // release sends.
  this.voiceBtn.setOnTouchListener(new OnTouchListener() {
    int oldY  = 0;
    int newY  = 0;
    boolean willSend = true;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // The dialog's size is set after show, because its window layout is only in place once it is
      // shown.
      if(event.getAction() == MotionEvent.ACTION_DOWN){
        willSend = true;
        record_text.setText("手指上滑 取消发送");
        voiceBtn.setText("松开 发送");
        voiceBtn.setBackgroundColor(Color.parseColor("#ededed"));
        this.oldY = (int)event.getY();
        startRecord();
        alertDialog.show();
        alertDialog.getWindow().setLayout(Common.dip2px(ctx,220),Common.dip2px(ctx,220));
      }
      if(event.getAction()==MotionEvent.ACTION_MOVE){
        newY = (int)event.getY();
        // Sliding up 35dp or more from the press point switches to cancel mode, and sliding back
        // under it returns to send mode. Example at 3 px per dp: press at y 300, move to 190, 110
        // ≥ 105, so cancel.
        if(oldY - newY >= Common.dip2px(ctx,35)){
          willSend = false;
          record_text.setText("松开手指 取消发送");
          voiceBtn.setText("松开 取消");
        }else{
          willSend = true;
          record_text.setText("手指上滑 取消发送");
          voiceBtn.setText("松开 发送");
        }
      }
      // Release always stops the recorder; willSend decides only whether the file is reported.
      if(event.getAction() == MotionEvent.ACTION_UP){
        alertDialog.dismiss();
        voiceBtn.setText("按住 说话");
        voiceBtn.setBackgroundColor(Color.parseColor("#ffffff"));
        record_text.setText("手指上滑 取消发送");
        stopRecord(willSend);
      }
      // Returning true claims the gesture, so the move and up events keep coming here.
      return true;
    }
  });

  // 监听更多按钮
  this.moreImageView = findViewById(R.id.more);
  this.moreImageView.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
      // The flag is flipped first; opening also puts the text field back in place of the voice
      // button.
      more = !more;
      if(more) {
        voiceBtn.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        showMoreView();
      }else{
        hideMoreView();
      }
    }
  });
  // 监听常用语
  this.commonlyBtn.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
      commonlyShow = !commonlyShow;
      if(commonlyShow) {
        showCommonlyView();
      }else{
        hideCommonlyView();
      }
    }
  });
  // setMoreItemEvent
  LinearLayout moreItemPhoto    = findViewById(R.id.moreItem_photo);
  // These two action tiles close the panel and only report exchangeWechat or exchangePhone, with
  // no data.
  moreItemPhoto.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
      hideMoreView();
      sendEvent("exchangeWechat",null);
    }
  });
  LinearLayout moreItemCamera    = findViewById(R.id.moreItem_camera);
  moreItemCamera.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
      hideMoreView();
      sendEvent("exchangePhone",null);
    }
  });
  // setFaceView
  ImageView faceImageView = findViewById(R.id.face);
  faceImageView.setOnClickListener(new OnClickListener() {
    // 切换表情面板的显示和隐藏
    @Override
    public void onClick(View v) {
      // face is set here rather than in showFaceView; hideFaceView clears it.
      face = !face;
      if(face) {
        voiceBtn.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        showFaceView();
      }else{
        hideFaceView();
      }
    }
  });
  // initSendBtn
  Button sendBtn = findViewById(R.id.sendBtn);
  sendBtn.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
      // Sends the current text in a map under text, then clears the field, which brings back the
      // more icon through the text watcher.
      Map<String,Object> data = new HashMap<String, Object>();
      data.put("text",editText.getText().toString());
      sendEvent("send",data);
      editText.setText("");
    }
  });
  // setFaceViewEvent
  this.faceView.setOnEmojiListener(new EmojiListener() {
    @Override
    public void emojiClick(String value) {
      // The emoji string goes in at the selection start, so selected text is not replaced.
      int index = editText.getSelectionStart(); //获取光标所在位置
      Editable edit = editText.getText(); //获取EditText的文字
      edit.insert(index, value); //光标所在位置插入文字
    }
    @Override
    public void closeClick() {
      // 模拟按下删除键
      KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
      KeyEvent event2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
      editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
      editText.onKeyUp(KeyEvent.KEYCODE_DEL, event2);
    }
    @Override
    public void sendClick() {
      // Same send path as the send button, used while the emoji panel hides that button.
      Map<String,Object> data = new HashMap<String, Object>();
      data.put("text",editText.getText().toString());
      sendEvent("send",data);
      editText.setText("");
      Log.e("ss","点击了发送按钮");
    }
  });
  // setCommonlyEvent
  LinearLayout setCommonlyView    = findViewById(R.id.setCommonlyView);
  setCommonlyView.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v) {
      Log.e("s","点击了设置常用语");
      sendEvent("setCommonly", null);
    }
  });
}

// 控制更多和发送按钮，控制更多和撤回按钮
private void showSendButton() {
  // The more icon and the send button take turns: after either call exactly one of them is
  // visible.
  this.moreImageView.setVisibility(GONE);
  Button sendButton = findViewById(R.id.sendBtn);
  sendButton.setVisibility(VISIBLE);
}

private void hideSendButton() {
  this.moreImageView.setVisibility(VISIBLE);
  Button sendButton = findViewById(R.id.sendBtn);
  sendButton.setVisibility(GONE);
}

/**
 * The panel is lifted 125dp whatever its layout height. more is set before hideKeyboard, so the
 * keyboard hide that follows leaves this layout alone.
 */
private void showMoreView() {
  // 用来统计当前弹出的面板
  this.panelType = 2;
  // 更多面板的高度
  int moreViewHeight = Common.dip2px(this.ctx, 125);
  // 标记更多面板已打开
  this.more = true;
  hideKeyboard();
  if(this.face == true) {
    // 隐藏表情
    this.hideFaceView();
  }
  if(this.commonlyShow == true) {
    // 隐藏常用语
    this.hideCommonlyView();
  }

  // Same placement rule as the keyboard, except that when the list already ends above the panel,
  // recordPackView is left as it is. Example at 3 px per dp: recordView 1800, content 1500, panel
  // 375; 1425 < 1500, so the pack slides up 75 and then gets 300 px of padding.
  int maybeListHeight = this.listView.computeVerticalScrollRange();

  if(this.recordView.getHeight() > maybeListHeight) {
    // 此时使用改变recordPackView的padding，并让scrollview滚动到最下
    if((this.recordView.getHeight() - moreViewHeight) < maybeListHeight) {
      // 要将listView的开了面板的状态下的y偏移量算出来: maybeListHeight - (recordView的高度-moreViewHeight) = 应该滚动的高度
      int listMoreHeight = maybeListHeight - (this.recordView.getHeight() - moreViewHeight);
      this.recordPackView.animate()
          .translationY(-listMoreHeight)
          .setDuration(100)
          .setInterpolator(new DecelerateInterpolator())
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              // 此时计算出listView应该滚动的高度
              recordPackView.setPadding(0,0,0,moreViewHeight-listMoreHeight);
              listView.scrollToPosition(messageList.size() - 1);
            }
          })
          .withLayer()
          .start();
    }
  }else{
    this.recordPackView.setPadding(0,0,0,0);
    this.recordViewRefreshLayout.animate()
        .translationY(-moreViewHeight)
        .setDuration(100)
        .setInterpolator(new DecelerateInterpolator())
        .withLayer()
        .start();
  }

  // 底部动画效果可以如下演绎
  this.footerLayout.animate()
      .translationY(-moreViewHeight)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
  // 底部弹出  moreItemView 显示
  this.moreItemView.animate()
      .translationY(-moreViewHeight)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
  this.listView.scrollToPosition(messageList.size() - 1);
}

private void hideMoreView() {
  // Every view goes back to translation 0, and the pack's padding is cleared when its animation
  // ends; panelType stays as it was.
  this.more = false;
  this.recordPackView.animate()
      .translationY(0)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          recordPackView.setPadding(0,0,0,0);
        }
      })
      .withLayer()
      .start();
  // 底部动画效果可以如下演绎
  this.footerLayout.animate()
      .translationY(0)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
  // moreItemView 隐藏
  this.moreItemView.animate()
      .translationY(0)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
  this.recordViewRefreshLayout.animate()
      .translationY(0)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
}

// 处理常用语面板的弹出和隐藏
private void showCommonlyView() {
  // 用来统计当前弹出的面板
  this.panelType = 4;
  // 常用语列表高度
  int moreViewHeight = Common.dip2px(this.ctx, defaultMoreHeight);
  // 标记常用语面板已打开
  this.commonlyShow = true;
  // The phrase panel uses the fixed 250dp height. commonlyShow is set before hiding the keyboard,
  // so the hide that follows keeps this layout.
  hideKeyboard();
  if(this.more == true) {
    this.hideMoreView();
  }
  if(this.face == true) {
    this.hideFaceView();
  }
  this.commonlyBtn.setTextColor(Color.parseColor("#00D381"));

  // Same placement rule as showMoreView, using the 250dp height.
  int maybeListHeight = this.listView.computeVerticalScrollRange();
  if(this.recordView.getHeight() > maybeListHeight) {
    // 此时使用改变recordPackView的padding，并让scrollview滚动到最下
    if((this.recordView.getHeight() - moreViewHeight) < maybeListHeight) {
      // 要将listView的开了面板的状态下的y偏移量算出来: maybeListHeight - (recordView的高度-moreViewHeight) = 应该滚动的高度
      int listMoreHeight = maybeListHeight - (this.recordView.getHeight() - moreViewHeight);
      this.recordPackView.animate()
          .translationY(-listMoreHeight)
          .setDuration(100)
          .setInterpolator(new DecelerateInterpolator())
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              // 此时计算出listView应该滚动的高度
              recordPackView.setPadding(0,0,0,moreViewHeight-listMoreHeight);
              listView.scrollToPosition(messageList.size() - 1);
            }
          })
          .withLayer()
          .start();
    }
  }else{
    this.recordPackView.setPadding(0,0,0,0);
    this.recordViewRefreshLayout.animate()
        .translationY(-moreViewHeight)
        .setDuration(100)
        .setInterpolator(new DecelerateInterpolator())
        .withLayer()
        .start();
  }

  // 底部动画效果可以如下演绎
  this.footerLayout.animate()
      .translationY(-moreViewHeight)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
  // 底部弹出  commonlyView 显示
  this.commonlyView.animate()
      .translationY(-moreViewHeight)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
  this.listView.scrollToPosition(messageList.size() - 1);
}

private void hideCommonlyView() {
  // Restores the button's text colour along with the flag.
  this.commonlyBtn.setTextColor(Color.parseColor("#1F1F1F"));
  this.commonlyShow = false;
  this.recordPackView.animate()
      .translationY(0)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          recordPackView.setPadding(0,0,0,0);
        }
      })
      .withLayer()
      .start();
  // 底部动画效果可以如下演绎
  this.footerLayout.animate()
      .translationY(0)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
  // commonlyView 隐藏
  this.commonlyView.animate()
      .translationY(0)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
  this.recordViewRefreshLayout.animate()
      .translationY(0)
      .setDuration(100)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
}

/**
 * Animations here run 150 ms, while the other panels use 100 ms.
 */
private void showFaceView() {
  // 用来统计当前弹出的面板
  this.panelType = 3;
  // 弹出表情面板的时候隐藏发送按钮
  this.hideSendButton();
  // 表情面板高度和键盘一致
  int faceViewHeight = this.keyboardHeight;

  hideKeyboard();
  // hideMoreView is called even when that panel is closed; it clears more and resets the shared
  // views before they are animated up again below. face is already true from the click, so the
  // keyboard hide leaves the layout alone.
  hideMoreView();
  if(this.commonlyShow == true) {
    this.hideCommonlyView();
  }

  // Same placement rule as the other panels, with the panel height equal to keyboardHeight.
  int maybeListHeight = this.listView.computeVerticalScrollRange();

  if(this.recordView.getHeight() > maybeListHeight) {
    // 此时使用改变recordPackView的padding，并让scrollview滚动到最下
    if((this.recordView.getHeight() - faceViewHeight) < maybeListHeight) {
      // 要将listView的开了面板的状态下的y偏移量算出来: maybeListHeight - (recordView的高度-faceViewHeight) = 应该滚动的高度
      int listMoreHeight = maybeListHeight - (this.recordView.getHeight() - faceViewHeight);
      this.recordPackView.animate()
          .translationY(-listMoreHeight)
          .setDuration(150)
          .setInterpolator(new DecelerateInterpolator())
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              // 此时计算出listView应该滚动的高度
              recordPackView.setPadding(0,0,0,faceViewHeight-listMoreHeight);
              listView.scrollToPosition(messageList.size() - 1);
            }
          })
          .withLayer()
          .start();
    }
  }else{
    this.recordPackView.setPadding(0,0,0,0);
    this.recordViewRefreshLayout.animate()
        .translationY(-faceViewHeight)
        .setDuration(150)
        .setInterpolator(new DecelerateInterpolator())
        .withLayer()
        .start();
  }

  // 底部动画效果可以如下演绎
  this.footerLayout.animate()
      .translationY(-faceViewHeight)
      .setDuration(150)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
  // 底部弹出  faceView 显示
  this.faceView.animate()
      .translationY(-faceViewHeight)
      .setDuration(150)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
  this.listView.scrollToPosition(messageList.size() - 1);
}

private void hideFaceView() {
  // Mirrors hideMoreView with 150 ms animations, and brings back the send button if the field
  // still has text, since showFaceView hid it.
  this.recordPackView.animate()
      .translationY(0)
      .setDuration(150)
      .setInterpolator(new DecelerateInterpolator())
      .setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          recordPackView.setPadding(0,0,0,0);
        }
      })
      .withLayer()
      .start();
  if(this.editText.getText() != null && !this.editText.getText().toString().equals("")) {
    // 如果输入框当前是有内容就重新显示发送按钮
    this.showSendButton();
  }
  this.face = false;
  // 底部动画效果可以如下演绎
  this.footerLayout.animate()
      .translationY(0)
      .setDuration(150)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
  // faceView 隐藏
  this.faceView.animate()
      .translationY(0)
      .setDuration(150)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
  this.recordViewRefreshLayout.animate()
      .translationY(0)
      .setDuration(150)
      .setInterpolator(new DecelerateInterpolator())
      .withLayer()
      .start();
}

private void startRecord() {
    // From API 23, if any of the three permissions is missing, all three are requested with code
    // 101 and this press records nothing, so the user presses again after granting.
    if(Build.VERSION.SDK_INT>=23) {
      String[] permissionList = new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
      for (String permission : permissionList) {
        if (((Activity)this.ctx).checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
          ((Activity)this.ctx).requestPermissions(permissionList, 101);
          return;
        }
      }
    }
    // 判断当前是否已经有MediaRecorder对象
    if(mr==null) {
      // 选择一个音频保存的路径
      File outDir = new File(doc,"sounds");
      if(!outDir.exists()) {
        outDir.mkdirs();
      }
      File file = new File(outDir,System.currentTimeMillis()+".aac");
      // soundFilePath is set only if the file is created here; if creation fails, it stays empty
      // while the recorder still writes to the file.
      if(!file.exists()) {
        try {
          file.createNewFile();
          this.soundFilePath = file.getAbsolutePath();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // 打开MediaRecorder对象并设置一些参数
      mr = new MediaRecorder();
      // MediaRecorder needs this order: source, then output format, then encoder and output file,
      // then prepare and start.
      mr.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
      mr.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);// 输出格式设置为AAC_ADTS
      mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 编码格式设置为aac
      mr.setOutputFile(file.getAbsolutePath());// 设置输出文件路径
      try {
        mr.prepare();// 准备
        mr.start();// 开始
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
}
//停止录音
private void stopRecord(boolean willSend) {
  // Does nothing when no recorder exists, for example when startRecord returned early to ask for
  // permissions.
  if (mr!=null){
    //为减少录制失败的情况，增加stop处理异常的处理
    try{
      // MediaRecorder.stop throws RuntimeException when no valid data was recorded, such as after
      // a very short press.
      mr.stop();
      mr.release();
      mr =null;
    }catch (RuntimeException stateExcept){
      // A stop that fails (nothing recorded, or the recorder never started) releases the
      // recorder and drops its file, so the release reports an error and the next press builds
      // a new recorder.
      mr.release();
      mr =null;
      new File(this.soundFilePath).delete();
    }
    // Only a send gesture reports: audioUrl carries url when the file exists, and error when it
    // does not, for example after a failed stop deleted it; a cancel leaves the file on disk.
    if(willSend == true) {
      File file = new File(this.soundFilePath);
      if(!file.exists()) {
        // 提示路径不存在
        Log.e("s","文件不存在:" + this.soundFilePath);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("error","文件不存在:" + this.soundFilePath);
        this.sendEvent("audioUrl",data);
      }else{
        Log.e("ss","文件存在:" + this.soundFilePath);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("url", this.soundFilePath);
        this.sendEvent("audioUrl",data);
      }
    }
    // Cleared in every case, so the next recording starts from an empty path.
    this.soundFilePath = "";
  }
}

// -------------------------------------------------
// -----------------这里是方法------------------------
// -------------------------------------------------
private List<MessageModel> initData(JSONArray data) {
  // Entries that fail to parse are skipped and removed from data too, so data and the result
  // stay index-aligned.
  List<MessageModel> messages = new ArrayList<>();
  for(int i=0;i<data.size();i++) {
    try{
      messages.add(Common.parseObject2Model(this.ctx, this.format, (JSONObject) data.get(i)));
    }catch(Exception e){  // 解析出错则跳过该条
      e.printStackTrace();
      // Example: for [a, bad, c], bad is removed at i = 1 and i steps back to 0, so the loop's i++
      // lands on c, now at index 1.
      data.remove(i--);
    }
  }
  return messages;
}
private void saveKeyBoardHeight(int keyBoardHeight) {
  if(keyBoardHeight < 100) {
    // 键盘高度一般大于 100，过小的值不缓存
    return;
  }
  // 与缓存的高度比较后决定是否写入本地
  int cachedKeyboardHeight = sp.getInt("cacheKeyboardHeight", Common.dip2px(this.ctx, defaultMoreHeight));
  // When the cache still holds the default, it is overwritten; otherwise it is rewritten only when
  // the new height differs. Example at 3 px per dp: default 750; a first show at 820 stores 820, a
  // later 820 writes nothing, and 860 replaces it.
  if(cachedKeyboardHeight == Common.dip2px(this.ctx, defaultMoreHeight)) {
    // 缓存仍是默认值，直接存入
    SharedPreferences.Editor editor = sp.edit();
    editor.putInt("cacheKeyboardHeight", keyBoardHeight);
    editor.apply();
  }else{
    // 对比一次后决定是否更新高度
    if(cachedKeyboardHeight != keyBoardHeight) {
      // 更新高度
      SharedPreferences.Editor editor = sp.edit();
      editor.putInt("cacheKeyboardHeight", keyBoardHeight);
      editor.apply();
    }
  }
}

// -------------------------------------------------
// -----------------下面事件传送的方法------------------
// -------------------------------------------------
// 通过 pageListener 向外部抛出事件
private void sendEvent(String type, Map<String,Object> data) {
    // Single exit for every event; the host tells them apart by type, and data is null for the
    // plain notifications.
    this.pageListener.onEvent(type, data);
}
}
