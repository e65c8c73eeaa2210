/*
 * When Conet.isGetSMS is set and a listener is registered, it joins the parts of an incoming SMS.
 * It then passes the first standalone run of six digits to VerificationCodeUtils' listener.
 */
package com.belvotia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.belvotia.util.Conet;
import com.belvotia.util.VerificationCodeUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取短信中的6位验证码，交给VerificationCodeUtils的监听
 */
public class SMSReceiver extends BroadcastReceiver {
    /**
     * The lookarounds reject digits inside longer runs. For example, "code 123456." matches
     * 123456, while "1234567" gives no match.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        // Leaves early unless SMS reading is switched on and someone is listening, so the message
        // is not parsed for nothing.
        if (!Conet.isGetSMS || VerificationCodeUtils.onSMSReceiverListener == null) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        // A long SMS arrives as several parts, and joining them first lets a code that spans a
        // split still match.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE.matcher(body);
        // Only the first match is passed on; with no match, nothing is called.
        if (matcher.find()) {
            VerificationCodeUtils.onSMSReceiverListener.onSMSReceiver(matcher.group(1));
        }
    }
}
