/*
 * A single string resource ID constant whose name repeats its value.
 */
package com.talletia.backup.resources;

public final class StringIds {
    public static final int stringRes2131427328 = 2131427328;
}
