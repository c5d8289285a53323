/*
 * Base payment channel holding the latest order's amount, code, extras and app id, and reporting
 * pay time to its owning Payment.
 */
package com.jallatro.pay;

import android.app.Activity;
import android.content.Intent;

public class PayChannel
{
  public Activity context;
  public Payment paymentInstance;
  public float rmb = 0.0F;
  public String xo = "2";
  public String appid = "2";
  public String codeType;

  public PayChannel(Activity context, Payment instance)
  {
    this.context = context;
    this.paymentInstance = instance;
  }

  /**
   * Only stores the order fields; numid, cpOrderId and callback are not used here.
   */
  public void pay(int numid, float amount, String payCode, String extras, String appId, String cpOrderId, PayCallback callback)
  {
    this.rmb = amount;
    this.codeType = payCode;
    this.xo = extras;
    this.appid = appId;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
  }

  /**
   * Hands the current wall-clock time in milliseconds to the owning Payment.
   */
  public void updatePayTimes()
  {
    this.paymentInstance.updatePayTimes(System.currentTimeMillis());
  }
}
