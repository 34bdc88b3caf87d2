/*
 * Holds one column's description: its key name, its type string, and an Integer primary-key
 * marker.
 */
package com.talletia.backup.format.db;

class tb_item
{
    String tb_key;  
    String tb_key_type;
    /**键是否是主键*/
    Integer tb_primary;
    
    public tb_item( String key, String key_type, Integer primary)
    {
        tb_key = key;   
        tb_key_type = key_type;
        tb_primary = primary;
    }
}
