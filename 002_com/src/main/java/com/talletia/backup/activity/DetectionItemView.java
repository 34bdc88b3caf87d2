/*
 * A single row of the detection list, of one of three kinds: a plain row with no data type (icon
 * id, name and a repair button), a data-type row, or an app row whose dataType is APPS. createView
 * inflates a fresh row and picks a bind method by the current state, and each bind method then
 * branches on the kind. Callers move the state through setState and the row is rebuilt on the next
 * createView. For waiting rows the item keeps the spinning wait icon in waitIcon, so the next bind
 * of a data or app row can stop it before reusing the slot.
 */
package com.talletia.backup.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.BackupMessages;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.mmi.R;

public class DetectionItemView implements DetectionListItem {
    final DetectionDetailActivity activity;

    /**
     * Icon for plain rows; also the key that DetectionItemClickListener passes to the activity.
     */
    int iconResId;

    /**
     * Display name; for data-type rows bindDataRow overwrites it with the localized type name on
     * every bind.
     */
    String name;

    /**
     * Repair button text on plain rows, or the detail line on data and app rows; setDataType and
     * bindInitRow replace it with the update message.
     */
    String detail;

    /**
     * Null marks a plain row, APPS an app row, and any other value a data-type row.
     */
    DataType dataType;

    Drawable icon;

    /**
     * Package name of an app row, set only by setDrawableInfo.
     */
    String extraInfo;

    DetectionState state;

    /**
     * Wait icon of the row last bound in the waiting state, kept so its endless animation can be
     * stopped on the next bind; null after hideWaitIcon.
     */
    ImageView waitIcon;
    /**
     * One listener per item, but it is attached only in the plain-row branch of bindInitRow.
     */
    View.OnClickListener clickListener;

    /**
     * An item starts in STATE_INIT as a plain row until setDataType gives it a kind.
     */
    public DetectionItemView(DetectionDetailActivity activity) {
        this.activity = activity;
        this.dataType = null;
        this.name = null;
        this.detail = null;
        this.extraInfo = null;
        this.waitIcon = null;
        this.state = DetectionState.STATE_INIT;
        clickListener = new DetectionItemClickListener(this);
    }

