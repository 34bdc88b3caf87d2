/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.talletia.backup.activity.lock;

class LockStub {
}
