/*
 * Declares an empty final class with no fields or methods.
 */
package com.talletia.backup.common;

public final class UnusedPlaceholder {
}
