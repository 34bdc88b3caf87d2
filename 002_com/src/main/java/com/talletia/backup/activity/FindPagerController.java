/*
 * Drives a three-page grid screen in which a looping ViewPager shows home, media and tool grids
 * built from FindGridItem arrays. GuidePagerAdapter calls populateGrid to build each page's
 * GridAdapter, and GuidePageChangeListener calls updateNavigation to record currentPage.
 * GridItemClickListener reads that page's adapter and passes the tapped type code to
 * handleItemType. handleItemType then launches an activity, starts a cloud backup, opens the
 * market or loads an ad. The market path compares the bundled APK with the installed package and
 * offers installation through a dialog.
 */
package com.talletia.backup.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.newmmi.CBNetStatusActivity;
import com.talletia.backup.activity.changephone.SelectPhoneActivity;
import com.talletia.backup.application.AppInfoLoader;
import com.talletia.backup.application.ApkRestoreManager;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.NewFunctionPrefs;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CloudGridFragmentPresenter;
import com.talletia.backup.presenter.GridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zte.com.wilink.magicBox.netSpeedTest.NetSpeedTestActivity;

public class FindPagerController {
    private ViewPager guidePager; // 翻页工具
    /**
     * Three views inflated from the same layout. Index i pairs with entry i of itemGroups,
     * gridAdapters, pageAdded and navigationPointIds.
     */
    ArrayList pageViews;
    // 页数
    private final int pageCount = 3;
    /**
     * Set only by updateNavigation; click handling and loadAd use it to index gridAdapters.
     */
    int currentPage = 0;
    int[] navigationPointIds = new int[] { R.id.navigation_point1,
            R.id.navigation_point2, R.id.navigation_point3 };
    /**
     * Marks which page views have already been attached to the pager, so each one is added only
     * once.
     */
    boolean[] pageAdded = new boolean[] { false, false, false };
    private List itemGroups;

    final String marketPackage = "zte.com.market";
    /**
     * Each item's last argument is the type code that handleItemType switches on, so the codes
     * must stay distinct across all three arrays.
     */
    FindGridItem[] homeItems = new FindGridItem[] {
            new FindGridItem(this, R.string.weixinBackupTitle, R.drawable.z_weixin_icon,
                    11),
            new FindGridItem(this, R.string.more_changephone,
                    R.drawable.z_change_phone_icon, 10),
            new FindGridItem(this, R.string.localmore_friends,
                    R.drawable.z_backup_friend_icon, 8),
            new FindGridItem(this, R.string.qqBackupTitile, R.drawable.z_qq_backup_icon,
                    15),
            new FindGridItem(this, R.string.find_install_must,
                    R.drawable.z_install_must_icon, 14),
            new FindGridItem(this, R.string.lookOthers, R.drawable.z_look_other_icon, 18) };

    FindGridItem[] mediaItems = new FindGridItem[] {
            new FindGridItem(this, R.string.media_audio, R.drawable.z_music_icon, 12),
            new FindGridItem(this, R.string.media_image, R.drawable.z_pic_backup_icon, 17),
            new FindGridItem(this, R.string.media_video, R.drawable.z_video_icon, 13),
            new FindGridItem(this, R.string.musicMoveTitle,
                    R.drawable.z_musicmove_icon, 16),
            new FindGridItem(this, R.string.settings_function_image_move,
                    R.drawable.z_album_move_icon, 19),
            new FindGridItem(this, R.string.videoMoveTitle, R.drawable.z_video_move_icon,
                    20), };

    FindGridItem[] toolItems = new FindGridItem[] {
            new FindGridItem(this, R.string.wlanSpeed, R.drawable.z_wlan_speed_icon, 23),
            new FindGridItem(this, R.string.contactUs, R.drawable.z_contact_us_icon, 21),
            new FindGridItem(this, R.string.settings_function_app_share,
                    R.drawable.z_share_apps_icon, 9) };

    Activity activity;

    /**
     * One adapter per page, replaced each time populateGrid runs for that page.
     */
    GridAdapter[] gridAdapters = new GridAdapter[3];
    /**
     * A single listener is shared by all three grids, and it tells the pages apart through
     * currentPage.
     */
    AdapterView.OnItemClickListener itemClickListener = new GridItemClickListener(
            this);

