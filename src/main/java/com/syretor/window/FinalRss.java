/*
 * Shows one feed item whose title, HTML content, author, date, link and storage folder name all
 * arrive as intent extras. The HTML goes into a WebView whose base URL points at that folder under
 * the app's files directory, so relative references in the content load from files stored there.
 * The user can type a message that is sent by SMS with the item link appended. Progress and result
 * are shown through the listener callbacks in a fixed order: OnSending first, then OnSent or
 * OnNotSent. Analytics tracking starts and stops with onStart and onStop, and onClick maps the
 * screen's buttons to links, a phone call, the SMS screen or a share chooser.
 */
package com.syretor.window;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import popup.BrowserOpen;

public class FinalRss extends Activity implements OnClickListener {
    /**
     * Item URL from the extras; it is appended to every outgoing SMS and used as the shared text.
     */
    private String link="";
    /**
     * Item title from the extras, used as the share title.
     */
    private String title="";
    /**
     * Refers to the activity itself and is used wherever a Context is needed for dialogs, toasts
     * and BrowserOpen.
     */
    private Context ctx=this;
    /**
     * Created only in OnSending and dismissed in OnSent or OnNotSent, so those dismiss calls rely
     * on OnSending having run earlier for the same send.
     */
    private ProgressDialog prgdlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finalshower);

        initForm();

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

    private void initForm() {
        // Final so the anonymous listener can reach it; its text is read at click time, not when
        // the listener is set up.
        final TextView txtSMS = (TextView) findViewById(R.id.txtSMS);
        TextView btnSMS = (TextView) findViewById(R.id.btnSMS);
        btnSMS.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                sendSMS(txtSMS.getText().toString());

            }
        });
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) findViewById(R.id.txtDate);
        TextView txtAuthor = (TextView) findViewById(R.id.txtAuthor);
        WebView wvContent = (WebView) findViewById(R.id.txtDesc);
        // The extras must be present; getExtras returns null for an intent started without them,
        // and the getString calls below would then throw.
        Bundle b = getIntent().getExtras();
        txtTitle.setText(b.getString("title"));
        // File access is needed because the base URL below is a local directory whose files the
        // content may reference.
        wvContent.getSettings().setAllowFileAccess(true);
        // The base URL is the files directory plus the "type" extra plus a slash; for a type of x
        // it ends in "/x/", so a relative image name in the content resolves inside that folder.
        wvContent.loadDataWithBaseURL("File://" + this.ctx.getFilesDir() + "/" + b.getString("type") + "/", b.getString("content"),
                "text/html", "UTF-8", null);
        // Transparent so the layout's own background shows behind the article.
        wvContent.setBackgroundColor(Color.TRANSPARENT);
        txtAuthor.setText(b.getString("author"));
        txtDate.setText(b.getString("date"));
        link=b.getString("link");
        title=b.getString("title");



        LinearLayout header = (LinearLayout) findViewById(R.id.LCFinalShower);

        // A tap on the header always opens the same fixed page; the item's own link is not used
        // here.
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                BrowserOpen bo = new BrowserOpen(FinalRss.this.ctx);
                bo.OpenLinkWithUrl("http://www.yjc.ir/fa/list/11/102");


            }
        });
    }

    /**
     * Only delegates to sender, which holds all the logic.
     */
    private void sendSMS(String smstext) {
        sender(smstext);

    }

    // Sends the entered text followed by the item link; shows an error toast when the text is empty
    private void sender(String smstext) {
        if (!smstext.equals("")) {
            // For a message "hi" and link L, the text sent is "hi", a newline, then L.
            smstext+="\n"+link;
            // The destination number comes from the R.string.Number resource, not from user input.
            clsSMS s=new clsSMS(ctx, getString(R.string.Number));
           s.sendSMS(smstext, new clsSMS.smsListener() {
                @Override
                public void OnSent() {
                    prgdlg.dismiss();
                    Toast.makeText(FinalRss.this.ctx, getResources().getString(R.string.smsDone), Toast.LENGTH_LONG)
                            .show();

                }

                @Override
                public void OnSending() {

                    // A new dialog is built for each send and replaces the field, so only the
                    // latest one can be dismissed.
                    prgdlg = new ProgressDialog(FinalRss.this.ctx);
                    prgdlg.setMessage(getResources().getString(R.string.smssending));
                    prgdlg.setCancelable(true);
                    prgdlg.setCanceledOnTouchOutside(true);
                    prgdlg.getWindow().setGravity(Gravity.CENTER);
                    prgdlg.setCancelable(false);
                    prgdlg.show();

                }

                @Override
                public void OnNotSent() {
                    prgdlg.dismiss();
                    Toast.makeText(FinalRss.this.ctx, getResources().getString(R.string.smsNotDone), Toast.LENGTH_LONG)
                            .show();
                }

                // The delivery callbacks do nothing; only the sent or not-sent result is shown to
                // the user.
                @Override
                public void OnNotDelivered() {
                    
                }

                @Override
                public void OnDelivered() {
                   
                }
            });


        } else {
            // When sender is called from the button's click handler it is already on the UI
            // thread, and runOnUiThread then runs the toast immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FinalRss.this.ctx, getResources().getString(R.string.smserror), Toast.LENGTH_LONG)
                            .show();
                }
            });

        }
    }
    @Override
    public void onClick(View v) {
        // One BrowserOpen is built per click, even for the cases that do not open a link.
        BrowserOpen bo = new BrowserOpen(this.ctx);
        switch (v.getId()) {

            // Apart from this fixed address, every link comes from a string resource, so it can
            // change without touching code.
            case R.id.imgATD:
                bo.OpenLinkWithUrl("http://company.example/");
                break;
            case R.id.imgSOSHelp:
            case R.id.imgSOS:
            case R.id.imgSOSFuel:
            case R.id.imgSOSTravel:
            case R.id.imgSOSKnowledge:
                bo.OpenLinkWithUrl(getResources().getString(R.string.linkcar));
                break;
            case R.id.imgCongress:
                bo.OpenLinkWithUrl(getResources().getString(R.string.CongressLink));
                break;
            case R.id.imgMinistor:
                bo.OpenLinkWithUrl(getResources().getString(R.string.MOILink));
                break;
            case R.id.imgYjc:
                bo.OpenLinkWithUrl(getResources().getString(R.string.YJCLink));
                break;
            case R.id.imgNarenji:
                bo.OpenLinkWithUrl(getResources().getString(R.string.linkNarenji));
                break;
            case R.id.imgFrench:
                bo.OpenLinkWithUrl(getResources().getString(R.string.DicFrLink));
                break;
            case R.id.imgItalian:
                bo.OpenLinkWithUrl(getResources().getString(R.string.DicItLink));
                break;
            case R.id.btnEducate:
                bo.OpenLinkWithUrl(getResources().getString(R.string.bloglink));
                break;
            case R.id.imgCall:
                // ACTION_CALL dials at once instead of only showing the dialer, which on Android
                // requires the CALL_PHONE permission.
                Intent call = new Intent(Intent.ACTION_CALL);
                call.setData(Uri.parse("tel:" + getString(R.string.userVoiceCallCenter)));
                startActivity(call);
                break;
            case R.id.imgSMS:
                Intent i = new Intent(ctx, Sms.class);
                startActivity(i);
                break;
            case R.id.imgShare:
                // Shares the item link as plain text with its title, letting the user pick the
                // target app.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TITLE,title );
                sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
        }
    }
}
