/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.zx.AuthActivity;

class PlaceholderThree {
}
