/*
 * A section header in the detection list that shows a title, an optional description and an
 * optional action link. The link text works as a small state machine: repair starts the data or
 * app backup through the activity and turns into cancel on success, and cancel asks the activity
 * to stop that backup once, turning gray. setState resets the link when the section goes back to
 * init or into waiting. A data or app section in the success state with no link shows its
 * description in the OK area instead.
 */
package com.talletia.backup.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

public class DetectionTitleItem
        implements View.OnClickListener, DetectionListItem {
    final DetectionDetailActivity activity;

    /**
     * Fixed packed color values used for the link text.
     */
    final int colorRed;
    final int colorBlue;
    final int colorGray;

    DetectionState state;
    /**
     * Holds R.string.repaire or R.string.CANCLE and decides what a click on the link does.
     */
    int actionTextResId;
    /**
     * Color for non-repair link text; onClick compares it with colorGray to decide whether a
     * cancel may still be sent.
     */
    int actionColor;
    private String description;
    private boolean showAction;
    /**
     * -1 means no title; createView then leaves the layout's title text as inflated.
     */
    private int titleResId;

    public DetectionTitleItem(DetectionDetailActivity activity) {
        this.activity = activity;
        this.titleResId = -1;
        this.showAction = false;
        this.colorRed = -46004;
        this.colorBlue = -13319169;
        this.colorGray = -8355712;
        this.actionTextResId = R.string.repaire;
        this.actionColor = -13319169;
        this.state = DetectionState.STATE_INIT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.z_detections_detail_list_title;
    }

    @Override
    public View createView(LayoutInflater inflater, Context context, View v) {
        LinearLayout linear = (LinearLayout) inflater.inflate(this.getLayoutId(), null);
        if (this.titleResId != -1) {
            TextView titleView = (TextView) linear.findViewById(R.id.detections_list_title_title);
            titleView.setText(this.titleResId);
        }

        if (this.description != null) {
            TextView descView = (TextView) linear.findViewById(R.id.detections_list_title_description);
            descView.setText(this.description);
        }

        TextView actionView = (TextView) linear.findViewById(R.id.detections_list_title_repaire);
        if (this.showAction) {
            actionView.setText(this.actionTextResId);
            // The repair label is drawn in colorRed whatever actionColor holds.
            if (this.actionTextResId == R.string.repaire) {
                actionView.setTextColor(this.colorRed);
            } else {
                actionView.setTextColor(this.actionColor);
            }

            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(this);
            View okLayout = linear.findViewById(R.id.detection_ok_layout);
            okLayout.setVisibility(View.GONE);
        } else {
            actionView.setVisibility(View.GONE);
            // The OK area appears only for the data or app header in the success state, with a
            // description and no action link.
            if ((this.titleResId == R.string.detectionTypeApp ||
                    this.titleResId == R.string.detectionTypeData)
                    && this.state.equals(DetectionState.STATE_SUCCESS)
                    && this.description != null) {
                View okLayout = linear.findViewById(R.id.detection_ok_layout);
                okLayout.setVisibility(View.VISIBLE);
                TextView okDescView = (TextView) linear.findViewById(R.id.detection_ok_desc);
                okDescView.setText(this.description);
            }
        }

        return linear;
    }

    /**
     * With action false the link stays hidden until the next setTitle call.
     */
    public void setTitle(int titleResId, String description, boolean action) {
        this.titleResId = titleResId;
        this.description = description;
        this.showAction = action;
    }

    public void setState(DetectionState newState) {
        this.state = newState;
        // Only INIT and WAITING change the link; FAILED and SUCCESS keep the text and color it
        // had. WAITING restores the non-gray color, so a later cancel tap is sent again.
        switch (this.state) {
            case STATE_INIT: {
                this.actionColor = -13319169;
                this.actionTextResId = R.string.repaire;
                break;
            }
            case STATE_WAITING: {
                this.actionTextResId = R.string.CANCLE;
                this.actionColor = -13319169;
                break;
            }
        }
    }

    public int getTitleResId() {
        return this.titleResId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detections_list_title_repaire: {
                TextView actionView = (TextView) v;
                // Only data and app titles start anything; for other titles startSuccess stays
                // false and the link is unchanged.
                if (this.actionTextResId == R.string.repaire) {
                    boolean startSuccess = false;
                    if (this.titleResId == R.string.detectionTypeData) {
                        startSuccess = this.activity.startDataBackup();
                    } else if (this.titleResId == R.string.detectionTypeApp) {
                        startSuccess = this.activity.startAppBackup();
                    }

                    // Label and color go both to the clicked view and to the fields, so the next
                    // createView draws the link the same way.
                    if (startSuccess) {
                        this.actionTextResId = R.string.CANCLE;
                        actionView.setText(this.actionTextResId);
                        actionColor = colorBlue;
                        actionView.setTextColor(this.actionColor);
                    }
                } else {
                    if (this.actionTextResId == R.string.CANCLE) {
                        // gray marks a cancel that is already requested
                        if (this.actionColor != this.colorGray) {
                            this.actionColor = this.colorGray;
                            actionView.setTextColor(this.actionColor);
                            if (this.titleResId == R.string.detectionTypeData) {
                                this.activity.cancelDataBackup();
                            }
                            if (this.titleResId == R.string.detectionTypeApp) {
                                this.activity.cancelAppBackup();
                            }
                        }
                    }
                }
                break;
            }

            default:
                break;
        }

    }
}
