/*
 * Exposes a SessionListView as a uni-app native component. List data arrives through the "data"
 * property or the updateList JS method, and both rebuild the list through initList. Actions raised
 * inside the view travel back out to the page as a single "event" event. The host view is built in
 * initComponentHostView, and the setters rely on that field being set before they run. The
 * lifecycle overrides only pass through to the base class.
 */
package io.dcloud.youchat;

import android.content.Context;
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
import io.dcloud.youchat.view.SessionListView;

import java.util.HashMap;
import java.util.Map;

public class SessionListComponent extends UniComponent<SessionListView> {

    private SessionListView sessionListView;

    public SessionListComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected SessionListView initComponentHostView(Context context) {
        // Kept in a field because setData and updateList push data into this same instance.
        sessionListView = new SessionListView(context);

        //事件监听
        sessionListView.setOnPageEventListener(new PageListener() {
            @Override
            public void onEvent(String action, Map<String, Object> params) {
                try {
                    // A null or empty action carries nothing to report, so no event is fired for
                    // it.
                    if(action == null || action.equals("")){
                        return;
                    }

                    Map<String, Object> evt = new HashMap<>();

                    Map<String, Object> action_params = new HashMap<>();
                    action_params.put("action", action);
                    if(params != null){
                        action_params.put("params", params);
                    }

                    // The page receives the shape {detail: {action, params}}, and the params key
                    // is left out when params is null.
                    evt.put("detail", action_params);

                    fireEvent("event", evt);

                }catch (Exception e){
                    // Exceptions while building or firing the event are printed and swallowed, so
                    // they never propagate back into the view's listener call.
                    e.printStackTrace();
                }
            }

            @Override
            public void loadMoreData(JSONArray data) {

            }
        });
        Log.e("ssscss:", String.valueOf(getStyles().get("height")));
        return sessionListView;
    }



    /**
     * 从uniapp界面更新页面数据，重新初始化列表
     */
    @UniComponentProp(name = "data")
    public void setData(JSONArray data) {
        Log.e("setData", String.valueOf(data));
        sessionListView.initList(data);
    }

    /**
     * 从uniapp界面更新页面数据，使用参数中的 list 重新初始化列表
     */
    @UniJSMethod()
    public void updateList(JSONObject list) {
        Log.e("updateList", String.valueOf(list));
        // getJSONArray returns null when the "list" key is absent, and that null is passed to
        // initList as it is.
        sessionListView.initList(list.getJSONArray("list"));
    }

    /**
     * 页面恢复回调
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    /**
     * 页面暂停回调
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    /**
     * 页面销毁回调
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }
}
