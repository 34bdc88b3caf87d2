/*
 * Declares an empty public class with no fields or methods.
 */
package com.talletia.backup.view_blueBG;

public class LoginBaiduActivity {
}
