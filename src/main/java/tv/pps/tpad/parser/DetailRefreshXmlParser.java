/*
 * Turns one detail-page XML stream into a DetailsItem in a single pull-parser pass. It returns
 * null when no client IP is stored, when the stream is null, or when anything throws. Start tags
 * copy detail fields and build Episode, related ChannelItem and third-party PartInfo objects,
 * keeping shared state in method locals such as multi, tag, block, wlock and the Subs and
 * ThirdPart flags. End tags finish that state: a closing Channels orders and groups the current
 * part's episodes by line tag, a closing part admits a third-party part, and a closing Sub applies
 * the block and version checks. The list locals point at the current PartInfo's own lists, so
 * every add lands directly in the result.
 */
package tv.pps.tpad.parser;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.model.PartInfo;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DeviceUtils;
import tv.pps.tpad.util.StringUtils;

public class DetailRefreshXmlParser {

	private SettingsPrefs settings = null;
	/**
	 * Built once per parser and reused for every sort in parseDetail; they hold no per-parse
	 * state.
	 */
	private NumericOrderComparator numericComparator = null;
	private NameComparator nameComparator = null;
	private NormalFirstComparator normalFirstComparator = null;

	public DetailRefreshXmlParser() {
		settings = SettingsPrefs.getInstance();
		numericComparator = new NumericOrderComparator();
		nameComparator = new NameComparator();
		normalFirstComparator = new NormalFirstComparator();
	}

