/*
 * Detects by reflection whether the device offers an extra theme resource class, and reads style
 * resource ids from whichever of two sources it finds. Both the cached yes/no check and the style
 * lookup branch on the same probe level.
 */
package com.talletia.backup.utils;

import java.lang.reflect.Field;

public class UIUtils {	
	private final static int SUPPORT_ZTE_THEME_NOTCHECK = 0;
	private final static int SUPPORT_ZTE_THEME_TRUE = 1;
	private final static int SUPPORT_ZTE_THEME_FALSE = 2;
	private static int SUPPORT_ZTE_THEME = SUPPORT_ZTE_THEME_NOTCHECK;
	
	/**
	 * Yields 1 when androidzte.R loads. Otherwise it yields 2 when android.R$style has the field
	 * Theme_ZTE_Light, and -1 in any other case. The second probe runs only if the first one
	 * fails.
	 */
	private static int getZTEThemeLevel(){
		int ret = -1;
    	
    	try {
    		Class.forName("androidzte.R");			
    		ret = 1;
    	} catch (ClassNotFoundException e) {
    		ret = -1;
		}
    	
    	if (ret < 0) {
			try {
				Field f = Class.forName("android.R$style").getField("Theme_ZTE_Light");
				if (null != f) {
					ret = 2;
				}
			} catch (SecurityException e) {
			} catch (NoSuchFieldException e) {
			} catch (ClassNotFoundException e) {
			}
		}
    	
    	return ret;
	}
	
	/**
	 * Probes once and caches the answer in SUPPORT_ZTE_THEME, so later calls skip reflection.
	 * Levels 1 and 2 both count as supported.
	 */
	public static boolean isSupportZTETheme() {		
		if (SUPPORT_ZTE_THEME == SUPPORT_ZTE_THEME_NOTCHECK) {			
			if (getZTEThemeLevel() > 0)
				SUPPORT_ZTE_THEME = SUPPORT_ZTE_THEME_TRUE;
			else
				SUPPORT_ZTE_THEME = SUPPORT_ZTE_THEME_FALSE;		
		}
		
		return SUPPORT_ZTE_THEME == SUPPORT_ZTE_THEME_TRUE; 
	}
		
	/**
	 * Returns the named field's static int value. It returns -1 when neither theme source exists,
	 * and -2 when the class or field is missing or unreadable. Unlike the check above, it probes
	 * the level again on every call.
	 */
	public static int getZTEThemeStyle(String key) {
		int ret = -1;
		int level = getZTEThemeLevel();
		Field idField = null;
		
		try {
    		if (level == 1) {
    			idField = Class.forName("androidzte.R$style").getField(key);
			} else if (level == 2) {
				idField = Class.forName("android.R$style").getField(key);
			} else {
				return ret;
			}
    		
    		idField.setAccessible(true);
    		ret = idField.getInt(null);    			
    	} catch (SecurityException e) {
			e.printStackTrace();
			ret = -2;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			ret = -2;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			ret = -2;
		}  catch (IllegalArgumentException e) {
			e.printStackTrace();
			ret = -2;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			ret = -2;
		}
		
    	return ret;
    }
}
