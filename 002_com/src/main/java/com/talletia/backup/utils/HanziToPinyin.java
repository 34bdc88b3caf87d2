package com.talletia.backup.utils;

import android.icu.text.Transliterator;

/**
 * Spells names in Latin letters (Chinese characters as pinyin without tones) so lists sort the
 * way a reader of the names expects; the platform's ICU transliterator does the work.
 */
public class HanziToPinyin
{
    private static HanziToPinyin instance;
    
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    
    public static synchronized HanziToPinyin getInstance()
    {
        if (instance == null)
        {
            instance = new HanziToPinyin();
        }
        return instance;
    }
    
    /** The whole name in pinyin, other characters kept; null stays null. */
    public String getFullPinYin(String source)
    {
        if (source == null)
        {
            return null;
        }
        return transliterator.transliterate(source);
    }
}
