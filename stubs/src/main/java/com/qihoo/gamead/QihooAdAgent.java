// Stand-in for the Qihoo game-ad SDK (an ad service): it takes the calls and shows no ad.
package com.qihoo.gamead;

import android.content.Context;

public class QihooAdAgent {
    public static void init(Context context) {
    }

    public static void setADWallMode(int mode) {
    }

    public static void disablePush(Context context) {
    }

    public static void disableFloat(Context context) {
    }

    public static void loadAd(Context context) {
    }
}
