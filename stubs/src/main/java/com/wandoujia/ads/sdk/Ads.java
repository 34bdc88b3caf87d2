// Stand-in for the Wandoujia ad SDK (an ad service): the app wall it would open shows no ad.
package com.wandoujia.ads.sdk;

import android.app.Activity;

public class Ads {
    public static void showAppWall(Activity activity, String wallId) {
    }
}
