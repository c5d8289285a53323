package com.jallatro.pay;

/**
 * The type of Payment.config.
 */
public class Const
{
}
