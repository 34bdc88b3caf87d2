/*
 * Runs a two-step history-data restore screen in one activity by swapping a title fragment and a
 * content fragment into the R.id.title and R.id.content containers. Step one lists data types.
 * When the type fragment reports a choice through onTypeSelected, the bundle is kept in mBundle
 * and step two shows that type's records. mStep records the step on screen, so Back and the action
 * bar's home button either finish the activity from step one or go back from step two to step one.
 * A deletion error reported by step two shows a toast and also returns to step one.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.UtilThemeZte;

/**
 * 页面框架，组织对应页面内容
 */
public class RestoreHistoryDataFramework extends Activity
        implements RestoreHistoryDataTypeFragments.OnItemsSelectedListener,
        RestoreHistoryDataItemsFragments.OnDeletionOperationExceptionListener
{
    /**
     * Bundle handed over by the step-one callback. It must be set before step two is shown,
     * because setStep2UI reads its "type" key and passes the whole bundle to the content fragment.
     */
    private Bundle mBundle = null;
    /**
     * Shared progress bar, set to 25 on step one and 50 on step two.
     */
    private ProgressBar mBar = null;
    /**
     * Step now on screen, 1 or 2, written by updateUI. Back and home-button handling depend on it.
     */
    private int mStep = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The fallback title theme is applied only when the ZTE theme is not supported. setTheme
        // has to run before super.onCreate and setContentView for the theme to take effect.
        boolean typeZte = UtilThemeZte.supportZTETheme(this);

        if (!typeZte)
        {
            setTheme(R.style.TitleTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_history_data);
        mBar = (ProgressBar) findViewById(R.id.main_progress);

        // 展示步骤一页面
        updateUI(1);
    }

    // 监听BACK按钮事件
    @Override
    public void onBackPressed()
    {
        // Any step value other than 1 or 2 leaves Back with no effect.
        if (1 == mStep)
        {
            // 如果是步骤一，则结束页面
            finish();
        }
        else if (2 == mStep)
        {
            // 如果是步骤二，则返回到步骤一
            updateUI(1);
        }
    }

    // 监听标题栏按钮事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            if (1 == mStep)
            {
                finish();
            }
            else if (2 == mStep)
            {
                updateUI(1);
            }
            break;

        default:
            break;
        }

        // The home button is handled above but still passed to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    // 步骤一中点击某一类型项时的回调
    public void onTypeSelected(Bundle data)
    {
        mBundle = data;
        updateUI(2);
    }

    // 步骤二中操作发生错误的回调
    public void onDeletionOperationException(long errCode)
    {
        // Turns the error code into a string resource for the toast, then drops back to step one
        // so the user can choose a type again.
        Toast.makeText(this, RestoreHistoryDataUtils.getErrResId(errCode), Toast.LENGTH_SHORT).show();
        updateUI(1);
    }

    // 切换步骤
    private void updateUI(int step)
    {
        // Skips the fragment swap once the activity is finishing, for example when a callback
        // arrives after finish().
        if (!isFinishing())
        {
            switch (step)
            {
            case 1:
                setStep1UI();
                break;

            case 2:
                setStep2UI();
                break;

            default:
                Logging.d("error params");
                break;
            }

            // The step is stored only after the fragments are swapped, so Back and home act on the
            // step now shown.
            mStep = step;
        }
    }

    // 步骤二页面
    private void setStep2UI()
    {
        // 标题栏
        getActionBar().setDisplayHomeAsUpEnabled(true);
        String type = mBundle.getString("type");
        // The title resource is looked up from the "type" string carried in the bundle.
        getActionBar().setTitle(RestoreHistoryDataProcessActivity.typeToResMap.get(type).intValue());

        mBar.setProgress(50);

        // Fragment框架
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 标题栏Fragment
        RestoreHistoryDataItemsFragments.RestoreHistoryDataItemsTitleFragment fragmentTitle = new RestoreHistoryDataItemsFragments.RestoreHistoryDataItemsTitleFragment();
        fragmentTransaction.replace(R.id.title, fragmentTitle);

        // 主体Fragment
        RestoreHistoryDataItemsFragments.RestoreHistoryDataItemsContentFragment fragmentContent = new RestoreHistoryDataItemsFragments.RestoreHistoryDataItemsContentFragment(mBundle);
        fragmentTransaction.replace(R.id.content, fragmentContent);

        // commitAllowingStateLoss lets the swap go through even after the activity's state has
        // been saved, but such a swap is not kept in that saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    // 步骤一页面
    private void setStep1UI()
    {
        // 标题栏
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.HistoryData);

        mBar.setProgress(25);

        // Fragment框架
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 标题栏Fragment
        RestoreHistoryDataTypeFragments.RestoreHistoryDataTypeTitleFragment fragmentTitle = new RestoreHistoryDataTypeFragments.RestoreHistoryDataTypeTitleFragment();
        fragmentTransaction.replace(R.id.title, fragmentTitle);

        // 主体Fragment
        RestoreHistoryDataTypeFragments.RestoreHistoryDataTypeContentFragment fragmentContent = new RestoreHistoryDataTypeFragments.RestoreHistoryDataTypeContentFragment();
        fragmentTransaction.replace(R.id.content, fragmentContent);

        fragmentTransaction.commitAllowingStateLoss();
    }
}
