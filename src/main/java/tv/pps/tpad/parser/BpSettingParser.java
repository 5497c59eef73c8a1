/*
 * Reads a settings XML stream with a pull parser, fills an EmsSvStratege from the attributes of
 * the child tags of Settings, and hands it to the app's EmsServer when Settings closes.
 * Unrecognized tags are ignored. Any exception, such as a missing value attribute or non-numeric
 * text, ends the parse with false; after the null check the stream is closed on every path.
 */
package tv.pps.tpad.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.localserver.EmsServer;
import tv.pps.tpad.localserver.EmsSvStratege;

/**
 * BIP设置解析(类型13): 读取Settings中的缓冲、速率、超时与重试设置，Settings结束时交给EmsServer
 */
public class BpSettingParser {

	/**
	 * Replaced at each Settings start tag. A value tag before any Settings tag hits a null
	 * strategy, and the parse then returns false.
	 */
	private EmsSvStratege strategy;

	/**
	 * @param is 输入流
	 * @return 解析结果
	 */
	public boolean parseBpSettings(InputStream is) {
		if (is == null) {
			return false;
		}

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("Settings".equals(name)) {
						// A second Settings element starts a fresh strategy, so nothing carries
						// over from the first; each is sent to the server when it closes, the
						// later one last.
						strategy = new EmsSvStratege();
					} else if ("upperboundsec".equals(name)) {
						// The value is parsed as an int as is: "5" gives 5, while "5.0", an empty
						// value or a missing attribute throws and fails the whole parse.
						strategy.setUpperBound(Integer.parseInt(parser.getAttributeValue(null, "value")));
					} else if ("lowerboundsec".equals(name)) {
						strategy.setLowerBound(Integer.parseInt(parser.getAttributeValue(null, "value")));
					} else if ("speedratio".equals(name)) {
						// rate is a double, delay an int; each is applied only when present.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("rate")) {
								strategy.setSpeddRatio(Double.parseDouble(parser.getAttributeValue(i)));
							} else if (parser.getAttributeName(i).equals("delay")) {
								strategy.setSpeedRatioThold(Integer.parseInt(parser.getAttributeValue(i)));
							}
						}
					} else if ("buffereddisconnect".equals(name)) {
						strategy.setConnectSwith(Integer.parseInt(parser.getAttributeValue(null, "value")));
					} else if ("defaultrate".equals(name)) {
						strategy.setDefaultRate(Integer.parseInt(parser.getAttributeValue(null, "value")));
					} else if ("sockttimeout".equals(name)) {
						strategy.setSocketTimeout(Integer.parseInt(parser.getAttributeValue(null, "value")));
					} else if ("retrytimes".equals(name)) {
						strategy.setReConnectTimes(Integer.parseInt(parser.getAttributeValue(null, "value")));
					}
					break;
				case XmlPullParser.END_TAG:
					// Only a closed Settings element reaches the server; a failure before it
					// leaves the server on its previous settings.
					if ("Settings".equals(parser.getName()) && strategy != null) {
						PpsLog.debug("ppsinfo", "upperboundsec:" + strategy.getmUpperBound()
								+ " lowerboundsec:" + strategy.getmLowerBound()
								+ " speedratio:" + strategy.getmSpeedRatio() + "/" + strategy.getmSpeedRatioDelay()
								+ " buffereddisconnect:" + strategy.getmConnectSwith()
								+ " defaultrate:" + strategy.getmDefaultRate()
								+ " sockttimeout:" + strategy.getmSocketTimeout()
								+ " retrytimes:" + strategy.getmReConnectTimes());
						// The server is only reached here, so a document without a Settings
						// element still returns true and changes nothing.
						EmsServer server = PPStvApp.getInstance().getEmsServer();
						server.setEmsServerStatege(strategy);
					}
					break;
				}
				eventType = parser.next();
			}

			PpsLog.debug("listlogic", "解析BP设置成功");
			return true;
		} catch (Exception e) {
			// A failure after a Settings element has closed still returns false, even though that
			// strategy was already passed to the server.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		PpsLog.info("listlogic", "解析BP设置失败");
		return false;
	}
}
