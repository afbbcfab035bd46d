package io.dcloud.youchat.listener;

import com.alibaba.fastjson.JSONArray;

import java.util.Map;

/**
 * What a view hands to its uni-app component: user actions, with their params, to pass on to the page.
 */
public interface PageListener {
    void onEvent(String action, Map<String, Object> params);

    void loadMoreData(JSONArray messages);
}
