/*
 * Restores contacts like ContactRestoreComposer, but looks in a folder whose name comes from
 * TDCompatibleTools for the phonebook type.
 */
package com.talletia.backup.composer.contact;

import android.content.Context;

import com.talletia.backup.common.TDCompatibleTools;

public class ContactCompatibleTDRestoreComposer extends ContactRestoreComposer
{
    private String contactFileName = "";

    public ContactCompatibleTDRestoreComposer(Context context)
    {
        super(context);
        // Here type is already PHONEBOOK because the superclass constructor set it.
        contactFileName = TDCompatibleTools.getFileNameByDataType(type);
    }

    public String getFolderDir()
    {
        return contactFileName;
    }
}
