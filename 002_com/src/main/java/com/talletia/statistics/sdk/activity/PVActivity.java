/*
 * Activity base class that reports each start and stop to ZTEStatistics, after the framework's own
 * lifecycle call.
 */
package com.talletia.statistics.sdk.activity;

import android.app.Activity;

import com.talletia.statistics.sdk.ZTEStatistics;

public class PVActivity extends Activity
{
  protected void onStart()
  {
    super.onStart();
    ZTEStatistics.onStart(this);
  }

  protected void onStop()
  {
    super.onStop();
    ZTEStatistics.onStop(this);
  }
}
