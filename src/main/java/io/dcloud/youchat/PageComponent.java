/*
 * Bridges a uni-app page component to a native ChatView. The view is built in
 * initComponentHostView, and from then on every declared property (options, userInfo, session,
 * doc, messages) and every JS-callable method is forwarded to it through getHostView(), so none of
 * them can run before the host view exists. Data flows the other way through an anonymous
 * PageListener attached to the view. Each non-empty action the view raises reaches JS as an
 * "event" whose detail holds the action name and optional params.
 */
package io.dcloud.youchat;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.youchat.listener.PageListener;
import io.dcloud.youchat.view.ChatView;

import java.util.HashMap;
import java.util.Map;

public class PageComponent extends UniComponent<ChatView> {


    /**
     * uniComponent事件监听
     */
    PageListener pageListener;

    //设置监听事件
    public void setOnPageEventListener(PageListener pageEventListener) {
        this.pageListener = pageEventListener;
    }


    public PageComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ChatView initComponentHostView(Context context) {
        // A fixed light grey background is set here, before any options arrive; the options only
        // style the nav bar and safe tips.
        ChatView chatView = new ChatView(context);
        chatView.setBackgroundColor(Color.parseColor("#F3F3F3"));
        //声明一个匿名内部类实现pageEventListener接口
        PageListener pageEventListener = new PageListener() {

            @Override
            public void onEvent(String action, Map<String, Object> params) {
                try {
                    // A null or empty action is dropped, so JS never receives an event without an
                    // action name.
                    if (action == null || action.equals("")) {
                        return;
                    }
                    // Example: action "send" with params {id:1} becomes
                    // {"detail":{"action":"send","params":{"id":1}}} fired under the name "event".
                    // When params is null the "params" key is left out rather than sent as null.
                    Map<String, Object> eventData = new HashMap<String, Object>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("action", action);
                    if (params != null) {
                        detail.put("params", params);
                    }
                    eventData.put("detail", detail);
                    fireEvent("event",eventData);
                } catch (Exception e) {
                    // Failures while building or firing the event are printed and swallowed, so
                    // the view's callback never throws back into the view.
                    e.printStackTrace();
                }

            }

            // The view's loadMoreData notification is ignored here; older messages reach the view
            // only when JS calls this component's loadMoreData.
            @Override
            public void loadMoreData(JSONArray messages) {

            }
        };

        // The listener must be attached before the view is returned, otherwise early actions from
        // the view would not reach JS.
        chatView.setOnPageEventListener(pageEventListener);
        return chatView;

    }

    /**
     * Each key is applied only when present, so a partial options object leaves the other settings
     * as they were. Booleans are read with getBoolean, while colors are passed on as strings for
     * the view to parse.
     */
    @UniComponentProp(name = "options")
    public void setOptions(JSONObject object) {
        Log.e("options 打印 ", JSONObject.toJSONString(object));
        if (object.containsKey("enableNavbarLeftAction")) {
            getHostView().setNavBarLeftAction(object.getBoolean("enableNavbarLeftAction"));
        }
        if (object.containsKey("enableNavbarRightAction")) {
            getHostView().setNavBarRightAction(object.getBoolean("enableNavbarRightAction"));
        }
        if (object.containsKey("navbarActionColor")) {
            getHostView().setNavBarActionColor(object.getString("navbarActionColor"));
        }
        if (object.containsKey("navbarBackGround")) {
            getHostView().setNavBarBackgroundColor(object.getString("navbarBackGround"));
        }
        if (object.containsKey("navbarTitleColor")) {
            getHostView().setNavBarTitleColor(object.getString("navbarTitleColor"));
        }
        if (object.containsKey("enableSafeTips")) {
            getHostView().enableSafeTips(object.getBoolean("enableSafeTips"));
        }

    }

    @UniComponentProp(name = "userInfo")
    public void setUserInfo(JSONObject object) {
        Log.e("userInfo 打印 ", JSONObject.toJSONString(object));
        //设置参数
        getHostView().setUser(object);
    }

    @UniComponentProp(name = "session")
    public void setSession(JSONObject object) {
        Log.e("session 打印 ", JSONObject.toJSONString(object));
        //设置参数
        getHostView().setSession(object);
    }

    @UniComponentProp(name = "doc")
    public void setDoc(String doc) {
        Log.e("doc 打印 ", doc);
        //设置参数
        getHostView().setDoc(doc);
    }

    /**
     * The whole array replaces the view's list through setData and is also kept in messageList.
     */
    @UniComponentProp(name = "messages")
    public void setMessageList(JSONArray messages) {
        Log.e("MessageList 打印 ", JSONArray.toJSONString(messages));
        //设置参数
        this.messageList = messages;
        getHostView().setData(messages);
    }

    /**
     * Adds one message to the view without resending the full list.
     */
    @UniJSMethod
    public void insertMessage(JSONObject message) {
        Log.e("insertMessage 打印 ", JSONObject.toJSONString(message));
        //设置参数
        getHostView().insertMessage(message);
    }

    /**
     * The view is updated first; the item-by-item logging after it walks the full array.
     */
    @UniJSMethod
    public void loadMoreData(JSONArray messages) {
        getHostView().loadMoreData(messages);
        Log.e("loadMoreData 打印 ", JSONArray.toJSONString(messages));
        for (int i = 0; i < messages.size(); i++) {
            Log.e("loadMoreData item: ", JSONObject.toJSONString(messages.get(i)));
        }

    }

    /**
     * The boolean argument is only logged; the view is told the peer read messages with no
     * argument.
     */
    @UniJSMethod
    public void onMessageReadByPeer(boolean messages) {
        getHostView().onMessageReadByPeer();
        Log.e("onMessageReadByPeer 打印 ", String.valueOf(messages));
    }

    @UniJSMethod
    public void enableSafeTips(boolean value) {
        getHostView().enableSafeTips(value);
    }

    /**
     * The array goes to the view's commonly-used list.
     */
    @UniJSMethod
    public void updateCommonly(JSONArray value) {
        Log.e("setCommonlyList 打印 ", JSONObject.toJSONString(value));
        getHostView().setCommonlyList(value);
    }


    /**
     * Last array received through the "messages" property.
     */
    JSONArray messageList;


    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

}
