/*
 * Downloads a feed through a URLConnection, parses it into a DOM Document and answers queries on
 * it. rssVersionReturner fetches the URL, parses the text and stores the Document in doc.
 * rssItemsReturner then reads item elements from that stored doc, so it returns null until a
 * version call has loaded one. Network failures are recorded in the static Error field rather than
 * thrown, and parse failures are logged. getPic works on a plain string and needs no document.
 */
package xml;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {
	private Document doc;
	private String URL = "";
	private String xml = "";
	private Context ctx;
	private static final String TAG_NAME_RSS = "rss";
	private static final String TAG_NAME_ITEM = "item";
	/**
	 * Shared by all instances and written only by getXmlFromUrl when it fails.
	 */
	public static String Error = "";
	
	public XMLParser(String _url,Context _ctx) {
		try {
			this.URL = _url;
			this.ctx = _ctx;
		} catch (Exception e) {
			Toast.makeText(this.ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns the first src value after the first "img", or "" when no src follows. A double quote
	 * within the next 10 characters selects double quotes, otherwise single quotes are used. For
	 * example, <img src="a.png"> gives a.png.
	 */
	public String getPic(String content) {
		String t = "";
		if (!content.contains("img"))
			return "";
		t = content.substring(content.indexOf("img"));
		if (!t.contains("src"))
			return "";
		t = t.substring(t.indexOf("src"));
		if (t.substring(0, Math.min(10, t.length())).contains("\"")) {
			t = t.substring(t.indexOf('\"')+1);
			t = t.substring(0, t.indexOf('\"'));
		} else {
			t = t.substring(t.indexOf("\'")+1);
			t = t.substring(0, t.indexOf("\'"));
		}
		return t;
	}
	
	private String getXmlFromUrl(String url) {
		String xml = "";
		try {
			URL feedUrl = new URL(url);
			URLConnection connection = feedUrl.openConnection();
			// On either failure the empty string is returned, which rssVersionReturner treats as
			// no feed.
			xml = fileDownloader(xml, connection);
		} catch (MalformedURLException m) {
			XMLParser.Error = "UrlError";
		} catch (IOException e) {
			XMLParser.Error = "InternetError";
		}
		return xml;
	}

	private String fileDownloader(String xml, URLConnection connection) throws IOException {
		InputStream input = connection.getInputStream();
		// No charset is given, so bytes are decoded with the platform default charset.
		InputStreamReader isr = new InputStreamReader(input);
		final int BUFFER_SIZE = 1024;
		char[] buff = new char[BUFFER_SIZE];
		int read = 0;
		try {
			while ((read = isr.read(buff)) > 0) {
				String t = String.valueOf(buff);
				// String.valueOf copies the whole buffer, including characters left from an
				// earlier read, so a short read is cut to its length: a final read of 300 chars
				// keeps only buff[0..299].
				if (read < BUFFER_SIZE)
					t = t.substring(0,read);
				xml += t;
			}
		} finally {
			isr.close();
		}
		xml = xml.trim();
		return xml;
	}

	private Document getDomElement(String xml){
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keep the parser from resolving external entities where supported
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			Log.w("Error: ", "External entity features not supported");
		}
		
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource source = new InputSource();
			source.setCharacterStream(new StringReader(xml));
			doc = builder.parse(source);

		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
			// Every failure leaves doc null; callers that use it then throw and fall into their
			// own catch.
			return doc;
		} catch (SAXException e) {
			Log.e("Error: ", e.getMessage());
			return doc;
		} catch (IOException e) {
			Log.e("Error: ", e.getMessage());
			return doc;
		}

		return doc;
	}
	
	/**
	 * Replaces doc as a side effect. The version is the version attribute of the first rss element.
	 */
	public String rssVersionReturner() {
		try {
			String t = "";
			xml = getXmlFromUrl(this.URL);
			if (!xml.equals("")) {
				doc = getDomElement(xml);
				// A null doc from a failed parse throws here, and the catch below turns that into
				// an empty version.
				NodeList rss = doc.getElementsByTagName(TAG_NAME_RSS);
				if (rss.getLength() > 0)
			       t = ((Element) rss.item(0)).getAttribute("version");
			} else t = "";
			return t;
		} catch (Exception e) { return ""; }
	}
	
	public NodeList rssItemsReturner() {
		try {
			NodeList nl = doc.getElementsByTagName(TAG_NAME_ITEM);
			// An empty item list is reported as null, the same as a missing document.
			if (nl.getLength() > 0)
				return nl;
		} catch (Exception e) { return null; }
		return null;
	}
	

}
