/*
 * Tests the pieces that loading rests on directly, on the Robolectric application context. These
 * are the feed reader against FeedServer, the picture rewriting in Image and XMLParser.getPic, and
 * DBManager's row order and delete by type. URL only reaches a server through FeedServer's proxy,
 * so the server is started just in the test that reads feeds.
 */
package com.syretor.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import db.DBManager;
import image.Image;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rss.rss_2;
import rss.rssobjs;
import xml.XMLParser;

// The rules that loading and storing a feed rest on
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static final String URL = "http://feeds.example/rss";
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void onlyRss2FeedsWithItemsAreRead_missingTagsStayEmpty() throws Exception {
		FeedServer server = new FeedServer();
		try {
			List<rss_2> items = new rssobjs(ctx, URL).RssListReturner();
			assertEquals(2, items.size());
			assertEquals("Reporter", items.get(0).getAuthor());
			assertTrue(items.get(0).getContent().contains("<img src=\"" + FeedServer.PICTURE_URL));
			assertEquals("", items.get(1).getAuthor());
			assertEquals("", items.get(1).getContent());
			assertEquals("Two", items.get(1).getDescription());
			// An extra attribute on the rss element does not stop the feed from being read.
			server.feed = FeedServer.FEED.replace("<rss ", "<rss dir=\"rtl\" ");
			assertEquals(2, new rssobjs(ctx, URL).RssListReturner().size());

			// A version other than 2.0 gives null, a channel without items gives null, and a 404
			// gives null with XMLParser.Error set to "InternetError".
			server.feed = FeedServer.FEED.replace("version=\"2.0\"", "version=\"0.91\"");
			assertNull(new rssobjs(ctx, URL).RssListReturner());
			server.feed = "<rss version=\"2.0\"><channel><title>Empty</title></channel></rss>";
			assertNull(new rssobjs(ctx, URL).RssListReturner());
			server.feed = null;
			assertNull(new rssobjs(ctx, URL).RssListReturner());
			assertEquals("InternetError", XMLParser.Error);
		} finally {
			server.stop();
		}
	}

	@Test
	public void makeOffLineNamesEachPictureAndPointsTheContentAtIt() {
		XMLParser parser = new XMLParser(URL, ctx);
		assertEquals("a", parser.getPic("<img src=\"a\">"));
		assertEquals("", parser.getPic("<p>img</p>"));
		Image img = new Image(ctx);
		// A src in single quotes is found too; an img without src gives an empty list.
		assertEquals(Arrays.asList("http://a.example/q.png"), img.makeOffLine("<img src='http://a.example/q.png'>", "new"));
		assertTrue(img.makeOffLine("<img alt=\"x\">", "new").isEmpty());
		List<String> pictures = img.makeOffLine(
				"<p>A</p><img src=\"http://a.example/p/photo.png\"><img alt=\"b\" src=\"http://a.example/get?id=7\">", "new");

		assertEquals(Arrays.asList("http://a.example/p/photo.png", "http://a.example/get?id=7"), pictures);
		// File names follow the URLs by index; the second URL has no file extension and gets a
		// name ending in .jpg.
		assertEquals(Arrays.asList(".example_p_photo.png", "__a.example_get_id=7.jpg"), img.getImageNames());
		String dir = ctx.getFilesDir() + "/new/";
		// The content now points at absolute paths under files/new/ and is wrapped as a full HTML
		// page.
		assertTrue(img.getContent().contains("<img src=\"" + dir + ".example_p_photo.png\">"));
		assertTrue(img.getContent().contains("src=\"" + dir + "__a.example_get_id=7.jpg\""));
		assertTrue(img.getContent().startsWith("<!DOCTYPE html>"));
	}

	@Test
	public void storedItemsAreReplacedByTypeAndTheNewestComesFirst() {
		DBManager db = new DBManager(ctx);
		// Inserted in the order A, B, C, with two types mixed.
		db.insertNodes("A", "a", "", "", "http://a", "0", "new", "");
		db.insertNodes("B", "b", "", "", "http://b", "0", "viewed", "");
		db.insertNodes("C", "c", "", "", "http://c", "0", "new", "");

		// With no type, the newest row, C, comes first across all types.
		assertEquals("C", db.SelectNode().get(0)[3]);
		// Deleting one type leaves the rows of other types in place.
		db.deleteAllNodes("new");
		assertTrue(db.SelectNode("new").isEmpty());
		assertEquals("B", db.SelectNode("viewed").get(0)[3]);
	}
}
