// Stand-in for the uni-app host (io.dcloud.feature.uniapp), which no registry serves.
package io.dcloud.feature.uniapp.ui.component;

import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

/**
 * A native component in a page. As in the real host, the host view exists before any prop is handed
 * in; fireEvent hands each event to the page's side.
 */
public abstract class UniComponent<T extends View> {

    private final UniSDKInstance instance;
    private final AbsComponentData data;
    private final T hostView;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        this.instance = instance;
        this.data = basicComponentData;
        this.hostView = initComponentHostView(instance.getContext());
    }

    protected abstract T initComponentHostView(android.content.Context context);

    public T getHostView() {
        return hostView;
    }

    public Map<String, Object> getStyles() {
        return data.getStyles();
    }

    public void fireEvent(String type, Map<String, Object> params) {
        instance.fireEvent(type, params);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