    /**
     * Plain rows get a tappable repair button; data rows show the update message; app rows show
     * detail, which holds whatever setDrawableInfo or setDataType wrote last.
     */
    private void bindInitRow(LinearLayout layout) {
        TextView detailView;
        Button repaireBtn;

        // Only this branch attaches clickListener, and each createView inflates a fresh row, so
        // repair taps on plain rows work only while the state is STATE_INIT.
        if (this.dataType == null) {
            ImageView iconView = (ImageView) layout.findViewById(R.id.detection_item_icon);
            iconView.setBackgroundResource(this.iconResId);
            TextView nameView = (TextView) layout.findViewById(R.id.detection_item_name);
            nameView.setText(this.name);

            repaireBtn = (Button) layout.findViewById(R.id.detection_item_repaire);
            repaireBtn.setText(this.detail);
            repaireBtn.setVisibility(View.VISIBLE);
            repaireBtn.setOnClickListener(clickListener);
        } else if (this.dataType != DataType.APPS) {
            this.bindDataRow(layout);
            // detail is rewritten here because bindDataRow does not set it, so a data row in the
            // init state always shows the update message.
            this.detail = BackupApplication.getInstance().getString(R.string.DataBackup_HasUpdate);
            detailView = (TextView) layout.findViewById(R.id.detection_item_detail);
            detailView.setText(this.detail);
            detailView.setVisibility(View.VISIBLE);
        } else {
            this.bindAppRow(layout);
            detailView = (TextView) layout.findViewById(R.id.detection_item_detail);
            detailView.setText(this.detail);
            detailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plain rows look as in the init state but without a click listener; data and app rows show a
     * rotating wait icon.
     */
    private void bindWaitingRow(LinearLayout layout) {
        if (this.dataType == null) {
            ImageView appTypeImageView = (ImageView) layout.findViewById(R.id.detection_item_icon);
            appTypeImageView.setBackgroundResource(this.iconResId);
            TextView appTypeTextView = (TextView) layout.findViewById(R.id.detection_item_name);
            appTypeTextView.setText(this.name);
            Button appBtn = (Button) layout.findViewById(R.id.detection_item_repaire);
            appBtn.setText(this.detail);
            appBtn.setVisibility(View.VISIBLE);
        } else if (this.dataType != DataType.APPS) {
            // bindDataRow runs hideWaitIcon first, stopping any animation held from an earlier
            // bind before waitIcon is pointed at this row's view.
            this.bindDataRow(layout);
            this.waitIcon = (ImageView) layout.findViewById(R.id.detection_item_wait);
            this.startWaitAnimation();
        } else {
            this.bindAppRow(layout);
            this.waitIcon = (ImageView) layout.findViewById(R.id.detection_item_wait);
            this.startWaitAnimation();
        }

    }

    /**
     * Shows the success mark in the wait slot; since bindDataRow and bindAppRow call hideWaitIcon
     * first, a spinner left from the waiting state is stopped before the slot is reused.
     */
    private void bindSuccessRow(LinearLayout layout) {
        if (this.dataType == null) {
            ImageView appTypeImageView = (ImageView) layout.findViewById(R.id.detection_item_icon);
            appTypeImageView.setBackgroundResource(this.iconResId);
            TextView appTypeTextView = (TextView) layout.findViewById(R.id.detection_item_name);
            appTypeTextView.setText(this.name);
            Button appBtn = (Button) layout.findViewById(R.id.detection_item_repaire);
            appBtn.setText(this.detail);
            appBtn.setVisibility(View.VISIBLE);
        } else if (this.dataType != DataType.APPS) {
            this.bindDataRow(layout);
            ImageView dataTypeImageView = (ImageView) layout.findViewById(R.id.detection_item_wait);
            dataTypeImageView.setBackgroundResource(R.drawable.repaire_success);
            dataTypeImageView.setVisibility(View.VISIBLE);
        } else {
            this.bindAppRow(layout);
            ImageView appTypeImageView = (ImageView) layout.findViewById(R.id.detection_item_wait);
            appTypeImageView.setBackgroundResource(R.drawable.repaire_success);
            appTypeImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same layout as the success row, with the failed mark in the wait slot.
     */
    private void bindFailedRow(LinearLayout layout) {
        if (this.dataType == null) {
            ImageView iconView = (ImageView) layout.findViewById(R.id.detection_item_icon);
            iconView.setBackgroundResource(this.iconResId);
            TextView nameView = (TextView) layout.findViewById(R.id.detection_item_name);
            nameView.setText(this.name);
            Button button = (Button) layout.findViewById(R.id.detection_item_repaire);
            button.setText(this.detail);
            button.setVisibility(View.VISIBLE);
        } else if (this.dataType != DataType.APPS) {
            this.bindDataRow(layout);
            ImageView waitIconView = (ImageView) layout.findViewById(R.id.detection_item_wait);
            waitIconView.setBackgroundResource(R.drawable.repaire_failed);
            waitIconView.setVisibility(View.VISIBLE);
        } else {
            this.bindAppRow(layout);
            ImageView waitIconView = (ImageView) layout.findViewById(R.id.detection_item_wait);
            waitIconView.setBackgroundResource(R.drawable.repaire_failed);
            waitIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes icon and name from the data type, so any name given earlier through setInitInfo is
     * replaced by the type's localized string.
     */
    private void bindDataRow(LinearLayout layout) {
        ImageView dataIcon = (ImageView) layout.findViewById(R.id.detection_item_icon);
        dataIcon.setBackgroundResource(BackupCommonUtils.getTypeIconRes(this.dataType));
        TextView nameView = (TextView) layout.findViewById(R.id.detection_item_name);
        this.name = this.activity.getString(BackupMessages.getDataTypeStringId(this.dataType));
        nameView.setText(this.name);
        this.hideWaitIcon();
    }

    /**
     * Without a drawable the icon view is left as inflated; the name comes from setDrawableInfo.
     */
    private void bindAppRow(LinearLayout layout) {
        if (this.icon != null) {
            ImageView appIcon = (ImageView) layout.findViewById(R.id.detection_item_icon);
            appIcon.setBackgroundDrawable(this.icon);
        }

        TextView appNameView = (TextView) layout.findViewById(R.id.detection_item_name);
        appNameView.setText(this.name);
        this.hideWaitIcon();
    }

    /**
     * Does nothing unless waitIcon was just looked up; the rotation repeats without end until
     * hideWaitIcon clears it.
     */
    private void startWaitAnimation() {
        if (this.waitIcon != null) {
            this.waitIcon.setBackgroundResource(R.drawable.progress_process);
            this.waitIcon.setVisibility(View.VISIBLE);
            // endless rotation around the icon's center
            RotateAnimation animation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
            animation.setRepeatCount(-1);
            animation.setDuration(1000L);
            this.waitIcon.startAnimation(animation);
        }
    }

    /**
     * Clearing the reference makes repeated calls harmless and keeps a later bind from touching a
     * view of an older row.
     */
    private void hideWaitIcon() {
        if (this.waitIcon != null) {
            this.waitIcon.clearAnimation();
            this.waitIcon.setVisibility(8);
            this.waitIcon = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.z_detections_detail_list_item;
    }

    @Override
    public View createView(LayoutInflater inflater, Context context, View v) {
        // The view and context arguments are not used; a new row is built every call, so no view
        // state carries over except through waitIcon.
        LinearLayout linear = (LinearLayout) inflater.inflate(this.getLayoutId(), null);
        switch (this.state) {
            case STATE_FAILED:
                this.bindFailedRow(linear);
                break;
            case STATE_INIT:
                this.bindInitRow(linear);
                break;
            case STATE_SUCCESS:
                this.bindSuccessRow(linear);
                break;
            case STATE_WAITING:
                this.bindWaitingRow(linear);
                break;
        }

        return linear;
    }

    /**
     * Prepares a plain row; level becomes the repair button's text.
     */
    public void setInitInfo(int iconId, String name, String level) {
        this.iconResId = iconId;
        this.name = name;
        this.detail = level;
    }

    /**
     * Fills an app row's content but does not set dataType, so setDataType(DataType.APPS) is still
     * needed for the app layout.
     */
    public void setDrawableInfo(Drawable icon, String name, String version,
                                String packageName) {
        this.icon = icon;
        this.name = name;
        this.detail = version;
        this.extraInfo = packageName;
    }

    /**
     * Also overwrites detail with the update message, so an app row shows the version from
     * setDrawableInfo only if that call comes after this one.
     */
    public void setDataType(DataType type) {
        this.dataType = type;
        this.detail = BackupApplication.getInstance().getString(R.string.DataBackup_HasUpdate);
    }

    /**
     * Stores the state and returns true for each of the four DetectionState values, even when the
     * state is unchanged, so callers that refresh on true refresh every time; a null state throws
     * in the switch.
     */
    public boolean setState(DetectionState newState) {
        this.state = newState;
        boolean bFlag = false;
        switch (this.state) {
            case STATE_FAILED:
            case STATE_INIT:
            case STATE_SUCCESS:
            case STATE_WAITING:
                bFlag = true;
                break;
            default:
                break;
        }
        return bFlag;
    }

    public DataType getDataType() {
        return this.dataType;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public String getName() {
        return this.name;
    }

    public DetectionState getState() {
        return this.state;
    }
}
