/*
 * Starts and stops listening for incoming SMS broadcasts while a verification code is awaited.
 * getVerificationCode registers a new SMSReceiver at system-high priority, sets Conet.isGetSMS and
 * places the caller's listener in a public static field; cancelGetVerificationCode clears all
 * three.
 */
package com.belvotia.util;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.belvotia.service.SMSReceiver;

public class VerificationCodeUtils {
    private static SMSReceiver smsReceiver;
    public static OnSMSReceiverListener onSMSReceiverListener;

    /**
     * A missing RECEIVE_SMS or READ_SMS permission is only logged, and registration goes ahead
     * anyway.
     */
    public void getVerificationCode(Context context, OnSMSReceiverListener listener) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.e("SMSReceiver", "error");
        }
        // This unregisters a previous receiver only when Conet.isGetSMS is still true, so repeated
        // calls do not stack receivers while the flag is set.
        cancelGetVerificationCode(context); // 先注销上一次注册的接收者
        smsReceiver = new SMSReceiver();
        IntentFilter smsFilter = new IntentFilter(
                Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        smsFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(smsReceiver, smsFilter);
        Conet.isGetSMS = true;
        onSMSReceiverListener = listener;
    }

    public void cancelGetVerificationCode(Context context) {
        // Nothing is cleared when the flag is already false; an exception from unregisterReceiver
        // is printed, and the listener and flag stay cleared.
        if (Conet.isGetSMS) {
            Conet.isGetSMS = false;
            onSMSReceiverListener = null;
            try {
                if (smsReceiver != null) {
                    context.unregisterReceiver(smsReceiver);
                }
                smsReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnSMSReceiverListener {

        public void onSMSReceiver(String message);
    }
}
