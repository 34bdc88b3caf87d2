/*
 * Builds a styled Dialog inside each constructor and shows it at once, so creating a DialogHelper
 * also puts it on screen. The constructors differ in content layout, cancel behaviour, which of
 * the title, message and cancel-button views they fill or hide, and, for the waiting variant, a
 * spinning progress image. Every constructor widens the window to 90% of the display width. The
 * non-waiting constructors keep the ll_step view so callers can reach its buttons through
 * getCustomView. dismiss closes the dialog and stops any progress animation.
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

public class DialogHelper {

    public final static int MODE_DEFAULT = 0;    
    
    public final static int MODE_ALTERNATE = 0;

    private View customView = null;

    /**
     * Created in every constructor, so the listener setters and dismiss can rely on it being
     * present.
     */
    private Dialog dialog = null;

    /**
     * Only the waiting-dialog constructor sets this. In every other dialog it stays null, so
     * starting and stopping the animation do nothing.
     */
    private ImageView progressView = null;

    /** 用于自动数据与应用备份选择 */
    public DialogHelper(Activity activity) {
        // Fixed layout for choosing data and apps for automatic backup. It can always be
        // cancelled, by back key or by a touch outside.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(R.layout.z_autobackup_select_data_app);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        setCustomView(dialog.findViewById(R.id.ll_step)); 

        resizeWindow(activity);
        // When the activity is already finishing, showing is skipped and the dialog stays built
        // but hidden.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public DialogHelper(Activity activity, int layout) {
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        setCustomView(dialog.findViewById(R.id.ll_step));

        resizeWindow(activity);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public DialogHelper(Activity activity, int layout, String title, String message, boolean cancelable,
            boolean hideCancelButton) {
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        // This local variable shadows the field, and setCustomView stores the same view, so
        // getCustomView returns it.
        View customView = dialog.findViewById(R.id.ll_step);
        setCustomView(customView);

        // The layout passed in must contain tv_title and tv_message inside ll_step, or these
        // lookups yield null.
        TextView dialog_title = (TextView) customView.findViewById(R.id.tv_title);
        dialog_title.setText(title);

        TextView dialog_message = (TextView) customView.findViewById(R.id.tv_message);
        dialog_message.setText(message);

        // The layout must have btn_dialog_cancle whenever hideCancelButton is true.
        if (hideCancelButton) {
            View cancelButton = customView.findViewById(R.id.btn_dialog_cancle);
            cancelButton.setVisibility(View.GONE);
        }

        resizeWindow(activity);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public DialogHelper(Activity activity, String message, boolean cancelable, boolean hideCancelButton) {
        dialog = new Dialog(activity, R.style.DialogStyle);
        // This variant has only one string, and it writes that message into the title view.
        dialog.setContentView(R.layout.dialog_custom_edit);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        View customView = dialog.findViewById(R.id.ll_step);
        setCustomView(customView);

        TextView dialog_title = (TextView) customView.findViewById(R.id.tv_title);
        dialog_title.setText(message);

        if (hideCancelButton) {
            View cancelButton = customView.findViewById(R.id.btn_dialog_cancle);
            cancelButton.setVisibility(View.GONE);
        }

        resizeWindow(activity);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /*
     * 列表对话框，mode 参数未被使用。
     */
    public DialogHelper(Activity activity, String message, boolean cancelable, boolean hideCancelButton, int mode) {
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_custom_list);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        View customView = dialog.findViewById(R.id.ll_step);
        setCustomView(customView);

        TextView dialog_title = (TextView) customView.findViewById(R.id.tv_title);
        dialog_title.setText(message);

        if (hideCancelButton) {
            View cancelButton = customView.findViewById(R.id.btn_dialog_cancle);
            cancelButton.setVisibility(View.GONE);
        }

        resizeWindow(activity);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public DialogHelper(Context context, int layout, String title, String message, boolean cancelable,
            boolean hideCancelButton) {
        // Unlike the Activity variants, this one does not set cancel-on-touch-outside, so the
        // Dialog default applies. It also shows the dialog without a finishing check.
        dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);

        View customView = dialog.findViewById(R.id.ll_step);
        setCustomView(customView);

        TextView dialog_title = (TextView) customView.findViewById(R.id.tv_title);
        dialog_title.setText(title);

        TextView dialog_message = (TextView) customView.findViewById(R.id.tv_message);
        dialog_message.setText(message);

        if (hideCancelButton) {
            View cancelButton = customView.findViewById(R.id.btn_dialog_cancle);
            cancelButton.setVisibility(View.GONE);
        }

        resizeWindow(context);
        dialog.show();
    }

    /** 等待对话框，显示旋转的进度图标 */
    public DialogHelper(Context context, String str) {
        dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.z_waiting_dialog);
        // The back key cannot close this dialog, so it stays up until dismiss is called.
        dialog.setCancelable(false);

        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
        tvMessage.setText(str);

        this.progressView = (ImageView) dialog.findViewById(R.id.img);

        resizeWindow(context);
        dialog.show();
        // The spinner starts after show, so it begins turning once the dialog is on screen.
        startProgressAnimation();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialog.setOnKeyListener(listener);
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    private void resizeWindow(Context context) {
        ViewGroup.LayoutParams params = createLayoutParams(context);
        // Only the width from createLayoutParams is used; the height is kept at the window's
        // current value. For example, a 720×1280 display gives a width of 648 px.
        dialog.getWindow().setLayout(params.width, dialog.getWindow().getAttributes().height);
    }

    private static ViewGroup.LayoutParams createLayoutParams(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        // Scales the display size by truncating integer casts, so 1080×1920 gives 972 wide and 806
        // high.
        return new ViewGroup.LayoutParams((int) (width * 0.9), (int) (height * 0.42));
    }

    public View getCustomView() {
        return this.customView;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        // After the dialog closes, the spinner is stopped and released, so a second dismiss leaves
        // the animation alone.
        dialog.dismiss();
        stopProgressAnimation();
    }

    private void startProgressAnimation() {
        if (progressView != null) {
            // The progress drawable is set, and the view made visible, just before it spins.
            progressView.setBackgroundResource(R.drawable.progress_process);
            progressView.setVisibility(View.VISIBLE);
            // One full turn about the image centre every 1000 ms; an infinite repeat count keeps it
            // turning until dismiss clears it.
            RotateAnimation animation =
                    new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(1000);
            progressView.startAnimation(animation);
        }
    }

    private void stopProgressAnimation() {
        if (progressView != null) {
            progressView.clearAnimation();
            progressView.setVisibility(View.GONE);
            // Clearing the reference makes any later start or stop call a no-op.
            progressView = null;
        }
    }
}
