// Stand-in for the uni-app host (io.dcloud.feature.uniapp), which no registry serves.
package io.dcloud.feature.uniapp.bridge;

/** A JS callback that the page's side hands in with a module call. */
public interface UniJSCallback {
    /** Delivers the result; the callback is used up. */
    void invoke(Object data);

    /** Delivers a result and keeps the callback for more. */
    void invokeAndKeepAlive(Object data);
}
