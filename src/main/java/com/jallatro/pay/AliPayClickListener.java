/*
 * Starts an Alipay payment with the host dialog's order fields when tapped, then closes the
 * dialog.
 */
package com.jallatro.pay;

import android.view.View;

final class AliPayClickListener
  implements View.OnClickListener
{
  private PayChooseDialog hostDialog;

  AliPayClickListener(PayChooseDialog chooseDialog)
  {
    this.hostDialog = chooseDialog;
  }

  public final void onClick(View v)
  {
    // The amount goes out unchanged, in the units the dialog divides by 100 for display.
    Payment.instance.payByAlipay(0, this.hostDialog.amount, this.hostDialog.productTitle, this.hostDialog.appId, this.hostDialog.cpOrderId, this.hostDialog.payCallback);

    this.hostDialog.dismiss();
  }
}
