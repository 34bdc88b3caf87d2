/*
 * Builds a vertical settings panel with two checkboxes, one asking whether to report exceptions
 * and one whether to report logs; only the exception box starts checked.
 */
package com.talletia.feedback.upload;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class SettingsView extends LinearLayout {

  private static final String exceptionLabel = "是否上报异常信息";
  private static final String logLabel = "是否上报日志信息";

  private CheckBox exceptionBox = null;

  private CheckBox logBox = null;

  public SettingsView(Context context) {
    super(context);
    initViews(context);
  }

  private void initViews(Context context) {
    exceptionBox = new CheckBox(context);
    logBox = new CheckBox(context);

    exceptionBox.setText(exceptionLabel);
    exceptionBox.setChecked(true);
    logBox.setText(logLabel);

    setOrientation(VERTICAL);
    addView(exceptionBox);
    addView(logBox);
  }

  /**
   * Callers read or change the choices through these getters; the view keeps no state beyond the
   * checkboxes' own.
   */
  public CheckBox getExceptionBox() {
    return exceptionBox;
  }

  public CheckBox getLogBox() {
    return logBox;
  }
}
