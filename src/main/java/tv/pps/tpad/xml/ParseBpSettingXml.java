/*
 * Reads a BP settings XML stream with a pull parser and builds one EmsSvStratege from the child
 * elements of Settings. When Settings closes, it hands that object to the app's EmsServer. Each
 * value element's attribute is parsed as a number and written straight into the object, so values
 * land in document order. The server only receives the object at the Settings end tag, so a parse
 * that throws earlier leaves the server's strategy unchanged by this call. Once the try block is
 * entered, the stream is closed whether parsing succeeds or fails.
 */
package tv.pps.tpad.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.localserver.EmsServer;
import tv.pps.tpad.localserver.EmsSvStratege;

public class ParseBpSettingXml {

	public ParseBpSettingXml() {
	}

	/**
	 * Created fresh at each Settings start tag, and every value element writes into whichever
	 * object it holds, so Settings must open before those elements.
	 */
	private EmsSvStratege emsSvStratege;

	/**
	 * 解析BP设置xml
	 * 
	 * @return false表示解析BP设置失败,true表示解析BP设置成功
	 */
	public boolean parsexml(InputStream is) {
		// A null stream fails at once without parsing; there is nothing to close.
		if (is == null) {
			return false;
		}

		try {
			// 获得pull解析器对象
			XmlPullParser parser = Xml.newPullParser();
			// 指定解析的文件和编码格式
			parser.setInput(is, "utf-8"); // 设置输入流 并指明编码方式

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					// Each branch matches the element name and scans all of its attributes for the
					// ones it knows; elements with other names fall through and are ignored.
					if ("Settings".equals(parser.getName())) {
						emsSvStratege = new EmsSvStratege();
					} else if ("upperboundsec".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("value")) {
								String upperBound = parser.getAttributeValue(i);
								// A non-numeric value throws NumberFormatException, which the
								// catch turns into a false result before the server is updated.
								emsSvStratege
										.setUpperBound(Integer.parseInt(upperBound));
							}
						}
					} else if ("lowerboundsec".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("value")) {
								String lowerBound = parser.getAttributeValue(i);
								emsSvStratege
										.setLowerBound(Integer.parseInt(lowerBound));
							}
						}
					} else if ("speedratio".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							// speedratio carries two attributes: rate is parsed as a double and
							// delay as an int, e.g. rate="1.5" delay="3" gives a ratio of 1.5 and
							// a threshold of 3.
							if (parser.getAttributeName(i).equals("rate")) {
								String ratio = parser.getAttributeValue(i);
								emsSvStratege.setSpeddRatio(Double
										.parseDouble(ratio));
							} else if (parser.getAttributeName(i)
									.equals("delay")) {
								String delay = parser.getAttributeValue(i);
								emsSvStratege.setSpeedRatioThold(Integer
										.parseInt(delay));
							}
						}
					} else if ("buffereddisconnect".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("value")) {
								String connectSwith = parser
										.getAttributeValue(i);
								emsSvStratege.setConnectSwith(Integer
										.parseInt(connectSwith));
							}
						}
					} else if ("defaultrate".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("value")) {
								String deFaultRate = parser
										.getAttributeValue(i);
								emsSvStratege.setDefaultRate(Integer
										.parseInt(deFaultRate));
							}
						}
					} else if ("sockttimeout".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("value")) {
								String scoketTimeOut = parser
										.getAttributeValue(i);
								emsSvStratege.setSocketTimeout(Integer
										.parseInt(scoketTimeOut));
							}
						}
					} else if ("retrytimes".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("value")) {
								String reconnectTimes = parser
										.getAttributeValue(i);
								emsSvStratege.setReConnectTimes(Integer
										.parseInt(reconnectTimes));
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Only the Settings end tag publishes: it logs each parsed value and then
					// installs the object on the app-wide EmsServer.
					if ("Settings".equals(parser.getName())) {
						if (emsSvStratege != null) {
							Log.d("ppsinfo",
									"upperboundsec:"
											+ emsSvStratege.getmUpperBound());
							Log.d("ppsinfo",
									"lowerboundsec:"
											+ emsSvStratege.getmLowerBound());
							Log.d("ppsinfo",
									"speedratio_rate:"
											+ emsSvStratege.getmSpeedRatio());
							Log.d("ppsinfo",
									"speedratio_delay:"
											+ emsSvStratege
													.getmSpeedRatioDelay());
							Log.d("ppsinfo",
									"buffereddisconnect:"
											+ emsSvStratege.getmConnectSwith());
							Log.d("ppsinfo",
									"defaultrate:"
											+ emsSvStratege.getmDefaultRate());
							Log.d("ppsinfo",
									"sockttimeout:"
											+ emsSvStratege.getmSocketTimeout());
							Log.d("ppsinfo",
									"retrytimes:"
											+ emsSvStratege.getmReConnectTimes());
							// Installing here, after all child elements are read, means the server
							// never sees a partly filled object from this document.
							EmsServer server = PPStvApp
									.getInstance().getEmsServer();
							server.setEmsServerStatege(emsSvStratege);
						}
					}
					break;

				default:
					break;
				}

				eventType = parser.next();
			}

			// Reaching END_DOCUMENT counts as success even if no Settings element was found, so
			// true does not guarantee the server was updated.
			Log.d("listlogic", "解析BP设置成功");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally covers both the success return and the exception path.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.i("listlogic", "解析BP设置失败");
		return false;
	}

}
