package zte.com.wilink.res;

import android.content.Context;

import zte.com.wilink.util.ResUtil;

/**
 * Text of a string resource given by name.
 */
public class ResourceUtil {

    public static String getString(Context context, String name) {
        return context.getString(ResUtil.getStringId(context, name));
    }
}
