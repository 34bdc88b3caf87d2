/*
 * Keeps shared state for the clear-data screen in one lazily created instance. It holds a context,
 * the local data and app count strings, and a title view whose info text shows the selected count.
 */
package com.talletia.backup.presenter;

import android.content.Context;

import com.talletia.backup.view_blueBG.ListActivityTitle;

public class ClearDataPresenter {
    
    private Context context;
    
    private String localDataNum;
    
    private String localAppNum;
    
    private static ClearDataPresenter instance = null;
    
    private ClearDataPresenter(){
    }

	public static ClearDataPresenter getInstance(){
    	if(instance == null){
    		instance = new ClearDataPresenter();
    	}
    	return instance;
	}
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    public Context getContext(){
        return context;
    }
    
    private ListActivityTitle title;
    
    public void setListActivityTitle(ListActivityTitle title){
        this.title = title;
    }
    
    public void setSelectedNumString(String num){
        // The title is null until setListActivityTitle is called, so that call must come first.
        title.setInfoTextView(num);
    }
    
    public String getLocalDataNum() {
        return localDataNum;
    }

    public void setLocalDataNum(String localDataNum) {
        this.localDataNum = localDataNum;
    }

    public String getLocalAppNum() {
        return localAppNum;
    }

    public void setLocalAppNum(String localAppNum) {
        this.localAppNum = localAppNum;
    }
    
}
