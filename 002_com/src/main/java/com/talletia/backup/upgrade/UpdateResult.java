/*
 * Outcomes of UpdateChecker.queryUpdateStatus; exception also covers unknown codes and remote
 * failures.
 */
package com.talletia.backup.upgrade;

public enum UpdateResult
{
    update,
    noupdate,
    unregister,
    exception;
}
