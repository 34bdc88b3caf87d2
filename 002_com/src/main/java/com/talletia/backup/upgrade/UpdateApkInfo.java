/*
 * Serializable holder for one update answer parsed from the server: whether an update exists, its
 * version, download URL, size and feature summary. Apart from setVersionCode, the setters and
 * getters only store and return fields.
 */
package com.talletia.backup.upgrade;

import android.app.Activity;
import android.content.SharedPreferences;

import com.talletia.backup.common.BackupApplication;

import java.io.Serializable;

public final class UpdateApkInfo implements Serializable
{
	private static final long serialVersionUID = 2021259660105240185L;
	
	private boolean hasUpdate = false;
	
	private String versionName = null;
	private String versionCode = null;
	private String url = null;
	private long size = 0;
	
	private String feature = null;
	
	public String getFeature()
	{
		return feature;
	}
	
	public long getSize()
	{
		return size;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public String getVersionCode()
	{
		return versionCode;
	}
	
	public String getVersionName()
	{
		return versionName;
	}
	
	public boolean hasUpdate()
	{
		return hasUpdate;
	}
	
	public void setFeature(String pFeature)
	{
		this.feature = pFeature;
	}
	
	public void setHasUpdate(boolean pHasUpdate)
	{
		this.hasUpdate = pHasUpdate;
	}
	
	public void setSize(long pSize)
	{
		this.size = pSize;
	}
	
	public void setUrl(String pUrl)
	{
		this.url = pUrl;
	}
	
	/**
	 * Keeps the string as given, then also parses it as an int and commits it to the
	 * "autocheckver" preferences under "newversioncode". A null or non-numeric code makes
	 * Integer.valueOf throw; the field is still set, but the preference keeps its old value.
	 */
	public void setVersionCode(String pVersionCode)
	{
		this.versionCode = pVersionCode;
		try
		{
			int newversioncode = Integer.valueOf(pVersionCode);
			SharedPreferences mSettings = BackupApplication.getContext().getSharedPreferences("autocheckver",Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putInt("newversioncode", newversioncode);
			editor.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setVersionName(String pVersionName)
	{
		this.versionName = pVersionName;
	}
}
