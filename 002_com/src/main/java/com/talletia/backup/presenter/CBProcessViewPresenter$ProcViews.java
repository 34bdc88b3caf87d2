/*
 * Plain holder for the process screen's widgets: two ButtonWithoutIcon buttons, one ImageView and
 * three TextViews, all public and unset here.
 */
package com.talletia.backup.presenter;

import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.common.view.ButtonWithoutIcon;

public class CBProcessViewPresenter$ProcViews {
    public ButtonWithoutIcon btnCancel;
    public ImageView line;
    public TextView mPercentTxt;
    public TextView mPromptTv;
    public TextView mWait;
    public ButtonWithoutIcon updateButton;
}
