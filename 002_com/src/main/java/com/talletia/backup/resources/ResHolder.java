/*
 * Declares an empty final class; it defines no fields or methods.
 */
package com.talletia.backup.resources;

public final class ResHolder {
}
