/*
 * Declares an empty class with no fields or methods.
 */
package com.talletia.backup.composer.sms;

public class SmsEmptyHolder {
}
