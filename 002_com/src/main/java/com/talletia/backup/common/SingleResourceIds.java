/*
 * Gives one drawable resource ID a generic constant name.
 */
package com.talletia.backup.common;

import com.talletia.backup.mmi.R;

public final class SingleResourceIds {
  
  public static final int RESOURCE_ID_SINGLE = R.drawable.apkicon;
}
