package com.talletia.backup.format.db;

import java.util.ArrayList;

/**
 * One progress unit: a display name, the provider URI and its setting keys. The key list is kept
 * by reference, not copied.
 */
class SettingsItem
{
	//the name of item
    public String m_itemName = null;
    //the uri of item
    public String m_uri = null;
    //the keys in one item for backup
    public ArrayList<String> m_itemKeys = null;
    
    public SettingsItem(String name, String uri, ArrayList<String> keys)
    {
    	m_itemName = name;
    	m_uri = uri;
    	m_itemKeys = keys;
    }
}
