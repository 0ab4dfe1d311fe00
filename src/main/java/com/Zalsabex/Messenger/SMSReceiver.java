/*
 * Watches incoming SMS to confirm self registration. When the stored registration type is SELF and
 * a message arrives from the user's own number containing the text RegistrationActivity sends, it
 * saves the SIM id, marks the app registered and broadcasts ACTION_DO_REG.
 */
package com.Zalsabex.Messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.Zalsabex.utilities.Methods;

public class SMSReceiver extends BroadcastReceiver {

	String str = "";
	String[] Splitstr;
	String body = "";
	String the_nb = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				SmsMessage[] msgs = new SmsMessage[pdus.length];
				// Multipart messages arrive as several PDUs. Their bodies are joined in order, and
				// the sender is taken from the last one.
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					str = msgs[i].getOriginatingAddress();
					body += msgs[i].getMessageBody().toString();
				}
				if (Methods.getPref(context, "REGTYPE").equals("SELF")) {
					String mynbr = Methods.getPref(context, "userNumber");
					if (str.equals(mynbr.trim())
							&& body.contains(RegistrationActivity.sms_to_send)) {
						String IMSI = Methods.findSimID(context);
						Methods.savePre(context, IMSI, "reg_imsi");
						Intent i = new Intent(RegistrationActivity.ACTION_DO_REG);
						context.sendBroadcast(i);
						Methods.savePre(context, "REGISTERED", "Key_REGISTERED");
						Methods.savePre(context, "", "REGTYPE");
						this.abortBroadcast();
						this.abortBroadcast();
						return;
					} else if (str.equals(mynbr.trim())) {
						Methods.savePre(context, "", "userNumber");
						Methods.savePre(context, "", "reg_imsi");
					}

				}

			}

		} catch (Exception e) {
			String err = e.getMessage();
		}
	}
}
