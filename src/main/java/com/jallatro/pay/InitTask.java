/*
 * Runnable that logs the device IMSI and SIM readiness, then initializes Alipay before WeiXin on
 * the Payment instance it was given.
 */
package com.jallatro.pay;

import com.jallatro.pay.util.PubUtils;

final class InitTask
  implements Runnable
{
  public InitTask(Payment payment)
  {
    this.payment = payment;
  }

  public final void run() {
    System.out.println("XOPayment" + "init instance imsi :" + PubUtils.getIMSI(payment.activity) + ",simcardReady" + PubUtils.simCardReady(payment.activity));

    payment.initAlipay();
    payment.initWeiXin();
  }

  private Payment payment;
}
