/*
 * A tap on the button reads the text box and refuses empty text with a toast; any other text goes
 * to clsSMS with the number from the R.string.Number resource. The progress dialog opens in
 * OnSending and closes on the sent result. The two delivery callbacks do nothing, so the user
 * learns only whether the message left the phone.
 */
package com.syretor.window;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

// Sends the typed text to the agency's number
public class Sms extends Activity {
	/**
	 * Created in OnSending, which clsSMS calls before it registers its receivers, so it exists
	 * when OnSent or OnNotSent dismisses it.
	 */
	private ProgressDialog prgdlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms);
		final TextView txtSMS = (TextView) findViewById(R.id.txtSMSSending);
		findViewById(R.id.btnSendingSMS).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sender(txtSMS.getText().toString());
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void toast(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
	}

	private void sender(String smstext) {
		// Only the exact empty string is refused; text made of spaces is sent.
		if (smstext.equals("")) {
			toast(R.string.smserror);
			return;
		}
		new clsSMS(this, getString(R.string.Number)).sendSMS(smstext, new clsSMS.smsListener() {
			@Override
			public void OnSending() {
				prgdlg = ProgressDialog.show(Sms.this, null, getString(R.string.smssending), true, false);
			}

			@Override
			public void OnSent() {
				prgdlg.dismiss();
				toast(R.string.smsDone);
			}

			@Override
			public void OnNotSent() {
				prgdlg.dismiss();
				toast(R.string.smsNotDone);
			}

			// Delivery reports are deliberately left without any effect on the screen.
			@Override
			public void OnDelivered() {
			}

			@Override
			public void OnNotDelivered() {
			}
		});
	}
}
