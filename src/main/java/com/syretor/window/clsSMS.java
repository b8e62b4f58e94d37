/*
 * sendSMS first calls OnSending and then registers two broadcast receivers, one for the sent
 * action and one for the delivered action. Only after that does it ask SmsManager to send, with
 * PendingIntents that broadcast those actions, so neither result can arrive before a receiver
 * exists. Each receiver unregisters itself on its first broadcast and maps RESULT_OK to the
 * success call and any other code to the failure call. Every send registers its own pair of
 * receivers.
 */
package com.syretor.window;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

// Sends one text message to a number and reports its progress to an smsListener
public class clsSMS {
	private static final String SENT = "com.syretor.window.SMS_SENT";
	private static final String DELIVERED = "com.syretor.window.SMS_DELIVERED";
	private Context ctx;
	private String number;

	public interface smsListener {
		void OnSending();

		void OnSent();

		void OnNotSent();

		void OnDelivered();

		void OnNotDelivered();
	}

	public clsSMS(Context _ctx, String _number) {
		// The receivers are registered on the application context, so they outlive the activity
		// that made this object and can still report after it closes.
		ctx = _ctx.getApplicationContext();
		number = _number;
	}

	public void sendSMS(String text, final smsListener listener) {
		listener.OnSending();
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregistering at once means each receiver handles one result; the next send
				// brings its own receiver.
				ctx.unregisterReceiver(this);
				if (getResultCode() == Activity.RESULT_OK)
					listener.OnSent();
				else
					listener.OnNotSent();
			}
		}, new IntentFilter(SENT));
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ctx.unregisterReceiver(this);
				if (getResultCode() == Activity.RESULT_OK)
					listener.OnDelivered();
				else
					listener.OnNotDelivered();
			}
		}, new IntentFilter(DELIVERED));
		// These intents carry the same action strings as the IntentFilters above, which is how the
		// results find the receivers.
		PendingIntent sentPI = PendingIntent.getBroadcast(ctx, 0, new Intent(SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(ctx, 0, new Intent(DELIVERED), 0);
		// A null service-centre address lets the platform use its default one.
		SmsManager.getDefault().sendTextMessage(number, null, text, sentPI, deliveredPI);
	}
}
