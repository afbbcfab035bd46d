// Stand-in for the uni-app host (io.dcloud.feature.uniapp), which no registry serves: a page instance.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/**
 * One uni-app page: the Activity it runs in, and the page's side that receives component events.
 */
public class UniSDKInstance {

    /** The page's side of fireEvent. */
    public interface EventListener {
        void onEvent(String type, Map<String, Object> params);
    }

    private final Context context;
    private final EventListener eventListener;

    public UniSDKInstance(Context context, EventListener eventListener) {
        this.context = context;
        this.eventListener = eventListener;
    }

    public Context getContext() {
        return context;
    }

    /** Hands a component's event to the page. */
    public void fireEvent(String type, Map<String, Object> params) {
        eventListener.onEvent(type, params);
    }
}
