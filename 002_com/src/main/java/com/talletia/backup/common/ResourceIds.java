/*
 * Gives two drawable resource IDs from the app's R class generic constant names.
 */
package com.talletia.backup.common;

import com.talletia.backup.mmi.R;

public final class ResourceIds {
  
  public static final int RESOURCE_ID_A = R.drawable.user_log;
  
  public static final int RESOURCE_ID_B = R.drawable.photo_num_bg;
}
