/*
 * Common contract for rows of the detection list: each item names its layout resource and builds
 * its own view from an inflater.
 */
package com.talletia.backup.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract interface DetectionListItem
{
  public abstract int getLayoutId();

  public abstract View createView(LayoutInflater inflater, Context context, View view);
}
