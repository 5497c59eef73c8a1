/*
 * Reads a comments XML stream with a pull parser and builds one MovieReview per reply element from
 * its child tags. The finished list goes into the app-wide extras map under "reviewKey". The list
 * is stored only when the closing comments tag is reached, so a document without it still returns
 * true but leaves the map unchanged. Once parsing starts, the stream is closed whether it succeeds
 * or fails.
 */
package tv.pps.tpad.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.MovieReview;
import tv.pps.modules.Log;

public class ParseReviewXml {

	private HashMap<String, Object> map;

	public ParseReviewXml() {
		map = PPStvApp.getInstance().getExtras();
	}

	/**
	 * A null stream returns false without logging or closing anything.
	 */
	public boolean parsexml(InputStream is) {

		if (is != null) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xmlPull = factory.newPullParser();

				xmlPull.setInput(is, "utf-8");
				int eventType = xmlPull.getEventType();

				List<MovieReview> dataList = null;
				MovieReview movieReview = null;

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						dataList = new ArrayList<MovieReview>();
						break;
					case XmlPullParser.START_TAG:
						if ("reply".equals(xmlPull.getName())) {
							movieReview = new MovieReview();
						} else if ("comment".equals(xmlPull.getName())) {
							// Child tags are expected only inside a reply; one appearing earlier
							// leaves movieReview null, and the resulting exception ends the parse
							// with false. nextText leaves the parser on this element's end tag,
							// which next() then skips, so the END_TAG case only ever sees "reply"
							// and "comments".
							movieReview.setMovieReviewUserComment(xmlPull.nextText());
						} else if ("user".equals(xmlPull.getName())) {
							movieReview.setMovieReviewUserId(xmlPull.nextText());
						} else if ("nick_name".equals(xmlPull.getName())) {
							movieReview.setMovieReviewUserName(xmlPull.nextText());
						} else if ("user_face".equals(xmlPull.getName())) {
							movieReview.setMovieReviewUserImageUrl(xmlPull.nextText());
						} else if ("time".equals(xmlPull.getName())) {
							movieReview.setMovieReviewUserTime(xmlPull.nextText());
						} else if ("type".equals(xmlPull.getName())) {
							movieReview.setMovieReviewUserType(xmlPull.nextText());
						} else if ("support".equals(xmlPull.getName())) {
							movieReview.setMovieReviewVotUp(xmlPull.nextText());
						} else if ("unsupport".equals(xmlPull.getName())) {
							movieReview.setMovieReviewVotDown(xmlPull.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						if ("comments".equals(xmlPull.getName())) {
							map.put("reviewKey", dataList);
						} else if ("reply".equals(xmlPull.getName())) {
							dataList.add(movieReview);
						}
						break;
					}
					eventType = xmlPull.next();
				}
				Log.d("listlogic", "解析评论页面成功");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Log.i("listlogic", "解析评论页面失败");
		}
		return false;
	}
}
