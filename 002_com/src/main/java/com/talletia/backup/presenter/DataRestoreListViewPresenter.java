/*
 * Backs the restore list screen. It keeps two parallel lists, backup file objects and their
 * display row maps (keys "path", "title" and "notes"), and every position lookup expects both
 * lists to be aligned by index. Tapping a row opens either a details screen or, for names ending
 * in "crypt", a password screen. Deletion collects the chosen paths, removes them on a background
 * thread and reports through the caller's Handler. setContext must come first, because every
 * intent, dialog and resource lookup uses the stored context.
 */
package com.talletia.backup.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.cloudbackup.utils.AliveWithUIThread;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.data.BackupFileInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.DataLoadMgr;
import com.talletia.backup.utils.DataRestoreFileInfo;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataRestoreListViewPresenter {

    private Context context = null;
    /**
     * Rows shown in the list. Index i describes the same backup as mFiles index i, and both are
     * replaced or shrunk together.
     */
    List<Map<String, Object>> m_listData = null;
    private List<BackupFileInfo> mFiles = null;

    private static final int DIALOG_DETAIL = 1;
    private static final int subStrStartPos = 4;
    private static int subSDPathStrStartPos = 8;
    /**
     * Held only during one delete run: set by startDeleteFiles and cleared after the result
     * message is sent.
     */
    Handler handler = null;
    private String startActivity = null; // the screen that opened the list, as Class.toString()
    private int dateType = 0; // the kind of backups listed (the "type" extra)

    public void setContext(Context mContext) {
	this.context = mContext;
    }

    public void setStartActivity(String startActivity) {
	this.startActivity = startActivity;
    }

    public void setDateType(int dateType) {
	this.dateType = dateType;
    }

    /**
     * Takes the files and rows loaded elsewhere, which keeps their positions aligned.
     */
    public void setData(DataLoadMgr.DATA data) {
	mFiles = data.mFiles;
	m_listData = data.mData;
    }

    public void setSDCardBroadcastReceiver() {
	    SDCardBroadcastReceiver.getInstance().setContext(context, SDCardBroadcastReceiver.Type.Usual);
    }

    /**
     * Reloads backup info for the given folder split, hands it to the shared DataRestoreFileInfo
     * instance, then takes the row maps back from that instance, so both lists come from the same
     * load.
     */
    public List<Map<String, Object>> getFileList(int FoldDivide) {
	    List<BackupFileInfo> m_listFileInfo = DataRestoreFileInfo.getInstance().getFileInfoFromPath(context,FoldDivide);
        mFiles = m_listFileInfo;
        DataRestoreFileInfo.getInstance().setFileInfo(m_listFileInfo);
        m_listData = DataRestoreFileInfo.getInstance().getFileData();
        return m_listData;
    }

    public void deleteDirRecursion() {
	CommonFunctions.deleteDirRecursion(CommDefine.COMPLETADECOMPATH);
    }

    public void gotoRestoreDeleteView(Class<? extends Activity> cls) {
	Intent intent = new Intent();
	intent.setClass(context, cls);
	context.startActivity(intent);
    }

    public void sdCardRestoreDetail(ListView l, int position,
	    Class<? extends Activity> cls,
	    Class<? extends Activity> passwordCls) {
	String strPath = m_listData.get(position).get("path").toString();
	String name = m_listData.get(position).get("title").toString();
	String remark = "";
	Object notes = m_listData.get(position).get("notes");
	if (notes == null) {
	    remark = "";
	} else {
	    remark = notes.toString();
	}

	String tPath = strPath + name;
	File file = new File(tPath);
	// An existing directory with no entries is ignored, and the tap does nothing.
	if (file.isDirectory()) {
	    if (file.listFiles().length == 0) {
		return;
	    }
	}

	// The file name alone decides the flow: names ending in "crypt" go to the password screen with
	// the remark, and all others go to the details screen with only name and path.
	boolean if_crypt = isCryptFile(name);

	if (if_crypt == false) {
	    handlerFolderFile(strPath, name, remark, cls);
	} else {
	    startEnterPassWordActivity(name, remark, strPath, passwordCls);
	}
    }

    public boolean isCryptFile(String name) {
	boolean if_crypt = false;
	int lengPath = name.length();
	// Names shorter than CommDefine.LENTHOFCOMEX can't carry the suffix and count as not
	// encrypted. Longer names are checked on their last LENTHOFCOMEX characters.
	if (lengPath >= CommDefine.LENTHOFCOMEX) {
	    String next = name.substring(lengPath - CommDefine.LENTHOFCOMEX,
		    lengPath);
	    if (next.equals("crypt")) {
		if_crypt = true;
	    }
	}
	return if_crypt;
    }

    public void handlerFolderFile(String strPath, String name, String remark,
	    Class<? extends Activity> cls) {
	StringBuffer Cap = new StringBuffer();
	StringBuffer Date = new StringBuffer();
	getFolderInfo(name, Cap, Date, strPath, false);

	Intent intent = new Intent();
	intent.setClass(context, cls);
	Bundle mBundle = new Bundle();
	mBundle.putString("name", name);
	mBundle.putString("path", strPath);
	intent.putExtras(mBundle);
	context.startActivity(intent);
    }

    private void getFolderInfo(String name, StringBuffer Cap,
	    StringBuffer Date1, String fullpath, boolean bCryptFile) {
	boolean sdCardExist = 
		    Environment.getExternalStorageState().equals(
		            Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
	// Fills the two buffers only when external storage is mounted. Otherwise both stay empty and
	// callers show blank size and time.
	if (sdCardExist) {
        long Size = 0;
		String Path = fullpath + name;
        Date date = null;
        {
            File file = new File(Path);
            // A .zip file or an encrypted backup is measured as a single file. Anything else is
            // treated as a directory whose total size is summed and whose time comes from its
            // first listed entry.
            if (file.isFile() == true && Path.endsWith(".zip")) 
            {
                Size = file.length();
                date = new Date(file.lastModified());
            } 
            else if (bCryptFile)
            {
                Size = file.length();
                date = new Date(file.lastModified());
            }
            else 
            {
                File[] files = new File(Path).listFiles();
                // An unreadable or empty directory returns early, leaving both buffers empty.
                if (files == null || files.length == 0) return;

                Size = CommonFunctions.dirSize(new File(Path));
                date = new Date(files[0].lastModified());
            }
        }
		// Sizes above 1024 KB print in MB with one truncated decimal, under 1 KB in bytes, and
		// otherwise in whole KB. For example, 1572864 bytes is 1536 KB, so dTemp = 1.5 and the
		// result is "1.5 MB"; 500 bytes gives "500 B"; 2048 bytes gives "2 KB"; exactly 1048576
		// bytes is not above 1024 KB and gives "1024 KB".
		if (((double) Size / 1024) > 1024) {
			double dTemp = (double) Size / (1024 * 1024);
			int bdTemp = (int) (dTemp);
			int adTemp = (int) ((dTemp - bdTemp) * 10);
			Cap.append(bdTemp).append(".").append(adTemp).append(" MB");
		} else if (((double) Size / 1024) < 1) {
			Cap.append(Size).append(" B");
		} else {
			Cap.append(Size / 1024).append(" KB");
		}
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy.MM.dd    HH:mm:ss");
		Date1.append(formatter.format(date));
	}
    }

    public void startEnterPassWordActivity(String name, String remark,
	    String strPath, Class<? extends Activity> cls) {
	Intent intent = new Intent();
	intent.setClass(context, cls);
	Bundle mBundle = new Bundle();
	mBundle.putString("name", name);
	mBundle.putString("crypt", "crypt");
	mBundle.putString("remark", remark);
	mBundle.putString("path", strPath);
	intent.putExtras(mBundle);
	context.startActivity(intent);
    }

    /**
     * Builds a details dialog for one row; its OK button asks the activity to remove the dialog
     * registered under DIALOG_DETAIL.
     */
    public void showDetailsDialog(final Activity activity, int position) {
    	
    	AlertDialog.Builder dlg = new AlertDialog.Builder(
    	context)
	    .setTitle(
	    R.string.DataDetailsTitle);
    	LayoutInflater inflater = (LayoutInflater) context
    	    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout layout = (LinearLayout) inflater.inflate(
    	    R.layout.restore_detail_layout, null);
    	setRestoreDetails(position, layout);
    	dlg.setView(layout);
    	dlg.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int whichButton) {
    		activity.removeDialog(DIALOG_DETAIL);
    	    }
    	});
        dlg.create();
        dlg.show();
    }
    
    private String subPath(String strPath) {
		String detailPath = null;
		try {
			// Takes the text from just after the marker's leading slash up to, but not including,
			// the last character. It then drops 8 leading characters if that text contains
			// "storage", and 4 otherwise. If the marker is absent, indexOf gives -1 and the cut
			// starts at 0.
			int ztePos = strPath.indexOf("/ZTE");
		    detailPath = strPath.substring(ztePos + 1, strPath.length() - 1);
		    if (detailPath.indexOf("storage") != -1) {
		    	detailPath = detailPath.substring(subSDPathStrStartPos);
		    } else {
		    	detailPath = detailPath.substring(subStrStartPos);
		    }
		} catch (Exception e) {
			Log.i("DataRestoreListViewPresenter", e.getMessage());
		}
		return detailPath;
    }

    private void setRestoreDetails(int position, LinearLayout layout) {
		String strPath = m_listData.get(position).get("path").toString();
		String name = m_listData.get(position).get("title").toString();
		String remark = "";
		boolean bCryptFile = isCryptFile(name);
		// An encrypted backup shows a fixed message instead of its stored notes.
		if(bCryptFile)
		{
			remark = context.getString(R.string.DataDetailsMessageCrypt).toString();
		}
		else if(m_listData.get(position).get("notes") != null)
		{
			remark = m_listData.get(position).get("notes").toString();
		}
        StringBuffer Cap = new StringBuffer();
        StringBuffer Date = new StringBuffer();
        getFolderInfo(name, Cap, Date, strPath, bCryptFile);
        
        String detailPath = subPath(strPath);
        setTextViewBold(layout, R.id.FilenameTitle);
        TextView FileNameText = (TextView)layout.findViewById(R.id.Filename);
        FileNameText.setText(name);
        setTextViewBold(layout, R.id.FilesizeTitle);
        TextView FilesizeText = (TextView)layout.findViewById(R.id.Filesize);
        FilesizeText.setText(Cap);
        setTextViewBold(layout, R.id.TimeTitle);
        TextView TimeText = (TextView)layout.findViewById(R.id.Time);
        TimeText.setText(Date.toString());
        setTextViewBold(layout, R.id.PathTitle);
        TextView PathText = (TextView)layout.findViewById(R.id.Path);
        PathText.setText(detailPath);
        setTextViewBold(layout, R.id.NotesTitle);
        TextView NotesText = (TextView)layout.findViewById(R.id.Notes);
        NotesText.setText(remark);   	
    }
    
	public void setTextViewBold(LinearLayout layout, int resID) {
    	TextView FileName = (TextView)layout.findViewById(resID);
    	FileName.getPaint().setFakeBoldText(true);
    }
    
    private void setDeleteFileFlag(HashSet<Integer> positionList) {

		// Deletes each chosen position through both DataRestoreFileInfo and the file object, and
		// flags a position as deleted only if delDirByPath succeeded. The first failure stops the
		// loop, so later positions keep their files and stay unflagged. HashSet iteration order is
		// unspecified.
		for (Integer pos : positionList) {
			String name = (String) m_listData.get(pos).get("title");
		    boolean bRet = DataRestoreFileInfo.getInstance().delDirByPath(
				name, mFiles.get(pos).getFilePath());
			mFiles.get(pos).deleteFileByPath(
					mFiles.get(pos).getFilePath()
							+ mFiles.get(pos).getFileName(), context);
		    if (bRet) {
			mFiles.get(pos).setBDeletedFlag(true);
		    }

		    if (!bRet) {
			break;
		    }
		}
    }

    private void deleteSelectedFiles() {
	int filesSize = mFiles.size();
	// Walks backwards so that removing an index doesn't shift entries not yet visited. Removing
	// from both lists at once keeps them aligned.
	for (int pos = filesSize - 1; pos >= 0; pos--) {
	    if (true == mFiles.get(pos).isBDeletedFlag()) {
		mFiles.remove(pos);
		m_listData.remove(pos);
	    }
	}
    }

    private void sendDeleteFilesMsg(int status) {
	if (null != handler) {
	    handler.sendEmptyMessage(status);
	}
	// Clearing the handler makes the result go out at most once per run; later calls send nothing
	// until a new run sets one.
	handler = null;
    }

    public void startDeleteFiles(Handler hdlr, HashSet<Integer> checkedList) {
	handler = hdlr;
	List<String> delFilesList = new LinkedList<String>();

	for (Integer pos : checkedList) {
	    // Positions outside either list are skipped. Each kept position yields its file path
	    // joined with the row title. The lists themselves are not updated here.
	    if(pos >= m_listData.size() || pos >= mFiles.size())
	    {
	    	continue;
	    }
	    String name = mFiles.get(pos).getFilePath()
		    + (String) m_listData.get(pos).get("title");
	    delFilesList.add(name);
	}

	DeleteFilesThread th = new DeleteFilesThread(delFilesList);
	th.start();
    }

    private class DeleteFilesThread extends AliveWithUIThread {
	List<String> delFilesList = null;

	public DeleteFilesThread(List<String> listPath) {
	    delFilesList = listPath;
	}

	@Override
	public void run() {
	    // With nothing to delete or an early cancel, the handler gets -2.
	    if (null == delFilesList || delFilesList.size() < 1 || isCanceled()) {
		DataRestoreListViewPresenter.this
			.sendDeleteFilesMsg(-2);
		return;
	    }

	    try {
		for (int i = 0; i < delFilesList.size(); i++) {
		    if (isCanceled()) {
			break;
		    }
		    String path = delFilesList.get(i);
		    boolean ret = DataRestoreFileInfo.getInstance()
			    .delDirByPath(path);
		    
		    // A failed path is only logged and the loop moves on, so one failure doesn't stop the
		    // rest.
		    if (ret == false) {
			Log.i("DataRestoreListViewPresenter", "failed remove data:"+path);
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // -1 is sent after the loop whether it finished, was cancelled partway or hit an
	    // exception.
	    DataRestoreListViewPresenter.this
		    .sendDeleteFilesMsg(-1);
	    return;
	}
    }

}
