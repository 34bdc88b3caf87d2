/*
 * Mutable holder for one contact's id, name and membership flag, starting at 0, empty and true.
 */
package com.talletia.backup.presenter;

public final class ContactListActivityPresenter$ContactItemInfo
{
  public int    contactId = 0;
  public String name      = "";
  public boolean inContact   =   true;
  
  public ContactListActivityPresenter$ContactItemInfo() {
  }
}
