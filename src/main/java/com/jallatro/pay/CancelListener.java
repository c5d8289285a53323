/*
 * Button listener that ends the pay choice held in hostDialog and hands the outcome to Payment.
 */
package com.jallatro.pay;

import android.content.DialogInterface;

final class CancelListener
  implements DialogInterface.OnClickListener
{
  private PayChooseDialog hostDialog;

  CancelListener(PayChooseDialog chooseDialog)
  {
    this.hostDialog = chooseDialog;
  }

  /**
   * Leaves payment: closes the choice dialog and reports status 2.
   */
  public final void onClick(DialogInterface dialog, int which) {
    // Dismissal comes first, so the choice dialog is already closed when Payment.chooseResult
    // runs.
    this.hostDialog.dismiss();
    Payment.chooseResult();
  }
}
