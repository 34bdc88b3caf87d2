/*
 * Shows the log entries that LogFileViewPresenter supplies as a list of two-line rows, and offers
 * a delete action in the options menu only when there is at least one entry. The presenter is
 * given this activity before it is asked for the list data. Deleting is handed to the presenter.
 * The action-bar home button acts like Back.
 */
package com.talletia.backup.view_blueBG;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.LogFileViewPresenter;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.List;
import java.util.Map;

public class LogFileView extends ListActivity {

	List<Map<String, Object>> m_listData = null;
	LogFileViewPresenter mPresenter = new LogFileViewPresenter();
	protected final int DIALOG_DELETE_FILE = 1;

	public void onCreate(Bundle savedInstanceState){
		// setTheme only takes effect if it is called before super.onCreate and setContentView
		// inflate the layout, so the fallback theme is applied first.
		boolean supportZteTheme =   UtilThemeZte.supportZTETheme(this);		
		if (!supportZteTheme){
			setTheme(R.style.TitleTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t4_logfileview);

		// The presenter gets this activity as its context before getListData is called.
		mPresenter.setContext(this);

		m_listData = mPresenter.getListData();

		if (m_listData == null || m_listData.size() == 0)
		{
			TextView textView = new TextView(this);
			textView.setText(R.string.Empty);
		}
		else
		{
			// In each row, the map's "title" value fills R.id.title and its "info" value fills
			// R.id.info.
			SimpleAdapter adapter = new SimpleAdapter(this, m_listData, R.layout.logfileviewlist,
					new String[] { "title", "info" }, new int[] { R.id.title, R.id.info });

			setListAdapter(adapter);
			getListView().setItemsCanFocus(false);
			getListView().setSelector(R.drawable.selector);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The delete menu is inflated only when the list has entries, so an empty or null log
		// shows no delete item; true is returned either way.
		if (m_listData != null && m_listData.size() != 0)
		{

			super.onCreateOptionsMenu(menu);
			final MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.log_delete_menu, menu);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
		case R.id.delete:
			// The delete confirmation is left entirely to the presenter, which is passed this
			// class.
			mPresenter.showDeleteLogDialog(LogFileView.class);
			break;
		case android.R.id.home:
			super.onBackPressed();
            break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // This makes the home icon show as Up, which onOptionsItemSelected treats as Back.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
