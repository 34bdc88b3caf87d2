/*
 * Builds the blue-background launcher header as a LinearLayout that inflates its own layout and
 * fills it on demand from app-wide singletons. Storage figures come from SpaceInfo, the last
 * backup time from CommonFunctions and cloud support from ApplicationConfig. The constructor
 * taking attributes must run first, because it inflates layout_header and stores the context that
 * every setter reads. The caller then switches between a local panel and a cloud panel through
 * setStorageStatus and highlights the matching tab through changeBackground, using the same index,
 * 0 for local.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CBZteAccountName;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.SpaceInfo;

public class LauncherActivity_header extends LinearLayout {

  private View layout_header;
  private Context context;

  /**
   * Inflates nothing and leaves context and layout_header unassigned; only the attribute
   * constructor below prepares the header for the setter methods.
   */
  public LauncherActivity_header(Context context) {
    super(context);
  }

  public LauncherActivity_header(Context context, AttributeSet attrs) {

    super(context, attrs);

    this.context = context;

    LayoutInflater layoutInflater = LayoutInflater.from(context);
    // Inflating with a null root drops the layout_* attributes of the layout's root element, so
    // addView gives it default LinearLayout parameters.
    layout_header =
        layoutInflater.inflate(R.layout.layout_main_header, null);
    addView(layout_header);

    LinearLayout settingLinearLayout = (LinearLayout) layout_header.findViewById(R.id.setting);
    // The listener fields are assigned by their initializers after super() returns and before this
    // body runs, so they are already set here.
    settingLinearLayout.setOnClickListener(settingClickListener);
  }


  public void setSettingsNewImage() {
    ImageView newImage = (ImageView) layout_header.findViewById(R.id.newImage);
    newImage.setVisibility(View.GONE);
  }

  public void setLastestBackupTime() {

    TextView lastBackupTime = (TextView) layout_header.findViewById(R.id.last_backup_time);
    // A null result is treated as "never backed up" and shows the fixed DataNotBackup string
    // instead of a formatted time.
    String backupTime = CommonFunctions.getLastBackupTime();

    if (backupTime == null) {
      lastBackupTime.setText(R.string.DataNotBackup);
    } else {
      String displayTime = context.getString(R.string.main_last_backup_time);
      displayTime = String.format(displayTime, backupTime);
      lastBackupTime.setText(displayTime);
    }
  }

  // shows local backup/available/total storage and hides the cloud panel
  public void setLocalStorageStatus() {
    // The backup size, not the used size, is passed as the bar's primary value, so the primary
    // fill shows how much of the disk the backups take.
    setSpaceBar(SpaceInfo.getInstance().getLoaclBackupSize(),
        SpaceInfo.getInstance().getLoaclAvailSize(), SpaceInfo.getInstance().getLoaclTotalSize());
    // The text views get all four figures, including the used size that the bar does not use.
    setStorageTextView(SpaceInfo.getInstance().getLoaclTotalSize(),
        SpaceInfo.getInstance().getLoaclAvailSize(), SpaceInfo.getInstance().getLocalUsedSize(),
        SpaceInfo.getInstance().getLoaclBackupSize());
    LinearLayout layout = (LinearLayout) findViewById(R.id.local_space);
    layout.setVisibility(View.VISIBLE);
    LinearLayout layout_cloud = (LinearLayout) findViewById(R.id.cloud_space);
    layout_cloud.setVisibility(View.GONE);
  }

  private void setStorageTextView(long total, long available, long useSize, long backsize) {
    TextView textView_table_main_used =
        (TextView) findViewById(R.id.storage_used);

    String usersize = CommonFunctions.getUnitMB(useSize);
    String formatString = context.getString(R.string.storage_used);
    formatString = String.format(formatString, usersize);
    textView_table_main_used.setText(formatString);

    // Backed up
    TextView textView_table_main_usen =
        (TextView) findViewById(R.id.storage_backuped);
    String usensize = CommonFunctions.getUnitMB(backsize);
    String format = context.getString(R.string.storage_backuped);
    format = String.format(format, usensize);
    textView_table_main_usen.setText(format);

    // Available
    TextView textView_table_main_available =
        (TextView) findViewById(R.id.storage_available);
    String availableSize = CommonFunctions.getUnitMB(available);
    String formatStringAvailable = context.getString(R.string.storage_available);
    formatStringAvailable = String.format(formatStringAvailable, availableSize);
    textView_table_main_available.setText(formatStringAvailable);

    // Total
    TextView textView_table_main_total =
        (TextView) findViewById(R.id.storage_total);
    // Total is shown in GiB as a double, while the other three figures go through getUnitMB; for
    // example 34359738368 bytes becomes 32.0 before formatDouble.
    double totalSize = (double) total / (1024 * 1024 * 1024);
    String formatStringTotal = context.getString(R.string.storage_total);
    formatStringTotal =
        String.format(formatStringTotal, CommonFunctions.formatDouble(totalSize));
    textView_table_main_total.setText(formatStringTotal);
  }

  /**
   * Scales byte counts to the bar's max. With max 100, total 64 GB, used 8 GB and available 16 GB,
   * primary progress is 12 (integer division of 800/64) and secondary progress is 100 - 25 = 75.
   * The bar therefore fills to the backup share and shades everything that is not free. The
   * product iMax * used is computed in long, because used is long. Each value is capped at iMax. A
   * total of zero or less leaves primary progress at 0 and secondary progress at iMax.
   */
  private void setSpaceBar(long used, long available, long total) {
    ProgressBar pb = (ProgressBar) findViewById(R.id.progress);
    int iMax = pb.getMax();
    int iUsed = 0;
    int iAvailable = 0;
    if (total > 0) {
      iUsed = (int) ((iMax * used) / total);
      iAvailable = (int) ((iMax * available) / total);
      iUsed = Math.min(iMax, iUsed);
      iAvailable = Math.min(iMax, iAvailable);
    }
    pb.setProgress(iUsed);
    pb.setSecondaryProgress(iMax - iAvailable);
  }

  public void setAccountName() {

    LinearLayout account = (LinearLayout) layout_header.findViewById(R.id.account);
    TextView tvAccountName = (TextView) layout_header.findViewById(R.id.account_name);
    String name = null;

    // When cloud is unsupported the account row is hidden, but the click listener is still
    // attached below.
    if (ApplicationConfig.getInstance().isSupportcloud()) {
      CBZteAccountName accountName = new CBZteAccountName();
      name = accountName.getAccountNameTxt();
      tvAccountName.setText(name);
    } else {
      account.setVisibility(View.GONE);
    }

    account.setOnClickListener(accountClickListener);
  }

  public void setCloudStorageStatus() {
    LinearLayout cloudLayout = (LinearLayout) findViewById(R.id.cloud_space);
    cloudLayout.setVisibility(View.VISIBLE);
    LinearLayout localLayout = (LinearLayout) findViewById(R.id.local_space);
    localLayout.setVisibility(View.GONE);

    LinearLayout cloudLoading = (LinearLayout) findViewById(R.id.cloudLoading);
    LinearLayout cloudAccountLogout = (LinearLayout) findViewById(R.id.cloudAccountLogout);
    LinearLayout cloudSpace = (LinearLayout) findViewById(R.id.cloudSpace);

    int cloudAccountStatus = SpaceInfo.getInstance().getCloudAccountStatus();
    // Exactly one of the three cloud sub-panels is visible. Status 1 shows the logout panel,
    // status 2 shows the loading panel, and any other value fills in the four cloud counts and
    // shows the space panel.
    if (cloudAccountStatus == 1) {// 未登录
      cloudLoading.setVisibility(View.GONE);
      cloudAccountLogout.setVisibility(View.VISIBLE);
      cloudSpace.setVisibility(View.GONE);
    } else if (cloudAccountStatus == 2) {
      cloudLoading.setVisibility(View.VISIBLE);
      cloudAccountLogout.setVisibility(View.GONE);
      cloudSpace.setVisibility(View.GONE);
    } else {
      TextView cloudContactNum = (TextView) findViewById(R.id.cloudContactNum);
      cloudContactNum.setText(String.valueOf(SpaceInfo.getInstance().getCloudContactNum()));

      TextView cloudCCalllogNum = (TextView) findViewById(R.id.cloudCCalllogNum);
      cloudCCalllogNum.setText(String.valueOf(SpaceInfo.getInstance().getCloudCalllogNum()));

      TextView cloudSmsNum = (TextView) findViewById(R.id.cloudSmsNum);
      cloudSmsNum.setText(String.valueOf(SpaceInfo.getInstance().getCloudSMSNum()));

      TextView cloudCalendarNum = (TextView) findViewById(R.id.cloudCalendarNum);
      cloudCalendarNum.setText(String.valueOf(SpaceInfo.getInstance().getCloudCalendarNum()));
      cloudLoading.setVisibility(View.GONE);
      cloudAccountLogout.setVisibility(View.GONE);
      cloudSpace.setVisibility(View.VISIBLE);
    }
  }


  public void setCloudTab() {
    // Without cloud support both tabs lose their selected background, their text and their
    // clickability, so changeBackground can still restyle them but tapping does nothing.
    if (!ApplicationConfig.getInstance().isSupportcloud()) {
      TextView tvCloudTab = (TextView) layout_header.findViewById(R.id.cloudTab);
      TextView tvLocalTab = (TextView) layout_header.findViewById(R.id.localTab);
      tvCloudTab.setBackgroundResource(R.drawable.tab_normal);
      tvLocalTab.setBackgroundResource(R.drawable.tab_normal);
      tvCloudTab.setText("");
      tvLocalTab.setText("");

      tvCloudTab.setClickable(false);
      tvLocalTab.setClickable(false);

    }
  }

  private void gotoNextView(Class<? extends Activity> cls) {
    Intent intent = new Intent();
    intent.setClass(context, cls);
    context.startActivity(intent);
  }

  private OnClickListener settingClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
    }
  };

  private OnClickListener accountClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      CommonFunctions.prepareAuthEnvir(context, false);
    }
  };

  public void changeBackground(int position) {
    TextView localTab = (TextView) layout_header.findViewById(R.id.localTab);
    TextView cloudTab = (TextView) layout_header.findViewById(R.id.cloudTab);
    // Any position other than 0 or 1 leaves both tab backgrounds as they were.
    if (position == 0) {
      localTab.setBackgroundResource(R.drawable.tab_selected);
      cloudTab.setBackgroundResource(R.drawable.tab_normal_background);
    } else if (position == 1) {
      localTab.setBackgroundResource(R.drawable.tab_normal_background);
      cloudTab.setBackgroundResource(R.drawable.tab_selected);
    }
  }

  public void setStorageStatus(int index) {
    // Only 0 selects the local panel; every other index shows the cloud panel.
    if (index == 0) {
      setLocalStorageStatus();
    } else {
      setCloudStorageStatus();
    }
  }

}
