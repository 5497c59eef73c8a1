/*
 * Parses a video-details XML stream into a Details object and publishes it in the app-wide extras
 * map under "rightDetailsKey" when a Sub element outside Subs closes. parsexml walks pull-parser
 * events and keeps its working state in locals. Each Channel tag becomes an Episode that is
 * filtered by format and device and deduplicated into the current DetailsPartInfo's lists. When
 * Channels or part closes, those lists are sorted, split per language-coderate tag by
 * initMultiEpisodeList, and the part is placed in the Details' part list. Sub tags supply
 * recommendations filtered by block/white lists and VIP limits, and isAddThirdData screens
 * Channels inside ThirdPart.
 */
package tv.pps.tpad.xml;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.Details;
import tv.pps.tpad.bean.DetailsPartInfo;
import tv.pps.tpad.bean.Episode;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.database.PPSDataBase;
import tv.pps.tpad.database.PPSDataBaseImpl;
import tv.pps.tpad.statistics.MessageToService;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.DeviceUtils;
import tv.pps.tpad.util.StringUtils;

@SuppressLint( { "ParserError", "DefaultLocale" })
public class ParseDetailsXml
{
	// Preference singleton: supplies the site id ("IP" or "TEMP_IP") and the high-line playback
	// flag, and receives the Sub tm value under the caller's key.
	private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
	// App-wide extras map; a finished Details is stored here under "rightDetailsKey" at the
	// closing Sub tag outside Subs.
	private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();
	// Comparator instances are held in fields so every parse reuses them instead of allocating new
	// ones.
	private EpisodeTimeComparator tmComparator = new EpisodeTimeComparator();
	private EpisodeIndexComparator indexComparator = new EpisodeIndexComparator();
	private LangCodeComparator LangCodeComparator = new LangCodeComparator();

