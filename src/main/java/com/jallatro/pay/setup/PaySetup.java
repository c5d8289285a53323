/*
 * Asks for READ_PHONE_STATE with request code 0 only when it is not granted. Android answers this
 * request later, not during this call, so reads made straight after it may still be refused.
 */
package com.jallatro.pay.setup;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runs before the SDK reads the device: asks for the phone permission it reads the IMSI and IMEI
 * with, where it is not yet granted.
 */
public class PaySetup
{
  public static void setup(Activity activity)
  {
    if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      activity.requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, 0);
    }
  }
}
