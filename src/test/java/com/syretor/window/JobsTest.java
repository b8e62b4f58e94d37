/*
 * Runs the real activities under Robolectric against FeedServer, as a user would. launch()
 * resolves the launcher from the manifest, and button clicks start Main's worker thread. idleUntil
 * alternates running the main looper with short sleeps until that thread's posted work has run.
 * next() then builds whichever activity the previous one asked to start, from its recorded intent,
 * which chains launcher, list and item. SMS results are produced by firing the recorded sent
 * PendingIntent with a chosen result code.
 */
package com.syretor.window;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import db.DBManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import xml.XMLParser;

// Each job as a user runs it: the launcher, a list, an item and their menus
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * A fresh server per test, so a feed swapped by one test never reaches another.
	 */
	private FeedServer server;

	@Before
	public void setUp() throws Exception {
		// Static fields outlive a single test in the same JVM; without this reset, a test could
		// pass on rows, a dialog or an error left by an earlier one.
		Main.lstStrings = new ArrayList<String[]>();
		Main.prgdlgShow = null;
		XMLParser.Error = "";
		server = new FeedServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// Starts the activity that the manifest names as the launcher
	private Main launch() throws Exception {
		// Taken from the manifest, so the cast below fails if the launcher is not Main.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.syretor.window");
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through to visible, so onCreate and onStart both run.
		return (Main) Robolectric.buildActivity(type, launch).setup().get();
	}

	/**
	 * Up to 500 rounds with a 20 ms sleep each, about ten seconds, before failing; each round
	 * idles the main looper first so a runnable posted by a worker thread gets to run.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		ShadowActivity shadow = shadowOf(from);
		// peek waits without consuming; the get call below then consumes the intent, so a later
		// next() sees only activities started after this one.
		idleUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The recorded intent is reused, so any extras the caller put on it reach the new
		// activity.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private RssShower openList() throws Exception {
		Main main = launch();
		main.findViewById(R.id.btnNew).performClick();
		return next(main, RssShower.class);
	}

	private static FinalRss openItem(RssShower list, int position) throws InterruptedException {
		ListView lv = list.getListView();
		// performItemClick needs a row view; getView with a null convertView builds a fresh one
		// for that position.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return next(list, FinalRss.class);
	}

	private static Intent clicked(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Gives null when the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void answerSent(Activity activity, int resultCode) throws Exception {
		// Only the last message sent is answered.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The result code given here is what the sent receiver in clsSMS reads with getResultCode;
		// idling then delivers that broadcast.
		sent.getSentIntent().send(activity, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherButtonStoresTheFeedOfflineAndOpensTheList() throws Exception {
		RssShower list = openList();

		// Two rows, one per item in FeedServer.FEED.
		assertEquals(2, list.getListAdapter().getCount());
		// The dialog must already have been closed by the list screen.
		assertFalse(Main.prgdlgShow.isShowing());
		String[] first = Main.lstStrings.get(0);
		// In a stored item row, column 0 is the id, column 3 the title and column 8 the rewritten
		// content.
		assertEquals("First", first[3]);
		List<String[]> pictures = new DBManager(list).SelectImage(Integer.valueOf(first[0]));
		// In a picture row, column 1 is the source URL, column 2 the downloaded flag and column 4
		// the file name.
		assertEquals(FeedServer.PICTURE_URL, pictures.get(0)[1]);
		assertEquals("1", pictures.get(0)[2]);
		File saved = new File(list.getFilesDir(), "new/" + pictures.get(0)[4]);
		assertArrayEquals(FeedServer.PICTURE, Files.readAllBytes(saved.toPath()));
		// The stored content points at the saved file, so the item shows offline.
		assertTrue(first[8].contains("src=\"" + saved.getPath() + "\""));

		// Destroys a separate list activity, removes message 0 and waits 1.5 s without idling the
		// looper; a message 0 posted from another thread in that time would still be queued and
		// make the check fail.
		RssShower closed = Robolectric.buildActivity(RssShower.class).setup().destroy().get();
		closed.handler.removeMessages(0);
		Thread.sleep(1500);
		assertFalse(closed.handler.hasMessages(0));
	}

	@Test
	public void withoutAFeedTheStoredItemsOpenElseTheErrorShows() throws Exception {
		// An HTML page answered with 200 is not an RSS feed, so nothing is stored and, with an
		// empty database, the error toast path runs.
		server.feed = "<html><body>Not a feed</body></html>";
		Main main = launch();
		main.findViewById(R.id.btnNew).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.downloadErrorMessage), ShadowToast.getTextOfLatestToast());
		assertFalse(Main.prgdlgShow.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// One good load stores two rows; the next load gets 404, and the stored rows still open,
		// which shows a failed load deletes nothing.
		server.feed = FeedServer.FEED;
		main.findViewById(R.id.btnNew).performClick();
		next(main, RssShower.class);
		server.feed = null;
		main.findViewById(R.id.btnNew).performClick();
		assertEquals(2, next(main, RssShower.class).getListAdapter().getCount());
	}

	@Test
	public void rowsShowTitleAndPictureAndTheHeaderOpensTheSite() throws Exception {
		RssShower list = openList();
		ListView lv = list.getListView();
		View first = lv.getAdapter().getView(0, null, lv);
		View second = lv.getAdapter().getView(1, null, lv);

		assertEquals("First", ((TextView) first.findViewById(R.id.rowTextView)).getText().toString());
		// 4 is the test PNG's width, so the icon is the downloaded picture.
		assertEquals(4, ((ImageView) first.findViewById(R.id.icon)).getDrawable().getIntrinsicWidth());
		assertEquals("Second", ((TextView) second.findViewById(R.id.rowTextView)).getText().toString());
		Intent site = clicked(list, R.id.LCRssShower);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// This address is a literal and does not come from the feed.
		assertEquals("http://www.yjc.ir/fa/list/11/102", site.getDataString());
	}

	@Test
	public void tappingARowShowsTheItemOfflineAndStoresItAsRead() throws Exception {
		FinalRss item = openItem(openList(), 0);

		assertEquals("First", text(item, R.id.txtTitle));
		assertEquals("Mon, 01 Dec 2025 10:00:00 GMT", text(item, R.id.txtDate));
		assertEquals("Reporter", text(item, R.id.txtAuthor));
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) item.findViewById(R.id.txtDesc))
				.getLastLoadDataWithBaseURL();
		// The web view gets the stored content, column 8, unchanged, with pictures under
		// files/new/.
		assertEquals(Main.lstStrings.get(0)[8], page.data);
		assertTrue(page.data.contains(item.getFilesDir() + "/new/"));
		// Column 2 is the read flag: the opened first item becomes "1" and the second stays "0";
		// the typed list keeps feed order.
		assertEquals("1", new DBManager(item).SelectNode("new").get(0)[2]);
		assertEquals("0", new DBManager(item).SelectNode("new").get(1)[2]);
	}

	@Test
	public void commentIsTextedWithTheItemLinkAndAnswered() throws Exception {
		FinalRss item = openItem(openList(), 0);
		View send = item.findViewById(R.id.btnSMS);
		// Cleared so the empty-text click can be shown to send nothing.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();

		send.performClick();
		assertEquals(item.getString(R.string.smserror), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		((TextView) item.findViewById(R.id.txtSMS)).setText("Nice");
		send.performClick();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(item.getString(R.string.Number), sent.getDestinationAddress());
		// The item screen appends a newline and the item's link to the typed comment.
		assertEquals("Nice\n" + FeedServer.LINK1, sent.getText());
		answerSent(item, Activity.RESULT_OK);
		assertEquals(item.getString(R.string.smsDone), ShadowToast.getTextOfLatestToast());

		// A second send registers fresh receivers; a failure code turns into smsNotDone.
		send.performClick();
		answerSent(item, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(item.getString(R.string.smsNotDone), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsScreenFromTheMenuSendsToTheNumber() throws Exception {
		RssShower list = openList();
		list.findViewById(R.id.imgSMS).performClick();
		Sms sms = next(list, Sms.class);

		((TextView) sms.findViewById(R.id.txtSMSSending)).setText("Hello");
		sms.findViewById(R.id.btnSendingSMS).performClick();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(sms.getString(R.string.Number), sent.getDestinationAddress());
		assertEquals("Hello", sent.getText());
		answerSent(sms, Activity.RESULT_OK);
		assertEquals(sms.getString(R.string.smsDone), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuItemsOpenTheirLinksOnTheListAndTheItem() throws Exception {
		RssShower list = openList();
		Intent congress = clicked(list, R.id.imgCongress);
		assertEquals(Intent.ACTION_VIEW, congress.getAction());
		assertEquals(list.getString(R.string.CongressLink), congress.getDataString());

		// Row 1 is opened to show the menu also works on an item other than the first.
		FinalRss item = openItem(list, 1);
		Intent french = clicked(item, R.id.imgFrench);
		assertEquals(Intent.ACTION_VIEW, french.getAction());
		assertEquals(item.getString(R.string.DicFrLink), french.getDataString());
	}

	@Test
	public void callItemDialsTheCallCentre() throws Exception {
		RssShower list = openList();
		Intent call = clicked(list, R.id.imgCall);

		// ACTION_CALL places the call instead of only filling in the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + list.getString(R.string.userVoiceCallCenter), call.getDataString());
	}

	@Test
	public void shareOffersTheItemTitleAndLink() throws Exception {
		FinalRss item = openItem(openList(), 0);
		Intent chooser = clicked(item, R.id.imgShare);

		// The share intent is wrapped in a chooser and is read back from EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("First", share.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(FeedServer.LINK1, share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
