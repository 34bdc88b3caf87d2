/*
 * Fills a caller-supplied host layout with one of three footer layouts, replacing whatever the
 * host held and making it visible. The two button constructors wire the backup button, and the
 * two-listener one also wires the sort image. The text-only constructor instead captures an info
 * line and a time line. Each setter touches fields that only the matching constructor assigns, so
 * a footer built with buttons cannot use the text setters, and the reverse also holds.
 */
package com.talletia.backup.view_blueBG;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

public class ListActivityFooter {

  private Button backupBtn;
  private TextView tv_txt;
  private TextView tv_time;

  public ListActivityFooter(Context context, LinearLayout linearHost, View.OnClickListener nextItemListener,
      View.OnClickListener sortListener) {
    LinearLayout footer_Title =
        (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_button_sort_2, null);
    // Clearing first ensures the host holds only this footer, even if it is built again into the
    // same host.
    linearHost.removeAllViews();
    linearHost.addView(footer_Title);
    linearHost.setVisibility(View.VISIBLE);

    backupBtn = (Button) footer_Title.findViewById(R.id.BackupButton);
    backupBtn.setOnClickListener(nextItemListener);

    ImageView imageview = (ImageView) footer_Title.findViewById(R.id.sortRadio);
    imageview.setOnClickListener(sortListener);
  }

  public ListActivityFooter(Context context, LinearLayout linearHost, View.OnClickListener nextItemListener) {
    LinearLayout footer_Title = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_button_1, null);
    linearHost.removeAllViews();
    linearHost.addView(footer_Title);
    linearHost.setVisibility(View.VISIBLE);

    backupBtn = (Button) footer_Title.findViewById(R.id.BackupButton);
    backupBtn.setOnClickListener(nextItemListener);
  }

  /**
   * Sets no button, so setButtonText and getBackupButton apply only to footers built by the two
   * constructors above.
   */
  public ListActivityFooter(Context context, LinearLayout linearHost) {
    LinearLayout footer_Title =
        (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_textview, null);
    linearHost.removeAllViews();
    linearHost.addView(footer_Title);
    linearHost.setVisibility(View.VISIBLE);

    tv_txt = (TextView) footer_Title.findViewById(R.id.textView1);
    tv_time = (TextView) footer_Title.findViewById(R.id.textView_time);
  }

  public void setButtonText(int resId) {
    backupBtn.setText(resId);
  }

  public Button getBackupButton() {
    return backupBtn;
  }

  public void setTextViewTimeText(String time) {
    // The time line is made visible on every call before its text is set.
    tv_time.setVisibility(View.VISIBLE);
    tv_time.setText(time);
  }

  public void setTextViewInfo(int resId) {
    tv_txt.setText(resId);
  }

  public void setTextViewInfo(String text) {
    tv_txt.setText(text);
  }

  public void setTextColor(int color) {
    tv_txt.setTextColor(color);
  }
}
