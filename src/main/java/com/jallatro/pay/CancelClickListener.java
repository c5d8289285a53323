/*
 * Routes a tap on the dialog's close icon to the host dialog's exit confirmation instead of
 * closing at once.
 */
package com.jallatro.pay;

import android.view.View;

final class CancelClickListener
  implements View.OnClickListener
{
  private PayChooseDialog hostDialog;

  CancelClickListener(PayChooseDialog chooseDialog)
  {
    this.hostDialog = chooseDialog;
  }

  public final void onClick(View v) {
    this.hostDialog.showExitConfirm();
  }
}