    public FindPagerController(Activity activity, View rootView) {
        this.activity = activity;
        // 初始化页面
        pageViews = new ArrayList();
        LayoutInflater inflater = activity.getLayoutInflater();
        // Three separate inflations are needed because a view can have only one parent inside the
        // pager.
        pageViews.add(inflater.inflate(R.layout.z_find_detail, null));
        pageViews.add(inflater.inflate(R.layout.z_find_detail, null));
        pageViews.add(inflater.inflate(R.layout.z_find_detail, null));

        // The order must match page indexes: 0 is home, 1 is media and 2 is tools.
        itemGroups = new ArrayList();
        itemGroups.add(homeItems);
        itemGroups.add(mediaItems);
        itemGroups.add(toolItems);

        // 绑定适配器
        guidePager = (ViewPager) rootView.findViewById(R.id.guidePages);
        guidePager.setAdapter(new GuidePagerAdapter(this));
        // 15000 is the middle of the adapter's 30000 positions, and 15000 % 3 is 0. The pager
        // therefore opens on the home page with room to swipe both ways.
        guidePager.setCurrentItem(15000);
        guidePager.setOnPageChangeListener(new GuidePageChangeListener(this));
    }

    /**
     * The "new" badge of look-others is cleared and the current grid refreshed; the load runs on its
     * own thread so the click returns without waiting for it.
     */
    private void loadAd() {
        NewFunctionPrefs.setNotNotifyNewFunction(activity, NewFunctionPrefs.NEW_FUNC_LOOK_OTHERS);
        gridAdapters[currentPage].notifyDataSetChanged();
        new Thread(new AdLoadRunnable(this)).start();
    }

