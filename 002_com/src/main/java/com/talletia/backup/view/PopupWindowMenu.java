/*
 * Builds a small drop-down menu whose rows are the string resource IDs passed in, and reports the
 * tapped row to the caller's listener. The constructor inflates the popup layout once.
 * createPopupWindow binds an adapter to the list and creates the PopupWindow, and it must run
 * before either showOperationPopupWindow, since both use popupWindow. A row tap dismisses the
 * popup, then forwards the row view, whose tag holds its resource ID, so the caller can tell which
 * option was picked.
 */
package com.talletia.backup.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

import java.util.List;

/**
 * 选项弹出菜单，根据传入的选项列表创建PopupWindow
 */
public class PopupWindowMenu {


	/**
	 * 构造函数
	 * 
	 * @param act
	 *            当前使用PopupWindow的activity
	 * @param ids
	 *            操作的ID
	 * @param onClickListener
	 *            选项点击的回调
	 */
	public PopupWindowMenu(final Activity act, final List<Integer> ids,
			final View.OnClickListener onClickListener) {
		activity = act;
		optionsStr = ids;
		callBackClickListener = onClickListener;
		// This one inflated layout is reused by every createPopupWindow call.
		popuowindowLayout = LayoutInflater.from(activity).inflate(
				R.layout.z_option_menu_popupwindow_layout, null);
	}

	/**
	 * 默认弹出dialog的宽度
	 */
	private final int POPUP_DLG_WIDTH = 90;

	/**
	 * PopupWindow显示的acitity
	 */
	private Activity activity;

	/**
	 * popup排列视图
	 */
	private View popuowindowLayout;

	/**
	 * popup列表视图
	 */
	private ListView listView;

	/**
	 * 当前可操作的选项
	 */
	private final List<Integer> optionsStr;

	/**
	 * popup对象
	 */
	private PopupWindow popupWindow;

	/**
	 * 回调函数
	 */
	private View.OnClickListener callBackClickListener;

	/**
	 * 本类实现的onclick事件，关闭PopupWindow后回调OnClickListener
	 */
	public class FileOperationOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Closes the menu first, then passes the same row view on, so the callback can read
			// the chosen ID with getTag().
			popupWindow.dismiss();
			callBackClickListener.onClick(v);
			
		}

	}

	/**
	 * 选项菜单适配器
	 */
	class OptionsMenuAdapter extends BaseAdapter {
		public OptionsMenuAdapter() {
		}

		@Override
		public int getCount() {
			return optionsStr.size();
		}

		@Override
		public Object getItem(int arg0) {
			return optionsStr.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position serves as the ID, so IDs follow list order.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled row is reused as is; its text, listener and tag are all reset below.
			if (convertView == null) {
				view = LayoutInflater.from(activity).inflate(
						R.layout.z_option_menu_item, null, true);
			} else {
				view = convertView;
			}

			int stringID = optionsStr.get(position);
			TextView operaterName = (TextView) view
					.findViewById(R.id.operation);
			operaterName.setText(activity.getString(stringID));

			view.setOnClickListener(new FileOperationOnClickListener());
			// The tag holds the string resource ID, not the position.
			view.setTag(stringID);
			return view;
		}
	}

	/**
	 * 创建对话框
	 * 
	 * @return 返回PopupWindow对象
	 */
	public PopupWindow createPopupWindow() {
		// A fresh adapter is bound on every call, but the window itself is built only once.
		listView = (ListView) popuowindowLayout
				.findViewById(R.id.options_menu_list_view);
		OptionsMenuAdapter adapter = new OptionsMenuAdapter();
		listView.setAdapter(adapter);

		if (popupWindow == null) {
			float scale = 1.0f;
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The width is 90 density-independent units, so on a density of 2.0 it is 180 pixels.
			scale = dm.density;
			// 设置popupwindow的宽度
			popupWindow = new PopupWindow(popuowindowLayout,
					(int) (scale * POPUP_DLG_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		return popupWindow;
	}

	/**
	 * 在控件view的正下方显示PopupWindow
	 * 
	 * @param parent
	 *            PopupWindow显示的控件view
	 */
	public void showOperationPopupWindow(View parent) {
		// All zeros select the drop-down branch below.
		showOperationPopupWindow(parent, 0, 0, 0);
	}

	/**
	 * 指定控件view的位置显示PopupWindow
	 * 
	 * @param parent
	 *            PopupWindow显示的控件view
	 * @param gravity
	 *            PopupWindow显示方向设定
	 * @param x
	 *            x轴方向坐标
	 * @param y
	 *            y轴方向坐标
	 */
	public void showOperationPopupWindow(View parent, int gravity, int x, int y) {
		// 设置PopupWindow的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		// 设置PopupWindow是否能响应外部点击事件
		popupWindow.setOutsideTouchable(true);
		// 显示PopupWindow
		if (gravity == 0 && x == 0 && y == 0) {
			// A gravity and offset of all zeros means "below the anchor", so showAtLocation with
			// 0, 0, 0 can't be reached.
			popupWindow.showAsDropDown(parent);
		} else {
			// 显示PopupWindow
			popupWindow.showAtLocation(parent, gravity, x, y);
		}
	}
}
