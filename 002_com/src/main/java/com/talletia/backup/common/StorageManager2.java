package com.talletia.backup.common;

/**
 * The storage roots under the name the flavour-B classes use; {@link RootPathInfo} holds them.
 */
public final class StorageManager2
{
    private StorageManager2()
    {
    }
    
    public static RootPathInfo getInstance()
    {
        return RootPathInfo.getInstance();
    }
}
