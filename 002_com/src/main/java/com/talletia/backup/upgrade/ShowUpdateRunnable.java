/*
 * Pending task of requestUpdateCheck: it opens the update screen, but only if the service is still
 * bound when it runs.
 */
package com.talletia.backup.upgrade;

class ShowUpdateRunnable
  implements Runnable
{
  final UpdateChecker checker;

  ShowUpdateRunnable(UpdateChecker outer)
  {
    this.checker = outer;
  }

  public void run()
  {
    if (this.checker.service != null)
      this.checker.startUpdateActivity();
  }
}
