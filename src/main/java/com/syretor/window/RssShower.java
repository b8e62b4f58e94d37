/*
 * Shows the feed rows held in Main.lstStrings as a list of titles with pictures. It does this
 * through an ImageAndTextAdapter that onResume rebuilds from those rows and from image rows
 * fetched per item from DBManager. Tapping a row marks it read, both in memory and in the
 * database, and then opens FinalRss with that row's fields. A Timer asks the handler every second
 * to redraw the list. Clicks on icons and the header open web links, the SMS screen or a phone
 * call.
 */
package com.syretor.window;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import db.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import popup.BrowserOpen;

public class RssShower extends ListActivity implements View.OnClickListener {

	Animation anim;
	ImageAndTextAdapter listAdapter;
	private DBManager db;
	/**
	 * The activity itself, used as the Context for intents, the database and BrowserOpen.
	 */
	private Context ctx = this;
	private Timer notifyTimer;
	ArrayList<String> listItems = new ArrayList<String>();
	// Refreshes the list whenever the timer posts a message
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
				
			// Only redraws the list from the adapter's current arrays; onResume builds new arrays.
			listAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Intent intent = new Intent(ctx,FinalRss.class);

		
		// Marks the entry as read before the extras are copied, so "isread" always reaches
		// FinalRss as "1". Row fields used: 0 id, 1 type, 2 read flag, 3 title, 4 desc, 5 author,
		// 6 link, 7 date, 8 content.
		String[] row = Main.lstStrings.get(position);
		row[2] = "1";
		intent.putExtra("type", Main.lstStrings.get(position)[1]);
		intent.putExtra("isread", Main.lstStrings.get(position)[2]);
		intent.putExtra("title", Main.lstStrings.get(position)[3]);
		intent.putExtra("desc",  Main.lstStrings.get(position)[4]);
		intent.putExtra("author",  Main.lstStrings.get(position)[5]);
		intent.putExtra("link",  Main.lstStrings.get(position)[6]);
		intent.putExtra("date",  Main.lstStrings.get(position)[7]);
		intent.putExtra("content",  Main.lstStrings.get(position)[8]);
		
		// Saves the read state under the row's numeric id from field 0; Integer.valueOf throws
		// NumberFormatException if that field is not a number.
		db.updateNodes(Integer.valueOf(Main.lstStrings.get(position)[0]));
		startActivity(intent);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rssshower);
		// Closes Main's shared progress dialog once this screen's layout is set.
		Main.prgdlgShow.dismiss();
		// Created here because onResume runs after onCreate and queries images through db.
		db = new DBManager(ctx);
		initForm();	
		startNotifyTimer();
	}
	/**
	 * Ticks every 1000 ms after a 1000 ms delay, until the activity is destroyed. The handler
	 * moves each tick onto the thread that built this activity, so the adapter refresh runs there.
	 */
	private void startNotifyTimer() {
		notifyTimer = new Timer();
		notifyTimer.scheduleAtFixedRate(new TimerTask(){

			@Override
			public void run() {
			handler.sendEmptyMessage(0);		
			}
			

			
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the timer thread, so no more ticks are posted to the handler once the
		// activity is gone.
		notifyTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session start, paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void initForm() {
		// Only this header gets a click listener here, and it opens one fixed news-list page.
		LinearLayout header = (LinearLayout) findViewById(R.id.LCRssShower);
		
		header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new BrowserOpen(ctx).OpenLinkWithUrl("http://www.yjc.ir/fa/list/11/102");
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each branch matches the clicked view's id, and ids not listed here do nothing.
		if (v.getId() == R.id.imgATD) {
			new BrowserOpen(ctx).OpenLinkWithUrl("http://developer-site.example/");
		} else if (v.getId() == R.id.imgSMS) {
			Intent i = new Intent(ctx, Sms.class);
			startActivity(i);

		} else if (v.getId() == R.id.imgCall) {
			// ACTION_CALL places the call directly, using "tel:" plus the number in the resource
			// string, and it needs the CALL_PHONE permission.
			Intent call = new Intent(Intent.ACTION_CALL);

			call.setData(Uri.parse("tel:"
					+ getString(R.string.userVoiceCallCenter)));
			startActivity(call);
		} else if (v.getId() == R.id.imgSOS || v.getId() == R.id.imgSOSFuel
				|| v.getId() == R.id.imgSOSHelp
				|| v.getId() == R.id.imgSOSKnowledge
				|| v.getId() == R.id.imgSOSTravel) {
			// All five SOS ids open the same linkcar address.
			BrowserOpen bo = new BrowserOpen(ctx);
			bo.OpenLinkWithUrl(getResources().getString(
					R.string.linkcar));
		} else if (v.getId() == R.id.imgNarenji) {
			BrowserOpen bo = new BrowserOpen(ctx);
			bo.OpenLinkWithUrl(getResources().getString(
					R.string.linkNarenji));
		} else if (v.getId() == R.id.btnEducate) {
			BrowserOpen bo = new BrowserOpen(ctx);
			bo.OpenLinkWithUrl(getResources().getString(
					R.string.bloglink));
		} else if (v.getId() == R.id.imgYjc) {
			BrowserOpen bo = new BrowserOpen(ctx);
			bo.OpenLinkWithUrl(getResources().getString(
					R.string.YJCLink));
		} else if (v.getId() == R.id.imgMinistor) {
			BrowserOpen bo = new BrowserOpen(ctx);
			bo.OpenLinkWithUrl(getResources().getString(
					R.string.MOILink));
		} else if (v.getId() == R.id.imgCongress) {
			BrowserOpen bo = new BrowserOpen(ctx);
			bo.OpenLinkWithUrl(getResources().getString(
					R.string.CongressLink));
		} else if (v.getId() == R.id.imgFrench) {
			BrowserOpen bo = new BrowserOpen(ctx);
			bo.OpenLinkWithUrl(getResources().getString(
					R.string.DicFrLink));
		} else if (v.getId() == R.id.imgItalian) {
			BrowserOpen bo = new BrowserOpen(ctx);
			bo.OpenLinkWithUrl(getResources().getString(
					R.string.DicItLink));
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// These three arrays use the same index as Main.lstStrings. They are rebuilt on every
		// resume, so a read flag set in onListItemClick shows after returning from FinalRss.
		String[] title = new String[Main.lstStrings.size()];
		String[] pics = new String[Main.lstStrings.size()];
		String[] bold = new String[Main.lstStrings.size()];
		List<String[]> images;
		for (int i = 0; i < Main.lstStrings.size(); i++) {

			// Images are looked up by the row id in field 0; only field 4 of the first image row
			// is used.
			images = db.SelectImage(Integer.valueOf(Main.lstStrings.get(i)[0]));
			title[i] = Main.lstStrings.get(i)[3];
			bold[i] = Main.lstStrings.get(i)[2];
			// When there is no image row, get(0) throws and the picture becomes "". For example,
			// with three rows where only row 1 has images, pics is {"", picture, ""}.
			try {
				pics[i] = images.get(0)[4];
			} catch (IndexOutOfBoundsException e) {
				pics[i] = "";
			}
			images.clear();
		}
		// The type argument comes from field 1 of row 0, so one type value applies to the whole
		// list.
		listAdapter = new ImageAndTextAdapter(ctx, R.layout.simple_row, title,
				pics, Main.lstStrings.get(0)[1], bold);
		setListAdapter(listAdapter);
	}
}
