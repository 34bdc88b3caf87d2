/*
 * Abstract base for screens where the user ticks data types to back up. onCreate shows a waiting
 * dialog and loads dataMapList through the presenter in the background. onPostExecute then runs in
 * order: install the adapter, report the row count to the presenter, build the title, call the
 * subclass's postCreate, and dismiss the dialog. Row clicks and the select-all control go through
 * the presenter, which holds the marks. Subclasses supply postCreate and assign nextItemListener,
 * which onPrepareOptionsMenu binds to the Next action. title stays null until loading ends.
 */
package com.talletia.backup.view_blueBG;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.DataBackupListActivityPresenter;
import com.talletia.backup.presenter.TwoLineContainsPicAdapter;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.List;
import java.util.Map;

public abstract class DataBackupListActivity extends ListActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private List<Map<String, Object>> dataMapList;
	private TwoLineContainsPicAdapter adapter = null;
	private Context currentContext = null;
	private AsyncTask<Void, Void, Void> asyncTask;
	private ProgressDialog mWaitingDialog = null;
	/**
	 * Created with the instance, so a subclass can configure it before calling super.onCreate, as
	 * DataBackupToCloudActivity does.
	 */
	protected DataBackupListActivityPresenter mPresenter = new DataBackupListActivityPresenter();
	protected ListActivityTitle title;


	public DataBackupListActivity() {

	}

	/* Get selected position of data type */
	@Override
	public int getSelectedItemPosition() {
		return super.getSelectedItemPosition();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set theme
		boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
		if(!supportZteTheme)
			setTheme(R.style.TitleTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		currentContext = this;
		mPresenter.setContext(this, currentContext);

		// Shown before the task starts. It is kept both in this final local for onPostExecute and
		// in mWaitingDialog for onDestroy.
		final ProgressDialog waitingDialog = showWaitingDialog();

		asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				dataMapList = mPresenter.getDataMapList();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				/* Initialize adapter containing listview contents */
				setListView();

				// Must follow setListView, because the count comes from the adapter it just
				// installed.
				mPresenter.setListViewCount(getListView().getCount());

				/* Set titlebar */
				setCustomTitle();

				/* Do important operation after created */
				postCreate();

				// When the activity is finishing, the dialog is left to onDestroy, which dismisses
				// it if still showing.
				if(!isFinishing()) {
					waitingDialog.dismiss();
				}
				super.onPostExecute(result);
			}

		};
		asyncTask.execute();
	}

	// Show waiting dialog
	private ProgressDialog showWaitingDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(this.getString(R.string.Waiting_Message).toString());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// By the time the user can cancel, onCreate has already assigned asyncTask.
				asyncTask.cancel(true);
				finish();
			}
		});
		dialog.show();
		mWaitingDialog = dialog;
		return dialog;
	}

    /*Set titlebar*/
	private void setCustomTitle() {
		// A new title object is built on each call; here it is called only once loading completes.
		title = new ListActivityTitle(this, this, selectListener);
		String spaceInfo = mPresenter.getSpaceInfo();
		title.setInfoTextView(spaceInfo);
		String contentList = mPresenter.getTitleString();
		title.setSelectTextView(contentList);
		// The select-all image shows as marked unless the presenter reports isUnMarkAllItems for
		// the current row count.
		boolean isUnselected = mPresenter.isUnMarkAllItems(getListView().getCount());
		title.setSelectAllImage(!isUnselected);
	}


	public abstract void postCreate();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// A task cancelled before finishing never runs onPostExecute, so no views are touched
		// after destruction.
		if(asyncTask != null) {
			asyncTask.cancel(true);
		}
		if(mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_next, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Initialize options menu
			MenuItem item = menu.findItem(R.id.next);
			bindMenuItemAction(this, item, nextItemListener);
		return super.onPrepareOptionsMenu(menu);
	}

	// Bind menu item and action
	private void bindMenuItemAction(Context context, MenuItem item, View.OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View optionMenuSytle = inflater.inflate(
				R.layout.option_menu_style, null);
		ImageView icon = (ImageView) optionMenuSytle.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.ic_menu_next);
		TextView titleText = (TextView) optionMenuSytle.findViewById(R.id.title);
		titleText.setText(R.string.Next);
		optionMenuSytle.setOnClickListener(listener);
		item.setActionView(optionMenuSytle);
		item.setVisible(true);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Nothing to do
	}

	/* Select or deselect all */
	View.OnClickListener selectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The presenter changes the marks through the adapter and returns the new select-all
			// state; the title texts are then reloaded to match.
			boolean bRet = mPresenter.handlerMarkAllButtonClick(adapter);

			title.setSelectAllImage(bRet);

			String spaceInfo = mPresenter.getTitleString();
			title.setSelectTextView(spaceInfo);

			String subTitle = mPresenter.getSpaceInfo();
			title.setInfoTextView(subTitle);
		}
	};

	/* Set listview from the data map list */
	private void setListView() {
		adapter = new TwoLineContainsPicAdapter(
				this,							/* context */
				R.layout.icon_twoline_checkbox, /* resId */
				dataMapList,					/* list */
				1);

		setListAdapter(adapter);  /* set adapter to listview */
		getListView().setOnItemClickListener(this);
	}

	/**
	 * Left for subclasses to assign; it is read when the options menu is prepared.
	 */
	public View.OnClickListener nextItemListener;

	//when one item was clicked ,change checkbox status
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// check if disabled
		if(mPresenter.isEnableItem(position) == false){
			return;
		}
		// check or uncheck
		mPresenter.handlerItemClick(adapter, position);
		boolean isUnselected = mPresenter.isUnMarkAllItems(getListView().getCount());
		title.setSelectAllImage(!isUnselected);
	}
}
