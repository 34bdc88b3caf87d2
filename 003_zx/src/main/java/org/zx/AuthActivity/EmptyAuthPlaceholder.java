/*
 * Declares an empty package-private class with no members.
 */
package org.zx.AuthActivity;

class EmptyAuthPlaceholder {
}
