/*
 * Shows a three-page swipeable grid of feature tiles and turns each tile tap into an action. The
 * pager adapter reports many virtual positions and maps each one, by remainder, onto one of three
 * inflated page views. When a page is shown, its GridView is rebuilt from that page's
 * FindFunctions array as a list of maps inside a GridAdapter. A tap reads the tile's type from the
 * adapter of the selected page (currentIndex, which the page-change listener keeps up to date).
 * handleClick then starts an activity, a cloud media backup, an app-store install flow, or an app
 * wall on a worker thread.
 */
package com.talletia.backup.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.wandoujia.ads.sdk.Ads;
import com.talletia.backup.cloudbackup.newmmi.CBNetStatusActivity;
import com.talletia.backup.activity.changephone.SelectPhoneActivity;
import com.talletia.backup.application.AppsAction;
import com.talletia.backup.application.AppsGetAppsInfo;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.NewFunctionPrefs;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CloudGridFragmentPresenter;
import com.talletia.backup.presenter.GridAdapter;
import com.talletia.backup.view_blueBG.SelectGroupsBackupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zte.com.wilink.magicBox.netSpeedTest.NetSpeedTestActivity;

public class FindView {
	/**
	 * One adapter per page, indexed like pageViews. Each stays null until its page is first
	 * instantiated, and is replaced each time that page is instantiated again.
	 */
	private GridAdapter[] adapters;
	private final int PAGERS_COUNT = 3;
	/**
	 * Real page index 0..2, changed only through setBottomIndex. Its start value 0 matches the
	 * start position, since 15000 % 3 = 0.
	 */
	private int currentIndex = 0 ;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	/**
	 * One flag per page so each shared page view is added to the ViewPager only once. Every
	 * virtual position with the same remainder returns that same View, and a view that already has
	 * a parent cannot be added again.
	 */
	private boolean[] hasAddItem;
	private Activity activity;
	/**
	 * Holds the tile arrays in page order, so index i lines up with pageViews and adapters.
	 */
	private List<FindFunctions[]> functionsList;
	/**
	 * Package name looked up among installed apps and compared against the bundled copy in
	 * checkAppStore.
	 */
	final String appStorePakName = "zte.com.market";
	
	// the third argument is the grid item type handled in handleClick
	FindFunctions[] firstPager = new FindFunctions[]{
			new FindFunctions(R.string.weixinBackupTitle, R.drawable.z_weixin_icon, 11),
			new FindFunctions(R.string.more_changephone, R.drawable.z_change_phone_icon, 10),
			new FindFunctions(R.string.localmore_friends, R.drawable.z_backup_friend_icon, 8),
			new FindFunctions(R.string.qqBackupTitile, R.drawable.z_qq_backup_icon, 15),
			new FindFunctions(R.string.find_install_must, R.drawable.z_install_must_icon, 14),
			new FindFunctions(R.string.lookOthers, R.drawable.z_look_other_icon, 18)
	};
	
	/**
	 * Types 12, 17 and 13 on this page start cloud media backup; the other three open move
	 * screens.
	 */
	FindFunctions[] secondPager = new FindFunctions[]{
			new FindFunctions(R.string.media_audio, R.drawable.z_music_icon, 12),
			new FindFunctions(R.string.media_image, R.drawable.z_pic_backup_icon, 17),
			new FindFunctions(R.string.media_video, R.drawable.z_video_icon, 13),
			new FindFunctions(R.string.musicMoveTitle, R.drawable.z_musicmove_icon, 16),
			new FindFunctions(R.string.settings_function_image_move, R.drawable.z_album_move_icon, 19),
			new FindFunctions(R.string.videoMoveTitle, R.drawable.z_video_move_icon, 20),
	};
	
	FindFunctions[] thirdPager = new FindFunctions[]{
			new FindFunctions(R.string.wlanSpeed, R.drawable.z_wlan_speed_icon, 23),
			new FindFunctions(R.string.contactUs, R.drawable.z_contact_us_icon, 21),
			new FindFunctions(R.string.settings_function_app_share, R.drawable.z_share_apps_icon, 9),
			new FindFunctions(R.string.select_groups_to_backup, R.drawable.z_group_backup_icon, 24),
	};
	
