/*
 * Guest login as AlipayLoginTask does it, but with the "weixin" prefix.
 */
package com.jallatro.pay;

final class WeiXinLoginTask
  extends AlipayLoginTask
{
  WeiXinLoginTask(Payment payment)
  {
    super(payment, "weixin");
  }
}
