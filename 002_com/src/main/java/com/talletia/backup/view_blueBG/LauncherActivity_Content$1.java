/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.talletia.backup.view_blueBG;

class LauncherActivity_Content$1
{

}
