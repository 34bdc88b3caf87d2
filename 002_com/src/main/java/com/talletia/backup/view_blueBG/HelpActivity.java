/*
 * Builds a help screen from the help_other_item layout by filling in a series of rows, each with
 * an icon, a title, and either an info text or a "learn more" link, and usually revealing the row
 * and the separator line under it. The cloud rows are filled and shown only when ApplicationConfig
 * reports cloud support. "Learn more" links on the backup rows open HelpLearnMore with an int
 * HELP_TYPE. The restore rows open HelpRestoreGuideActivity with a string LOCALORCLOUD. The
 * action-bar home button acts as back.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.view.HelpRightIconItem;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ApplicationConfig;

public class HelpActivity extends  Activity {
            
    /**
     * Opens the restore guide in local mode; HelpRestoreGuideActivity adds a fifth page only for
     * "local".
     */
    private View.OnClickListener localRestoreLearnMoreListener = new View.OnClickListener(){
		public void onClick(View v) {	  
			gotoHelpGuideActivity("local");
		}
	};	
	
	private View.OnClickListener cloudRestoreLearnMoreListener = new View.OnClickListener(){
		public void onClick(View v) {
			gotoHelpGuideActivity("cloud");
		}
	 };
	
	/**
	 * Opens the learn-more screen with HELP_TYPE 1; the local listener below passes 0, so these
	 * two values are the only types sent from here.
	 */
	private View.OnClickListener cloudLearnMoreListener = new View.OnClickListener(){
		public void onClick(View v) {
		    gotoLearnMoreActivity(1);
		}
	};

	private View.OnClickListener localLearnMoreListener = new View.OnClickListener(){
		public void onClick(View v) {
			gotoLearnMoreActivity(0);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {  
	    // The theme is set before super.onCreate and setContentView so that it applies to the
	    // views being inflated; on the ZTE theme the manifest theme is kept.
	    if(!CommonFunctions.getIsZTETheme()){
            setTheme(R.style.TitleTheme);
        }
	    super.onCreate(savedInstanceState);  
	    // The layout must be set before the row setters below, because each of them finds its row
	    // with findViewById.
	    setContentView(R.layout.help_other_item);  
	    setLocalRestoreOnAnotherPhone();
	    setCloudRestoreOnAnotherPhone();
	    setLocalBackup();
	    setCloudBackup();
	    setAutoBackup();
	    setFriendsBackup();
	    setChangePhoneBackup();
	     
	}
	
	private void setChangePhoneBackup() {
	    HelpRightIconItem helpRestoreAnotherPhone = (HelpRightIconItem)findViewById(R.id.changePhone_backup);  
        helpRestoreAnotherPhone.setImageResource(R.drawable.help_one_key_backup);  
        helpRestoreAnotherPhone.setTitleViewText(R.string.more_changephone);
        helpRestoreAnotherPhone.setInfoViewText(R.string.Help_changePhone_info);
        helpRestoreAnotherPhone.setVisibility(View.VISIBLE);

        TextView line = (TextView)findViewById(R.id.help_contextline5);
	    line.setVisibility(View.VISIBLE);
        
	}

	private void setLocalRestoreOnAnotherPhone() {
	    HelpRightIconItem helpRestoreAnotherPhone = (HelpRightIconItem)findViewById(R.id.local_restore_on_another);  
        helpRestoreAnotherPhone.setImageResource(R.drawable.ic_restoredata_sdcard);  
        helpRestoreAnotherPhone.setTitleViewText(R.string.help_guide_local_change_phone);
        helpRestoreAnotherPhone.setMoreViewText(R.string.Help_learn_more,localRestoreLearnMoreListener);
        helpRestoreAnotherPhone.setVisibility(View.VISIBLE);
        
        TextView line = (TextView)findViewById(R.id.help_contextline_restore_loacl);
	    line.setVisibility(View.VISIBLE);
	    
	}

	private void setCloudRestoreOnAnotherPhone() {
	    // Without cloud support this row and its separator are left in their layout state, so the
	    // cloud restore option is not shown.
	    if(ApplicationConfig.getInstance().isSupportcloud()){	   
		    HelpRightIconItem helpRestoreAnotherPhone = (HelpRightIconItem)findViewById(R.id.cloud_restore_on_another);  
		    helpRestoreAnotherPhone.setImageResource(R.drawable.ic_backupdata_cloud);  
		    helpRestoreAnotherPhone.setTitleViewText(R.string.help_guide_cloud_change_phone);
		    helpRestoreAnotherPhone.setMoreViewText(R.string.Help_learn_more,cloudRestoreLearnMoreListener);
		    helpRestoreAnotherPhone.setVisibility(View.VISIBLE);
		    
		    TextView line = (TextView)findViewById(R.id.help_contextline_restore_cloud);
		    line.setVisibility(View.VISIBLE);
	    }	    
	}
	

	private void setFriendsBackup() {
	    HelpRightIconItem helpFriendsBackup = (HelpRightIconItem)findViewById(R.id.friends_backup);  
        helpFriendsBackup.setImageResource(R.drawable.help_export_contacts);   	
        helpFriendsBackup.setTitleViewText(R.string.local_backup_contacts);
        helpFriendsBackup.setInfoViewText(R.string.Help_friends_info);
        helpFriendsBackup.setVisibility(View.VISIBLE);

        TextView line = (TextView)findViewById(R.id.help_contextline4);
	    line.setVisibility(View.VISIBLE);
	}
	
	private void setAutoBackup() {	    
	    HelpRightIconItem helpAutoBackup = (HelpRightIconItem)findViewById(R.id.auto_backup);  
        helpAutoBackup.setImageResource(R.drawable.help_backup_auto);  
        helpAutoBackup.setTitleViewText(R.string.Help_auto_title);
        helpAutoBackup.setInfoViewText(R.string.Help_auto_info);
        helpAutoBackup.setVisibility(View.VISIBLE);

        TextView line = (TextView)findViewById(R.id.help_contextline3);
	    line.setVisibility(View.VISIBLE);        
	}

	private void setCloudBackup() {
	    if (ApplicationConfig.getInstance().isSupportcloud()){
		    HelpRightIconItem helpCloudBackup = (HelpRightIconItem)findViewById(R.id.cloud_backup);  
		    helpCloudBackup.setImageResource(R.drawable.help_backup_cloud);  
		    helpCloudBackup.setTitleViewText(R.string.Help_cloud_title);
		    helpCloudBackup.setInfoViewText(R.string.Help_cloud_info);
		    helpCloudBackup.setMoreViewText(R.string.Help_learn_more,cloudLearnMoreListener);
		    helpCloudBackup.setVisibility(View.VISIBLE);

	        TextView line = (TextView)findViewById(R.id.help_contextline2);
	        line.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike the other setters, this one changes neither the row's visibility nor a separator
	 * line, so the row keeps the visibility given in the layout.
	 */
	private void setLocalBackup() {
	    HelpRightIconItem helpLocalBackup = (HelpRightIconItem)findViewById(R.id.local_backup);  
        helpLocalBackup.setImageResource(R.drawable.help_backup_local);  
        helpLocalBackup.setTitleViewText(R.string.Help_local_title);
        helpLocalBackup.setInfoViewText(R.string.Help_local_info);
        helpLocalBackup.setMoreViewText(R.string.Help_learn_more,localLearnMoreListener);
        
	}    
	
	/**
	 * Packs the type into a Bundle under HELP_TYPE and starts HelpLearnMore explicitly by class;
	 * callers pass 0 for local and 1 for cloud.
	 */
	private void gotoLearnMoreActivity(int type)
    {
        Intent intent = new Intent() ;
        Bundle bundle = new Bundle() ;
        bundle.putInt("HELP_TYPE", type);      
        intent.putExtras(bundle) ;  
        intent.setClass(HelpActivity.this, HelpLearnMore.class);
        this.startActivity(intent);  
    }
	
	/**
	 * Passes "local" or "cloud" under LOCALORCLOUD; the guide screen reads this extra
	 * unconditionally in onCreate, so it must always be set.
	 */
	private void gotoHelpGuideActivity(String key)
    {
        Intent intent = new Intent() ;
        Bundle bundle = new Bundle() ;
        bundle.putString("LOCALORCLOUD", key);
        intent.putExtras(bundle) ;      
        intent.setClass(HelpActivity.this, HelpRestoreGuideActivity.class);
        this.startActivity(intent);  
    }
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after onCreate has finished, so the action bar of the chosen theme exists when
        // the up arrow is enabled.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        
        switch (item.getItemId()) {
            // The up/home arrow behaves like the back key and the event is reported as handled;
            // every other item goes to the default handling.
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        
        return ret;
    }
}
