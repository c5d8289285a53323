/*
 * Closes only the alert whose button was pressed, so the payment choice dialog underneath stays
 * open and paying can continue.
 */
package com.jallatro.pay;

import android.content.DialogInterface;

final class DismissDialogListener
  implements DialogInterface.OnClickListener
{
  private PayChooseDialog hostDialog;

  DismissDialogListener(PayChooseDialog chooseDialog)
  {
  }

  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
