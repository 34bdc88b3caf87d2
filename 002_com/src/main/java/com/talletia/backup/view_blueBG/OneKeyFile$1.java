/*
 * Comparator that orders file names with the default-locale Collator, looking only at the text
 * after the ONEKEYDATAFILE_ prefix.
 */
package com.talletia.backup.view_blueBG;

import java.text.Collator;
import java.util.Comparator;

final class OneKeyFile$1 implements Comparator
{
  private final Collator collator;
  
  OneKeyFile$1()
  {
    this.collator = Collator.getInstance();
  }
  
  public int compare(Object obj, Object obj1)
  {
      // Non-String arguments throw ClassCastException.
      return compare((String)obj, (String)obj1);
  }
  public int compare(String paramAnonymousString1, String paramAnonymousString2)
  {
    // For example, ONEKEYDATAFILE_a against ONEKEYDATAFILE_b compares "a" with "b"; a name shorter
    // than the prefix throws.
    return this.collator.compare(paramAnonymousString1.substring("ONEKEYDATAFILE_".length()), paramAnonymousString2.substring("ONEKEYDATAFILE_".length()));
  }
}
