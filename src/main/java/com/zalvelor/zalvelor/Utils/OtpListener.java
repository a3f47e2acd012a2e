/*
 * Watches incoming SMS for a verification code and fills it into the phone verification screen.
 * Each PDU in the broadcast is decoded; when both the sender and the body contain the expected
 * markers, the digits are extracted and stored in the static otp. The code is then written into
 * PhoneVerificationActivity's static views and the check button is clicked.
 */
package com.zalvelor.zalvelor.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.zalvelor.zalvelor.PhoneVerificationActivity;

public class OtpListener
		extends BroadcastReceiver
{
	final SmsManager sms = SmsManager.getDefault();
	public static String otp;

	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			try
			{
				Object[] pdusObj = (Object[])bundle.get("pdus");
				// A multipart SMS arrives as several PDUs, and each one is checked on its own.
				for (int i = 0; i < pdusObj.length; i++)
				{
					SmsMessage currentMessage = SmsMessage.createFromPdu((byte[])pdusObj[i]);
					String
							phoneNumber = currentMessage.getDisplayOriginatingAddress();

					String message = currentMessage.getDisplayMessageBody();
					if ((phoneNumber.contains("FOODPT")) &&
							(message.contains("oh-tee-pee")))
					{
						// Every non-digit run is removed, so all digits in the body join up: "code
						// 12, ref 34" becomes "1234".
						otp = message.replaceAll("\\D+", "");
						System.out.println(otp + "received");
						// These are static fields of the activity; if they are null an exception
						// is thrown, which the catch below logs and drops.
						PhoneVerificationActivity.editTextOtp.setText(otp);
						PhoneVerificationActivity.btn_otpCheck.setProgress(1);
						PhoneVerificationActivity.btn_otpCheck.setIndeterminateProgressMode(true);
						PhoneVerificationActivity.btn_otpCheck.performClick();
						PhoneVerificationActivity.btn_otpCheck.setProgress(100);
					}
				}
			}
			catch (Exception e)
			{
				Log.e("SmsReceiver", "Exception smsReceiver" + e);
			}
		}
	}
}
