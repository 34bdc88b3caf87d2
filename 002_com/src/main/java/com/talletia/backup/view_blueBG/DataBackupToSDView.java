/*
 * Drives the screen where the user picks data to back up to the SD card, on top of the list
 * behaviour inherited from DataBackupListActivity. The Next button and the Next menu item run the
 * same check: with nothing selected in the presenter a toast is shown, otherwise the presenter
 * moves on to FillFileInfo and receives the current hold flag. Item clicks and resumes refresh the
 * title's space and selection text from the presenter. While setHoldEventFlag is in effect, the
 * dispatch overrides swallow key, touch, trackball and accessibility events until
 * resetHoleEventFlag clears the flag.
 */
package com.talletia.backup.view_blueBG;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.Toast;

import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.UtilThemeZte;

public class DataBackupToSDView extends DataBackupListActivity implements
        ControlEventActivity {

    /**
     * When true, the four dispatch overrides report events as consumed without delivering them, so
     * the screen ignores input; the value is also passed to the presenter on Next.
     */
    private boolean m_bHoldEvent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fallback TitleTheme is set before super.onCreate so it applies to the views the
        // parent creates.
        boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
        if (!supportZteTheme) {
            setTheme(R.style.TitleTheme);
        }

        super.onCreate(savedInstanceState);
        // nextItemListener is an inherited field assigned after super.onCreate; a selection count
        // of zero or less only shows the toast.
        nextItemListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (mPresenter.getSelectCount() <= 0) {
                    Toast.makeText(DataBackupToSDView.this, R.string.select_data_msg, Toast.LENGTH_SHORT).show();
                } else {
                    mPresenter.handlerNextButtonSDCardClick(FillFileInfo.class, m_bHoldEvent);
                }
            }
        };
    }

    @Override
    public void postCreate() {
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The parent handles the tap first, so the presenter's space info and title string already
        // include this item; invalidateOptionsMenu then rebuilds the menu for the new selection.
        super.onItemClick(parent, view, position, id);
        String subTitle = mPresenter.getSpaceInfo();
        title.setInfoTextView(subTitle);
        String spaceInfo = mPresenter.getTitleString();
        title.setSelectTextView(spaceInfo);
        invalidateOptionsMenu();

    }

    @Override
    protected void onResume() {

        // On every resume this activity registers itself with the SD-card receiver (Usual type)
        // and with the unmount tracker as the top activity.
        SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Usual);
        ActivityForUnMountTCard.getInstance().setTopActivity(this);
        // The title refresh is skipped while the inherited title is still null.
        if (title != null) {
            String subTitle = mPresenter.getSpaceInfo();
            title.setInfoTextView(subTitle);
            invalidateOptionsMenu();
        }
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent handler always runs, but its result is returned only for items other than
        // Next, which is always reported as handled.
        boolean superRet = super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.next:
                if (mPresenter.getSelectCount() <= 0) {
                    Toast.makeText(DataBackupToSDView.this, R.string.select_data_msg, Toast.LENGTH_SHORT).show();
                } else {
                    mPresenter.handlerNextButtonSDCardClick(FillFileInfo.class, m_bHoldEvent);
                }
                return true;
            default:
                return superRet;
        }

    }

    public void setHoldEventFlag() {
        m_bHoldEvent = true;

    }

    public void resetHoleEventFlag() {
        m_bHoldEvent = false;

    }

    /**
     * Returning true marks the event as consumed, so while the flag is set nothing reaches the
     * views.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!m_bHoldEvent) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }

    }

    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (!m_bHoldEvent) {
            return super.dispatchPopulateAccessibilityEvent(event);
        } else {
            return true;
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!m_bHoldEvent) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    public boolean dispatchTrackballEvent(MotionEvent ev) {
        if (!m_bHoldEvent) {
            return super.dispatchTrackballEvent(ev);
        } else {
            return true;
        }

    }

}
