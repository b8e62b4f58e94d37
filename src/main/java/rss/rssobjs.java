/*
 * Turns an RSS 2.0 feed into a list of rss_2 objects. The constructor only stores the context and
 * URL and builds an XMLParser. Nothing is fetched until RssListReturner runs: it first asks the
 * parser for the feed version, which also fetches and parses the document, and only then reads
 * that document's item elements.
 */
package rss;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xml.XMLParser;

public class rssobjs {
	
	private Context ctx;
	private XMLParser xml;
	private String URL;
	/**
	 * Stays null until a 2.0 feed with items is read; it is returned even when the version check
	 * fails, so a later call may hand back a list from an earlier call.
	 */
	private List<rss_2> lstrss = null;
	private rss_2 current;
	
	// keys
	private final String title = "title";
	private final String link = "link";
	private final String description = "description";
	private final String author = "author";
	private final String pubDate = "pubDate";
	private final String content = "content:encoded";
	
	public rssobjs(Context _ctx,String _url) {
		ctx = _ctx;
		this.URL = _url;
		this.xml = new XMLParser(this.URL, this.ctx);
	}
	
	public List<rss_2> RssListReturner() {
		try {
			if (xml.rssVersionReturner().equals("2.0")) {
				NodeList rsslst = xml.rssItemsReturner();
				if (rsslst != null) {
					this.lstrss = new ArrayList<rss_2>();
					for (int i = 0; i < rsslst.getLength(); i++) {
						Element item = (Element)rsslst.item(i);
						current = new rss_2();
						// Each field takes the text of the first matching descendant only; when a
						// tag is absent its setter is not called.
						if (item.getElementsByTagName(this.title).getLength() > 0)
							current.setTitle( item.getElementsByTagName(this.title).item(0).getTextContent() );
						if (item.getElementsByTagName(this.author).getLength() > 0)
							current.setAuthor( item.getElementsByTagName(this.author).item(0).getTextContent() );
						if (item.getElementsByTagName(this.description).getLength() > 0)
							current.setDescription( item.getElementsByTagName(this.description).item(0).getTextContent() );
						if (item.getElementsByTagName(this.link).getLength() > 0)
							current.setLink( item.getElementsByTagName(this.link).item(0).getTextContent() );
						if (item.getElementsByTagName(this.pubDate).getLength() > 0)
							current.setPubDate( item.getElementsByTagName(this.pubDate).item(0).getTextContent() );
						if (item.getElementsByTagName(this.content).getLength() > 0)
							current.setContent( item.getElementsByTagName(this.content).item(0).getTextContent() );
						lstrss.add(current);
					}
				}
			}
			return lstrss;
		} catch (Exception e) {
			// Any exception is shown as a short toast and null is returned.
			Toast.makeText(this.ctx, "Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return null;
	}

}