	// Returns true only when the parser reaches END_DOCUMENT. It returns false when the stream is
	// null, when neither "IP" nor "TEMP_IP" is set, or when any exception escapes the loop, for
	// example a non-numeric Sub tm. A non-null stream is closed on every path, and key names the
	// preference that stores the Sub tm value.
	public boolean parsexml(InputStream is, String key)
	{
		XmlPullParser parser = null;
		int eventType = 0;
		boolean isHaveRecommendData = false;
		// 标记视频是否具有第三方数据
		boolean isHaveThirdPartData = false;
		// Value of the multi tag; "10" sends every later Channel down the p2plive branch, and "10"
		// or "20" make the fn handling mark the item "0".
		String detailsMulti = null;
		// These four lists alias the lists inside the current DetailsPartInfo, so adding to them
		// fills the part directly; they are rebound whenever a new part starts.
		List<String> newlang_CodeRate_list = null;
		List<Episode> newAll_episode_list = null;
		List<List<Episode>> episode_list_list = null;
		List<Integer> detailsSeqStateList = null;
		// Per-Channel attribute values held outside the attribute loop; they are cleared after
		// each Channel so the next one does not inherit them.
		String likePartType = null;
		String dp = null;
		String coderate = null;
		String language = null;
		String language_coderate = null;
		String pfv2mp4 = null;
		// Default size used when a Channel has no extfs attribute; the reset after each Channel
		// restores "0".
		String dpSize = "0";
		String fmt = null;
		String thirdUrl = null;
		String thirdWebUrl = null;
		// "1"表示还没有添加过语言码率/剧集
		String is_sameCode = "1";
		String index_same = "1";

		// tm of the Sub tag outside Subs; once set it is not cleared, so a later Sub without tm
		// keeps the earlier value.
		String global_tm = null;
		String movieDataVip = null;
		MovieData movieData = null;
		Details d = null;
		// Block and white list values, filled by block/wlock or bl/wl tags and consumed and
		// cleared at each closing Sub.
		String bl = null;
		String wl = null;

		// Language plus coderate of the local history entry, used to put the matching tag and part
		// first; it stays null when no history exists.
		String movieDataNewLm = null;
		String historyData_souceType = null;

		// 从偏好设置里面获取IP的值
		String siteId = spHelper.getStringValue("IP");
		// Falls back to the temporary site id when the main one is unset; if both are null nothing
		// is parsed.
		if (siteId == null)
		{
			siteId = spHelper.getStringValue("TEMP_IP");
		}
		List<MovieData> recomMovieDataList = null;// 相关推荐列表
		List<DetailsPartInfo> detailsThirdPartList = null;// 第三方数据列表
		DetailsPartInfo detailsCurrPartInfo = null;// 当前第三方数据的对象

		// 获取CPU信息
		String str_feature = "";
		// Lowercased CPU feature string; it stays empty when unavailable, so the "neon" test in
		// the other-format branch then fails.
		MessageToService msgToservice = MessageToService.getInstance();
		String featuresStr = msgToservice.getFeatures();
		if (featuresStr != null && !featuresStr.equals(""))
		{
			str_feature = featuresStr.toLowerCase();
		}
		Log.d("ppsinfo", "CPU信息:" + str_feature);
		// Both a stream and a site id are required because the site id feeds every block/white
		// list check.
		if (is != null && siteId != null)
		{
			// Chooses between the two pfv admission rules below: with the flag, an address with
			// pfv2mp4 can stand in for a missing dp.
			boolean canplayhighline = spHelper.getPlayerBooleanValue(SharedPreferencesHelper.bMobile_canplay_highline);
			try
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				// Tag names are compared by local name via getName, so namespace awareness does
				// not change the matching below.
				factory.setNamespaceAware(true);
				parser = factory.newPullParser();
				parser.setInput(is, "utf-8");
				eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					switch (eventType)
					{
					case XmlPullParser.START_DOCUMENT:
						// Creates the Details and a first DetailsPartInfo for the non-third-party
						// Channels, and binds the working lists to that part.
						d = new Details();
						detailsThirdPartList = d.getDetailsThirdList();
						recomMovieDataList = d.getDetailsRecommendList();
						detailsCurrPartInfo = new DetailsPartInfo();
						newlang_CodeRate_list = detailsCurrPartInfo.getDetailsLanguageCoderateList();
						newAll_episode_list = detailsCurrPartInfo.getDetailsAllEpisodeList();
						episode_list_list = detailsCurrPartInfo.getDetailsEpisodeList();
						detailsSeqStateList = detailsCurrPartInfo.getDetailsSeqStateList();
						break;
					case XmlPullParser.START_TAG:
						if ("id".equals(parser.getName()))
						{
							Log.d("ppsinfo", "开始获取本地历史数据");
							// nextText reads the element text and leaves the parser on the end
							// tag, so the loop's next() moves past this element.
							String detailsId = parser.nextText();
							d.setDetailsId(detailsId);
							// 根据tvid查询本地历史
							PPSDataBase pps1 = new PPSDataBaseImpl();
							// Looks up local watch history by this id; when found, its language
							// and coderate decide which tag and part come first later.
							MovieData historyData = pps1.fetchHistoryDataByTvId(detailsId);
							if (historyData != null)// 历史数据条件列表的前提是本地历史不为空
							{
								Log.d("ppsinfo", "本地有历史数据");

								String movieData_code_rate = historyData.getMovieDataCoderate();
								String movieDataLanguage = historyData.getMovieDataLanguage();
								// String.valueOf and StringBuilder.append both turn null into
								// "null", so a missing field still yields a non-null key; for
								// example language "ab" and coderate "cd" give "abcd".
								movieDataNewLm = new StringBuilder(String.valueOf(movieDataLanguage)).append(movieData_code_rate).toString();
								historyData.setMovieDataLangMat(movieDataNewLm);
								historyData_souceType = historyData.getMovieDataSourceType();
								d.setDetailsHistoryData(historyData);// 保存
							}
						}
						else if ("name".equals(parser.getName()))
						{
							String name = parser.nextText();
							d.setDetailsName(name);
						}
						else if ("multi".equals(parser.getName()))
						{// 注意：multi进来以后，在下面的episode进行是否判断添加操作
							// The value is kept in detailsMulti because the fn tag and every later
							// Channel read it, so multi must appear before them to take effect.
							detailsMulti = parser.nextText();
							d.setDetailsState(detailsMulti);

						}
						else if ("inton".equals(parser.getName()))
						{
							String info = parser.nextText();
							d.setDetailsInfo(info);
						}
						else if ("region".equals(parser.getName()))
						{
							String region = parser.nextText();
							d.setDetailsRegion(region);
						}
						else if ("type".equals(parser.getName()))
						{
							String type = parser.nextText();
							d.setDetailsType(type);
						}
						else if ("img".equals(parser.getName()))
						{
							String image = parser.nextText();
							d.setDetailsImageUrl(image);
						}
						else if ("bkid".equals(parser.getName()))
						{
							String radioId = parser.nextText();
							d.setDetailsBkId(radioId);
						}

						// 黑白名单
						else if ("block".equals(parser.getName()))
						{
							bl = parser.nextText();
							d.setDetailsBl(bl);
						}
						else if ("wlock".equals(parser.getName()))
						{
							wl = parser.nextText();
							d.setDetailsWl(wl);
						}

						else if ("dirt".equals(parser.getName()))
						{
							String dir = parser.nextText();
							d.setDetailsDir(dir);
						}
						else if ("actor".equals(parser.getName()))
						{
							String actor = parser.nextText();
							d.setDetailsActor(actor);
						}
						else if ("vote".equals(parser.getName()))
						{
							String vote = parser.nextText();
							d.setDetailsVote(vote);
						}
						else if ("vip".equals(parser.getName()))
						{
							String vip = parser.nextText();
							d.setDetailsVip(vip);
						}
						else if ("popt".equals(parser.getName()))
						{
							String popt = parser.nextText();
							d.setDetailsPopt(popt);
						}
						else if ("fn".equals(parser.getName()))
						{
							// 标记判断为综艺

							String fn = parser.nextText();
							// Marks the item "1", then switches it to "0" when multi is "10" or
							// "20" or fn is "1"; for example multi "20" with fn "0" gives "0". At
							// Channels end, "0" sorts episodes by tm and anything else sorts them
							// by index.
							d.setDetailsIsVariety("1");// 先设置标识为假

							if (detailsMulti != null)
							{
								if (detailsMulti.equals("10"))
								{
									d.setDetailsIsVariety("0");
								}
								else if (detailsMulti.equals("20"))
								{
									d.setDetailsIsVariety("0");
								}
							}
							if (fn != null)
							{
								if (fn.equals("1"))
								{
									d.setDetailsIsVariety("0");
								}

							}
						}
						else if ("Channel".equals(parser.getName()))
						{
							// 以下是对channel节点的处理
							Episode episode = new Episode();
							// Attributes either go straight onto the Episode or into the
							// per-Channel locals that the branch choice below reads.
							for (int i = 0; i < parser.getAttributeCount(); i++)
							{

								if (parser.getAttributeName(i).equals("id"))
								{
									episode.setEpisodeId(parser.getAttributeValue(i));

								}
								else if (parser.getAttributeName(i).equals("fotm"))
								{// 主要获取码率
									coderate = parser.getAttributeValue(i);
								}
								else if (parser.getAttributeName(i).equals("lang"))
								{// 主要获取语言
									language = parser.getAttributeValue(i);
								}
								else if (parser.getAttributeName(i).equals("ks"))
								{
									String ks = parser.getAttributeValue(i);
									// Empty or non-numeric values leave 0, so a bad ks never
									// reaches parseInt.
									int kstemp = 0;// 对ks做空判断，之后再强制转化，防止点播试看过程中，程序会挂掉。
									if (ks != null && !ks.equals(""))
									{
										if (StringUtils.isNumeric(ks))
										{
											kstemp = Integer.parseInt(ks);
										}
									}
									episode.setEpisodeKs(kstemp);
								}
								else if (parser.getAttributeName(i).equals("ke"))
								{
									String ke = parser.getAttributeValue(i);
									// Same guard as ks: empty or non-numeric values give 0.
									int ketemp = 0;// 对ke做空判断，无效时为0
									if (ke != null && !ke.equals(""))
									{
										if (StringUtils.isNumeric(ke))
										{
											ketemp = Integer.parseInt(ke);
										}
									}
									episode.setEpisodeKe(ketemp);
								}
								else if (parser.getAttributeName(i).equals("type"))

								{
									// 预告花絮等类型
									likePartType = parser.getAttributeValue(i);
								}
								else if (parser.getAttributeName(i).equals("fmt"))
								{

									// 视频格式，如pfv、rmvb、wmv
									fmt = parser.getAttributeValue(i);

								}
								else if (parser.getAttributeName(i).equals("tm"))
								{
									// 获取视频顺序时间
									episode.setEpisodeTm(parser.getAttributeValue(i));

								}
								else if (parser.getAttributeName(i).equals("url"))
								{
									// url and url_android both write the address, so whichever
									// attribute appears later in the tag wins.
									episode.setEpisodeAddress(parser.getAttributeValue(i));

								}
								// 第三方播放地址
								else if (parser.getAttributeName(i).equals("url_android"))
								{
									// Also kept in thirdUrl so isAddThirdData can check its
									// extension for Channels inside ThirdPart.
									thirdUrl = parser.getAttributeValue(i);
									episode.setEpisodeAddress(thirdUrl);
								}
								else if (parser.getAttributeName(i).equals("webUrl"))
								{
									thirdWebUrl = parser.getAttributeValue(i);
									episode.setEpisodeWebAddress(thirdWebUrl);
								}
								else if (parser.getAttributeName(i).equals("url_key"))
								{
									episode.setEpisodeUrlKey(parser.getAttributeValue(i));
								}
								else if (parser.getAttributeName(i).equals("gid"))
								{
									episode.setEpisodeGid(parser.getAttributeValue(i));
								}
								else if (parser.getAttributeName(i).equals("tag"))
								{
									// The tag attribute is the language-coderate key used for
									// deduplication and for grouping episodes into lists.
									language_coderate = parser.getAttributeValue(i);
								}
								else if (parser.getAttributeName(i).equals("fsize"))
								{
									String fSize = parser.getAttributeValue(i);
									// A missing, empty or non-numeric fsize leaves the Episode's
									// size untouched.
									if (!TextUtils.isEmpty(fSize) && StringUtils.isNumeric(fSize))
									{
										episode.setEpisodeFSize(fSize);
									}
								}
								else if (parser.getAttributeName(i).equals("dl"))
								{
									episode.setEpisodeDl(parser.getAttributeValue(i));
								}
								else if (parser.getAttributeName(i).equals("vid"))
								{
									// The vid attribute is stored as dp; several branches below
									// admit or reshape the episode depending on whether dp is
									// present.
									dp = parser.getAttributeValue(i);
								}
								else if (parser.getAttributeName(i).equals("pfv2mp4"))
								{
									pfv2mp4 = parser.getAttributeValue(i);

								}
								else if (parser.getAttributeName(i).equals("extfs"))
								{
									// Picks the size whose key is "3" from extfs. For example
									// "1:100,3:250" gives "250" and "3:250" gives "250", while
									// "1:100" has no "3" entry and stays unchanged.
									dpSize = parser.getAttributeValue(i);
									if (dpSize != null && !dpSize.equals(""))
									{
										if (dpSize.contains(","))
										{
											String[] tt = dpSize.split(",");
											// An extfs made only of commas splits into an empty
											// array; continue then moves to the next attribute and
											// leaves the raw string as the size.
											if (tt.length == 0)
											{
												continue;
											}
											for (int j = 0; j < tt.length; j++)
											{
												String string = tt[j];
												if (string.contains(":"))
												{
													String[] temp = string.split(":");
													if (temp.length >= 2 && temp[0].equals("3"))
													{
														dpSize = temp[1];
														break;
													}
												}
											}
										}
										else if (dpSize.contains(":"))
										{
											String[] temp = dpSize.split(":");
											if (temp.length >= 2 && temp[0].equals("3"))
											{
												dpSize = temp[1];
											}
										}
									}
								}
							}
							// Read after the attribute loop because nextText moves the parser off
							// the start tag, after which its attributes can no longer be read.
							String index = parser.nextText();
							episode.setEpisodeIndex(index);

							// 对获取pfv2mp4字段的值做一下空转换。
							if (pfv2mp4 == null || pfv2mp4.equals(""))
							{
								// Defaults let the equals calls below run without null checks.
								pfv2mp4 = "0";
							}
							// 对获取的fmt做一下空转换。包括pfv,rmvb,wmv等类型
							if (fmt == null)
							{
								fmt = "";
							}

							// Branch order: multi "10" wins, then Channels inside ThirdPart, then
							// fmt "pfv", and every other format goes to the last branch.
							if (detailsMulti != null && detailsMulti.equals("10"))
							{
								episode.setEpisodeType("p2plive");
								// Requires non-empty coderate, language, index and tag; an episode
								// that fails this is silently dropped.
								if (null != coderate && null != language && null != index && !coderate.equals("") && !language.equals("") && !index.equals(""))
								{
									if (null != language_coderate && !language_coderate.equals(""))
									{
										episode.setEpisodeDp(dp);
										episode.setEpisodeCoderate(coderate);
										episode.setEpisodeLanguage(language);
										episode.setEpisodeDpSise(dpSize);
										episode.setEpisodeLanguageCoderate(language_coderate);
										// Adds the tag only if the list does not already hold it.
										// For example, with [A] present, a Channel tagged A adds
										// nothing and one tagged B makes the list [A, B].
										boolean isSameCodeAndLanguage = false;
										if (!is_sameCode.equals("1"))
										{
											isSameCodeAndLanguage = true;
											for (int j = 0; j < newlang_CodeRate_list.size(); j++)
											{
												if (newlang_CodeRate_list.get(j).equals(language_coderate))
												{
													isSameCodeAndLanguage = false;
													break;
												}
												else
												{
													isSameCodeAndLanguage = true;
												}
											}
											if (isSameCodeAndLanguage)
											{// 是不同的码率类型，从而需要添加方法添加！
												newlang_CodeRate_list.add(language_coderate);
											}
										}
										else
										{// 第一个语言码率，直接添加
											newlang_CodeRate_list.add(language_coderate);
											is_sameCode = "0";
										}

										// Drops an episode whose index and tag both match one
										// already kept. For example, index "1" tagged A is dropped
										// if "1"/A exists, but "1"/B is kept.
										if (!index_same.equals("1"))
										{
											boolean isSameIndex = false;
											for (int j = 0; j < newAll_episode_list.size(); j++)
											{
												Episode tempBoolean = newAll_episode_list.get(j);
												if (tempBoolean.getEpisodeIndex().equals(episode.getEpisodeIndex()) && tempBoolean.getEpisodeLanguageCoderate().equals(episode.getEpisodeLanguageCoderate()))
												{// 说明是有相同的视频发生，不能再添加进去！
													isSameIndex = true;
													break;
												}
												else
												{
													isSameIndex = false;
												}
											}
											// 如果当集视频不是一样的，则可以添加！
											if (!isSameIndex)
											{
												newAll_episode_list.add(episode);// 实现集合的添加。
											}
										}
										else
										{
											// 第一集，直接添加
											newAll_episode_list.add(episode);// 实现集合的添加。
											index_same = "";
										}
									}
								}
							}
							else if (isHaveThirdPartData)
							{// 第三方数据，只需要多判断播放的url地址格式即可
								// Third-party Channels need all four values but skip the dp size
								// and the episode duplicate scan.
								if (null != coderate && null != language && null != index && null != language_coderate && !coderate.equals("") && !language.equals("") && !index.equals("") && !language_coderate.equals(""))
								{
									episode.setEpisodeDp(dp);
									episode.setEpisodeCoderate(coderate);
									episode.setEpisodeLanguage(language);
									episode.setEpisodeLanguageCoderate(language_coderate);
									// 相同的语言码率不需要多次添加到列表中
									boolean isSameCodeAndLanguage = false;
									if (!is_sameCode.equals("1"))
									{
										isSameCodeAndLanguage = true;
										for (int j = 0; j < newlang_CodeRate_list.size(); j++)
										{
											if (newlang_CodeRate_list.get(j).equals(language_coderate))
											{
												isSameCodeAndLanguage = false;
												break;
											}
											else
											{
												isSameCodeAndLanguage = true;
											}
										}
										if (isSameCodeAndLanguage)
										{
											// 是不同的码率类型，从而需要添加方法添加！
											newlang_CodeRate_list.add(language_coderate);
										}
									}
									else
									{
										// 第一个语言码率，直接添加
										newlang_CodeRate_list.add(language_coderate);
										is_sameCode = "0";
									}

									// The tag was already recorded above, so a tag can remain even
									// if every one of its episodes is rejected here;
									// initMultiEpisodeList later removes such empty tags.
									if (isAddThirdData(thirdUrl, thirdWebUrl, episode))
									{
										newAll_episode_list.add(episode);// 实现集合的添加。
									}
								}
							}
							else if (fmt.equals("pfv"))
							{
								episode.setEpisodeType("pfv");
								// type的前两位为语言，后两位为码率
								if (likePartType != null && !likePartType.equals(""))
								{
									// Any type that is not exactly four characters is replaced by
									// the four-character "预告花絮", so the substrings below cannot go
									// out of range. For example "abcd" gives language "ab",
									// coderate "cd" and tag "abcd".
									if (likePartType.length() != 4)
									{
										likePartType = "预告花絮";
									}
									language = likePartType.substring(0, 2);
									coderate = likePartType.substring(2, 4);
									language_coderate = new StringBuilder(language).append(coderate).toString();
								}
								// 根据是否支持高清播放选择添加条件
								if (canplayhighline)
								{
									if ((null != coderate && null != language && null != index && null != language_coderate && !coderate.equals("") && !language.equals("") && !index.equals("") && !language_coderate
											.equals("")))
									{

										// Admits the episode when it has a dp or a non-"0" pfv2mp4
										// value; with neither it is dropped.
										if ((null != dp && !dp.equals("")) || !pfv2mp4.equals("0"))
										{// dp有值或者pfv2mp4不为0时才添加
											// With a dp and pfv2mp4 "0", the URL address is
											// cleared so only the dp value is kept for this
											// episode.
											if (dp != null && !dp.equals("") && pfv2mp4.equals("0"))
											{
												episode.setEpisodeAddress(null);
											}
											episode.setEpisodeDp(dp);
											episode.setEpisodeCoderate(coderate);
											episode.setEpisodeLanguage(language);
											episode.setEpisodeDpSise(dpSize);
											episode.setEpisodeLanguageCoderate(language_coderate);
											boolean isSameCodeAndLanguage = false;
											if (!is_sameCode.equals("1"))
											{
												isSameCodeAndLanguage = true;
												for (int j = 0; j < newlang_CodeRate_list.size(); j++)
												{
													if (newlang_CodeRate_list.get(j).equals(language_coderate))
													{
														isSameCodeAndLanguage = false;
														break;
													}
													else
													{
														isSameCodeAndLanguage = true;
													}
												}
												if (isSameCodeAndLanguage)
												{// 是不同的码率类型，从而需要添加方法添加！
													newlang_CodeRate_list.add(language_coderate);
												}
											}
											else
											{// 第一个语言码率，直接添加
												newlang_CodeRate_list.add(language_coderate);
												is_sameCode = "0";
											}
											if (!index_same.equals("1"))
											{
												boolean isSameIndex = false;
												for (int j = 0; j < newAll_episode_list.size(); j++)
												{
													Episode tempBoolean = newAll_episode_list.get(j);
													if (tempBoolean.getEpisodeIndex().equals(episode.getEpisodeIndex()) && tempBoolean.getEpisodeLanguageCoderate().equals(episode.getEpisodeLanguageCoderate()))
													{// 说明是有相同的视频发生，不能再添加进去！
														isSameIndex = true;
														break;
													}
													else
													{
														isSameIndex = false;
													}
												}
												// 如果当集视频不是一样的，则可以添加！
												if (!isSameIndex)
												{
													newAll_episode_list.add(episode);// 实现集合的添加。
												}
											}
											else
											{
												// 第一集，直接添加
												newAll_episode_list.add(episode);// 实现集合的添加。
												index_same = "";
											}
										}
									}
								}
								else
								{
									// Without the high-line flag a dp is mandatory, so pfv2mp4
									// cannot stand in for it.
									if ((null != coderate && null != language && null != index && null != language_coderate && null != dp && !coderate.equals("") && !language.equals("") && !index.equals("")
											&& !language_coderate.equals("") && !dp.equals("")))
									{// 必须有dp值

										episode.setEpisodeDp(dp);
										episode.setEpisodeCoderate(coderate);
										episode.setEpisodeLanguage(language);
										episode.setEpisodeDpSise(dpSize);
										episode.setEpisodeLanguageCoderate(language_coderate);
										boolean isSameCodeAndLanguage = false;
										if (!is_sameCode.equals("1"))
										{
											isSameCodeAndLanguage = true;
											for (int j = 0; j < newlang_CodeRate_list.size(); j++)
											{

												if (newlang_CodeRate_list.get(j).equals(language_coderate))
												{
													isSameCodeAndLanguage = false;
													break;
												}
												else
												{
													isSameCodeAndLanguage = true;
												}
											}
											if (isSameCodeAndLanguage)
											{// 是不同的码率类型，从而需要添加方法添加！
												newlang_CodeRate_list.add(language_coderate);
											}
										}
										else
										{// 第一个语言码率，直接添加
											newlang_CodeRate_list.add(language_coderate);
											is_sameCode = "0";
										}
										if (!index_same.equals("1"))
										{
											boolean isSameIndex = false;
											for (int j = 0; j < newAll_episode_list.size(); j++)
											{
												Episode temp = newAll_episode_list.get(j);
												if (temp.getEpisodeIndex().equals(episode.getEpisodeIndex()) && temp.getEpisodeLanguageCoderate().equals(episode.getEpisodeLanguageCoderate()))
												{// 说明是有相同的视频发生，不能再添加进去！
													isSameIndex = true;
													break;
												}
												else
												{
													isSameIndex = false;
												}
											}
											// 如果当集视频不是一样的，则可以添加！
											if (!isSameIndex)
											{
												newAll_episode_list.add(episode);// 实现集合的添加。
											}
										}
										else
										{
											// 第一集，直接添加
											newAll_episode_list.add(episode);// 实现集合的添加。
											index_same = "";
										}
									}
								}
							}
							else
							{
								// Only rmvb, rm and wmv set a type here; any other fmt leaves the
								// Episode's type untouched.
								if (fmt.equals("rmvb"))
								{
									episode.setEpisodeType("rmvb");
								}
								else if (fmt.equals("rm"))
								{
									episode.setEpisodeType("rm");
								}
								else if (fmt.equals("wmv"))
								{
									episode.setEpisodeType("wmv");
								}

								if ((null != coderate && null != language && null != index && null != language_coderate && !coderate.equals("") && !language.equals("") && !index.equals("") && !language_coderate
										.equals("")))
								{
									// With a dp, the episode is always admitted; on devices
									// lacking neon or judged low-end, only the direct address and
									// type are cleared.
									if (dp != null && !dp.equals(""))
									{
										// 不支持neon或有rmvb问题的设备不直接使用该地址
										if (!(str_feature.contains("neon")))
										{
											episode.setEpisodeAddress(null);
											episode.setEpisodeType(null);
										}
										else if (DeviceUtils.isLowEndDevice())
										{
											episode.setEpisodeAddress(null);
											episode.setEpisodeType(null);
										}
										episode.setEpisodeDp(dp);
										episode.setEpisodeCoderate(coderate);
										episode.setEpisodeLanguage(language);
										episode.setEpisodeDpSise(dpSize);
										episode.setEpisodeLanguageCoderate(language_coderate);
										boolean isSameCodeAndLanguage = false;
										if (!is_sameCode.equals("1"))
										{
											isSameCodeAndLanguage = true;
											for (int j = 0; j < newlang_CodeRate_list.size(); j++)
											{
												if (newlang_CodeRate_list.get(j).equals(language_coderate))
												{
													isSameCodeAndLanguage = false;
													break;
												}
												else
												{
													isSameCodeAndLanguage = true;
												}
											}
											if (isSameCodeAndLanguage)
											{// 是不同的码率类型，从而需要添加方法添加！
												newlang_CodeRate_list.add(language_coderate);
											}
										}
										else
										{// 第一个语言码率，直接添加
											newlang_CodeRate_list.add(language_coderate);
											is_sameCode = "0";
										}
										if (!index_same.equals("1"))
										{
											boolean isSameIndex = false;
											for (int j = 0; j < newAll_episode_list.size(); j++)
											{
												Episode temp = newAll_episode_list.get(j);
												if (temp.getEpisodeIndex().equals(episode.getEpisodeIndex()) && temp.getEpisodeLanguageCoderate().equals(episode.getEpisodeLanguageCoderate()))
												{// 说明是有相同的视频发生，不能再添加进去！
													isSameIndex = true;
													break;
												}
												else
												{
													isSameIndex = false;
												}
											}
											// 如果当集视频不是一样的，则可以添加！
											if (!isSameIndex)
											{
												newAll_episode_list.add(episode);// 实现集合的添加。
											}
										}
										else
										{
											// 第一集，直接添加
											newAll_episode_list.add(episode);// 实现集合的添加。
											index_same = "";
										}
									}
									else
									{
										// Same device check as above, but here there is no dp, so
										// it decides whether the episode survives.
										if (!(str_feature.contains("neon")))
										{
											episode.setEpisodeAddress(null);
											episode.setEpisodeType(null);
										}
										else if (DeviceUtils.isLowEndDevice())
										{
											episode.setEpisodeAddress(null);
											episode.setEpisodeType(null);
										}
										// For example, on a device without neon the address was
										// just cleared, so the episode is dropped and its tag is
										// not recorded.
										if (episode.getEpisodeAddress() != null)// 没有dp时，只有地址仍可用才添加
										{
											episode.setEpisodeDp(dp);
											episode.setEpisodeCoderate(coderate);
											episode.setEpisodeLanguage(language);
											episode.setEpisodeDpSise(dpSize);
											episode.setEpisodeLanguageCoderate(language_coderate);
											boolean isSameCodeAndLanguage = false;
											if (!is_sameCode.equals("1"))
											{
												isSameCodeAndLanguage = true;
												for (int j = 0; j < newlang_CodeRate_list.size(); j++)
												{
													if (newlang_CodeRate_list.get(j).equals(language_coderate))
													{
														isSameCodeAndLanguage = false;
														break;
													}
													else
													{
														isSameCodeAndLanguage = true;
													}
												}
												if (isSameCodeAndLanguage)
												{// 是不同的码率类型，从而需要添加方法添加！
													newlang_CodeRate_list.add(language_coderate);
												}
											}
											else
											{// 第一个语言码率，直接添加
												newlang_CodeRate_list.add(language_coderate);
												is_sameCode = "0";
											}
											if (!index_same.equals("1"))
											{
												boolean isSameIndex = false;
												for (int j = 0; j < newAll_episode_list.size(); j++)
												{
													Episode temp = newAll_episode_list.get(j);
													if (temp.getEpisodeIndex().equals(episode.getEpisodeIndex()) && temp.getEpisodeLanguageCoderate().equals(episode.getEpisodeLanguageCoderate()))
													{// 说明是有相同的视频发生，不能再添加进去！
														isSameIndex = true;
														break;
													}
													else
													{
														isSameIndex = false;
													}
												}
												// 如果当集视频不是一样的，则可以添加！
												if (!isSameIndex)
												{
													newAll_episode_list.add(episode);// 实现集合的添加。
												}
											}
											else
											{
												// 第一集，直接添加
												newAll_episode_list.add(episode);// 实现集合的添加。
												index_same = "";
											}
										}
									}
								}
							}
							// language_coderate and index are not cleared here, so a later Channel
							// with no tag attribute reuses the previous Channel's tag.
							dp = null;
							coderate = null;
							language = null;
							pfv2mp4 = null;
							dpSize = "0";
							likePartType = null;
							thirdUrl = null;
							thirdWebUrl = null;
							fmt = null;
						}
						else if ("Subs".equals(parser.getName()))
						{
							// Marks that later Sub tags are recommendation entries rather than the
							// item's own Sub.
							isHaveRecommendData = true;
						}
						else if (("Sub".equals(parser.getName())))
						{
							if (isHaveRecommendData)
							{
								// 相关推荐的数据
								movieData = new MovieData();
								// Builds one recommended item; it is only added to the list at the
								// closing Sub, after its block, white and VIP values are known.
								for (int i = 0; i < parser.getAttributeCount(); i++)
								{
									if (parser.getAttributeName(i).equals("id"))
									{
										movieData.setMovieDataId(parser.getAttributeValue(i));
									}
									else if (parser.getAttributeName(i).equals("name"))
									{
										movieData.setMovieDataName(parser.getAttributeValue(i));
									}
									else if (parser.getAttributeName(i).equals("vm"))
									{
										movieData.setMovieDataVm(parser.getAttributeValue(i));
									}
									else if (parser.getAttributeName(i).equals("img"))
									{
										movieData.setMovieDataSmallImageUrl(parser.getAttributeValue(i));
									}
									else if (parser.getAttributeName(i).equals("tp"))
									{
										movieData.setMovieDataStyle(parser.getAttributeValue(i));
									}
									else if (parser.getAttributeName(i).equals("on"))
									{
										movieData.setMovieDataOn(parser.getAttributeValue(i));
									}
									else if (parser.getAttributeName(i).equals("tm"))
									{
										movieData.setMovieDataTm(parser.getAttributeValue(i));
									}
									else if (parser.getAttributeName(i).equals("lt"))
									{
										movieData.setMovieDataLt(parser.getAttributeValue(i));
									}
									else if (parser.getAttributeName(i).equals("nt"))
									{
										movieData.setMovieDataNt(parser.getAttributeValue(i));
									}
									else if (parser.getAttributeName(i).equals("p"))
									{
										movieData.setMovieDataPage(parser.getAttributeValue(i));
									}
									else if (parser.getAttributeName(i).equals("multi"))
									{
										movieData.setMovieDataState(parser.getAttributeValue(i));
									}
									else if (parser.getAttributeName(i).equals("vopt"))
									{
										movieDataVip = parser.getAttributeValue(i);
									}
								}
							}
							else
							{

								// 看有没有添加Sub标签的tm值
								for (int i = 0; i < parser.getAttributeCount(); i++)
								{
									if (parser.getAttributeName(i).equals("tm"))
									{
										global_tm = parser.getAttributeValue(i);
										// Long.parseLong throws on a non-numeric or empty tm,
										// which ends the parse with false.
										spHelper.putLongValue(key, Long.parseLong(global_tm));
									}
								}
								// Without a tm value, the stored time under key is reset to 0
								// instead of keeping an older value.
								if (global_tm == null || global_tm.equals(""))
								{
									// 没有tm值时重置为0
									spHelper.putLongValue(key, 0L);
								}
							}
						}
						else if ("bl".equals(parser.getName()))
						{
							// Plain bl/wl tags set the same values as block/wlock but do not copy
							// them into the Details.
							bl = parser.nextText();
						}
						else if ("wl".equals(parser.getName()))
						{
							wl = parser.nextText();
						}
						// 添加第三方数据的标签
						else if ("ThirdPart".equals(parser.getName()))
						{
							// While this flag is set, Channels take the third-party branch and
							// part and platform tags are honoured.
							isHaveThirdPartData = true;
						}
						else if ("part".equals(parser.getName()))
						{// 添加专门存放第三方的视频数据的

							// Outside ThirdPart, break leaves the switch, so a stray part changes
							// no state.
							if (isHaveThirdPartData)
							{
								detailsCurrPartInfo = new DetailsPartInfo();
							}
							else
							{
								break;
							}
							// Rebinds the working lists to the new part so its Channels fill its
							// own lists.
							newlang_CodeRate_list = detailsCurrPartInfo.getDetailsLanguageCoderateList();
							newAll_episode_list = detailsCurrPartInfo.getDetailsAllEpisodeList();
							episode_list_list = detailsCurrPartInfo.getDetailsEpisodeList();
							detailsSeqStateList = detailsCurrPartInfo.getDetailsSeqStateList();
							for (int j = 0; j < parser.getAttributeCount(); j++)
							{
								if (parser.getAttributeName(j).equals("partType"))
								{
									detailsCurrPartInfo.setDetailsPartType(parser.getAttributeValue(j));
								}
								else if (parser.getAttributeName(j).equals("partTitle"))
								{
									detailsCurrPartInfo.setDetailsPartTitle(parser.getAttributeValue(j));
								}
								else if (parser.getAttributeName(j).equals("partImage"))
								{
									detailsCurrPartInfo.setDetailsPartImage(parser.getAttributeValue(j));
								}

							}
						}
						else if ("platform".equals(parser.getName()))
						{// 第三方播放器类型，只取android的
							if (isHaveThirdPartData)
							{
								// getAttributeCount returns -1 once nextText has moved off the
								// start tag, so the loop ends right after the android match.
								for (int j = 0; j < parser.getAttributeCount(); j++)
								{
									if (parser.getAttributeName(j).equals("type") && parser.getAttributeValue(j).equals("android"))
									{
										detailsCurrPartInfo.setDetailsPartPlayType(parser.nextText());
									}
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Closing Channels finishes the current part. Inside ThirdPart the part is
						// only split into lists here, because it is placed in the Details at the
						// closing part tag.
						if ("Channels".equals(parser.getName()) && detailsCurrPartInfo != null)
						{

							if (isHaveThirdPartData)
							{
								this.initMultiEpisodeList(newlang_CodeRate_list, newAll_episode_list, episode_list_list);// 对第三方数据的处理

								// One 0 entry per surviving tag, added after pruning, so the count
								// equals the final number of tags.
								for (int i = 0; i < newlang_CodeRate_list.size(); i++)
								{
									detailsSeqStateList.add(0);
								}
							}
							else
							{
								// Puts the history tag first and then groups tags containing 普通
								// ahead of the others; the split below follows this tag order.
								initNewCoderateLanguageList(movieDataNewLm, newlang_CodeRate_list);

								if((d.getDetailsIsVariety()).equals("0"))
								{
									Collections.sort(newAll_episode_list, tmComparator);
								}else{
									Collections.sort(newAll_episode_list, indexComparator);
								}
								
								// Added before initMultiEpisodeList prunes empty tags, so this
								// list can hold more zeros than the final tag count.
								for (int i = 0; i < newlang_CodeRate_list.size(); i++)
								{
									detailsSeqStateList.add(0);
								}

								this.initMultiEpisodeList(newlang_CodeRate_list, newAll_episode_list, episode_list_list);

								// 如果当前数据源集合为空，不进行添加播放。
								if (newlang_CodeRate_list.size() != 0)
								{
									d.setDetailsIsHavePPS(true);
									detailsCurrPartInfo.setDetailsPartIspps(true);// 对pps进行标签设置
									// 历史记录来自第三方时，pps不排在第一位
									if (movieDataNewLm != null && historyData_souceType != null)
									{
										// When the history came from a source type other than "0",
										// this part is appended so that third-party part can be
										// placed first.
										if (!historyData_souceType.equals("0"))
										{
											detailsThirdPartList.add(detailsCurrPartInfo);
										}
										else
										{// 说明pps放在第一个位置为合理
											detailsThirdPartList.add(0, detailsCurrPartInfo);
										}
									}
									else
									{
										detailsThirdPartList.add(0, detailsCurrPartInfo);
									}
								}
								else
								{
									d.setDetailsIsHavePPS(false);
									Log.i("ppsinfo", "pps播放源异常,不能够添加显示！");
								}

							}
						}
						else if ("Sub".equals(parser.getName()))
						{
							if (isHaveRecommendData)
							{
								// A recommendation is kept only if the current block/white lists
								// admit the site id and the vopt value passes the VIP check.
								if (OtherUtils.isLegitimateData(bl, wl, siteId) && OtherUtils.isVipLimitData(movieDataVip))
								{
									recomMovieDataList.add(movieData);
								}

							}
							else
							{
								// The item's own closing Sub records the authorization result and
								// publishes the Details; parts and recommendations added
								// afterwards still reach it through the same object.
								d.setDetailsIsAuth(OtherUtils.isLegitimateData(bl, wl, siteId));
								map.put("rightDetailsKey", d);

							}
							// Cleared so the next Sub is judged only by its own list and VIP
							// values.
							bl = null;
							wl = null;
							movieDataVip = null;
						}
						else if ("part".equals(parser.getName()) && detailsCurrPartInfo != null)
						{// 当清单遇到</part>时，重置为null值
							if (isHaveThirdPartData)
							{
								// 如果当前数据源集合为空，不进行添加播放。
								if (newlang_CodeRate_list.size() != 0 && detailsCurrPartInfo.getDetailsPartPlayType() != null)
								{
									// 当历史条件存在的情况下：
									if (movieDataNewLm != null)
									{
										String thisdetailsPartType = detailsCurrPartInfo.getDetailsPartType();
										// A part whose type matches the history entry's source
										// type goes first, so playback can resume from the same
										// source.
										if (thisdetailsPartType.equals(historyData_souceType))
										{
											detailsThirdPartList.add(0, detailsCurrPartInfo);
										}
										else
										{
											detailsThirdPartList.add(detailsCurrPartInfo);
										}
									}
									else
									{
										detailsThirdPartList.add(detailsCurrPartInfo);
									}
								}
								else
								{
									Log.i("ppsinfo", "第三方播放源异常,不能够添加显示！");
								}
							}
							// Cleared so a closing Channels tag that follows with no new part
							// opened will not process a finished part again.
							detailsCurrPartInfo = null;
						}
						else if ("Subs".equals(parser.getName()))
						{
							isHaveRecommendData = false;
						}
						else if ("ThirdPart".equals(parser.getName()))
						{// 添加对第三方的结束标签tag的判断
							isHaveThirdPartData = false;
						}
						break;
					}
					eventType = parser.next();
				}
				Log.d("listlogic", "解析详情页面成功");
				// The finally block still closes the stream before this true value is returned.
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					is.close();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			// Reached only after an exception, since every successful parse has already returned.
			Log.i("listlogic", "解析详情页面失败");
		}
		else if (is != null)
		{
			try
			{
				// The site id was missing; the stream is closed unread and the method returns
				// false.
				is.close();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		return false;
	}

	// 当这个语言码率有数据的时候，添加这个集合，有视频播放源的才添加，没有的话认为是无效数据
	private void initMultiEpisodeList(List<String> codelanguageList, List<Episode> allEpisodeList, List<List<Episode>> episodeList)
	{
		// For each tag in order, gathers the episodes carrying it, keeping their sorted order, and
		// appends that list to episodeList; tags with no episodes are removed so tag i matches
		// sublist i. For example, tags [A, B, C] with episodes A1, C1, A2 give [[A1, A2], [C1]]
		// and tags [A, C]. episodeList is appended to, not cleared.
		List<String> removeList = new ArrayList<String>();// 没有对应剧集、需要删除的语言码率
		int codeLanguageSize = codelanguageList.size();
		int episodeSize = allEpisodeList.size();
		for (int j = 0; j < codeLanguageSize; j++)
		{
			List<Episode> singleepisodeList = new ArrayList<Episode>();
			String tempcodeLanguage = codelanguageList.get(j);
			for (int i = 0; i < episodeSize; i++)
			{
				Episode tempEpisode = allEpisodeList.get(i);
				// Every admitted episode had a non-empty tag, so this comparison cannot hit a null
				// tag.
				if (tempEpisode.getEpisodeLanguageCoderate().equals(tempcodeLanguage))// 如果相等，则添加
				{
					singleepisodeList.add(tempEpisode);
				}
			}
			if (singleepisodeList.size() == 0)
			{
				removeList.add(tempcodeLanguage);
			}
			else
			{
				episodeList.add(singleepisodeList);
			}
		}
		// Sizes differ only when some tag had no episodes; remove(Object) drops the first match,
		// and tags are unique after deduplication.
		if (episodeList.size() != codelanguageList.size())
		{
			// 从列表中删除无用数据
			for (String string : removeList)
			{
				codelanguageList.remove(string);
			}
		}

	}

	/**
	 * 取出与历史记录相同的语言码率，放到第一位后再排序。
	 */
	private void initNewCoderateLanguageList(String history, List<String> codelanguageList)
	{
		// The history tag is always inserted, even when no episode uses it; initMultiEpisodeList
		// removes it later in that case. Removing any existing copy first keeps the list free of
		// duplicates.
		if (history != null)
		{
			for (int i = 0; i < codelanguageList.size(); i++)
			{
				if (codelanguageList.get(i).equals(history))
				{
					codelanguageList.remove(i);
					break;
				}
			}
			codelanguageList.add(0, history);
			// Collections.sort is stable, so within its 普通 group the history tag stays first. For
			// example, [Y, X普通] with history Y stays [Y, X普通] before sorting and becomes [X普通, Y],
			// while history Z普通 gives [Z普通, X普通, Y].
			Collections.sort(codelanguageList, LangCodeComparator);
		}
		else
		{
			Collections.sort(codelanguageList, LangCodeComparator);
		}
	}

	/**
	 * 判断是否进行第三方数据的添加处理的方法
	 */
	@SuppressLint("DefaultLocale")
	private boolean isAddThirdData(String third_url, String third_web_url, Episode litBlock)
	{
		// Returns true when the playback URL path ends in .mp4 or .m4v, or when a web URL is
		// present; it returns false when there is no web URL and no such file. Null inputs are
		// treated as "" and also clear the matching Episode field.
		boolean ishave = true;
		if (third_url == null)// 防止出现null字眼。
		{
			third_url = "";
			litBlock.setEpisodeAddress(null);
		}
		if (third_web_url == null)
		{
			third_web_url = "";
			litBlock.setEpisodeWebAddress(null);
		}
		if (!third_url.equals("") && third_web_url.equals(""))
		{// url !="",url_web=""
			String temp = third_url.toLowerCase();// 都转换为小写进行比较
			if (temp.contains("?"))
			{
				temp = temp.substring(0, temp.indexOf("?"));
			}
			if (temp.length() >= 4)
			{
				temp = temp.substring(temp.length() - 4, temp.length());
				if (temp.equals(".mp4") || temp.equals(".m4v"))
				{
					return ishave;
				}
				// A non-mp4 URL with no web URL is cleared here, and the next block then returns
				// false because the web URL is empty.
				litBlock.setEpisodeAddress(null);
			}
			else
			{
				litBlock.setEpisodeAddress(null);
			}
		}
		// Entered when the URL is non-empty or both are empty; with only a web URL the method
		// skips this block and returns true.
		if (!third_url.equals("") || third_web_url.equals(""))
		{
			// With both URLs present the episode is kept, but a non-mp4 URL is cleared so only the
			// web address remains.
			if (!third_url.equals("") && !third_web_url.equals(""))
			{
				String temp = third_url.toLowerCase();
				if (temp.contains("?"))
				{
					temp = temp.substring(0, temp.indexOf("?"));
				}
				if (temp.length() >= 4)
				{
					temp = temp.substring(temp.length() - 4, temp.length());
					if (!temp.equals(".mp4") && !temp.equals(".m4v"))
					{// 不是mp4格式时只保留网页地址
						litBlock.setEpisodeAddress(null);
					}
				}
				else
				{
					litBlock.setEpisodeAddress(null);
				}
			}
			else
			{
				// Reached when there is no web URL, either with no URL at all or after the non-mp4
				// URL above was cleared.
				ishave = false;
			}
		}
		return ishave;
	}

	private class EpisodeTimeComparator implements Comparator<Episode>
	{
		public int compare(Episode obj1, Episode obj2)
		{
			// Sorts numeric tm values in descending order and puts missing or non-numeric tm
			// values after all valid ones; two invalid values compare equal. For example tm 200
			// against 100 returns -1, so 200 comes first.
			String sort1 = obj1.getEpisodeTm();
			String sort2 = obj2.getEpisodeTm();

			int result = -1;
			if (sort1 == null || sort1.equals("") || !StringUtils.isNumeric(sort1))
			{
				return (sort2 == null || sort2.equals("") || !StringUtils.isNumeric(sort2)) ? 0 : 1;
			}
			else if (sort2 == null || sort2.equals("") || !StringUtils.isNumeric(sort2))
			{
				return -1;
			}
			else
			{// 时间大的排在前面，相同返回0
				long first = Long.parseLong(sort1);
				long second = Long.parseLong(sort2);
				if (first < second)
				{
					result = 1;
				}
				else if (first == second)
				{
					result = 0;
				}
			}
			return result;
		}
	}
	
	private class EpisodeIndexComparator implements Comparator<Episode>
	{
		public int compare(Episode obj1, Episode obj2)
		{
			// Compares index text lexicographically, not numerically, so "10" sorts before "2"; a
			// null index on the left returns -1.
			String sort1 = obj1.getEpisodeIndex(); 
			String sort2 = obj2.getEpisodeIndex(); 

			int result = -1;
			if (sort1 == null )
			{
				result = -1;
			}
			else if (sort2 == null)
			{
				result = 1;
			}
			else
			{
				result = sort1.compareTo(sort2);
			}
			return result;
		}
	}

	// 语言码率的排序，含"普通"的排在前面
	private class LangCodeComparator implements Comparator<String>
	{
		public int compare(String obj1, String obj2)
		{
			String sort1 = obj1;
			String sort2 = obj2;
			// Tags containing 普通 come first; two of the same kind compare equal.
			boolean first = sort1 != null && sort1.contains("普通");
			boolean second = sort2 != null && sort2.contains("普通");
			// Only the 普通 grouping decides order; since Collections.sort is stable, tags in the
			// same group keep their previous order.
			return first == second ? 0 : (first ? -1 : 1);
		}
	}
}
