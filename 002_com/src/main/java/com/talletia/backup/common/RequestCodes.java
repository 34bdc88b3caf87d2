/*
 * Holds three fixed int constants named as request codes; they have no behaviour of their own.
 */
package com.talletia.backup.common;

public final class RequestCodes {
  
  public static final int REQUEST_CODE_A = 0x4001;
  
  public static final int REQUEST_CODE_B = 0x4002;
  
  public static final int REQUEST_CODE_C = 0x1006;
}
