/*
 * Fragment that reuses BaseFragment's view, click and resume handling unchanged, differing only in
 * storing 0 in the inherited m_type field before the base builds its view.
 */
package com.talletia.backup.view_blueBG;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class BackupGridFragment extends BaseFragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Assigned before super.onCreateView so any read of m_type while the base creates the view
    	// already sees 0.
    	m_type = 0;
    	
    	View viewRoot = super.onCreateView(inflater, container, savedInstanceState);
            
        return viewRoot;
    }

     /* (non-Javadoc)
     * @see com.talletia.backup.view_blueBG.BaseFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onResume() {
        super.onResume();
        
    }
}
