/*
 * Backup-or-restore choice screen for one media kind, picked by the MEDIA_TYPE extra. On create it
 * counts that kind's local items through a MediaStore query, which sets localCount. It also starts
 * a Lister with a PcsClient built from the account token, and shows a "getting count" note in the
 * cloud line. The public methods updateCount, getNoteWhenResponse, setRemoteFile and setFinish
 * fill in the cloud text, cloudCount, the restore path and size lists, and responseCount. The two
 * buttons check these fields first, then open either the per-kind backup picker or
 * MediaProgressActivity with the remote file lists.
 */
package com.talletia.backup.clouddisk.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.upload.FileInfo;
import com.baidu.upload.PcsClient;
import com.talletia.backup.clouddisk.constants.MediaConstants;
import com.talletia.backup.clouddisk.controller.Lister;
import com.talletia.backup.clouddisk.login.BaiduAccountMgr;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view.CircleProgressBar;

import java.util.ArrayList;
import java.util.List;

public class MediaOperateTypeActivity extends Activity
{
    // media type: 0 image, 1 audio, 2 video
    private int mediaType = 0;
    /**
     * Set only by getLocalNumber; a zero value makes the backup button show an error instead of
     * moving on.
     */
    private int localCount;
    /**
     * Reset to 0 when the listing starts and replaced by getNoteWhenResponse; restore is refused
     * while it is 0.
     */
    public int cloudCount;
    /**
     * Parallel to restoreSizeList: the path at index i belongs to the size at index i.
     */
    private ArrayList<String> restorePathList;
    private long[] restoreSizeList;
    /**
     * Stays false until setFinish(true); until then restore only shows the "getting count" toast.
     */
    public boolean responseCount;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z_media_operate_act_layout); 

        // Must run before setCustomTitle and initView, because both read mediaType.
        getDataFromLastActivity();
        
        setCustomTitle();
        
        initView();       
    }
    
    public void onClickBackup(View v) {
        handleOperation(0);
    }

    public void onClickRestore(View v) {
        handleOperation(1);
    }
    
    public void onClickTopBarBack(View v)
    {
        this.onBackPressed();
    }

    private void getDataFromLastActivity()
    {
        Intent intent = getIntent();
        // Bundle.getInt returns 0 when the key is absent, so a missing extra leaves mediaType at
        // 0.
        mediaType = intent.getExtras().getInt("MEDIA_TYPE");
    }
    
    private void initView()
    {
        CircleProgressBar backupBtn = (CircleProgressBar)findViewById(R.id.backup_btn);
        backupBtn.setEnable(true);
        backupBtn.setText(R.string.App_Backup);

        CircleProgressBar restoreBtn = (CircleProgressBar)findViewById(R.id.restore_btn);    
        restoreBtn.setEnable(true);
        restoreBtn.setText(R.string.App_Restore);
        
        TextView backupInfo = (TextView) findViewById(R.id.backup_info);
        // The local count is queried here on the UI thread, and getLocalNumber stores it in
        // localCount as a side effect.
        backupInfo.setText(getLocalNumber());

        TextView resotreInfo = (TextView) findViewById(R.id.restore_info);
        // Only a placeholder is shown at first; the real cloud count replaces it later through
        // updateCount.
        resotreInfo.setText(getCloudNumber());
    }
    
    private void setCustomTitle()
    {
        // The image title is the fallback for any mediaType outside the three constants.
        int restId = R.string.media_image;
        switch (mediaType)
        {
            case MediaConstants.AUDIO_TYPE:
                restId = R.string.media_audio;
                break;
            case MediaConstants.VIDEO_TYPE:
                restId = R.string.media_video;
                break;
            case MediaConstants.IMAGE_TYPE:
                restId = R.string.media_image;
                break;
            default:
                break;
        }
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(restId);
    }

    /**
     * Example: for the audio type with 12 rows in the audio store, localCount becomes 12 and the
     * media_local_audio pattern is filled with 12. For an unknown type, localCount keeps its
     * current value and the image pattern is used.
     */
    private String getLocalNumber()
    {
        int restId = R.string.media_local_image;
        switch (mediaType)
        {
            case MediaConstants.AUDIO_TYPE:
                Uri[] mAudioUri =
                { MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };
                restId = R.string.media_local_audio;
                localCount = getLocalMedioNumberByUri(mAudioUri);
                break;
            case MediaConstants.VIDEO_TYPE:
                Uri[] mVideoUri =
                { MediaStore.Video.Media.EXTERNAL_CONTENT_URI };
                restId = R.string.media_local_video;
                localCount = getLocalMedioNumberByUri(mVideoUri);
                break;
            case MediaConstants.IMAGE_TYPE:
                Uri[] mPictureUri =
                { MediaStore.Images.Media.EXTERNAL_CONTENT_URI };
                restId = R.string.media_local_image;
                localCount = getLocalMedioNumberByUri(mPictureUri);
                break;
            default:
                break;
        }
        return fromatTextNumber(restId, localCount);
    }
    
    /**
     * The string resource acts as a format pattern, and the number is its only argument.
     */
    private String fromatTextNumber(int restId, int localImageNum)
    {
        String buffer = getString(restId);
        return String.format(buffer, localImageNum);
    }

    /**
     * Adds up the row count of one query per URI; a null cursor counts as zero. Cursors are closed
     * only after every count is taken.
     */
    private int getLocalMedioNumberByUri(Uri[] mUri)
    {
        int length = mUri.length;
        int count = 0;

        // Room for two cursors; every caller here passes a single URI.
        Cursor[] mCur = new Cursor[2];

        for (int i = 0; i < length; i++)
        {
            mCur[i] = this.getContentResolver().query(mUri[i], null, null,
                    null, null);
            if (mCur[i] != null)
            {
                count += mCur[i].getCount();
            }
        }

        // Closes and clears each opened cursor so none is left open after the count.
        for (int i = 0; i < length; i++)
        {
            if (mCur[i] != null)
            {
                mCur[i].close();
                mCur[i] = null;
            }
        }
        
        return count;
    }
    
    private String getCloudNumber()
    {
        // listCountFromServer returns 0, so cloudCount starts at 0 until getNoteWhenResponse
        // stores a result.
        cloudCount = listCountFromServer(mediaType);
        return getNoteWithoutResponse(mediaType);
    }
    
    /**
     * Builds the client with the current account token and runs a Lister for this media type. It
     * always returns 0 and does not read any count back.
     */
    private int listCountFromServer(int mediaType)
    {
        PcsClient api = new PcsClient(this, BaiduAccountMgr.getInstance()
                    .getToken());
        new Lister(this, api, mediaType).execute();
        return 0;
    }
    
    /**
     * Posts the change to the UI thread, so callers on other threads can update the restore line.
     */
    public void updateCount(final String displayCount) {
        this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                TextView tv = (TextView)findViewById(R.id.restore_info);
                tv.setText(displayCount);                    
            }
        });
    }
    
    /**
     * Fills the cloud pattern with the "getting count" text instead of a number.
     */
    private String getNoteWithoutResponse(int mediaType)
    {
        int restId = getResIdByMeidaType(mediaType);
        return String.format(getString(restId), getString(R.string.media_getting_count));
    }
    
    /**
     * Stores the count so isGoToNext can check it, and returns the formatted text without touching
     * any view.
     */
    public String getNoteWhenResponse(int cloudImageCount, int mediaType)
    {
        cloudCount = cloudImageCount;
        int restId = getResIdByMeidaType(mediaType);
        return fromatTextNumber(restId, cloudCount);
    }
    
    /**
     * Falls back to the cloud image pattern for an unknown media type.
     */
    private int getResIdByMeidaType(int mediaType)
    {
        int restId = R.string.media_cloud_image;
        switch (mediaType)
        {
            case MediaConstants.AUDIO_TYPE:
                restId = R.string.media_cloud_audio;
                break;
            case MediaConstants.VIDEO_TYPE:
                restId = R.string.media_cloud_video;
                break;
            case MediaConstants.IMAGE_TYPE:
                restId = R.string.media_cloud_image;
                break;
            default:
                break;
        }
        return restId;
    }
    
    /**
     * operationType 0 means backup and 1 means restore; navigation happens only when isGoToNext
     * allows it.
     */
    public void handleOperation(int operationType)
    {
        if (isGoToNext(operationType))
        {
            gotoNextView(operationType);
        }
    }
    
    // operationType: 0 backup, 1 restore
    private boolean isGoToNext(int operationType)
    {
        // Any other operation type passes the check unchanged.
        boolean ret = true;
        switch (operationType)
        {
            case 0:
                if (localCount == 0)
                {
                    Toast.makeText(this, R.string.media_backup_error, Toast.LENGTH_LONG)
                        .show();
                    ret = false;
                }
                break;

            case 1:
                // The response flag is tested before cloudCount, so a count still at its starting
                // 0 shows "getting count" rather than the restore error.
                if (!responseCount)
                {
                    Toast.makeText(this, R.string.media_getting_count, Toast.LENGTH_LONG)
                    .show();
                    ret = false;
                }
                else if (cloudCount == 0)
                {
                    Toast.makeText(this, R.string.media_restore_error, Toast.LENGTH_LONG)
                        .show();
                    ret = false;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Backup opens a different picker for each kind, while restore always opens
     * MediaProgressActivity with the type. For an unknown mediaType nothing opens.
     */
    public void gotoNextView(int operationType)
    {
        switch (mediaType)
        {
            case MediaConstants.AUDIO_TYPE:
                if (operationType == 0)
                {
                    goToNext(MediaAudioActivity.class);
                }
                else
                {
                    goToRestoreNext(MediaProgressActivity.class, mediaType);
                }
                break;
            case MediaConstants.VIDEO_TYPE:
                if (operationType == 0)
                {
                    goToNext(MediaVideoActivity.class);
                }
                else
                {
                    goToRestoreNext(MediaProgressActivity.class, mediaType);
                }                
                break;
            case MediaConstants.IMAGE_TYPE:           
                if (operationType == 0)
                {
                    goToNext(MediaBucketImagesActivity.class);
                }
                else
                {
                    goToRestoreNext(MediaProgressActivity.class, mediaType);
                }                
                break;
            default:
                break;
        }
    }
    
    private void goToNext(Class<? extends Activity> newClass)
    {
        Intent intent = new Intent();
        intent.setClass(this, newClass);
        startActivity(intent);
    }
    
    /**
     * A null list is only logged, and any earlier lists stay. Otherwise both arrays are rebuilt,
     * e.g. two files give paths [p0, p1] and sizes [s0, s1].
     */
    public void setRemoteFile(List<FileInfo> fileInfoList)
    {
        if (fileInfoList == null)
        {
            Logging.e("setRemoteFile null");
            return;
        }
        else
        {
            restorePathList = new ArrayList<String>();
            int size = fileInfoList.size();
            restoreSizeList = new long[size];
            for (int i = 0; i < size; i++)
            {
                restorePathList.add(fileInfoList.get(i).path);
                restoreSizeList[i] = fileInfoList.get(i).size;
            }
        }
    }
    
    /**
     * Passing false keeps restore blocked, just as before any response.
     */
    public void setFinish(boolean ret)
    {
        responseCount = ret;
    }
    
    /**
     * Even with a nonzero cloudCount, an empty or unset path list stops here with a toast.
     */
    private void goToRestoreNext(Class<? extends Activity> newClass, int mediaType)
    {
        if (restorePathList == null || restorePathList.size() == 0)
        {
            Logging.d("empty dir");
            Toast.makeText(this, "empty", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("MEDIA_PATH_LIST", restorePathList);
        bundle.putLongArray("MEDIA_FILESIZE_LIST", restoreSizeList);
        bundle.putInt("MEDIA_TYPE", mediaType);
        // 1 marks restore, the same value handleOperation uses.
        bundle.putInt("OPERATE_TYPE", 1);
        intent.putExtras(bundle);
        intent.setClass(this, newClass);
        startActivity(intent);
    }
}
