/*
 * Entry screen for media backup that either lists the three media kinds or, when started with a
 * request for one kind, forwards straight to MediaOperateTypeActivity and closes. onCreate reads
 * the OptType extra into optType. Only the default value 4 builds the list, and gotoNext maps 10,
 * 11 and 12 to media types 0, 1 and 2. Both paths pass the chosen kind to the next screen as
 * MEDIA_TYPE.
 */
package com.talletia.backup.clouddisk.view;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.talletia.backup.adapter.IconTitleAdapter;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.mmi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaActivity extends ListActivity 
{
	private IconTitleAdapter adapter = null;
	/**
	 * Texts and icons are paired by index, and a click sends that index as MEDIA_TYPE, so position
	 * 0 is image, 1 audio and 2 video. Both arrays must keep the same length and order.
	 */
	private int[] itemTexts = new int[]{R.string.media_image, R.string.media_audio, R.string.media_video}; 
    private int[] itemImages = new int[]{R.drawable.onekeybackup_wallpaper, R.drawable.music, R.drawable.video};
	/**
	 * 4 shows the list; 10 to 12 request a single media type.
	 */
	private int optType = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		if (!CommonFunctions.getIsZTETheme()) {
			setTheme(R.style.TitleTheme);
		}
        super.onCreate(savedInstanceState);  
        Intent intent = getIntent();
        if(intent!=null){
    		Bundle bundle = intent.getExtras();
    		if(bundle!=null){
    			int mType = bundle.getInt("OptType");
    			// getInt returns 0 when the key is absent, so 0 counts as no request and keeps 4.
    			if(mType!=0){
    				optType = mType;
    			}
    		}
        }
        if (optType == 4) {
        	getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.cab_background_top_zte_light));
			setContentView(R.layout.media_layout);
			setListView();
		}
        gotoNext();
        
    }

    // Opens the media operation screen directly when a specific media type was requested
    private void gotoNext(){
        int operationotype = -1;
    	switch (optType) {
		case 10:
			operationotype = 0;
			break;
		case 11:
			operationotype = 1;
			break;
		case 12:
			operationotype = 2;
			break;
		default:
			return ;
		}
        Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("MEDIA_TYPE", operationotype);
		intent.putExtras(bundle);
		intent.setClass(MediaActivity.this, MediaOperateTypeActivity.class);
		startActivity(intent); 
		// Finishing here keeps this screen off the back stack, so going back from the forwarded
		// screen skips it.
		finish();
    }
    
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	private void setListView() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i=0; i<itemTexts.length; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(itemTexts[i]).toString());
			map.put("icon", itemImages[i]);
			list.add(map);
		}
	    adapter = new IconTitleAdapter(this, R.layout.twoline_icon_element, list);
	    setListAdapter(adapter);
	}
	
	@Override
	    protected void onPostCreate(Bundle savedInstanceState) {
	        super.onPostCreate(savedInstanceState);
	        getActionBar().setDisplayHomeAsUpEnabled(true);
	    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super runs for every item, but its result is used only for items other than Up; Up
        // always returns true.
        boolean superRet = super.onOptionsItemSelected(item);
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // For "Up" button
        	if(!this.isFinishing()){
        		onBackPressed();	
        	}
            break;
        default:
            result = superRet;
            break;
    	}
        return result;
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
	    super.onListItemClick(l, v, position, id); 
	    Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("MEDIA_TYPE", position);
		intent.putExtras(bundle);
		intent.setClass(MediaActivity.this, MediaOperateTypeActivity.class);
		startActivity(intent);
	}
}
