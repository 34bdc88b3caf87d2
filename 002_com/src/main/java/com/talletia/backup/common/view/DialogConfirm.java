/*
 * Builds and shows a custom-styled Dialog as soon as it is constructed. Each constructor picks a
 * layout, sets cancel behaviour, fills in a title, message or hidden cancel button, resizes the
 * window and calls show. The confirm variants keep the ll_step view so callers can find buttons
 * through getDialogLayout. The waiting variant instead runs a spinning image until dismiss stops
 * it. Callers attach key or cancel listeners after construction through the two setters.
 */
package com.talletia.backup.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

public class DialogConfirm {
	private Dialog dialog = null;
	public static final int SINGLE_CHOICE = 0;
	public static final int MUTI_CHOICE = 0;
    /**
     * Holds the ll_step view of the content layout; the waiting constructor never sets it, so it
     * stays null there.
     */
    private View dialogLayout = null;
    /**
     * Set only by the waiting constructor; dismiss clears it back to null after stopping the
     * animation.
     */
    private ImageView waitingImage = null;

    public View getDialogLayout() {
        return dialogLayout;
    }

    public void setDialogLayout(View dialogLayout) {
        this.dialogLayout = dialogLayout;
    }

    public DialogConfirm(Activity activity) {
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(R.layout.z_autobackup_select_data_app);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        View dialogLayout = dialog.findViewById(R.id.ll_step);
        setDialogLayout(dialogLayout);
        adapteWindowSize(activity);
        // Skips show when the activity is finishing, so no dialog window is added for an activity
        // that is already going away.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public DialogConfirm(Activity activity, int layoutId) {
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(layoutId);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        View dialogLayout = dialog.findViewById(R.id.ll_step);
        setDialogLayout(dialogLayout);
        adapteWindowSize(activity);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }



    /**
     * The given layout must contain ll_step with tv_title and tv_message inside it, plus
     * btn_dialog_cancle when singleBtn is true. cancelable drives both back-key and touch-outside
     * cancelling.
     */
    public DialogConfirm(Activity activity, int layoutId, String title, String summary,
                         boolean cancelable, boolean singleBtn) {
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(layoutId);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        View dialogLayout = dialog.findViewById(R.id.ll_step);
        setDialogLayout(dialogLayout);
        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        TextView tvMsg = (TextView) dialogLayout.findViewById(R.id.tv_message);
        tvMsg.setText(summary);

        if (singleBtn) {
            dialogLayout.findViewById(R.id.btn_dialog_cancle).setVisibility(View.GONE);
        }

        adapteWindowSize(activity); //adjust dialog window size

        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Same flow with the dialog_custom_edit layout and only a title; the caller fills in the rest
     * through getDialogLayout.
     */
    public DialogConfirm(Activity activity, String title,
            boolean cancelable, boolean singleBtn) {
    	
    	dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_custom_edit);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        View dialogLayout = dialog.findViewById(R.id.ll_step);
        setDialogLayout(dialogLayout);
        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        if (singleBtn) {
            dialogLayout.findViewById(R.id.btn_dialog_cancle).setVisibility(View.GONE);
        }

        adapteWindowSize(activity); //adjust dialog window size

        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
    
    /**
     * Uses the dialog_custom_list layout and otherwise follows the edit variant step for step.
     */
    public DialogConfirm(Activity activity, String title,
            boolean cancelable, boolean singleBtn, int type) {
    	
    	dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_custom_list);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        View dialogLayout = dialog.findViewById(R.id.ll_step);
        setDialogLayout(dialogLayout);
        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        if (singleBtn) {
            dialogLayout.findViewById(R.id.btn_dialog_cancle).setVisibility(View.GONE);
        }

        adapteWindowSize(activity); //adjust dialog window size

        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * A plain Context has no isFinishing, so this variant calls show unconditionally. It applies
     * only setCancelable.
     */
    public DialogConfirm(Context context, int layoutId, String title, String summary,
            boolean cancelable, boolean singleBtn) {
    	dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(layoutId);
        dialog.setCancelable(cancelable);

        View dialogLayout = dialog.findViewById(R.id.ll_step);
        setDialogLayout(dialogLayout);
        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        TextView tvMsg = (TextView) dialogLayout.findViewById(R.id.tv_message);
        tvMsg.setText(summary);

        if (singleBtn) {
            dialogLayout.findViewById(R.id.btn_dialog_cancle).setVisibility(View.GONE);
        }

        adapteWindowSize(context);
        dialog.show();
    }

	/**
	 * Modal waiting dialog: setCancelable(false) blocks back-key cancelling, and the rotation
	 * starts right after show.
	 */
	public DialogConfirm(Context context,String msg) {
        dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.z_waiting_dialog);
        dialog.setCancelable(false);
        TextView message = (TextView) dialog
                .findViewById(R.id.tv_message);
           message.setText(msg);
        waitingImage = (ImageView) dialog.findViewById(R.id.img);
        adapteWindowSize(context);
        dialog.show();
        startRunningAnimationRotate();
	}

    /**
     * Dismisses the dialog, then stops and hides the spinner; a second call finds waitingImage
     * null and only repeats dismiss.
     */
    public void dismiss() {
        dialog.dismiss();
        clearAnimationRotate();
    }

    private void startRunningAnimationRotate(){
        if (waitingImage != null) {
            waitingImage.setBackgroundResource(R.drawable.progress_process);
            waitingImage.setVisibility(View.VISIBLE);
            // Pivots at half the view's own width and height, so the image turns about its centre;
            // one full turn takes 1000 ms and repeats until the animation is cleared.
            RotateAnimation animation_rotate = new RotateAnimation(0,360f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
            animation_rotate.setRepeatCount(RotateAnimation.INFINITE);
            animation_rotate.setDuration(1000);
            waitingImage.startAnimation(animation_rotate);
        }
    }

    private void clearAnimationRotate(){
        if (waitingImage != null) {
            waitingImage.clearAnimation();
            waitingImage.setVisibility(View.GONE);
            waitingImage = null;
        }
    }

    /**
     * Applies only the computed width; the height argument is read back from the window's current
     * attributes, so the existing height is kept. For example, a 1080-px-wide display gives a
     * width of 972 px.
     */
    private void adapteWindowSize(Context context){
    	ViewGroup.LayoutParams p = adapterWindowSize(context);
        dialog.getWindow().setLayout(p.width, dialog.getWindow().
                getAttributes().height);
    }

    /**
     * Measures the default display and returns 90% of its width and 42% of its height, truncated
     * to int; on 1080 × 1920 that is 972 × 806.
     */
    private static ViewGroup.LayoutParams adapterWindowSize(Context ctx){
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        int h = d.getHeight();
        int w = d.getWidth();
        int width =(int) (w*0.90);
        int height = (int) (h*0.42);
        return new ViewGroup.LayoutParams(width, height);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener){
        dialog.setOnKeyListener(onKeyListener);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener){
        dialog.setOnCancelListener(onCancelListener);
    }
}
