/*
 * A click on one of the three buttons shows a blocking progress dialog, and a worker thread then
 * fetches that feed through rssobjs. For each item, the worker has Image rewrite its pictures to
 * local files and records the item and its pictures in DBManager. It then reads back every stored
 * row of the chosen type and passes them to the UI thread. The UI thread puts them in the static
 * lstStrings and starts RssShower, or it closes the dialog and shows a toast when there are no
 * rows. The database and the files under files/<type>/ are what make a later failed load still
 * show the list.
 */
package com.syretor.window;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import db.DBManager;
import image.Image;

import java.util.ArrayList;
import java.util.List;

import rss.rss_2;
import rss.rssobjs;

// The launcher: each button loads one RSS 2.0 feed, stores it for offline reading and opens the list
public class Main extends Activity implements View.OnClickListener {
	/**
	 * The type string that load passes with each address ("new", "viewed", "discussed") keys the
	 * stored rows, the delete and the picture folder alike.
	 */
	private static final String URL_NEW = "http://www.yjc.ir/fa/rss/allnews";
	private static final String URL_MOST_VIEWED = "http://www.yjc.ir/fa/rss/mostvisited";
	private static final String URL_MOST_DISCUSSED = "http://www.yjc.ir/fa/rss/mostdiscussed";

	// The stored rows of the opened list, as DBManager.SelectNode(type) gives them
	public static List<String[]> lstStrings = new ArrayList<String[]>();
	// Shown while a feed loads; RssShower closes it
	public static ProgressDialog prgdlgShow;
	/**
	 * Kept as a field so the anonymous Runnables can reach the activity; the worker thread hands
	 * it to DBManager, rssobjs and Image.
	 */
	private Context ctx = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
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

	/**
	 * Views with any other id do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnNew) {
			load(URL_NEW, "new");
		} else if (v.getId() == R.id.btnMostViewed) {
			load(URL_MOST_VIEWED, "viewed");
		} else if (v.getId() == R.id.btnMostDiscussed) {
			load(URL_MOST_DISCUSSED, "discussed");
		}
	}

	private void load(final String url, final String type) {
		// The last argument false makes the dialog not cancelable, so it stays up until RssShower
		// or the empty branch below dismisses it.
		prgdlgShow = ProgressDialog.show(ctx, null, getString(R.string.wait), true, false);
		// The network and database work runs here, off the UI thread; views and the static fields
		// are touched only inside runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DBManager db = new DBManager(ctx);
				// Gives null when the download fails, the feed is not version 2.0 or it has no
				// items (see RulesTest); store is then skipped and nothing stored is deleted.
				List<rss_2> items = new rssobjs(ctx, url).RssListReturner();
				if (items != null) {
					store(db, items, type);
				}
				// With no feed, what an earlier load stored is shown
				final List<String[]> rows = db.SelectNode(type);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Assigned just before startActivity, so the list started next sees this
						// load's rows; an empty result still replaces the previous list.
						lstStrings = rows;
						if (!rows.isEmpty()) {
							startActivity(new Intent(ctx, RssShower.class));
						} else {
							prgdlgShow.dismiss();
							Toast.makeText(ctx, getString(R.string.downloadErrorMessage), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}

	// Replaces the stored items of the type; their pictures are saved under files/<type>/
	private void store(DBManager db, List<rss_2> items, String type) {
		// Deleting first makes a reload replace this type's rows instead of adding to them; it
		// runs only when a feed was actually read.
		db.deleteAllNodes(type);
		for (rss_2 item : items) {
			Image img = new Image(ctx);
			// Items with content:encoded use it; otherwise the description is used, as for the
			// second test item, which has only "Two".
			String content = item.getContent().equals("") ? item.getDescription() : item.getContent();
			// Returns the picture URLs in page order; getImageNames() gives the matching file
			// names by the same index, and getContent() gives the HTML pointing at the local
			// files.
			ArrayList<String> pics = img.makeOffLine(content, type);
			db.insertNodes(item.getTitle(), item.getDescription(), item.getAuthor(), item.getPubDate(),
					item.getLink(), "0", type, img.getContent());
			// SelectNode() with no type lists the newest row first across all types (RulesTest),
			// so column 0 of row 0 is the id of the item just inserted.
			int id = Integer.valueOf(db.SelectNode().get(0)[0]);
			for (int i = 0; i < pics.size(); i++) {
				// Each picture row starts with flag "0"; after a successful download, updateImages
				// changes it, and the tests then read it as "1".
				db.insertImage(pics.get(i), "0", id, img.getImageNames().get(i));
				// SelectImage(id).get(i) is taken as the row inserted just above; a failed
				// download leaves its flag "0".
				if (img.imageDownloader(pics.get(i), type))
					db.updateImages(Integer.valueOf(db.SelectImage(id).get(i)[0]));
			}
		}
	}
}
