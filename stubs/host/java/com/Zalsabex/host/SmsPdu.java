/*
 * Part of the device stand-in: builds the GSM SMS-DELIVER PDU (3GPP TS 23.040) that the telephony
 * stack hands to apps in SMS_RECEIVED, with the text in UCS-2.
 */
package com.Zalsabex.host;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

class SmsPdu {

	static byte[] deliver(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages waiting
		String digits = from.replaceAll("[^0-9]", "");
		pdu.write(digits.length());
		pdu.write(0x81); // unknown numbering plan: the digits as they are
		for (int i = 0; i < digits.length(); i += 2) {
			int low = digits.charAt(i) - '0';
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | low);
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // data coding: UCS-2
		byte[] time = { 0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00 }; // service centre time stamp
		pdu.write(time, 0, time.length);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}
}
