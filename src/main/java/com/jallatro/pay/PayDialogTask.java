/*
 * Holds one order's details and, when run, builds a channel-choice dialog on the Payment's
 * activity and shows it, so the dialog's buttons carry the order to a payment channel.
 */
package com.jallatro.pay;

import android.app.Activity;

import com.jallatro.pay.util.PubUtils;

/**
 * Shows the non-cancelable channel-choice dialog. The product name on Payment serves as both title
 * and name.
 */
final class PayDialogTask
  implements Runnable
{

  private final String cpOrderId;

  private final int amount;

  private final PayCallback callback;

private final Activity activity;

  public PayDialogTask(Payment payment, Activity activity, int amount, String cpOrderId, PayCallback callback)
  {
	  this.payment = payment;
	  this.activity = activity;
	  this.amount = amount;
	  this.cpOrderId = cpOrderId;
	  this.callback = callback;
  }

  public final void run() {
    // The amount stays in fen, so 600 is shown as 6.0 元; the app id comes from the passed
    // activity, not payment.activity.
    PayChooseDialog chooseDialog = new PayChooseDialog(payment.activity, PubUtils.getAppID(activity), payment.product_Name, payment.product_Name, amount, true, true, false, cpOrderId, callback);

    
    // Back cannot dismiss the dialog, so it closes only through its own buttons.
    chooseDialog.setCancelable(false);
    chooseDialog.show();
  }

  private Payment payment;
}