    void handleItemType(int itemType) {
        // The codes come from the FindGridItem arrays. Codes 17, 12 and 13 become cloud backup
        // types 10, 11 and 12, and a code with no case shows a placeholder toast.
        switch (itemType) {
            case 17: {
                backupToCloud(10);
                break;
            }
            case 12: {
                backupToCloud(11);
                break;
            }
            case 13: {
                backupToCloud(12);
                break;
            }
            case 11: {
                launchActivity(WeChatActivity.class);
                break;
            }
            case 15: {
                launchActivity(QQBackupActivity.class);
                break;
            }
            case 10: {
                launchActivity(SelectPhoneActivity.class);
                break;
            }
            case 8: {
                launchActivity(FriendsBackupActivity.class);
                break;
            }
            case 9: {
                launchActivity(AppsShareActivity.class);
                break;
            }
            case 16: {
                launchActivity(AudioMoveActivity.class);
                break;
            }
            case 20: {
                launchActivity(VideoMoveActivity.class);
                break;
            }
            case 19: {
                launchActivity(AlbumMoveActivity.class);
                break;
            }
            case 14: {
                openZteMarket();
                break;
            }
            case 18: {
                loadAd();
                break;
            }
            case 21: {
                launchActivity(ContactUsActivity.class);
                break;
            }
            case 23: {
                launchActivity(NetSpeedTestActivity.class);
                // Among the plain activity launches, only the speed test reports usage in this
                // method.
                InfoMgr.reportUseFunction(UseFunction.WLAN_SPEED_TEST);
                InfoMgr.triggerSend();
                break;
            }
            default: {
                Toast.makeText(activity, "敬请期待!", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Explicit intent started from the held activity, so no new-task flag is needed.
     */
    private void launchActivity(Class cls) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        activity.startActivity(intent);
    }

    private void openZteMarket() {
        // When the market needs installing or updating, only the dialog is shown. The market is
        // not opened and no usage is reported.
        if (needsMarketUpdate()) {
            showInstallDialog();
            return;
        }
        Intent launchIntent = new Intent();
        // The market app is reached through its custom URI scheme rather than a component name,
        // and it is started in a new task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.setData(Uri.parse("ztemarket://require"));
        activity.startActivity(launchIntent);
        InfoMgr.reportUseFunction(UseFunction.EVALUATION_ZTEMARKET);
        InfoMgr.triggerSend();
    }

    private void backupToCloud(int type) {
        // A fresh presenter is made for each tap. It needs only the context before
        // handlerBackupToCloud routes to CBNetStatusActivity with the given type.
        CloudGridFragmentPresenter presenter = new CloudGridFragmentPresenter();
        presenter.setContext(activity);
        presenter.handlerBackupToCloud(CBNetStatusActivity.class, type);
    }

    private void showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.userAgreementTips).setMessage(R.string.install_zte_market_msg);
        // OK installs through MarketInstallListener; Cancel only dismisses the dialog through
        // DismissListener.
        builder.setPositiveButton(R.string.OK, new MarketInstallListener(this));
        builder.setNegativeButton(R.string.Cancel, new DismissListener(this));
        builder.create();
        builder.show();
    }

    final void updateNavigation(int position) {
        // Stored before the dots are updated, so the next grid click reads this page's adapter.
        currentPage = position;
        for (int i = 0; i < navigationPointIds.length; ++i) {
            // Exactly one dot is on: for example, position 1 lights navigation_point2 and turns
            // the other two off.
            if (position == i) {
                activity.findViewById(navigationPointIds[i])
                        .setBackgroundResource(R.drawable.z_info_navi_on);
            } else {
                activity.findViewById(navigationPointIds[i])
                        .setBackgroundResource(R.drawable.z_info_navi_off);
            }
        }
    }

    final void installZteMarket() {
        File file = null;
        String filePath = activity.getFilesDir() + File.separator + "zte_market";
        file = new File(filePath);
        // The bundled APK is copied out of the raw resources once and reused on later calls.
        if (!file.exists()) {
            FileUtils.copyRawResourceToFile(activity, "zte_market",
                    R.raw.zte_market, Context.MODE_PRIVATE);
            file = new File(filePath);
        }
        // The copy is private to the app, so world-read permission lets the package installer read
        // it. A failed chmod is printed and installation is still attempted.
        String cmd = "chmod 644 " + filePath;
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            // Closing stdin and then waiting lets chmod finish before the file is handed to the
            // installer.
            process.getOutputStream().close();
            process.waitFor();
            process.getInputStream().close();
            process.getErrorStream().close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hands the file to the system installer by MIME type; this does not wait for the
        // installation to finish.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    final void populateGrid(int page) {
        View pageView = (View) pageViews.get(page);
        GridView gridView = (GridView) pageView.findViewById(R.id.GridView);
        FindGridItem[] gridItems = (FindGridItem[]) itemGroups.get(page);
        // A transparent selector removes the default highlight on tap.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        int length = gridItems.length;
        for (int i = 0; i < length; i++) {
            // 加入图标列表
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", gridItems[i].getTitle());
            // type is the key that GridItemClickListener reads back for handleItemType.
            map.put("type", gridItems[i].getType());
            map.put("image", gridItems[i].getImage());
            mapList.add(map);
        }
        // 设置适配器
        gridAdapters[page] = new GridAdapter(activity, mapList,
                R.layout.z_launcher_grid_item);
        gridView.setAdapter(gridAdapters[page]);
        // 设置项目监听
        gridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Returns true when the bundled market APK should be offered. That happens when the APK can't
     * be parsed, the market package isn't installed, or the bundled versionCode is higher than the
     * installed one.
     */
    private boolean needsMarketUpdate() {
        Context context = activity;
        AppInfoLoader appInfoLoader = new AppInfoLoader();
        BackupAppInfo backupAppInfo = appInfoLoader.getAppInfo(context,
                marketPackage);
        String targetDir = context.getFilesDir() + File.separator + "zte_market";
        File marketFile = new File(targetDir);
        if (!marketFile.exists()) {
            FileUtils.copyRawResourceToFile(context, "zte_market",
                    R.raw.zte_market, Context.MODE_PRIVATE);
            marketFile = new File(targetDir);
        }
        ApkRestoreManager instance = ApkRestoreManager.getInstance();
        ApkInfo apkInfo = new ApkInfo();
        if (!instance.loadApkFile(context, marketFile, apkInfo)) {
            return true;
        } else if (backupAppInfo == null) {
            return true;
        } else if (apkInfo.getVersionCode() > backupAppInfo.getVersionCode()) {
            return true;
        }
        return false;
    }
}
