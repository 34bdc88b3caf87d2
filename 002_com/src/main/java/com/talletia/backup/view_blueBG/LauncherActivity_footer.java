/*
 * Builds and drives a pull-up "more features" footer: a sliding drawer whose list shows either
 * local or cloud backup shortcuts. initFooter must run first, since it inflates the layout, binds
 * the adapter to the shared listData list and creates the presenters; showLocalMore or
 * showCloudMore then set the title and refill that same list. Opening the drawer adds a dimming
 * overlay to the host FrameLayout, clears the "new" badge and removes any launcher mask, and
 * closing it removes the overlay. Taps on list rows go to local or cloud handlers, chosen by the
 * title text currently shown.
 */
package com.talletia.backup.view_blueBG;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.talletia.backup.activity.WeChatActivity;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.common.AgreementPrefs;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsImage;
import com.talletia.backup.common.NewFunctionPrefs;
import com.talletia.backup.common.view.LauncherMaskLinearLayout;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CloudGridFragmentPresenter;
import com.talletia.backup.presenter.LocalGridFragmentPresenter;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.PrivacyUtil;
import com.talletia.backup.view_blueBG.settings.GalleryInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherActivity_footer {

    /**
     * Kept from initFooter and used for prefs, intents and new views created later, such as the
     * dimming overlay.
     */
    private Context context;

    private WrapSlidingDrawer drawer;
    private ListView listV;
    private ImageView imageV;

    /**
     * The adapter keeps a reference to this exact list object, so refills must mutate it in place
     * rather than replace it with a new list.
     */
    private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

    private MyAdapter adapter;
    /**
     * Both presenters are created in initFooter; the click handlers need them, so rows must not be
     * tapped before that call.
     */
    private LocalGridFragmentPresenter LocalPresenter;
    private CloudGridFragmentPresenter cloudPresenter;
    /**
     * Holds the overlay from the latest drawer open so the close handler can remove that same
     * view; each open creates a new one.
     */
    private TextView foldView;
    /**
     * Host container that receives the dimming overlay and from which the launcher mask is
     * removed.
     */
    private FrameLayout frameLayout;
    private TextView tv_moreTiTle;
    private ImageView newImage;
    /**
     * Stays null unless setLauncherMaskLayout is called; removal on drawer open is skipped while
     * it is null.
     */
    private LauncherMaskLinearLayout launcherMaskLayout = null;

    /**
     * Replaces every child of relative with the inflated footer, then looks up its views by id;
     * the other public methods except isDrawerOpened, closeDrawer and setLauncherMaskLayout depend
     * on the fields set here.
     */
    public void initFooter(Context context, final RelativeLayout relative, final FrameLayout linearlayout) {
        this.frameLayout = linearlayout;
        this.context = context;
        RelativeLayout layout_draw_footer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_main_footer, null);
        relative.removeAllViews();
        relative.addView(layout_draw_footer);
        listV = (ListView) layout_draw_footer.findViewById(R.id.listmore);
        // getLocalListData appends to the current listData and returns that same instance, so the
        // adapter below and later refills share one list.
        listData = getLocalListData();
        adapter = new MyAdapter(context, R.layout.list_item_icon_text_text, listData);
        listV.setAdapter(adapter);

        listV.setOnItemClickListener(moreFunctionListitemClickListener);
        imageV = (ImageView) layout_draw_footer.findViewById(R.id.imageViewIcon);

        // The icon's drawable must be an AnimationDrawable in the layout, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageV.getDrawable();
        animationDrawable.start();

        newImage = (ImageView) layout_draw_footer.findViewById(R.id.newImage);
        // The badge is only made visible here; newImageDisplay hides it and clears the flag the
        // first time the drawer opens.
        if (ApplicationConfig.getInstance().isNewFunctionversion204()
                && NewFunctionPrefs.isNotifyNewFunction(context, "backup_more_feature204")) {
            newImage.setVisibility(View.VISIBLE);
        }

        drawer = (WrapSlidingDrawer) layout_draw_footer.findViewById(R.id.sliding);

        drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened()
            {
                // Stops the pull-up animation before swapping in the static pull-down image, which
                // the open state shows.
                AnimationDrawable animationDrawable = (AnimationDrawable) imageV.getDrawable();
                animationDrawable.stop();
                imageV.setImageResource(R.drawable.btn_pull_down01);

                setFoldView(true);
                newImageDisplay();
                removeLauncherMaskLayer();

            }
        });

        drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                handlerDrawerClosed();

            }
        });

        // The presenters only get a context; row clicks delegate navigation and backup actions to
        // them.
        LocalPresenter = new LocalGridFragmentPresenter();
        LocalPresenter.setContext(context);
        cloudPresenter = new CloudGridFragmentPresenter();
        cloudPresenter.setContext(context);

        // The title is read by isLocalPager and isCloudPager to route clicks, so its text selects
        // which handler runs.
        tv_moreTiTle = (TextView) layout_draw_footer.findViewById(R.id.moretile);
    }
    
    /**
     * Runs on each open but acts only while the flag is still set, clearing it so the badge stays
     * hidden.
     */
    private void newImageDisplay(){
        if (ApplicationConfig.getInstance().isNewFunctionversion204()
                && NewFunctionPrefs.isNotifyNewFunction(context, "backup_more_feature204")) {
            NewFunctionPrefs.setNotNotifyNewFunction(context, "backup_more_feature204");
            newImage.setVisibility(View.GONE);
        }
    }
    
    /**
     * Records false for the launcher mask in AgreementPrefs after removing the view.
     */
    private void removeLauncherMaskLayer() {
        if (launcherMaskLayout != null) {
            frameLayout.removeView(launcherMaskLayout);
            AgreementPrefs.setLauncherMask(context, false);
        }
    }

    /**
     * Sets btn_pull_up and restarts it, so that resource must also be an AnimationDrawable or the
     * cast throws.
     */
    private void handlerDrawerClosed() {
        imageV.setImageResource(R.drawable.btn_pull_up);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageV.getDrawable();
        animationDrawable.start();
        setFoldView(false);
    }

    /**
     * On open, adds a semi-transparent dark view sized to frameLayout's current width and height;
     * on close, removes the view saved in foldView.
     */
    private void setFoldView(boolean isOpened) {
        if (isOpened) {
            foldView = new TextView(context);
            foldView.setLayoutParams(new ViewGroup.LayoutParams(frameLayout.getWidth(), frameLayout.getHeight()));
            foldView.setBackgroundColor(Color.parseColor("#86222222"));
            foldView.setOnClickListener(foldViewClickListener);
            frameLayout.addView(foldView);
        } else {
            frameLayout.removeView(foldView);
        }
    }

    /**
     * Tapping the dimming overlay closes the drawer, which in turn fires handlerDrawerClosed and
     * removes the overlay.
     */
    private View.OnClickListener foldViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            drawer.animateClose();
        }
    };

    /**
     * True only when the displayed title equals the local title resource, which showLocalMore
     * sets; before either show method runs, the layout's own title decides.
     */
    private boolean isLocalPager() {
        if (tv_moreTiTle.getText().equals(BackupApplication.getContext().getString(R.string.local_more_features))) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isCloudPager() {
        if (tv_moreTiTle.getText().equals(BackupApplication.getContext().getString(R.string.cloud_more_features))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Taps are ignored when the title matches neither the local nor the cloud resource string.
     */
    private final AdapterView.OnItemClickListener moreFunctionListitemClickListener= new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
            if (isLocalPager()) {
                handleLocalMoreListItemClick(position);
            } else if (isCloudPager()) {
                handleCloudMoreListItemClick(position);
            }

        }
    };

    /**
     * The row's type is read from its map, not its position, so rows filtered out in
     * getLocalListData do not shift the mapping.
     */
    private void handleLocalMoreListItemClick(int position) {
        LOCALMORETYPE type = (LOCALMORETYPE) ((Map<?, ?>) adapter.getItem(position)).get(MyAdapter.MAP_TYPE_TYPE);
        switch (type) {
        case MYFRIEND:
            LocalPresenter.handlerBackupDataToSDClick(ContactFriendActivity.class);
            break;
        case CHANGPHONE:
            LocalPresenter.handlerBackupDataToSDClick(ChangePhoneActivity.class);
            break;
        case CONTACTGROUP:
            LocalPresenter.handlerBackupDataToSDClick(SelectGroupsBackupActivity.class);
            break;
        case SELECTCONTACT:
            LocalPresenter.handlerSelectContactBackup();
            break;
        case PRIVACY:
            // The privacy row exists only when privacy is supported, so this check repeats the
            // filter for safety of dispatch.
            if (PrivacyUtil.supportPrivacy()) {
                LocalPresenter.handlerSelectPrivacy();
            }
            break;
        case WEICHAT:
            // Clears the WeChat badge flag and redraws the list so MyAdapter.isNewImageDisplay now
            // returns false and the plain icon is shown.
            if (ApplicationConfig.getInstance().isNewFunctionversion204()
                    && NewFunctionPrefs.isNotifyNewFunction(context, "backup_wechat204")) {
                NewFunctionPrefs.setNotNotifyNewFunction(context, "backup_wechat204");
                adapter.notifyDataSetChanged();
            }
            LocalPresenter.handlerBackupDataToSDClick(WeChatActivity.class);
            break;
        case MOVEPICTURE:
            LocalPresenter.gotoNextGallery(GalleryInfoActivity.class);
            break;
        default:
            break;
        }
    }

    /**
     * With no token, starts authentication and returns true so the caller skips the action;
     * otherwise returns false.
     */
    private boolean isToLoginAccount() {
        if (null == CBZteAccountStatus.getInstance().getToken()) {
            CommonFunctions.prepareAuthEnvir(context, true);
            return true;
        } else {
            return false;
        }
    }

    private void goToChangePhoneView() {
        Intent intent = new Intent();
        intent.setClass(context, ChangePhoneActivity.class);
        Bundle bundle = new Bundle();
        // Passes the OptType extra that ChangePhoneActivity receives in its bundle.
        bundle.putInt("OptType", -0xc);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Cloud rows carry no type key, so dispatch is by position and must match the order of the
     * cloud_more_titles array.
     */
    private void handleCloudMoreListItemClick(int position) {
        switch (position) {
        case 0: {
            // When login is started, nothing else happens for this tap.
            if (isToLoginAccount()) {
            } else {
                goToChangePhoneView();
            }
            break;
        }
        case 1: {
            cloudPresenter.handlerBackupToCloud(3);
            break;
        }
        case 2: {
            cloudPresenter.handlerBackupToCloud(4);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Titles and texts come from resources while icons and types are fixed arrays at matching
     * indexes, so each string array may hold at most seven entries. CONTACTGROUP is always
     * skipped, PRIVACY when unsupported and WEICHAT when the SD card WeChat backup is off; with
     * both off, the rows left are MYFRIEND, CHANGPHONE, MOVEPICTURE and SELECTCONTACT.
     */
    public List<Map<String, Object>> getLocalListData() {
        // 准备要添加的数据
        String[] LOCAL_MORE_TITLE = BackupApplication.getContext().getResources().getStringArray(R.array.local_more_titles);
        String[] LOCAL_MORE_TEXT = BackupApplication.getContext().getResources().getStringArray(R.array.local_more_texts);
        int[] LOCAL_MORE_ICON = { R.drawable.ic_weixin, R.drawable.ic_backup_friends, R.drawable.ic_onekeybackup, R.drawable.ic_onekeybackup,
                R.drawable.ic_backup_groups, R.drawable.ic_backup_contacts, R.drawable.ic_privacy };

        LOCALMORETYPE[] LOCAL_MORE_TYPE = { LOCALMORETYPE.WEICHAT, LOCALMORETYPE.MYFRIEND, LOCALMORETYPE.CHANGPHONE, LOCALMORETYPE.MOVEPICTURE,
                LOCALMORETYPE.CONTACTGROUP, LOCALMORETYPE.SELECTCONTACT, LOCALMORETYPE.PRIVACY };

        for (int i = 0; i < LOCAL_MORE_TITLE.length; i++) {
            // 添加数据
            if (LOCALMORETYPE.CONTACTGROUP == LOCAL_MORE_TYPE[i]
                    || (LOCALMORETYPE.PRIVACY == LOCAL_MORE_TYPE[i] && !PrivacyUtil.supportPrivacy())
                    || (LOCALMORETYPE.WEICHAT == LOCAL_MORE_TYPE[i] && !ApplicationConfig.getInstance().isWeChatSdCardDataBackupOpen())) {
            } else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(MyAdapter.MAP_TYPE_TITLE, LOCAL_MORE_TITLE[i]);
                map.put(MyAdapter.MAP_TYPE_INFO, LOCAL_MORE_TEXT[i]);
                map.put(MyAdapter.MAP_TYPE_ICON, LOCAL_MORE_ICON[i]);
                map.put(MyAdapter.MAP_TYPE_TYPE, LOCAL_MORE_TYPE[i]);
                // Appends to the shared field, so callers must clear it first; initFooter relies
                // on it starting empty.
                listData.add(map);
            }

        }
        return listData;
    }

    /**
     * Loops over the cloud titles with a three-entry icon array, so cloud_more_titles may hold at
     * most three entries; rows get no type key.
     */
    public List<Map<String, Object>> getCloudListData() {
        String[] CLOUD_MORE_TITLE = BackupApplication.getContext().getResources().getStringArray(R.array.cloud_more_titles);
        String[] CLOUD_MORE_TEXT = BackupApplication.getContext().getResources().getStringArray(R.array.cloud_more_texts);
        int[] CLOUD_MORE_ICON = { R.drawable.ic_onekeybackup, R.drawable.ic_backup_history, R.drawable.ic_backup_media };

        for (int i = 0; i < CLOUD_MORE_TITLE.length; i++) {
            // 添加数据
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(MyAdapter.MAP_TYPE_TITLE, CLOUD_MORE_TITLE[i]);
            map.put(MyAdapter.MAP_TYPE_INFO, CLOUD_MORE_TEXT[i]);
            map.put(MyAdapter.MAP_TYPE_ICON, CLOUD_MORE_ICON[i]);
            listData.add(map);
        }

        return listData;
    }

    /**
     * Binds each row map to an icon and two text views, using the keys below as map keys.
     */
    public class MyAdapter extends BaseAdapter {

        public static final String MAP_TYPE_TITLE = "title";
        public static final String MAP_TYPE_INFO = "info";
        public static final String MAP_TYPE_ICON = "icon";
        public static final String MAP_TYPE_TYPE = "type";

        private List<Map<String, Object>> mapList = null;

        private Context context;
        private LayoutInflater mInflater;
        /**
         * One holder field is reused across calls; it only ever points at the row being bound in
         * the current getView.
         */
        private ViewHolder holder = null;
        private int layoutId;

        public MyAdapter(Context context, int layoutId, List<Map<String, Object>> mapList) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            this.layoutId = layoutId;
            this.mapList = mapList;
        }

        @Override
        public int getCount() {
            // How many items are in the data set represented by this Adapter.
            return mapList.size();
        }

        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position in the
            // data set.
            return mapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Get the row id associated with the specified position in the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A ViewHolder keeps references to children views
            if (convertView == null) {
                // A fresh row is inflated and its child views cached in the tag; recycled rows
                // reuse the cached holder.
                holder = new ViewHolder();

                convertView = mInflater.inflate(layoutId, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.info = (TextView) convertView.findViewById(R.id.info);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText((String) mapList.get(position).get(MAP_TYPE_TITLE));
            holder.info.setText((String) mapList.get(position).get(MAP_TYPE_INFO));

            // The WeChat row with its badge flag set gets its icon combined with the ic_new
            // bitmap; both resources must be BitmapDrawables for these casts.
            if (isNewImageDisplay(position)) {
                Bitmap bitmapBackup = ((BitmapDrawable) context.getResources().getDrawable((Integer) mapList.get(position).get(MAP_TYPE_ICON)))
                        .getBitmap();
                Bitmap bitmapNew = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_new)).getBitmap();

                LayerDrawable layerDrawable = CommonFunctionsImage.getLayerDrawableNewFunc(bitmapBackup, bitmapNew);
                holder.icon.setBackgroundDrawable(layerDrawable);
            } else {
                // Sets the plain icon, which also replaces any layered background from a recycled
                // row.
                holder.icon.setBackgroundResource((Integer) mapList.get(position).get(MAP_TYPE_ICON));
            }

            return convertView;
        }
        
        private boolean isNewImageDisplay(int position){
            // Identifies the WeChat row by comparing its title with the weixinBackupTitle string,
            // not by its type.
            if (mapList.get(position).get(MAP_TYPE_TITLE).equals(context.getString(R.string.weixinBackupTitle))
                    && ApplicationConfig.getInstance().isNewFunctionversion204()
                    && NewFunctionPrefs.isNotifyNewFunction(context, "backup_wechat204")) {
                return true;
            } else {
                return false;
            }
        }

        public final class ViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView info;
        }
    }

    public ImageView getImage() {
        return imageV;
    }

    /**
     * Sets the title first so clicks route to the local handler, then refills the shared list in
     * place and redraws.
     */
    public void showLocalMore() {
        tv_moreTiTle.setText(R.string.local_more_features);
        listData.clear();
        listData = getLocalListData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Same as showLocalMore but with cloud rows, which lack a type key and are dispatched by
     * position.
     */
    public void showCloudMore() {
        tv_moreTiTle.setText(R.string.cloud_more_features);
        listData.clear();
        listData = getCloudListData();
        adapter.notifyDataSetChanged();
    }
    
    public boolean isDrawerOpened(){
        
        // Returns false before initFooter has set the drawer.
        return drawer == null ? false : drawer.isOpened();
    }
    
    public void closeDrawer() {
        if (drawer != null) {
            drawer.animateClose();
        }
    }
    
    public void setLauncherMaskLayout(LauncherMaskLinearLayout view) {
        launcherMaskLayout = view;
    }
    
    /**
     * The alpha animation runs from 1 to 1, so opacity never changes; it is attached with a 2000
     * ms start offset and 2000 ms duration, and a start time of -1 starts it on the first frame
     * drawn.
     */
    public void openDrawer() {
        if (drawer != null) {
            AlphaAnimation animation = new AlphaAnimation(1.f, 1.f);
            animation.setDuration(2000);    
            animation.setStartTime(-1);    
            animation.setStartOffset(2000);   
            drawer.setAnimation(animation); 

            drawer.animateOpen();
        }
    }

    /**
     * Row kinds stored under MAP_TYPE_TYPE in local rows; handleLocalMoreListItemClick switches on
     * them.
     */
    public enum LOCALMORETYPE {
        /** 我的好友 */
        MYFRIEND,
        /** 手机换机 */
        CHANGPHONE,
        /** 联系人组 */
        CONTACTGROUP,
        /** 勾选备份 */
        SELECTCONTACT,
        /** 加密隐私 */
        PRIVACY,
        /** 微信备份 */
        WEICHAT,
        /** 相册移动 */
        MOVEPICTURE
    }
}
