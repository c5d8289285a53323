/*
 * Closes the host dialog on tap without starting any payment; the dialog attaches it to its SMS
 * row.
 */
package com.jallatro.pay;

import android.view.View;

final class DismissClickListener
  implements View.OnClickListener
{
  private PayChooseDialog hostDialog;

  DismissClickListener(PayChooseDialog chooseDialog)
  {
    this.hostDialog = chooseDialog;
  }

  public final void onClick(View v) {
    this.hostDialog.dismiss();
  }
}