	/**
	 * One tile: a string resource, a drawable resource and the type code that handleClick switches
	 * on.
	 */
	public class FindFunctions {
		private int text;
		private int image;
		private int type;
	    public FindFunctions(int text, int image, int type) {
	        this.text = text;
	        this.image = image;
	        this.type = type;
	    }
	    public int getText() {
	        return text;
	    }
	    public int getImage() {
	        return image;
	    }
	    public int getType() {
	        return type;
	    }
	}
	
	/**
	 * Shared by all three grids. It reads the item from the adapter at currentIndex, on the
	 * assumption that the tapped grid belongs to the selected page. It casts the item to the map
	 * shape that setSearch stores.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
			int type = (Integer) ((Map<String, Object>) adapters[currentIndex].getItem(position)).get("type");	
			handleClick(type);
		}
	};
	
	/**
	 * Fills pageViews and functionsList before setAdapter, because the adapter's instantiateItem
	 * reads both of them when the pager lays out.
	 */
	public FindView(Activity activity, View contentView) {
		this.activity = activity;
		pageViews = new ArrayList<View>();
		LayoutInflater inflater = activity.getLayoutInflater();
		pageViews.add(inflater.inflate(R.layout.z_find_detail, null));
		pageViews.add(inflater.inflate(R.layout.z_find_detail, null));
		pageViews.add(inflater.inflate(R.layout.z_find_detail, null));
		hasAddItem = new boolean[PAGERS_COUNT];
		adapters = new GridAdapter[PAGERS_COUNT];
		functionsList = new ArrayList<FindFunctions[] >();
		functionsList.add(firstPager);
		functionsList.add(secondPager);
		functionsList.add(thirdPager);
		viewPager = (ViewPager) contentView.findViewById(R.id.guidePages);
		viewPager.setAdapter(new GuidePageAdapter());
		// start in the middle of the virtual page range so both directions can be swiped
		int index = 15000;
		// 15000 falls on page 0 and leaves about 15000 swipes in each direction. The change
		// listener is attached afterwards, so this jump does not reach setBottomIndex.
		viewPager.setCurrentItem(index);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	/**
	 * Maps tile type codes to actions. Every code used in the three arrays has a case; any other
	 * code shows a short toast.
	 */
	private void handleClick(int type) {
		switch(type) {
		case 10: {
			gotoNextView(SelectPhoneActivity.class);
		} break;
		case 8: {
			gotoNextView(FriendsBackupActivity.class);
		} break;
		case 9: {
			gotoNextView(AppsShareActivity.class);
		} break;
		
		case 11: {
			gotoNextView(WeChatActivity.class);
		} break;
		
		// Tile types 12, 17 and 13 become backup operation codes 11, 10 and 12. The tile type and
		// the operation code are separate numbering schemes.
		case 12: {
			mediaBackup(11);
		} break;
		
		case 17: {
			mediaBackup(10);
		} break;
		
		case 13: {
			mediaBackup(12);
		} break;
		case 15: {
			gotoNextView(QQBackupActivity.class);
		} break;
		case 14: {
			showInstallMust();
		} break;
		case 16: {
			gotoNextView(AudioMoveActivity.class);
		} break;
		case 19: {
			gotoNextView(AlbumMoveActivity.class);
		} break;
		case 20: {
			gotoNextView(VideoMoveActivity.class);
		} break;
		case 18: {
			gotoRecommend();
		} break;
		case 21: {
			gotoNextView(ContactUsActivity.class);
		} break;
		case 23: {
			gotoNextView(NetSpeedTestActivity.class);
			// startActivity returns at once, so the usage report is queued and sent while the
			// speed-test screen opens.
			InfoMgr.reportUseFunction(UseFunction.WLAN_SPEED_TEST);
			InfoMgr.send2Server();
		} break;
		case 24: {
			gotoNextView(SelectGroupsBackupActivity.class);
		} break;
		default:
			Toast.makeText(activity, "敬请期待!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A new presenter is built on every tap. Its context must be set before handlerBackupToCloud,
	 * which receives the network-status activity class and the operation code.
	 */
	private void mediaBackup(int optType) {
		CloudGridFragmentPresenter p = new CloudGridFragmentPresenter();
		p.setContext(activity);
		p.handlerBackupToCloud(CBNetStatusActivity.class, optType);
	}
	
	private void gotoNextView(Class<? extends Activity> cls) {
		Intent intent = new Intent();
		intent.setClass(activity, cls);
		activity.startActivity(intent);
	}
	
	/**
	 * Stores the real page index and lights the matching one of the three dots. The dots are
	 * looked up on the activity, so its layout must contain those ids.
	 */
	private void setBottomIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		int[] imgRes = {R.id.navigation_point1, R.id.navigation_point2, R.id.navigation_point3};
		for (int i = 0; i < imgRes.length; i++) { 
			if (currentIndex == i) {
				activity.findViewById(imgRes[i]).setBackgroundResource(R.drawable.z_info_navi_on);
			} else {
				activity.findViewById(imgRes[i]).setBackgroundResource(R.drawable.z_info_navi_off);
			}
		}
	}
	
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// 3 × 10000 = 30000 virtual positions, so the pager appears to loop in both
			// directions.
			return PAGERS_COUNT * 10000;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		/**
		 * Left empty, so views stay attached to the pager. This matches hasAddItem, which is never
		 * reset.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}
		
		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Folds a virtual position into a real page, for example 15001 % 3 = 1.
			int index = position % PAGERS_COUNT;
			// Each branch has the same effect as instantiateItemPage(index). The grid's adapter is
			// therefore rebuilt each time the pager instantiates a position on that page.
			switch (index) {
			case 0:
				instantiateItemPage(0);
				break;
			case 1:
				instantiateItemPage(1);
				break;
			case 2:
				instantiateItemPage(2);
				break;
			default:
				break;
			}
			ViewPager pViewPager = ((ViewPager) container);
			if (!hasAddItem[index]) {
				hasAddItem[index] = true;
				pViewPager.addView(pageViews.get(index));
			}
			// Returns the view itself as the page key, which isViewFromObject matches by identity.
			return pageViews.get(index);
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			System.out.println("onPageScrollStateChanged arg0:" + arg0);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			System.out.println("onPageScrolled arg0:" + arg0);
			System.out.println("onPageScrolled arg1:" + arg1);
			System.out.println("onPageScrolled arg2:" + arg2);
		}
		
		@Override
		public void onPageSelected(int arg0) {
			System.out.println("onPageSelected arg0:" + arg0);
			// Folds the virtual position back to 0..2, for example 15002 % 3 = 2. The literal 3
			// equals PAGERS_COUNT.
			setBottomIndex(arg0 % 3);
		}
	}
	
	/**
	 * Sends the usage report and opens the app wall off the UI thread. Any exception from
	 * showAppWall is printed and dropped.
	 */
	class adsstartThread implements Runnable{

		@Override
		public void run() {
		    InfoMgr.reportUseFunction(UseFunction.RECOMMEND_WANDOUJIA);
		    InfoMgr.send2Server();
			try {
				Ads.showAppWall(activity, "YOUR_WANDOUJIA_APP_WALL_ID");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Looks up the page view and its tile array by the same index, then binds the grid.
	 */
	private void instantiateItemPage(int pagerIndex) {
		View view = pageViews.get(pagerIndex);
		GridView searchItemGrid = (GridView) view.findViewById(R.id.GridView);
		FindFunctions[] pagerList = functionsList.get(pagerIndex);
		setSearch(searchItemGrid, pagerList, pagerIndex);
	}
	
	/**
	 * Turns each tile into a map with the keys title, type and image, boxing the resource ids as
	 * Integer. The click listener reads "type" back out. The transparent selector hides the
	 * pressed highlight.
	 */
	private void setSearch(GridView searchItemGrid, FindFunctions[] pagerList, int pagerIndex) {
		searchItemGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < pagerList.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title",pagerList[i].getText());
			map.put("type",pagerList[i].getType());
			map.put("image",pagerList[i].getImage());
			mapList.add(map);
		}
		adapters[pagerIndex] = new GridAdapter(activity, mapList, R.layout.z_launcher_grid_item);
		
		searchItemGrid.setAdapter(adapters[pagerIndex]);
		searchItemGrid.setOnItemClickListener(onItemClickListener);
	}
	
	
	/**
	 * Records that the "lookOthers" entry has been seen and redraws the current grid.
	 * adapters[currentIndex] exists here because the tap came from that page.
	 */
	private void gotoRecommend(){
		NewFunctionPrefs.setNotNotifyNewFunction(activity,"lookOthers");
		adapters[currentIndex].notifyDataSetChanged();
		new Thread(new adsstartThread()).start();
	}
	
	private void showInstallMust(){
    	// True means the bundled package must be installed first, so a confirmation dialog is
    	// shown. Otherwise the installed store is opened through its URI.
    	if (checkAppStore()) {
    		showMsg();
    	} else {
    		Intent intent = new Intent();    			
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.setData(Uri.parse("ztemarket://require"));
    		activity.startActivity(intent);
    		InfoMgr.reportUseFunction(UseFunction.EVALUATION_ZTEMARKET);
    		InfoMgr.send2Server();
    	}
    	
	}
	/**
	 * OK dismisses the dialog and then runs installAppStore; Cancel only dismisses it.
	 */
	private void showMsg() {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    	dialog.setTitle(R.string.userAgreementTips);
		dialog.setMessage(R.string.install_zte_market_msg);
		dialog.setPositiveButton(
				R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						installAppStore();
					}
				});
		dialog.setNegativeButton(
				R.string.Cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create();
        dialog.show();
	}
	/**
	 * Copies the bundled raw package into the files directory if it is missing. It then sets the
	 * file's mode to 644 so the package installer, which runs in another process, can read it. The
	 * shell command is waited on and then destroyed; any failure is printed, and the install
	 * intent is fired anyway.
	 */
	private void installAppStore(){
		String locationPath= activity.getFilesDir() + File.separator + "zte_market";
		final File file = new File(locationPath);
		if(!file.exists()){
			CommonFunctionsFile.copyRawToFiles(activity, "zte_market", R.raw.zte_market, Context.MODE_WORLD_READABLE);
			final File createFile = new File(locationPath);
		}
		try{
			String command = "chmod 644 "+locationPath;
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command);
			try {
				process.waitFor();
			} finally {
				process.destroy();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(locationPath)), "application/vnd.android.package-archive");
		activity.startActivity(i);
	}
	
    /**
     * Returns true when the bundled package's info cannot be read, when the store is not
     * installed, or when the bundled versionCode is higher. For example, bundled 120 against
     * installed 110 gives true, and 110 against 110 gives false.
     */
    private boolean checkAppStore(){
    	boolean bNeedInstallAppStore = false;
    	final Context context = activity;
    	AppsGetAppsInfo appsGetAppsInfo = new AppsGetAppsInfo();
    	BackupAppInfo installedapkInfo = appsGetAppsInfo.getBackupAppInfoForPackageName(context, appStorePakName);
    	String locationPath= context.getFilesDir() + File.separator + "zte_market";
    	File file = new File(locationPath);
    	if(!file.exists()){
    		// The same copy-if-missing step as in installAppStore, so the file exists before
    		// getApkInfo reads it.
    		CommonFunctionsFile.copyRawToFiles(context, "zte_market", R.raw.zte_market, Context.MODE_WORLD_READABLE);
    		file = new File(locationPath);
    	}
    	ApkInfo apkInfo = new ApkInfo();
    	
    	boolean bRet = AppsAction.getInstance().getApkInfo(context, file, apkInfo);
    	if(!bRet){
    		bNeedInstallAppStore = true;
    	}else{
	    	if(installedapkInfo==null){
	    		bNeedInstallAppStore = true;
	    	}else{
		    	if(apkInfo.getVersionCode() > installedapkInfo.getVersionCode()){
		    		bNeedInstallAppStore = true;
		    	}
	    	}
    	}
    	return bNeedInstallAppStore;
	}
}
