/*
 * rssobjs returns lists of these holders, one per feed item, filled by setter, and Main reads them
 * back when it stores items. Because every field starts as an empty string and not null, callers
 * can test whether a tag was present with equals(""), as Main does before falling back from
 * content to description.
 */
package rss;

// One RSS 2.0 item; a tag the item lacks stays "".
public class rss_2 {
	private String title = "";
	private String link = "";
	private String description = "";
	private String author = "";
	private String pubDate = "";
	private String content = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
