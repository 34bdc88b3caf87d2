/*
 * A vertical layout holding two checkboxes that ask whether to report exception information and
 * whether to report log information; the caller embeds it and reads the user's choice through the
 * two getters.
 */
package com.talletia.feedback.exception.sdk.comm;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class DialogView extends LinearLayout
{
    private static final String EXTIP = "是否上报异常信息";

    private static final String LOGTIP = "是否上报日志信息";

    private CheckBox checkEx = null;

    private CheckBox checklog = null;

    public DialogView(Context context)
    {
        super(context);
        this.initView(context);
    }

    private void initView(Context context)
    {
        this.checkEx = new CheckBox(context);
        this.checklog = new CheckBox(context);
        this.checkEx.setText(DialogView.EXTIP);
        // Exception reporting starts checked, while log reporting keeps the default unchecked
        // state.
        this.checkEx.setChecked(true);
        this.checklog.setText(DialogView.LOGTIP);
        this.setOrientation(DialogView.VERTICAL);
        this.addView(this.checkEx);
        this.addView(this.checklog);
    }

    public CheckBox getCheckEx()
    {
        return this.checkEx;
    }

    public CheckBox getCheckLog()
    {
        return this.checklog;
    }
}
