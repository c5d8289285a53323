/*
 * Caller's sink for pay outcomes; type tags the source, such as "alipay" or "weixin".
 */
package com.jallatro.pay;

/**
 * Handed in by the caller. status: 0 paid, 1 cancelled, 2 failed, 3 too soon.
 */
public interface PayCallback
{
  void payResult(int id, int status, String msg, String orderId, String type);
}