	public DetailsItem parseDetail(InputStream inputStream, String timeKey) {
		DetailsItem details = null;
		DetailsItem ret = null;
		// The IP falls back from the IP key to TEMP_IP and is later passed to
		// AppHelper.isChannelAllowed for every Sub; with neither key set nothing is parsed.
		String myIp = settings.getString("IP");
		if (myIp == null)
			myIp = settings.getString("TEMP_IP");

		// The lowercased feature string is searched for neon further down. When it is null or
		// empty that search fails, so every episode in the branch for formats other than pfv loses
		// its URL and format.
		String cpuInfo = StatReporter.getInstance().getFeatures();
		String lowerCpuInfo = "";
		if (!(cpuInfo == null || cpuInfo.equals("")))
			lowerCpuInfo = cpuInfo.toLowerCase();
		PpsLog.debug("ppsinfo", "CPU信息:" + lowerCpuInfo);
		// Both inputs must be present; otherwise the call ends with null before any parser is
		// built.
		if (inputStream == null || myIp == null)
			return ret;

		// Read once per parse; when on, a pfv episode may be kept without a vid as long as its
		// pfv2mp4 is not 0.
		boolean isHighlineNetwork = settings
				.isOn(SettingsPrefs.mobileCanPlayHighlineKey);

		try {
			int eventType;
			String id = null;
			List<PartInfo> parts = null;
			List<ChannelItem> subs = null;

			PartInfo part = null;
			List<String> titles = null;
			List<Episode> episodes = null;
			List<List<Episode>> episodesGroup = null;
			List<Integer> numbers = null;

			// multi is set once from its tag and never reset; a multi tag that comes after fn or
			// after the Channel elements is not seen by them.
			String multi = null;
			// tag lives for the whole parse, so a Channel without a tag attribute reuses the
			// previous Channel's tag, and a pfv episode with a type overwrites it with lang plus
			// fotm.
			String tag = null;

			String wlock = null;
			String block = null;
			ChannelItem sub = null;
			String vopt = null;
			// These flags only let the first add skip its duplicate scan; they are never reset
			// when a third-party part replaces the lists.
			boolean firstTitle = true;
			boolean firstEpisode = true;
			boolean isSubs = false;
			boolean isThirdPart = false;
			// Both stay null unless a local history record exists for the id; they steer which
			// line is pulled to the front and where parts are inserted.
			String historyId = null;
			String preHistoryId = null;
			String time = null;

			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser pullParser = pullParserFactory.newPullParser();
			pullParser.setInput(inputStream, "utf-8");
			eventType = pullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The detail and the main PartInfo are created here, and the local lists are
					// the part's own lists, so the adds below fill the part in place.
					details = new DetailsItem();
					parts = details.getPartList();
					subs = details.getSubList();
					part = new PartInfo();
					titles = part.getCodeList();
					episodes = part.getEpisodeList();
					episodesGroup = part.getEpisodeGroups();
					numbers = part.getScrollPositions();

					break;

				case XmlPullParser.START_TAG:
					if ("id".equals(pullParser.getName())) {
						PpsLog.debug("ppsinfo", "开始获取本地历史数据");
						id = pullParser.nextText();
						details.setId(id);
						// 获取本地历史数据
						UserDataDao userDataDao = new UserDataDao();
						ChannelItem record = userDataDao.getHistory(id);
						if (record != null) {
							PpsLog.debug("ppsinfo", "本地有历史数据");
							String baseid = record.getCoderate();
							// The key is the record's language followed by its coderate, e.g. L1
							// and 7 give L17. preHistoryId is compared with line tags, while
							// historyId, read back through getFullId, is compared with third-party
							// partType values and with 0.
							preHistoryId = record.getLanguage() + baseid;
							record.setFullId(preHistoryId);
							historyId = record.getFullId();
							details.setHistory(record);
						}
					} else if ("name".equals(pullParser.getName())) {
						details.setName(pullParser.nextText());
					} else if ("multi".equals(pullParser.getName())) {
						multi = pullParser.nextText();
						details.setMulti(multi);
					} else if ("inton".equals(pullParser.getName())) {
						details.setIntro(pullParser.nextText());
					} else if ("region".equals(pullParser.getName())) {
						details.setRegion(pullParser.nextText());
					} else if ("type".equals(pullParser.getName())) {
						details.setType(pullParser.nextText());
					} else if ("img".equals(pullParser.getName())) {
						details.setImg(pullParser.nextText());
					} else if ("bkid".equals(pullParser.getName())) {
						details.setBkid(pullParser.nextText());
					} else if ("block".equals(pullParser.getName())) {
						block = pullParser.nextText();
						details.setBlock(block);
					} else if ("wlock".equals(pullParser.getName())) {
						wlock = pullParser.nextText();
						details.setWlock(wlock);
					} else if ("dirt".equals(pullParser.getName()))
						details.setDirt(pullParser.nextText());
					else if ("actor".equals(pullParser.getName()))
						details.setActor(pullParser.nextText());
					else if ("vote".equals(pullParser.getName()))
						details.setVote(pullParser.nextText());
					else if ("vip".equals(pullParser.getName()))
						details.setVip(pullParser.nextText());
					else if ("popt".equals(pullParser.getName()))
						details.setPopt(pullParser.nextText());
					else if ("fn".equals(pullParser.getName())) {
						String num = pullParser.nextText();
						// Sort type defaults to 1, which orders episodes by URL, and becomes 0,
						// numeric tm order, when multi is 10 or 20 or the fn text is 1.
						details.setSortType("1");
						if (multi != null) {
							if (multi.equals("10"))
								details.setSortType("0");
							else if (multi.equals("20"))
								details.setSortType("0");
						}
						if (num != null) {
							if (num.equals("1"))
								details.setSortType("0");
						}
					} else if ("Channel".equals(pullParser.getName())) {
						// Each Channel element becomes one Episode; all its attributes are read
						// before nextText below, which moves the parser past the element.
						Episode episode = new Episode();
						String fmt = null;
						String type = null;
						String webUrl = null;
						String url = null;
						String vid = null;
						String pfv2mp4 = null;
						String lang = null;
						String fotm = null;
						// extfs stays 0 when the Channel has no extfs attribute.
						String extfs = "0";
						for (int i = 0; i < pullParser.getAttributeCount(); i++) {
							if (pullParser.getAttributeName(i).equals("id"))
								episode.setId(pullParser.getAttributeValue(i));
							else if (pullParser.getAttributeName(i).equals(
									"fotm")) {
								fotm = pullParser.getAttributeValue(i);
							} else if (pullParser.getAttributeName(i).equals(
									"lang")) {
								lang = pullParser.getAttributeValue(i);
							} else if (pullParser.getAttributeName(i).equals(
									"ks")) {
								// ks and ke fall back to 0 when empty or rejected by
								// StringUtils.isNumeric; an accepted value too large for int makes
								// parseInt throw, and the whole parse returns null.
								String data = pullParser.getAttributeValue(i);
								int k = 0;

								if (data == null || data.equals(""))
									k = 0;
								else if (StringUtils.isNumeric(data))
									k = Integer.parseInt(data);
								episode.setKs(k);
							} else if (pullParser.getAttributeName(i).equals(
									"ke")) {
								String data = pullParser.getAttributeValue(i);
								int k = 0;
								if (data == null || data.equals(""))
									k = 0;
								else if (StringUtils.isNumeric(data))
									k = Integer.parseInt(data);
								episode.setKe(k);
							} else if (pullParser.getAttributeName(i).equals(
									"type")) {
								type = pullParser.getAttributeValue(i);
							} else if (pullParser.getAttributeName(i).equals(
									"fmt"))
								fmt = pullParser.getAttributeValue(i);
							else if (pullParser.getAttributeName(i).equals("tm"))
								episode.setTime(pullParser.getAttributeValue(i));
							else if (pullParser.getAttributeName(i).equals(
									"url"))
								episode.setUrl(pullParser.getAttributeValue(i));
							else if (pullParser.getAttributeName(i).equals(
									"url_android")) {
								// Whichever of url and url_android comes later sets the episode
								// URL, but only the url_android value is held in url for
								// isPlayableSource.
								url = pullParser.getAttributeValue(i);
								episode.setUrl(url);
							} else if (pullParser.getAttributeName(i).equals(
									"webUrl")) {
								webUrl = pullParser.getAttributeValue(i);
								episode.setWebUrl(webUrl);
							} else if (pullParser.getAttributeName(i).equals(
									"url_key"))
								episode.setUrlKey(pullParser.getAttributeValue(i));
							else if (pullParser.getAttributeName(i).equals("gid"))
								episode.setGid(pullParser.getAttributeValue(i));
							else if (pullParser.getAttributeName(i).equals("tag"))
								tag = pullParser.getAttributeValue(i);
							else if (pullParser.getAttributeName(i).equals("fsize")) {
								String size = pullParser.getAttributeValue(i);
								// fsize is stored only when non-empty and numeric; otherwise the
								// episode keeps its default.
								if(!TextUtils.isEmpty(size)){
									boolean isNumeric = StringUtils.isNumeric(size);
									if(isNumeric)
										episode.setFileSize(size);
								}
							} else if (pullParser.getAttributeName(i).equals("dl")) {
								episode.setDownloadUrl(pullParser.getAttributeValue(i));
							} else if (pullParser.getAttributeName(i)
									.equals("vid")) {
								vid = pullParser.getAttributeValue(i);
							} else if (pullParser.getAttributeName(i).equals(
									"pfv2mp4")) {
								pfv2mp4 = pullParser.getAttributeValue(i);
							} else if (pullParser.getAttributeName(i).equals(
									"extfs")) {
								extfs = pullParser.getAttributeValue(i);

								// A comma list takes the value after the first entry whose key is
								// 3, so 1:50,3:824 gives 824; when no entry has key 3 the whole
								// string is kept. A single pair 3:824 gives 824, while 2:100 stays
								// 2:100.
								if (extfs != null && !extfs.equals("")) {
									// 2,3:824
									if (extfs.contains(",")) {
										String extfsData[] = extfs.split(",");

										if (extfsData.length != 0) {
											for (int index = 0; index < extfsData.length; index++) {
												String oneExfs = extfsData[index];

												if (oneExfs.contains(":")) {
													String exfsType[] = oneExfs
															.split(":");
													if (exfsType.length >= 2
															&& exfsType[0]
																	.equals("3")) {
														extfs = exfsType[1];
														break;
													}
												}
											}
										}
									} else {
										if (extfs.contains(":")) {
											String extfsData[] = extfs
													.split(":");
											if (extfsData.length >= 2
													&& extfsData[0]
															.equals("3"))
												extfs = extfsData[1];
										}
									}
								}
							}
						}

						// The element text becomes the episode name, and nextText leaves the
						// parser on the Channel end tag.
						String channelName = pullParser.nextText();
						episode.setName(channelName);

						// Missing pfv2mp4 counts as 0 and missing fmt as empty, so the string
						// comparisons below never see null.
						if (pfv2mp4 == null || pfv2mp4.equals(""))
							pfv2mp4 = "0";
						if (fmt == null)
							fmt = "";

						// 直播
						if (multi != null && multi.equals("10")) {
							// Live details (multi 10) are handled before the third-party flag is
							// checked. An episode is kept only with non-empty fotm, lang, name and
							// tag. Its tag joins the line titles once, and the episode is dropped
							// when a kept episode already has the same URL and name.
							episode.setFormat("p2plive");
							if (fotm == null
									|| lang == null
									|| channelName == null
									|| fotm.equals("")
									|| lang.equals("")
									|| channelName.equals("")
									|| tag == null || tag.equals(""))
								;// 字段不全则跳过
							else {
								episode.setVid(vid);
								episode.setFotm(fotm);
								episode.setLang(lang);
								episode.setExtFs(extfs);
								episode.setTag(tag);
								boolean isZhibo = true;
								// The title list keeps each tag once in first-seen order, so tags
								// A, B, A give A, B.
								if (firstTitle) {
									titles.add(tag);
									firstTitle = false;
								} else {
									for (int j = 0; j < titles.size(); j++) {
										String ele = titles.get(j);
										if (ele.equals(tag)) {
											isZhibo = false;
											break;
										}
									}
									if (isZhibo)
										titles.add(tag);
								}
								if (firstEpisode) {
									episodes.add(episode);
									firstEpisode = false;
								} else {
									boolean isSame = false;
									for (int j = 0; j < episodes.size(); j++) {
										Episode item = episodes.get(j);
										if (item.getUrl().equals(
												episode.getUrl())
												&& item.getName().equals(
														episode.getName())) {
											isSame = true;
											break;
										}
									}
									if (!isSame)
										episodes.add(episode);
								}
							}
						} else if (isThirdPart) {// 第三方播放源不用解析rmvb/rm/mp4
													// 等字段
							if ((fotm != null && !fotm.equals(""))
									&& (lang != null && !lang.equals(""))
									&& (channelName != null && !channelName
											.equals(""))
									&& tag != null && !tag.equals("")) {
								// Third-party episodes get no format and no extfs. Their tag is
								// added to the titles before isPlayableSource is consulted, so a
								// rejected episode can leave a title with no episodes, which
								// groupChannels later removes. Kept episodes are not checked for
								// duplicates.
								episode.setVid(vid);
								episode.setFotm(fotm);
								episode.setLang(lang);
								episode.setTag(tag);
								boolean isTv = true;
								if (firstTitle) {
									titles.add(tag);
									firstTitle = false;
								} else {
									for (int j = 0; j < titles.size(); j++) {
										String ele = titles.get(j);
										if (ele.equals(tag)) {
											isTv = false;
											break;
										}
									}
									if (isTv)
										titles.add(tag);
								}

								// isPlayableSource may clear the episode's URL or webUrl even when
								// it returns true.
								boolean isPlay = isPlayableSource(url, webUrl,
										episode);
								if (isPlay)
									episodes.add(episode);
							}
						} else {
							// Formats other than pfv, rmvb, rm and wmv leave the episode format
							// unset.
							if (fmt.equals("pfv")) {
								episode.setFormat("pfv");

								if (type == null || type.equals("")) {
									;
								} else {
									// A non-empty type replaces the fotm, lang and tag attributes:
									// type ABCD gives lang AB, fotm CD and tag ABCD. A type of any
									// other length is first swapped for the fixed four-character
									// label, so all such episodes share one line.
									if (type.length() != 4)
										type = "预告花絮";
									lang = type.substring(0, 2);
									fotm = type.substring(2, 4);
									tag = lang + fotm;
								}
							} else if (fmt.equals("rmvb"))
								episode.setFormat("rmvb");
							else if (fmt.equals("rm"))
								episode.setFormat("rm");
							else if (fmt.equals("wmv"))
								episode.setFormat("wmv");

							// With the highline setting on, a pfv episode also needs a vid or a
							// pfv2mp4 other than 0.
							if (isHighlineNetwork
									&& fmt.equals("pfv")) {
								if ((fotm == null || fotm.equals(""))
										|| (lang == null || lang.equals(""))
										|| (channelName == null || channelName
												.equals(""))
										|| tag == null
										|| tag.equals("")
										|| ((vid == null || vid.equals("")) && pfv2mp4
												.equals("0")))
									;// 字段不全则跳过
								else {
									// With a vid and pfv2mp4 0 the URL is cleared: vid v1 with
									// pfv2mp4 0 keeps only the vid, while vid v1 with pfv2mp4 1
									// keeps both.
									if (vid != null && !vid.equals("")
											&& pfv2mp4.equals("0"))
										episode.setUrl(null);

									episode.setVid(vid);
									episode.setFotm(fotm);
									episode.setLang(lang);
									episode.setExtFs(extfs);
									episode.setTag(tag);

									boolean isTv = true;
									if (firstTitle) {
										titles.add(tag);
										firstTitle = false;
									} else {
										for (int j = 0; j < titles.size(); j++) {
											String ele = titles.get(j);
											if (ele.equals(tag)) {
												isTv = false;
												break;
											}
										}
										if (isTv)
											titles.add(tag);
									}

									if (firstEpisode) {
										episodes.add(episode);
										firstEpisode = false;
									} else {
										boolean isSame = false;
										for (int j = 0; j < episodes.size(); j++) {
											Episode item = episodes.get(j);
											// TextUtils.equals lets two null URLs match, so
											// episodes whose URLs were cleared count as duplicates
											// when their names match.
											if (TextUtils.equals(item.getUrl(),
													episode.getUrl())
													&& item.getName()
															.equals(episode
																	.getName())) {
												isSame = true;
												break;
											}
										}
										if (!isSame)
											episodes.add(episode);
									}
								}
							} else if (fmt.equals("pfv")) {
								// Without the highline setting, a pfv episode needs a non-empty
								// vid whatever pfv2mp4 says.
								if ((fotm == null || fotm.equals(""))
										|| (lang == null || lang.equals(""))
										|| (channelName == null || channelName
												.equals(""))
										|| tag == null
										|| tag.equals("")
										||

										(vid == null || vid.equals(""))) {
									;// 字段不全则跳过
								} else {
									episode.setVid(vid);
									episode.setFotm(fotm);
									episode.setLang(lang);
									episode.setExtFs(extfs);
									episode.setTag(tag);
									boolean isTv = true;
									if (firstTitle) {
										titles.add(tag);
										firstTitle = false;
									} else {
										for (int j = 0; j < titles.size(); j++) {
											String ele = titles.get(j);
											if (ele.equals(tag)) {
												isTv = false;
												break;
											}
										}
										if (isTv)
											titles.add(tag);
									}

									if (firstEpisode) {
										episodes.add(episode);
										firstEpisode = false;
									} else {
										boolean isSame = false;
										for (int j = 0; j < episodes.size(); j++) {
											Episode item = episodes.get(j);
											if (TextUtils.equals(item.getUrl(),
													episode.getUrl())
													&& item.getName()
															.equals(episode
																	.getName())) {
												isSame = true;
												break;
											}
										}
										if (!isSame)
											episodes.add(episode);
									}
								}
							} else {
								if ((fotm == null || fotm.equals(""))
										|| (lang == null || lang.equals(""))
										|| (channelName == null || channelName
												.equals(""))
										|| tag == null
										|| tag.equals("")) {
									;// 字段不全则跳过
								} else {
									// Without neon in the CPU string, or on a low-end device, URL
									// and format are cleared before the vid and url_key check
									// below, which does not look at them.
									if (!lowerCpuInfo.contains("neon")) {// 不支持neon
										episode.setUrl(null);
										episode.setFormat(null);
									} else if (DeviceUtils.isLowEndDevice()) {
										episode.setUrl(null);
										episode.setFormat(null);
									}

									// 没有vid时只保留带url_key的播放源
									if ((vid != null && !vid.equals(""))
											|| episode.getUrlKey() != null) {
										episode.setVid(vid);
										episode.setFotm(fotm);
										episode.setLang(lang);
										episode.setExtFs(extfs);
										episode.setTag(tag);
										boolean isTv = true;
										if (firstTitle) {
											titles.add(tag);
											firstTitle = false;
										} else {
											for (int j = 0; j < titles.size(); j++) {
												String ele = titles.get(j);
												if (ele.equals(tag)) {
													isTv = false;
													break;
												}
											}
											if (isTv)
												titles.add(tag);
										}

										if (firstEpisode) {
											episodes.add(episode);
											firstEpisode = false;
										} else {
											boolean isSame = false;
											for (int j = 0; j < episodes.size(); j++) {
												Episode item = episodes.get(j);
												if (TextUtils.equals(item.getUrl(),
														episode.getUrl())
														&& item.getName()
																.equals(episode
																		.getName())) {
													isSame = true;
													break;
												}
											}
											if (!isSame)
												episodes.add(episode);
										}
									}
								}
							}
						}
					} else if ("Subs".equals(pullParser.getName())) {
						// Sub elements are read as related items until the matching Subs end tag
						// clears the flag.
						isSubs = true;
					} else if ("Sub".equals(pullParser.getName())) {
						if (isSubs) {
							// Each related Sub becomes a ChannelItem here, but it joins the list
							// only when its end tag passes the block and version checks.
							sub = new ChannelItem();
							for (int i = 0; i < pullParser.getAttributeCount(); i++) {
								if (pullParser.getAttributeName(i).equals("id"))
									sub.setId(pullParser.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"name"))
									sub.setName(pullParser.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"vm"))
									sub.setVm(pullParser.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"img"))
									sub.setImg(pullParser.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"tp"))
									sub.setType(pullParser.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"on"))
									sub.setOn(pullParser.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"tm"))
									sub.setTm(pullParser.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"lt"))
									sub.setLt(pullParser.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"nt"))
									sub.setNt(pullParser.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"p"))
									sub.setP(pullParser.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"multi"))
									sub.setMulti(pullParser.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"vopt")) {
									// vopt is held aside rather than stored on the item, and it is
									// checked against the app version when the Sub closes.
									vopt = pullParser.getAttributeValue(i);
								}
							}
						} else {
							// Outside Subs a Sub carries the detail's tm, which is stored under
							// timeKey as a long; a non-numeric value throws and the parse returns
							// null.
							for (int i = 0; i < pullParser.getAttributeCount(); i++) {
								if (pullParser.getAttributeName(i).equals("tm")) {
									time = pullParser.getAttributeValue(i);
									if (!TextUtils.isEmpty(time))
										settings.setLong(timeKey,
												Long.parseLong(time));
								}
							}
							// time is not reset between Sub elements, so 0 is written only while
							// no earlier Sub outside Subs has supplied a value.
							if ((time == null) || (time.equals("")))
								settings.setLong(timeKey, 0L);
						}
					} else if ("bl".equals(pullParser.getName())) {
						// bl and wl overwrite the block values that the next Sub end tag checks.
						block = pullParser.nextText();
					} else if ("wl".equals(pullParser.getName())) {
						wlock = pullParser.nextText();
					} else if ("ThirdPart".equals(pullParser.getName())) {
						// While the flag is set, Channel episodes follow the third-party rules and
						// each part tag starts a new PartInfo.
						isThirdPart = true;
					} else if ("part".equals(pullParser.getName())) {
						if (isThirdPart) {
							// A fresh PartInfo is created and all four list locals are re-pointed
							// at it, so every following Channel fills this part.
							part = new PartInfo();
							titles = part.getCodeList();
							episodes = part.getEpisodeList();
							episodesGroup = part.getEpisodeGroups();
							numbers = part.getScrollPositions();
							for (int i = 0; i < pullParser.getAttributeCount(); i++) {
								if (pullParser.getAttributeName(i).equals(
										"partType"))
									part.setPartType(pullParser.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"partTitle"))
									part.setPartTitle(pullParser
											.getAttributeValue(i));
								else if (pullParser.getAttributeName(i).equals(
										"partImage"))
									part.setPartImage(pullParser
											.getAttributeValue(i));
							}
						}
					} else if ("platform".equals(pullParser.getName())) {
						if (isThirdPart) {
							for (int i = 0; i < pullParser.getAttributeCount(); i++) {
								if (pullParser.getAttributeName(i).equals(
										"type")) {
									String value = pullParser
											.getAttributeValue(i);
									// Only a platform whose type is android supplies the part URL;
									// a part without one is rejected at its end tag.
									if (value.equals("android"))
										part.setUrl(pullParser.nextText());
								}
							}
						}
					}
					break;

				case XmlPullParser.END_TAG:
					// part becomes null at every part end tag, so a Channels that closes after any
					// part has closed is ignored.
					if ("Channels".equals(pullParser.getName()) && part != null) {
						if (isThirdPart) {
							// Third-party lines keep their first-seen order; after grouping, each
							// remaining title gets a scroll position of 0.
							groupChannels(titles, episodes,
									episodesGroup);

							for (int i = 0; i < titles.size(); i++) {
								int m = 0;
								numbers.add(m);
							}
						} else {
							// The main part reorders titles with sortWithPreferredFirst, sorts
							// episodes by sort type, and adds one 0 per title before groupChannels
							// runs. If grouping drops titles, numbers keeps the extra entries.
							sortWithPreferredFirst(preHistoryId, titles);

							if (details.getSortType().equals("0"))
								Collections.sort(episodes, numericComparator);
							else
								Collections.sort(episodes, nameComparator);

							for (int i = 0; i < titles.size(); i++) {
								int m = 0;
								numbers.add(m);
							}

							groupChannels(titles, episodes,
									episodesGroup);
							// With at least one line left, the detail and part are marked
							// playable. The main part goes to index 0 unless a history record with
							// a historyId other than 0 exists, in which case it is appended.
							if (titles.size() != 0) {
								details.setPlayable(true);
								part.setPlayable(true);
								if (preHistoryId != null && historyId != null
										&& !historyId.equals("0")) {
									parts.add(part);
								} else
									parts.add(0, part);
							} else {
								// With no lines the main part is never added to the part list.
								details.setPlayable(false);
								PpsLog.info("ppsinfo", "pps播放源异常,不能够添加显示！");
							}
						}
					} else if ("Sub".equals(pullParser.getName())) {
						if (isSubs) {
							// A related item needs both an allowed channel, judged from the
							// current block values and IP, and an allowed vopt; a Sub outside Subs
							// instead sets the detail's own allowed flag.
							if (AppHelper.isChannelAllowed(block, wlock, myIp)
									&& AppHelper.isVersionAllowed(vopt))
								subs.add(sub);
						} else
							details.setAllowed(AppHelper.isChannelAllowed(
									block, wlock, myIp));
						// Clearing here means each Sub is checked only against block, wlock and
						// vopt values read since the previous Sub closed.
						vopt = null;
						wlock = null;
						block = null;
					} else if ("part".equals(pullParser.getName())
							&& part != null) {
						if (isThirdPart) {
							// A third-party part is kept only with at least one grouped line and
							// an android URL. It goes to index 0 when history exists and its
							// partType equals historyId; otherwise it is appended.
							if (titles.size() == 0 || part.getUrl() == null) {
								PpsLog.info("ppsinfo", "第三方播放源异常,不能够添加显示！");
							} else {
								if (preHistoryId != null) {
									if (part.getPartType().equals(historyId))
										parts.add(0, part);
									else
										parts.add(part);
								} else
									parts.add(part);
							}
						}
						// Cleared at every part end tag, including one outside ThirdPart.
						part = null;
					} else if ("Subs".equals(pullParser.getName()))
						isSubs = false;
					else if ("ThirdPart".equals(pullParser.getName()))
						isThirdPart = false;
					break;
				}
				eventType = pullParser.next();
			}
			// The detail is returned only when the loop reaches END_DOCUMENT; any exception,
			// including one from a number parse, gives null.
			ret = details;
			PpsLog.debug("listlogic", "解析详情页面成功");
		} catch (Exception e) {
			e.printStackTrace();
			PpsLog.info("listlogic", "解析详情页面失败");
			ret = null;
		} finally {
			try {
				// Reached once the try has started, so the stream is closed on success and on
				// failure alike.
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Builds one group per title from the episodes whose tag equals that title, in title order.
	 * Titles that match no episode are removed, so titles and episodesGroup end up the same
	 * length.
	 */
	private void groupChannels(List<String> titles, List<Episode> episodes,
			List<List<Episode>> episodesGroup) {

		List<String> delete = new ArrayList<String>();
		int group_n = titles.size();
		int channel_n = episodes.size();
		for (int i = 0; i < group_n; i++) {
			List<Episode> einfos = new ArrayList<Episode>();
			String title = titles.get(i);
			for (int j = 0; j < channel_n; j++) {
				Episode episode = episodes.get(j);
				// Every kept episode has its tag set before it is added, so each one is compared
				// against every title here.
				if (episode.getTag().equals(title)) {
					einfos.add(episode);
				}
			}
			if (einfos.size() == 0)
				delete.add(title);
			else
				episodesGroup.add(einfos);
		}

		// Sizes differ only when some title matched nothing. For example, titles A, B with
		// episodes tagged only A give one group, and B is removed so both lists hold one entry.
		if (episodesGroup.size() != titles.size()) {
			Iterator iterator = delete.iterator();
			while (iterator.hasNext()) {
				String title = (String) iterator.next();
				titles.remove(title);
			}
		}
	}

	/**
	 * Puts preferredName at index 0, inserting it even when titles did not hold it, then sorts
	 * with normalFirstComparator, which can move it again. An inserted title with no episodes is
	 * removed later by groupChannels, which runs after this.
	 */
	private void sortWithPreferredFirst(String preferredName,
			List<String> titles) {
		if (preferredName != null) {
			for (int i = 0; i < titles.size(); i++)
				if (titles.get(i).equals(preferredName)) {
					titles.remove(i);
					break;
				}
			titles.add(0, preferredName);
			Collections.sort(titles, normalFirstComparator);
		} else {
			Collections.sort(titles, normalFirstComparator);
		}
	}

	/**
	 * Decides whether a third-party episode can play from its url_android value and webUrl,
	 * clearing what it cannot use. A webUrl alone is enough. A url alone must end in .mp4 or .m4v
	 * once any query is cut off and it is lowercased. With both, the result is true and a url with
	 * another ending is cleared. Both empty gives false. For example, a/b.MP4?t=1 without webUrl
	 * gives true, while a/b.flv without webUrl clears the URL and gives false.
	 */
	private boolean isPlayableSource(String url, String webUrl, Episode einfo) {
		boolean ret = false;

		// A null argument also clears the matching field on the episode, including a URL set from
		// the plain url attribute.
		if (url == null) {
			url = "";
			einfo.setUrl(null);
		}
		if (webUrl == null) {
			webUrl = "";
			einfo.setWebUrl(null);
		}

		if ((!url.equals("")) && (webUrl.equals(""))) {
			String lowUrl = url.toLowerCase();
			if (lowUrl.contains("?"))
				lowUrl = lowUrl.substring(0, lowUrl.indexOf("?"));
			// A url shorter than four characters after the cut cannot end in either extension and
			// is cleared.
			if (lowUrl.length() >= 4) {
				String extension = lowUrl.substring(lowUrl.length() - 4,
						lowUrl.length());
				if (extension.equals(".mp4") || extension.equals(".m4v")) {
					ret = true;
				} else {
					einfo.setUrl(null);
				}
			} else {
				einfo.setUrl(null);
			}
		}

		if ((url.equals("")) && (!webUrl.equals(""))) {
			ret = true;
		} else if ((!url.equals("")) && (!webUrl.equals(""))) {
			String lowUrl = url.toLowerCase();
			if (lowUrl.contains("?"))
				lowUrl = lowUrl.substring(0, lowUrl.indexOf("?"));
			if (lowUrl.length() >= 4) {
				String extension = lowUrl.substring(lowUrl.length() - 4,
						lowUrl.length());
				if (extension.equals(".mp4") || extension.equals(".m4v")) {

				} else {
					einfo.setUrl(null);
				}
			} else {
				einfo.setUrl(null);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Orders episodes by numeric tm, larger first, so tm 9 sorts before tm 5. An episode whose tm
	 * is empty or not numeric compares as greater than one with a numeric tm, which moves it toward
	 * the end; two such episodes compare as equal.
	 */
	private class NumericOrderComparator implements Comparator {
		@Override
		public int compare(Object e1, Object e2) {
			return compareByNumber((Episode) e1, (Episode) e2);
		}

		/**
		 * ret starts at -1 and keeps that value when x has the larger tm, e.g. x 9 and y 5.
		 */
		public int compareByNumber(Episode x, Episode y) {
			int ret = -1;
			String v1 = x.getTime();
			String v2 = y.getTime();

			if ((v1 == null) || (v1.equals(""))
					|| !StringUtils.isNumeric(v1)) {
				ret = ((v2 == null) || (v2.equals("")) || !StringUtils.isNumeric(v2)) ? 0 : 1;
			} else if ((v2 == null) || (v2.equals(""))
					|| !StringUtils.isNumeric(v2)) {
				ret = -1;
			} else {
				long num1 = Long.parseLong(v1);
				long num2 = Long.parseLong(v2);
				if (num1 <= num2) {
					if (num1 == num2) {
						ret = 0;
					} else
						ret = 1;
				}
			}
			return ret;
		}
	}

	/**
	 * Compares episodes by their URL strings, not their names. A null URL on x reports smaller
	 * even when y's URL is also null, and a null on y alone reports larger.
	 */
	private class NameComparator implements Comparator {
		@Override
		public int compare(Object e1, Object e2) {
			return compareByName((Episode) e1, (Episode) e2);
		}

		public int compareByName(Episode x, Episode y) {
			int ret = -1;
			String v1 = x.getUrl();
			String v2 = y.getUrl();
			if ((v1 == null)) {
				ret = -1;
			} else if ((v2 == null)) {
				ret = 1;
			} else {
				ret = v1.compareTo(v2);
			}
			return ret;
		}
	}

	/**
	 * Puts titles containing 普通 ahead. The result depends only on x: -1 when x contains it and 1
	 * otherwise, and 1 whenever either side is null.
	 */
	private class NormalFirstComparator implements Comparator {
		@Override
		public int compare(Object e1, Object e2) {
			return compareNormalFirst((String) e1, (String) e2);
		}

		public int compareNormalFirst(String x, String y) {
			int ret = 1;

			if ((x != null) && (y != null)) {
				if (x.contains("普通"))
					ret = -1;
				else
					ret = 1;
			}
			return ret;
		}
	}
}
