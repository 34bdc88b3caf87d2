package zte.com.wilink.util;

import android.content.Context;

/**
 * Start-up of the WiLink speed-test module inside the host app: it keeps the application context
 * that the module's lookups use once the screen has started.
 */
public class StartupHelper {
    private static Context context;
    private static boolean started;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void prepare() {
        started = false;
    }

    public static void start() {
        started = context != null;
    }
}
