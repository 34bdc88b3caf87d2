/*
 * A storage summary row that cannot itself be clicked. Its view shows backed-up, available and
 * total size, a two-layer progress bar, and a clear button whose click goes to
 * ClearDataClickListener. setSizes and setContext must be called before createView, because the
 * text formatting reads the stored sizes and the context field.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.HomeItemType;
import com.talletia.backup.mmi.R;

public class StorageElement implements ListElement {
    /**
     * Sizes are byte counts, as shown by formatTotal dividing by 1024³ to get gigabytes.
     */
    private long backupedSize;
    private long availableSize;
    private long totalSize;
    private HomeItemType type;

    /**
     * Created together with the element and shared by every view it builds.
     */
    private View.OnClickListener clickListener = new ClearDataClickListener(this);
    /**
     * Package-visible so that ClearDataClickListener can read it when handling a click.
     */
    Context context;

    private void updateProgress(LinearLayout currentView) {
        ProgressBar progressBar = (ProgressBar) currentView.findViewById(R.id.progress);

        int maxProgress = progressBar.getMax();
        int backupedProgress = 0, availableProgress = 0;

        if (totalSize > 0) {
            // Scales each size to the bar's range in long arithmetic before narrowing. With max
            // 100 and a 32 GB total, 4 GB backed up gives 12 and 8 GB available gives 25.
            backupedProgress = (int) (backupedSize * maxProgress / totalSize);
            availableProgress = (int) (availableSize * maxProgress / totalSize);
            backupedProgress = Math.min(maxProgress, backupedProgress);
            availableProgress = Math.min(maxProgress, availableProgress);
        }

        progressBar.setProgress(backupedProgress);
        // The secondary layer covers the space in use, not the free space. In the example, the
        // secondary progress is 100 − 25 = 75. When the total is 0 both shares stay 0, so the
        // secondary bar is full.
        progressBar.setSecondaryProgress(maxProgress - availableProgress);
    }

    private String formatAvailable() {
        String size = BackupCommonUtils.formatSizeWithUnit(availableSize);
        return String.format(context.getString(R.string.storage_available), size);
    }

    private String formatTotal() {
        // 总容量换算为GB
        double measure = totalSize / (1024.0 * 1024.0 * 1024.0);
        String formatStr = BackupCommonUtils.formatDouble(measure);

        return String.format(context.getString(R.string.storage_total), formatStr);
    }

    private String formatBackuped() {
        StringBuilder backpuedBuilder = new StringBuilder();
        String backupedSizeStr = BackupCommonUtils.formatSizeWithUnit(backupedSize);
        backpuedBuilder.append(String.format(context.getString(R.string.storage_backuped), backupedSizeStr));

        return backpuedBuilder.toString();
    }

    @Override
    public View createView(LayoutInflater inflater, Context context, View convertView) {
        // The strings below use the context field, not the context parameter, so setContext must
        // already have been called.
        LinearLayout currentView = (LinearLayout) inflater.inflate(getLayoutId(), null);

        // Set the text for the header text views
        TextView backuped = (TextView) currentView.findViewById(R.id.storage_backuped);
        backuped.setText(formatBackuped());

        TextView available = (TextView) currentView.findViewById(R.id.storage_available);
        available.setText(formatAvailable());

        TextView total = (TextView) currentView.findViewById(R.id.storage_total);
        total.setText(formatTotal());

        updateProgress(currentView);

        Button clearButton = (Button) currentView.findViewById(R.id.clear);
        clearButton.setOnClickListener(clickListener);

        return currentView;
    }

    @Override
    public boolean isSelectable() {
        // 本设置项不应被点击
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.clear_storage_layout;
    }

    public void setSizes(long backupedSize, long availableSize, long totalSize) {
        this.backupedSize = backupedSize;
        this.availableSize = availableSize;
        this.totalSize = totalSize;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setType(HomeItemType type) {
        this.type = type;
    }

    @Override
    public HomeItemType getType() {
        return this.type;
    }
}
