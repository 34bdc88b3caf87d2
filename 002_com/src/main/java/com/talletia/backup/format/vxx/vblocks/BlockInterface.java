/*
 * Holds one interception-list entry as four strings (name, detail, type, intercept_type). The
 * column-name constants serve both as the keys for reading a cursor row and as the keys for the
 * values written back to the provider. getBlock fills the fields from a cursor, and insert1Block
 * adds them as a new row to the intercept content provider through the application's content
 * resolver. VBlock's export and import code uses the getters and setters to move these same fields
 * to and from text.
 */
package com.talletia.backup.format.vxx.vblocks;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.format.vxx.Vxx;

/**
 * 实现屏蔽内容的数据抽象接口
 */
public class BlockInterface {

	/** 屏蔽号码/短信属性名称 */
	public static final String BLOCK_NAME = "name";

	/** 屏蔽号码/短信属性详情 */
	public static final String BLOCK_DETAIL = "detail";

	/** 屏蔽号码/短信属性类型 */
	public static final String BLOCK_TYPE = "type";

	/** 屏蔽号码/短信属性内容类型 */
	public static final String BLOCK_INTERCEPT_TYPE = "intercept_type";

	/** 屏蔽项的属性名称 */
	private String name = null;

	/** 屏蔽项的属性详细信息 */
	private String detail = null;

	/** 屏蔽项的属性类型 */
	private String type = null;

	/** 屏蔽项的属性内容类型 */
	private String intercept_type = null;

	/**
	 * 设置属性名称
	 * 
	 * @param name
	 *            String
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取属性名称
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置屏蔽项的属性详细信息
	 * 
	 * @param detail
	 *            String
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * 获取屏蔽项的属性详细信息
	 * 
	 * @return String
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * 设置屏蔽项的属性类型
	 * 
	 * @param type
	 *            String
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 获取屏蔽项的属性类型
	 * 
	 * @return String
	 */
	public String getType() {
		return type;
	}

	/**
	 * 设置屏蔽项的属性内容类型
	 * 
	 * @param intercept_type
	 *            String
	 */
	public void setInterceptType(String intercept_type) {
		this.intercept_type = intercept_type;
	}

	/**
	 * 获取屏蔽项的属性内容类型
	 * 
	 * @return String
	 */
	public String getInterceptType() {
		return intercept_type;
	}

	/**
	 * 获取屏蔽数据
	 * 
	 * @param cursor
	 *            Cursor
	 */
	public void getBlock(Cursor cursor) {
		// The cursor must already be positioned on a row; each field is read from the column whose
		// name matches its key constant.
		this.setName(cursor.getString(cursor
				.getColumnIndex(BlockInterface.BLOCK_NAME)));
		this.setDetail(cursor.getString(cursor
				.getColumnIndex(BlockInterface.BLOCK_DETAIL)));
		this.setType(cursor.getString(cursor
				.getColumnIndex(BlockInterface.BLOCK_TYPE)));
		this.setInterceptType(cursor.getString(cursor
				.getColumnIndex(BlockInterface.BLOCK_INTERCEPT_TYPE)));
	}

	/**
	 * 向黑名单增加一条名单记录
	 * 
	 * @return Integer
	 */
	public int insert1Block() {
		// A field is put only when Vxx.checkString accepts it, so rejected fields leave their
		// columns out of the insert instead of writing them.
		ContentValues cv = new ContentValues();
		if (Vxx.checkString(this.name)) {
			cv.put(BlockInterface.BLOCK_NAME, this.name);
		}
		if (Vxx.checkString(this.detail)) {
			cv.put(BlockInterface.BLOCK_DETAIL, this.detail);
		}
		if (Vxx.checkString(this.type)) {
			cv.put(BlockInterface.BLOCK_TYPE, this.type);
		}
		if (Vxx.checkString(this.intercept_type)) {
			cv.put(BlockInterface.BLOCK_INTERCEPT_TYPE, this.intercept_type);
		}

		// The target is a fixed content URI, and the insert runs on the application-wide context,
		// so no caller context is needed.
		Uri uri = BackupApplication.getContext().getContentResolver()
				.insert(Uri.parse("content://com.talletia.heartyservice.intercept"), cv);

		// ContentResolver.insert returns the new row's URI, or null when nothing was inserted;
		// null maps to the failure code. Exceptions thrown by the provider are not caught here.
		if (uri == null) {
			return CommDefine.OKB_TASK_FAIL;
		} else {
			return CommDefine.OKB_TASK_SUCCESS;
		}
	}

}
