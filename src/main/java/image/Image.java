/*
 * Prepares feed HTML for offline reading and fetches the images it refers to. makeOffLine scans
 * the content for img tags, records each src address and a file name derived from it, rewrites
 * those addresses to point into the app's files directory under a category folder, and wraps the
 * result in a styled right-to-left HTML page kept in Content. Calling imageDownloader with each
 * returned address and the same category stores the file under the same name getPicName gives,
 * which is the path the rewritten page points to.
 */
package image;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class Image {
	private String Content = null;
	/**
	 * Source addresses found by the last makeOffLine call, index-aligned with ImageNames.
	 */
	private ArrayList<String> Images = null;
	private ArrayList<String> ImageNames = null;
	private Context ctx = null;

	public Image(Context _ctx) {
		ctx = _ctx;
		Images = new ArrayList<String>();
		ImageNames = new ArrayList<String>();
	}

	public String getContent() {
		return Content;
	}

	public ArrayList<String> getImageNames() {
		return ImageNames;
	}

	public void setImageNames(ArrayList<String> imageNames) {
		ImageNames = imageNames;
	}

	public void setContent(String content) {
		Content = content;
	}

	/**
	 * Streams the resource at _url into filesDir/cat/ under the name from getPicName, creating the
	 * folder first; any exception, such as a bad address or a network or disk error, yields false
	 * instead of propagating.
	 */
	public boolean imageDownloader(String _url, String cat) {
		try {
			URL url = new URL(_url);
			URLConnection connection = url.openConnection();
			connection.connect();

			// download the file
			InputStream input = new BufferedInputStream(url.openStream());
			// content / cat / imagename
			String file = ctx.getFilesDir() + "/" + cat + "/"
					+ getPicName(_url);
			File f = new File(ctx.getFilesDir() + "/" + cat + "/");
			if (!f.exists()) {
				f.mkdirs();
			}

			OutputStream output = new FileOutputStream(file);
			try {
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				output.flush();
			} finally {
				output.close();
				input.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public ArrayList<String> makeOffLine(String _content, String cat) {
		String temp = _content;
		Images = new ArrayList<String>();
		ImageNames = new ArrayList<String>();

		// Each pass handles the first img tag left in temp, then cuts temp past that tag's "<img"
		// so the next pass finds the next one; a tag with no later "src" ends the scan.
		while (temp.indexOf("<img") >= 0) {
			String main = temp;
			main = main.substring(main.indexOf("<img"));
			if (!main.contains("src"))
				break;
			main = main.substring(main.indexOf("src"));
			main = main.substring(main.indexOf('='));
			// The source is quoted with whichever quote follows the '='
			char quote = main.substring(1).trim().charAt(0);
			main = main.substring(main.indexOf(quote) + 1);
			main = main.substring(0, main.indexOf(quote));
			Images.add(main);
			String strPicName = getPicName(main);
			ImageNames.add(strPicName);
			// Replaces every occurrence of the address in the whole content, not just inside this
			// tag.
			_content = _content.replace(main, ctx.getFilesDir() + "/" + cat
					+ "/" + strPicName);
			temp = temp.substring(temp.indexOf("<img") + 4);
		}
		String s = "<!DOCTYPE html><HTML><head><style type='text/css'>"
				+ "body {font-family: Tahoma, Geneva, sans-serif;"
				+ "font-size: 20px;background-color: #00000000;direction:rtl;text-align:right;}"
				+ "img {border: 0px;width:80%;}</style></head><body>"
				+ _content + "</body></html>";
		Content = s;
		return Images;
	}

	private String getPicName(String imageAddress) {
		int start = 0;
		// Keeps only the last 20 characters of long addresses; shorter ones are used whole.
		if (imageAddress.length() - 20 > 0) {
			start = imageAddress.length() - 20;
		}
		String picName = imageAddress.substring(start, imageAddress.length());
		picName = editFileName(picName);
		// For a/b/cat the name becomes a_b_cat and, lacking a jpeg, jpg or png ending,
		// a_b_cat.jpg.
		if (!picName.endsWith(".jpeg") && !picName.endsWith(".JPEG")
				&& !picName.endsWith(".jpg") && !picName.endsWith(".JPG")
				&& !picName.endsWith(".png") && !picName.endsWith(".PNG")) {
			picName = picName + ".jpg";
		}
		return picName;
	}

	private String editFileName(String fileName) {
		return fileName.replace('/', '_').replace('?', '_');

	}
}
