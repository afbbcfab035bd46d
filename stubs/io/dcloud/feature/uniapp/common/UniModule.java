// Stand-in for the uni-app host (io.dcloud.feature.uniapp), which no registry serves.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** A module whose @UniJSMethod methods the page calls; the host sets mUniSDKInstance. */
public class UniModule {

    public UniSDKInstance mUniSDKInstance;

    /** The host hands on the page Activity's results. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
