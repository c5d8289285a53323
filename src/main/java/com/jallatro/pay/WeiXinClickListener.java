package com.jallatro.pay;

import android.view.View;

import com.jallatro.pay.util.update.UpdateGame;

class WeiXinClickListener
  implements View.OnClickListener
{
  private PayChooseDialog hostDialog;

  WeiXinClickListener(PayChooseDialog chooseDialog)
  {
    this.hostDialog = chooseDialog;
  }

  /**
   * Arguments map productTitle to payCode and appId to extras.
   * Payment.instance must already exist. The result arrives through payCallback after the dialog
   * is gone.
   */
  public final void onClick(View v) {
    if ((UpdateGame.instance != null) && (UpdateGame.otherCharge == 2)) {
      Payment.instance.payByWeiXin(0, this.hostDialog.amount, this.hostDialog.productTitle, this.hostDialog.appId, this.hostDialog.cpOrderId, this.hostDialog.payCallback);
    }
    else {
      Payment.instance.payByWeiXin(0, this.hostDialog.amount, this.hostDialog.productTitle, this.hostDialog.appId, this.hostDialog.cpOrderId, this.hostDialog.payCallback);
    }

    this.hostDialog.dismiss();
  }
}
