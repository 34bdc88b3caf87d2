/*
 * Reads platform theme information by reflection: a boolean resource flag, a hidden static theme
 * field on Resources, and style ids looked up by name. Each reflective failure is printed and
 * becomes a default of false or 0, so callers never get an exception. The last method builds on
 * getCurrentSystemTheme to tell whether a non-stock theme is active.
 */
package com.talletia.backup.utils;

import android.R;
import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public class UtilThemeZte {
    public static final String SUPPORT_ZTE_THEME = "enable_theme_zte";
    public static final String CURRENT_ZTE_THEME = "sCurrentConfigTheme";

    public static boolean supportZTETheme(Context context) {
        boolean result = false;
        try {
            // The resource id comes from the field of that name in android.R.bool; platforms
            // without it leave the result false.
            Field f = R.bool.class.getField(SUPPORT_ZTE_THEME);
            int resId = f.getInt(null);
            Resources res = context.getResources();
            result = res.getBoolean(resId);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getCurrentSystemTheme() {
        int result = 0;
        try {
            // Resources offers no accessor for this field, so it is opened with setAccessible and
            // read as a static int; it is 0 when absent.
            Field f = Resources.class.getDeclaredField(CURRENT_ZTE_THEME);
            f.setAccessible(true);
            result = f.getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getThemeByName(String themeName) {
        int result = 0;
        try {
            // Looks up a platform style id by field name, for example Theme_Holo; an unknown name
            // gives 0.
            Field f = R.style.class.getField(themeName);
            result = f.getInt(null);
        }catch(NoSuchFieldException e){
            e.printStackTrace();
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }catch(IllegalAccessException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isZTEThemeCurrent() {
        int curTheme = getCurrentSystemTheme();
        boolean isAndroidTheme = false;
        // Any value other than Theme_Holo or Theme_DeviceDefault counts as the custom theme,
        // including the 0 returned when the field can't be read.
        isAndroidTheme = (curTheme == android.R.style.Theme_Holo ||
                curTheme == android.R.style.Theme_DeviceDefault);    

        return !isAndroidTheme;
    }
}
