package com.talletia.backup.composer.contact;

import android.content.Context;

import com.talletia.backup.common.DataTypeUtils;
import com.talletia.backup.view_blueBG.ProcessingActivity;

/**
 * this class represents ContactRestoreComposer choosen by type of restoring file.
 * @see #getFolderDir
 *
 */
public class ContactTypedRestoreComposer extends ContactRestoreComposer {

    public ContactTypedRestoreComposer(Context context,
            ProcessingActivity activity) 
    {
        super(context);
    }
    
    /**
     * The folder name comes from DataTypeUtils for the phonebook type instead of the fixed
     * "Contact". Everything else is inherited.
     */
    public String getFolderDir() 
    {
        return DataTypeUtils.getDirName(type);
    }
}
