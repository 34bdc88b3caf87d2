/*
 * Drives the main launcher screen. It has a content area with a menu drawer that slides out from
 * the left, three bottom tabs that each show or hide a page over a translucent overlay, and
 * settings rows for the numeric lock, backup location, account, feedback and help. onCreate builds
 * every view once, including the three page views, which are inflated up front and later only
 * added to or removed from launcherLayout. currentPage records which page is attached, and the
 * select methods use it to close, swap or open pages. onResume refreshes the account avatar and
 * name, backup location, lock switch and, when DetectionManager reports finished, the last-backup
 * status circle. The click listeners are separate classes built with this activity, which also
 * exposes package-visible helpers such as resetPage, openPasswordLock and startCloudBackup.
 */
package com.talletia.backup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamead.QihooAdAgent;
import com.talletia.backup.cloudbackup.newmmi.CBNetStatusActivity;
import com.talletia.backup.activity.lock.AccountConfirmDialog;
import com.talletia.backup.activity.lock.LockActivity;
import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.activity.lock.numericPassword.CheckNumbericPassword;
import com.talletia.backup.activity.lock.numericPassword.SetNumbericPasswordActivity;
import com.talletia.backup.activity.settings.AboutActivity;
import com.talletia.backup.activity.settings.AutoBackupSettingsActivity;
import com.talletia.backup.activity.settings.BackupReminderActivity;
import com.talletia.backup.activity.settings.HelpActivity;
import com.talletia.backup.application.ApkRestoreManager;
import com.talletia.backup.application.AppInfoLoader;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.application.RestoreServiceManager;
import com.talletia.backup.cloudbackup.TokenManager;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.BitmapUtils;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.view.DialogHelper;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.data.BackupPathPrefs;
import com.talletia.backup.detection.DetectionManager;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CBZteAccountName;
import com.talletia.backup.presenter.CloudGridFragmentPresenter;
import com.talletia.backup.presenter.GridAdapter;
import com.talletia.backup.service.RootRestoreClient;
import com.talletia.backup.upgrade.UpdateApkInfo;
import com.talletia.backup.view.CircleProgressBar;
import com.talletia.backup.view.CircleRotationAnimation;
import com.talletia.backup.view_blueBG.CBProcessView;
import com.talletia.backup.view_blueBG.StartActivity;
import com.talletia.crashreport.ZteStatisticsInit;
import com.talletia.feedback.sdk.FeedbackClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新启动主页
 * 
 */
