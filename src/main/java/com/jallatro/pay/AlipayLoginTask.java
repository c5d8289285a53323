/*
 * Stores a guest user id, made of the channel prefix, an underscore and the device's ANDROID_ID,
 * through Payment.setUerId when run.
 */
package com.jallatro.pay;

import android.provider.Settings;

/**
 * Signs the player in as a guest of the channel, with a user id derived from the device, so later
 * orders carry one.
 */
class AlipayLoginTask
  implements Runnable
{
  private final Payment payment;
  private final String channel;

  /**
   * Defaults the prefix to "alipay"; WeiXinLoginTask passes "weixin" to the two-argument form.
   */
  AlipayLoginTask(Payment payment)
  {
    this(payment, "alipay");
  }

  AlipayLoginTask(Payment payment, String channel)
  {
    this.payment = payment;
    this.channel = channel;
  }

  public final void run() {
    // Channel "weixin" with ANDROID_ID "dev42" gives "weixin_dev42". A missing ANDROID_ID leaves
    // the text "null" after the underscore.
    Payment.setUerId(channel + "_" + Settings.Secure.getString(payment.activity.getContentResolver(), Settings.Secure.ANDROID_ID));
  }
}