public class LauncherActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Durations in milliseconds: the translate is used for the page views sliding in and the alpha
	 * for the overlay fading in.
	 */
	private static final int TRANSLATE_DURATION = 600;
	private static final int ALPHA_DURATION = 800;
	/**
	 * Static, so it is shared across instances: set true in onCreate and false in onDestroy, so
	 * the last lifecycle call decides its value.
	 */
	public static boolean isActive = false;

	// 点击菜单滑动、慢慢显示
	private static final int MENU_SLIDE_DISTANCE = 50; // 拉动距离
	/**
	 * MENU_SLIDE_DISTANCE is passed to DrawerSlideTask, positive to open and negative to close;
	 * MENU_MARGIN is subtracted from the screen width to size the menu, e.g. 720 px screen gives a
	 * 640 px menu.
	 */
	private static final int MENU_MARGIN = 80; // 右边屏幕空出宽度
	/**
	 * The menu is placed by leftMargin alone: 0 when open and minus its width when closed.
	 */
	LinearLayout.LayoutParams menuLayoutParams;
	private LinearLayout.LayoutParams contentLayoutParams;
	LinearLayout menuLayout;
	private LinearLayout contentLayout;
	private int                 screenWidth;
	private float				downX, downY;
    private GestureDetector		gestureDetector;

	/**
	 * Stays null until initBackupStatus finds it, so updateLastBackupInfo and startCircleAnimation
	 * must only run after that.
	 */
	CircleRotationAnimation		circleRotation = null;
	CircleProgressBar			progressBar    = null;

	Context                           context          = null;
	/**
	 * Counts back presses while no drawer or page is open; reset to 0 in onResume and onNewIntent
	 * so an exit needs two presses in a row.
	 */
	private int                       backPressCount   = 0;
	private ImageView menuButton       = null; // 设置按钮
	private ImageView myDataIcon       = null;
	private ImageView newBackupIcon    = null;
	private ImageView findIcon         = null;
	private RelativeLayout            launcherLayout   = null;
	private TextView                  overlayView      = null;
	private View                      myDataView       = null;
	private View                      backupDataView   = null; // 新备份视图
	private View                      findView         = null; // 查找
	/**
	 * At most one page view is attached at a time; show methods set this to their page and every
	 * hide method sets it back to NONE.
	 */
	private LauncherMenuType          currentPage      = LauncherMenuType.NONE; //current state
	
	
	
	// 解锁设置
	private ImageView                changePasswordButton = null;
	/**
	 * Kept in step with LockPreferences in initLockViews and again in each onResume, after a lock
	 * activity may have changed the stored state.
	 */
	CheckBox                         lockSwitch           = null;

	//备份位置
	private ImageView 				phoneIcon    = null;
	private ImageView 				sdcardIcon    = null;
	private TextView 				backupPositionInfo    = null;
	

	
	/**
	 * Created lazily in startCloudTask and released in onDestroy only if it was created.
	 */
	private FeedbackClient cloudHelper=null;
	
	/**
	 * onClick and onBackPressed flip this as soon as they start DrawerSlideTask, so it holds the
	 * target state rather than whether the slide has finished.
	 */
	boolean 									menuOpen = false;

	/**
	 * Replaced with a new dialog helper on every onClickFeedBack call.
	 */
	DialogHelper feedbackPopup        = null;
	View.OnClickListener feedbackClickListener = new LauncherPrimaryClickListener(this);
	View.OnClickListener praiseClickListener   = new LauncherRefreshListener(this);

	// ----------------- phone icon clickListener
	private View.OnClickListener phoneIconClickListener = new LauncherClearDataListener(this);

	// ----------------- sdcard icon clickListener
	private View.OnClickListener sdcardIconClickListener = new LauncherResetListener(this);

	// ----------------- lock switch button clickListener
	private View.OnClickListener lockSwitchClickListener = new LauncherSwitchListener(this);

	// ----------------- my data grid clickListener -------------------------
	AdapterView.OnItemClickListener gridItemClickListener = new LauncherItemClickListener(this);

	// -------------- overlayView clickListener
	private View.OnClickListener overlayClickListener = new LauncherSecondaryClickListener(this);
	private View.OnClickListener accountClickListener = new LauncherBackupToggleListener(this);

	UpdateApkInfo updateInfo = null;

	/**
	 * Builds the "new backup" page from the same grid layout as my data but with two entries,
	 * typed 0 (data) and 1 (apps). Each entry is a map with keys title, type and image, given to
	 * GridAdapter, and taps go to LauncherListClickListener.
	 */
	private void setupLocalBackupGrid() {
		backupDataView = LayoutInflater.from(context).inflate(R.layout.z_mydata_grid, null);
		
		GridView gridView = (GridView) backupDataView.findViewById(R.id.mydataGridView);
		int[] titleIds = new int[] { R.string.local_backup_data, R.string.local_backup_apps, };
		int[] imageIds = new int[] { R.drawable.z_newbackupdata_icon, R.drawable.z_newbackupapp_icon };
		int[] typeValue = new int[] {0,1};
		// A transparent selector stops the grid drawing its default highlight behind tapped items.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		List<Map<String, Object>> lstMap = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < titleIds.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", titleIds[i]);
			map.put("type", typeValue[i]);
			map.put("image", imageIds[i]);
			lstMap.add(map);
		}
		GridAdapter gridAdapter = new GridAdapter(context, lstMap,
				R.layout.z_launcher_grid_item);
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new LauncherListClickListener(this));

	}

	/**
	 * The controller is given the activity and the inflated view and is not kept here; the view is
	 * what setFindViewVisible attaches.
	 */
	private void setupFindGrid() {
		findView = LayoutInflater.from(context).inflate(R.layout.z_find_grid, null);
		new FindPagerController(this, findView);
	}

	/**
	 * Y goes from 1.0 to 0.0 of the parent's height, so the page slides up from just below the
	 * bottom edge into place over 600 ms.
	 */
	private AnimationSet createSlideInAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation =
		        new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
		        Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
		translateAnimation.setDuration(TRANSLATE_DURATION);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}

	/**
	 * Alpha goes from 0 to 1 over 800 ms; used for the overlay.
	 */
	private AnimationSet createFadeInAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(ALPHA_DURATION);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

	/**
	 * Closes whichever page currentPage names, which also removes the overlay and restores the tab
	 * icon. For any other LauncherMenuType value, only the overlay is removed.
	 */
	final void resetPage() {
		switch (currentPage) {
		case MY_DATA:
			hideMyDataPage();
			break;
		case NEW_BACKUP:
			hideNewBackupPage();
			break;
		case FIND:
			hideFindPage();
			break;
		case NONE:
			break;
		default:
			setOverlayVisible(false);
			break;
		}
	}

	
	/**
	 * Triggers InfoMgr's send and then the feedback client's feedback2. Any exception is printed
	 * and swallowed, so a failure here never reaches the caller.
	 */
	final void startCloudTask()
	{
		try {
			InfoMgr.triggerSend();
			if(cloudHelper==null)
				cloudHelper=new FeedbackClient(this);
			cloudHelper.feedback2();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Bitmap loadAvatarBitmap() {
		return TokenManager.getInstance().getUserImage();
	}

	/**
	 * Hands off to CloudGridFragmentPresenter with CBNetStatusActivity and code 7;
	 * startCloudBackupOther does the same with code 2.
	 */
	final void startCloudBackup()
	{
		CloudGridFragmentPresenter cloudGridFragmentPresenter=new CloudGridFragmentPresenter();
		cloudGridFragmentPresenter.setContext(this.context);
		cloudGridFragmentPresenter.handlerBackupToCloud(CBNetStatusActivity.class, 7);
	}

	
	/**
	 * Swaps which location icon shows the selected drawable and updates the caption. Needs the
	 * views that initBackupPosition assigns; they stay null when the path feature is unavailable.
	 */
	final void selectPhoneBackupPosition()
	{
		phoneIcon.setImageResource(R.drawable.z_phone_selected);
		sdcardIcon.setImageResource(R.drawable.z_sdcard);
		backupPositionInfo.setText(R.string.backupPositionToPhone);
	}
	final void selectSdcardBackupPosition()
	{
		phoneIcon.setImageResource(R.drawable.z_phone);
		sdcardIcon.setImageResource(R.drawable.z_sdcard_selected);
		backupPositionInfo.setText(R.string.backupPositionToSD);
	}
	
	/**
	 * If the stored path is not the phone one and the SD card is not ready, it falls back to the
	 * default path. It also marks detection finished so onResume reruns initBackupStatus in the
	 * same pass. It runs before initBackupPosition so the icons show the path after any fallback.
	 */
	private void updateBackupPosition() {

		//disable history path
		if(!BackupPathPrefs.isPathAvailable())
		{
			this.findViewById(R.id.backupPosition).setVisibility(View.GONE);
			return;
		}
		
		if(!BackupPathPrefs.isBackupPathCurrent())
		{
			if(!BackupCommonUtils.isSdcardReady(this.context)){
				BackupPathPrefs.saveDefaultPath();
				DetectionManager.getInstance().setFinished(true);
				Toast.makeText(context, R.string.autoChangeToPhoneMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * refresh the ui on the main thread
	 */
	final void refreshUi(){
		// Posts UpdateVersionInfoRunnable to the main thread, so it can be called from worker
		// threads.
		runOnUiThread(new UpdateVersionInfoRunnable(this));
	}

	/**
	 * With an avatar bitmap, the converted bitmap is set as the image; without one, idDefault is
	 * set as the background instead. The view is returned so callers can attach listeners.
	 */
	private ImageView bindImageView(int id, int idDefault){
        ImageView ivAccountIcon =
        (ImageView) findViewById(id);
        Bitmap accountIcon = loadAvatarBitmap();

        if (accountIcon != null) {
	        ivAccountIcon.setImageBitmap(BitmapUtils.toAvatarBitmap(accountIcon));
        } else {
	        ivAccountIcon.setBackgroundResource(idDefault);
        }
        return ivAccountIcon;
    }

	/**
	 * The content-area account button uses z_account as its fallback and accountClickListener for
	 * taps.
	 */
	private void bindAccountButton(int id) {
		ImageView btnAccount = bindImageView(id, R.drawable.z_account);
		btnAccount.setOnClickListener(this.accountClickListener);
	}

    /**
     * Starts the given activity with an explicit intent from this activity.
     */
    void openActivity(Class<?> activity) {
		Intent intent = new Intent();
		intent.setClass(LauncherActivity.this, activity);
		startActivity(intent);
	}
    
    /**
     * Enabling with a stored key flips the preference on at once and shows the change-password
     * button. Enabling without a key starts the set-password screen with OpenLock true. Disabling
     * does not touch the preference here; it starts the password check in close mode, and onResume
     * resyncs the switch afterwards.
     */
    void openPasswordLock(boolean enable) {
		if (enable) {
			if (LockPreferences.getNumbericLockKey(context) != null) {
				LockPreferences.setNumbericLockOpen(context, true);
				updateChangePasswordVisibility();
			}else {
				Intent intent = new Intent();
				intent.setClass(context, SetNumbericPasswordActivity.class);
				intent.putExtra("OpenLock", true);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(context, CheckNumbericPassword.class);
			intent.putExtra("checkMode", CheckNumbericPassword.MODE_CHECK_PWD_BEFORE_CLOSE);
			startActivity(intent);
		}
	}

    
    /**
     * With hasToken true and no stored token, it starts authentication. With a token, it shows the
     * account confirm dialog in setup mode with a cancel listener. With hasToken false, it opens
     * LockActivity in PASSWORD_CLEAR mode.
     */
    void openLockOrLogin(boolean hasToken) {
		if (hasToken) {
			if(TokenManager.getInstance().getToken()==null)
				BackupCommonUtils.checkAuthComponent(this, true);
			else{
				new AccountConfirmDialog(this, AccountConfirmDialog.TYPE_SETUP).setOnCancelListener(new LauncherCancelListener(this));
			}

		} else {
			Intent intent = new Intent();
			intent.setClass(context, LockActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("lockActivity", LockActivity.PASSWORD_CLEAR);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

    /**
     * Places the menu at once, with no animation. With the initial menuOpen of false and a 720 px
     * screen, leftMargin becomes -(720 - 80) = -640, so the menu sits fully off-screen.
     */
    private void setMenuOpen(boolean open){
    	if(open){
    		menuOpen = true;
			menuLayoutParams.leftMargin=0;
    	}else{
    		menuOpen = false;
			menuLayoutParams.leftMargin = 0 - menuLayoutParams.width;
    	}
		menuLayout.setLayoutParams(menuLayoutParams);
    }
	
	/**
	 * All three tab containers route to onClick; their icons are kept so the show and hide methods
	 * can swap pressed drawables.
	 */
	private void  initNavigationViews()
	{
		
	
				
		((LinearLayout)this.findViewById(R.id.mydataLayout)).setOnClickListener(this);
		myDataIcon=(ImageView) findViewById(R.id.mydata);
		
		
		((LinearLayout)this.findViewById(R.id.newBackupLayout)).setOnClickListener(this);
		newBackupIcon=(ImageView) findViewById(R.id.newBackup);
		
		((LinearLayout) this.findViewById(R.id.findLayout)).setOnClickListener(this);
		findIcon = (ImageView) findViewById(R.id.find);

		// Host for the overlay and the three page views; later children draw above earlier ones.
		launcherLayout = (RelativeLayout) findViewById(R.id.launcherLayout);
	}
	/**
	 * Adding a view that is already attached would throw, so show and hide must alternate; the
	 * select methods ensure this by checking currentPage first.
	 */
	private void setFindViewVisible(boolean needShow) {
		if (needShow) {
			findView.startAnimation(createSlideInAnimation());
			launcherLayout.addView(findView);
		} else {
			launcherLayout.removeView(findView);
		}
	}
	
	/**
	 * Sets up the lock row and the About entry; needs context assigned first, which onCreate does
	 * before calling this.
	 */
	private void initSettingsViews()
	{
		initLockViews();
		
		
		((TextView) findViewById(R.id.About)).setOnClickListener(this);
	}

	/**
	 * Each show creates a new overlay sized to launcherLayout's current pixel size, so it only
	 * covers the screen once layout has run. Hide removes only the latest overlay, so each show
	 * must be followed by a hide before the next show. Taps on the overlay go to
	 * overlayClickListener.
	 */
	private void setOverlayVisible(boolean needShow) {
		if (needShow) {
			overlayView = new TextView(context);
			overlayView.setLayoutParams(new ViewGroup.LayoutParams(launcherLayout.getWidth(), launcherLayout.getHeight()));
			overlayView.setBackgroundColor(Color.parseColor("#1a000000"));
			overlayView.setOnClickListener(overlayClickListener);
			overlayView.startAnimation(createFadeInAnimation());
			launcherLayout.addView(overlayView);
		} else {
			launcherLayout.removeView(overlayView);
		}
	}

	/**
	 * Runs on every onResume. It finds the views and sets their listeners again, then marks phone
	 * or SD as selected from the stored path. If the path feature is unavailable, the row is
	 * hidden and the fields stay null.
	 */
	private void initBackupPosition() {
		//disable history path
		if(!BackupPathPrefs.isPathAvailable())
		{
			this.findViewById(R.id.backupPosition).setVisibility(View.GONE);
			return;
		}
		backupPositionInfo=(TextView) this.findViewById(R.id.backupPositionInfo);
		
		phoneIcon=(ImageView) this.findViewById(R.id.phoneIcon);
		phoneIcon.setOnClickListener(phoneIconClickListener);
		sdcardIcon=(ImageView) this.findViewById(R.id.sdcardIcon);
		sdcardIcon.setOnClickListener(sdcardIconClickListener);
		
		if(BackupPathPrefs.isBackupPathCurrent())
			selectPhoneBackupPosition();
		else
			selectSdcardBackupPosition();
	}

	/**
	 * Same pattern as the find page: the animation starts before the view is attached, and
	 * removing the view discards it without animation.
	 */
	private void setMyDataViewVisible(boolean needShow) {
		if (needShow) {
			myDataView.startAnimation(createSlideInAnimation());
			launcherLayout.addView(myDataView);
		} else {
			launcherLayout.removeView(myDataView);
		}
	}

	/**
	 * Refreshes the settings-menu avatar (fallback z_settings_account) and the account name on
	 * each resume; tapping the account row starts authentication through onClick.
	 */
	private void initAccountViews() {
		bindImageView(R.id.accountIcon, R.drawable.z_settings_account);

		((TextView) findViewById(R.id.accountName)).setText(getAccountName());
        ((LinearLayout)this.findViewById(R.id.cloudUerManager)).setOnClickListener(this);
	}

	/**
	 * Attaches or detaches the new-backup grid; it is called only by the show and hide methods,
	 * which keep currentPage in step.
	 */
	private void setBackupDataViewVisible(boolean needShow) {
		if (needShow) {
			backupDataView.startAnimation(createSlideInAnimation());
			launcherLayout.addView(backupDataView);
		} else {
			launcherLayout.removeView(backupDataView);
		}
	}

	/**
	 * The switch starts from the stored lock state; its taps go to lockSwitchClickListener rather
	 * than onClick.
	 */
	private void initLockViews()
	{
		lockSwitch=(CheckBox)findViewById(R.id.lockSwitchButton);
		lockSwitch.setChecked(LockPreferences.isNumbericLockOpen(context));
		lockSwitch.setOnClickListener(lockSwitchClickListener);
		
		this.changePasswordButton=(ImageView)findViewById(R.id.changePassword);
		this.changePasswordButton.setOnClickListener(this);
		updateChangePasswordVisibility();
	}
	
	/**
	 * The change-password button is visible only while a numeric key is stored, since editing
	 * needs an existing password to check against.
	 */
	private void updateChangePasswordVisibility(){
		
		String key = LockPreferences.getNumbericLockKey(context);
		boolean isSet = (key != null);

		if(isSet)
			this.changePasswordButton.setVisibility(View.VISIBLE);
		else
			this.changePasswordButton.setVisibility(View.GONE);
	}
	
	private String getAccountName()
	{
		return new CBZteAccountName().getAccountNameTxt();
	}

	/**
	 * Binds the status circle and its detection listener, then animates only when a previous
	 * backup exists.
	 */
	final void initBackupStatus() {
		
		circleRotation = (CircleRotationAnimation) findViewById(R.id.circleRotationAnation);
		circleRotation.setOnClickListener(new LauncherDetectionListener(this));
		if (updateLastBackupInfo()) startCircleAnimation();
	}

	/**
	 * With no recorded backup, the circle is shown and reset to empty without animating, the text
	 * reads "never backed up" and false is returned. Otherwise whole days are taken as floor((now
	 * - last) / 86,400,000): 3.5 days gives 3, which is over 2, so both the day count and the last
	 * time are shown; 2.9 days gives 2, so only the time is shown. In that case, true is returned.
	 */
	private boolean updateLastBackupInfo() {
		boolean needAnim = false;

		TextView tvUnBackupedDayView = (TextView) findViewById(R.id.tvUnBackupedDay);
		TextView tvLastBackupTimeView = (TextView) findViewById(R.id.tvLastBackupTime);
		String lastBackupTime = BackupCommonUtils.getLastBackupTimeText();
		if (null == lastBackupTime) {
			needAnim = false;
			circleRotation.setVisibility(View.VISIBLE);
			circleRotation.setProgress(100);
			circleRotation.startAnimation();
			circleRotation.setProgress(0);
			circleRotation.stopAnimation();
			// 从未备份
			tvUnBackupedDayView.setText(R.string.neverBackup);
			tvLastBackupTimeView.setVisibility(View.GONE);
		} else {
			// 上次备份时间
			String lastBackupTimeTemp = String.format(getString(R.string.lastBackupTime), lastBackupTime);
			// 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms per day.
			long countFactor = 1 * 24 * 60 * 60 * 1000;
			long unbackupedDay = (System.currentTimeMillis() - BackupCommonUtils.getLastBackupTime()) / countFactor;
			if (unbackupedDay > 2) {
				tvUnBackupedDayView.setText(String.format(getString(R.string.unBackupedDay), unbackupedDay));
				tvLastBackupTimeView.setText(lastBackupTimeTemp);
			} else {
				tvUnBackupedDayView.setText(lastBackupTimeTemp);
				tvLastBackupTimeView.setVisibility(View.GONE);
			}
			needAnim = true;
		}
		return needAnim;
	}

	/**
	 * Fills the circle to 100 and starts it spinning, then runs CloudSyncRunnable on the circle's
	 * handler 500 ms later.
	 */
	private void startCircleAnimation() {
		circleRotation.setVisibility(View.VISIBLE);
		circleRotation.setProgress(100);
		circleRotation.startAnimation();
		circleRotation.postDelayed(new CloudSyncRunnable(this), 500);
	}

	/**
	 * The content is pinned to the full screen width and the menu to the screen width minus
	 * MENU_MARGIN, and touches on the content go to the gesture detector through onTouch.
	 * setMenuOpen runs last because it needs menuLayoutParams.width to be set.
	 */
	private void initContentLayout(){
		screenWidth=this.getWindowManager().getDefaultDisplay().getWidth();

		contentLayout=(LinearLayout) findViewById(R.id.contentLayout);
		contentLayoutParams=(LinearLayout.LayoutParams)contentLayout.getLayoutParams();
		contentLayoutParams.width = screenWidth;
		contentLayout.setOnTouchListener(this);
		// DrawerGestureListener is given this activity to act on the detected gestures.
		gestureDetector = new GestureDetector(new DrawerGestureListener(this));
		menuButton = (ImageView) findViewById(R.id.menu);
		menuButton.setOnClickListener(this);
		
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		menuLayoutParams=(LinearLayout.LayoutParams) menuLayout.getLayoutParams();
		menuLayoutParams.width=screenWidth-MENU_MARGIN;
		this.setMenuOpen(this.menuOpen);
	}
	
	/**
	 * Tapping the open tab closes it; tapping another tab hides the current page first, which
	 * resets currentPage and removes the overlay, and then shows find. E.g. MY_DATA → hide my data
	 * → NONE → show find → FIND.
	 */
	private void selectFindPage() {
		switch (currentPage) {
		case MY_DATA:
			hideMyDataPage();
			showFindPage();
			break;
		case NEW_BACKUP:
			hideNewBackupPage();
			showFindPage();
			break;
		case FIND:
			hideFindPage();
			break;
		case NONE:
			showFindPage();
			break;
		}
	}

	/**
	 * 新增备份操作
	 */
	private void selectNewBackupPage() {
		// Same toggle-or-swap rule as the find tab: hiding always comes before showing, so only
		// one overlay and one page are ever attached.
		switch (currentPage) {
		case MY_DATA:
			hideMyDataPage();
			showNewBackupPage();
			break;
		case NEW_BACKUP:
			hideNewBackupPage();
			break;
		case FIND:
			hideFindPage();
			showNewBackupPage();
			break;
		case NONE:
			showNewBackupPage();
			break;
		}
	}

	/**
	 * 进入我的数据界面
	 */
	private void selectMyDataPage() {
		// Same toggle-or-swap rule; a LauncherMenuType value not listed here leaves the screen
		// unchanged.
		switch (currentPage) {
		case MY_DATA:
			hideMyDataPage();
			break;
		case NEW_BACKUP:
			hideNewBackupPage();
			showMyDataPage();
			break;
		case FIND:
			hideFindPage();
			showMyDataPage();
			break;
		case NONE:
			showMyDataPage();
			break;
		}
	}

	// 打开更改解锁设置密码
	private void openChangePassword() {
		// The password check screen runs in edit mode, so the user must enter the current password
		// before changing it.
		Intent intent = new Intent();
		intent.setClass(context, CheckNumbericPassword.class);
		intent.putExtra("checkMode", CheckNumbericPassword.MODE_CHECK_PWD_BEFORE_EDIT);
		startActivity(intent);
	}

	/**
	 * 打开新增备份处
	 */
	private void showNewBackupPage() {
		// The state is set first; the overlay is added before the page so the page draws above it
		// and the overlay only catches taps around it.
		currentPage = LauncherMenuType.NEW_BACKUP;
		setOverlayVisible(true);
		setBackupDataViewVisible(true);
		newBackupIcon.setImageResource(R.drawable.z_newbackup_press);
	}

	/**
	 * 隐藏新备份数据界面
	 */
	private void hideNewBackupPage() {
		// Resets the state, then removes the overlay and page and restores the unpressed icon.
		currentPage = LauncherMenuType.NONE;
		setOverlayVisible(false);
		setBackupDataViewVisible(false);
		newBackupIcon.setImageResource(R.drawable.z_newbackup);
	}

	/**
	 * 打开我的数据界面
	 */
	private void showMyDataPage() {
		// Same order as the other show methods: state, overlay, page, pressed icon.
		currentPage = LauncherMenuType.MY_DATA;
		setOverlayVisible(true);
		setMyDataViewVisible(true);
		myDataIcon.setImageResource(R.drawable.z_mydata_press);
	}

	/**
	 * 隐藏我的数据界面
	 */
	private void hideMyDataPage() {
		// Mirrors showMyDataPage in reverse.
		currentPage = LauncherMenuType.NONE;
		setOverlayVisible(false);
		setMyDataViewVisible(false);
		myDataIcon.setImageResource(R.drawable.z_mydata);
	}

	/**
	 * 隐藏查找界面
	 */
	private void hideFindPage() {
		// Mirrors showFindPage in reverse.
		currentPage = LauncherMenuType.NONE;
		setOverlayVisible(false);
		setFindViewVisible(false);
		findIcon.setImageResource(R.drawable.z_find);
	}

	/**
	 * 打开查找
	 */
	private void showFindPage() {
		// Same order as the other show methods: state, overlay, page, pressed icon.
		currentPage = LauncherMenuType.FIND;
		setOverlayVisible(true);
		setFindViewVisible(true);
		findIcon.setImageResource(R.drawable.z_find_press);
	}

	/**
	 * 我的数据
	 */
	private void setupBackupTypeGrid() {
		// Four entries typed 0, 1, 6 and 7 for local data, local apps, cloud data and cloud apps;
		// taps go to gridItemClickListener.
		myDataView = LayoutInflater.from(context).inflate(R.layout.z_mydata_grid, null);

		GridView gridView = (GridView) myDataView.findViewById(R.id.mydataGridView);
		int[] titleIds = new int[] { R.string.localData, R.string.localApps, R.string.cloudData,
				R.string.cloudApps };
		int[] imageIds = new int[] { R.drawable.z_localdata_icon, R.drawable.z_localapp_icon,
				R.drawable.z_clouddata_icon, R.drawable.z_cloudapp_icon };
		int[] typeValue = new int[] {0,1,6,7};
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		List<Map<String, Object>> lstMap = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < titleIds.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", titleIds[i]);
			map.put("type", typeValue[i]);
			map.put("image", imageIds[i]);
			lstMap.add(map);
		}
		GridAdapter gridAdapter = new GridAdapter(context, lstMap,
				R.layout.z_launcher_grid_item);
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(this.gridItemClickListener);
	}
	
	/**
	 * Same presenter call as startCloudBackup, but with code 2.
	 */
	final void startCloudBackupOther()
	{
		CloudGridFragmentPresenter cloudGridFragmentPresenter=new CloudGridFragmentPresenter();
		cloudGridFragmentPresenter.setContext(this.context);
		cloudGridFragmentPresenter.handlerBackupToCloud(CBNetStatusActivity.class, 2);
	}
	
	public void openMarket()
	{
	// Opens this app's store page in a new task; if no activity handles market URIs, the exception
	// is printed and nothing else happens.
	try
	{
	Uri uri = Uri
	.parse("market://details?id=" + getPackageName());
	Intent it = new Intent(Intent.ACTION_VIEW, uri);
	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(it);

	}catch(ActivityNotFoundException e){
		e.printStackTrace();
	}
	}

	/**
	 * 应用备份入口
	 */
	public void openLocalAppBackup() {
		// Reuses the intent this activity was launched with, so its extras travel along, with
		// OptType 6 added and the target switched to the app list.
		Intent intent = getIntent();
		intent.setClass(LauncherActivity.this, LocalBackupAppListActivity.class);
		Bundle data = new Bundle();
		data.putInt("OptType", 6);
		intent.putExtras(data);
		startActivity(intent);
	}
	
	
	/**
	 * Package checked and updated by installAliveUpdate.
	 */
	final String aliveUpdatePackageName="com.talletia.aliveupdate";
	
	public void installAliveUpdate()
	{
		// Nothing is installed unless this package is already present; the step only upgrades an
		// existing install.
		BackupAppInfo installedapkInfo=new AppInfoLoader().getAppInfo(this, aliveUpdatePackageName);
		if(installedapkInfo==null)
		{
			System.out.println("install alive update: installedapkInfo == null");
			return;
		}
		// The bundled package is copied from a raw resource into the files directory only if it is
		// not there already, then parsed.
		String filepath=this.getFilesDir()+File.separator+"zte_alive_update";

		File apkfile=new File(filepath);
		if(!apkfile.exists())
		{
			FileUtils.copyRawResourceToFile(this, "zte_alive_update",R.raw.zte_alive_update,2);
			apkfile=new File(filepath);			
		}
		ApkInfo apkInfo=new ApkInfo();
		boolean ret=ApkRestoreManager.getInstance().loadApkFile(this, apkfile, apkInfo);
	
		// A file that fails to parse is deleted so the next call copies it again.
		if(!ret)
		{
			System.out.println("install alive update: getApkInfo == false");
			apkfile.delete();
			return;
		}
		// The install runs only when the bundled version code is strictly greater than the
		// installed one.
		if(apkInfo.getVersionCode()>installedapkInfo.getVersionCode())
		{
			
			try {
				 // Makes the copied file world-readable (644) so that a process other than this
				 // app can read it.
				 String command="chmod 644 " + filepath;
	             Runtime.getRuntime().exec(command);
			 } catch (Exception e) {
					e.printStackTrace();
			 }

			// Installation needs root. The file path and install arguments are joined with
			// semicolons into one command for RootRestoreClient, and the use is reported only on
			// this path.
			if(BackupCommonUtils.checkRootAccess())
			{
				BackupCommonUtils.loadNativeLibrary();
				String command=BackupCommonUtils.joinWithSemicolon(filepath, "ZTE", "install", "0");
				int installResult=new RootRestoreClient(this,command).getOperateResult();
				System.out.println("install alive update:" + installResult);
				InfoMgr.reportUseFunction(UseFunction.INSTALL_ALIVE_UPDATE);
			} else {
				System.out.println("install alive update: no root");
			}			
		}else{
			System.out.println("install alive update: low version code");
		}
		// Reached on every path after a successful parse, so the copied file never outlives the
		// call.
		apkfile.delete();
	}

	@Override
	@SuppressLint("Override")
	public void onBackPressed() {
		// The precedence is: close the drawer, else close the open page, else count toward exit.
		// With noNeedDoubleCheckExit the count is forced to 1 before the increment, so one press
		// reaches 2 and exits.
		if (menuOpen) {
			new DrawerSlideTask(this).execute(-MENU_SLIDE_DISTANCE);
			menuOpen = false;
		} else if (currentPage != LauncherMenuType.NONE) {
			resetPage();
		} else {
			
			if(StartActivity.noNeedDoubleCheckExit){
				if(backPressCount!=1)
					backPressCount=1;
			}
			
			backPressCount++;
			// The first idle press shows the exit hint; the second unbinds the restore service and
			// then finishes through super. Counts above 2 match no case.
			switch (backPressCount) {
			case 1:
				Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				RestoreServiceManager.getInstance().unbindRestoreService(context);
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The menu button slides the drawer toward the opposite of menuOpen and flips the flag;
		// the other ids route to tab selection, authentication, password change or About.
		switch (v.getId()) {
		case R.id.menu:
			if (menuOpen) {
				new DrawerSlideTask(this).execute(-MENU_SLIDE_DISTANCE);
				menuOpen = false;
			} else {
				new DrawerSlideTask(this).execute(MENU_SLIDE_DISTANCE);
				menuOpen = true;
			}
			break;
		case R.id.mydataLayout:
			selectMyDataPage();
			break;
		case R.id.newBackupLayout:
			selectNewBackupPage();
			break;
		case R.id.findLayout:
			selectFindPage();
			break;
		case R.id.cloudUerManager:
			BackupCommonUtils.checkAuthComponent(context, false);
			break;
		case R.id.changePassword:
			openChangePassword();
			break;
        case R.id.About:
        	this.openActivity(AboutActivity.class);
			break;

		default:
			break;
		}
	}
	
	/**
	 * These handlers are public and take a View, the signature that layout onClick attributes
	 * require.
	 */
	public void onClickAutoBackup(View view){
        startActivity(new Intent(this, AutoBackupSettingsActivity.class));
	}
	public void onClickBackupReminder(View view){
        startActivity(new Intent(this, BackupReminderActivity.class));
	}
	public void onClickFeedBack(View view){
		// Each call builds a new popup and binds its feedback and praise icons to their listeners.
		feedbackPopup = new DialogHelper(this, R.layout.z_feedback_popup_layout);
		feedbackPopup.getCustomView().findViewById(R.id.iv_feedback).setOnClickListener(feedbackClickListener);
		feedbackPopup.getCustomView().findViewById(R.id.iv_praise).setOnClickListener(praiseClickListener);
		
	}
	public void onClickHelp(View view){
        startActivity(new Intent(this, HelpActivity.class));
		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. context is assigned before any view setup that reads it, and the page
		// views are built once here. Detection is marked finished so the first onResume runs
		// initBackupStatus.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.z_launcher);
		this.context = this;
		ZteStatisticsInit.init(this);
		new InitThread(this).start();
		
		isActive = true;

		// 初始化设置界面
		initSettingsViews();
		initContentLayout();
		
		initNavigationViews();
		setupBackupTypeGrid();
		setupLocalBackupGrid();
		setupFindGrid();
		DetectionManager.getInstance().setFinished(true);
		// The VM policy kills the process when a leaked SQLite object is detected. On API levels
		// above 9, the thread policy set here is then replaced with permitAll, so disk work on the
		// main thread is not flagged.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectAll()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		
		// The ad agent is initialised with wall mode 2, and its push and floating features are
		// turned off.
		QihooAdAgent.init(this);
		QihooAdAgent.setADWallMode(2);
		QihooAdAgent.disablePush(context);
		QihooAdAgent.disableFloat(context);

	}
	@Override
	protected void onDestroy() {
		// Clears both active flags, then releases the feedback client only if startCloudTask
		// created it.
		isActive = false;
		BackupApplication.setLauncherActive(false);
		if(cloudHelper!= null){
			cloudHelper.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is not called, so getIntent elsewhere still returns the launch intent. When
		// launched from CBProcessView without a token, authentication starts; the status circle is
		// refreshed if detection has finished.
		super.onNewIntent(intent);
		this.backPressCount = 0;
		String from = intent.getStringExtra("from");
		if (null != from && from.equals(CBProcessView.class.toString())) {
			if (TokenManager.getInstance().getToken() == null) {
				BackupCommonUtils.checkAuthComponent(this, true);
			}
		}
		if (DetectionManager.getInstance().isFinished()) {
			DetectionManager.getInstance().setFinished(false);
			this.initBackupStatus();
		}
	}

	@Override
	protected void onResume() {
		// updateBackupPosition must run before initBackupPosition and before the detection check,
		// because its SD fallback marks detection finished for this same pass.
		super.onResume();

		this.backPressCount = 0;
		// 初始化账户视图
		this.bindAccountButton(R.id.account);
		this.initAccountViews();
		this.updateBackupPosition();
		this.initBackupPosition();
		if (DetectionManager.getInstance().isFinished()) {
			DetectionManager.getInstance().setFinished(false);
			this.initBackupStatus();
		}
		this.updateChangePasswordVisibility();
		lockSwitch.setChecked(LockPreferences.isNumbericLockOpen(this.context));
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true claims the touch sequence from its down event, so later move and up
		// events keep reaching the gesture detector for the drawer.
		gestureDetector.onTouchEvent(event);
		return true;
	}


	
}
