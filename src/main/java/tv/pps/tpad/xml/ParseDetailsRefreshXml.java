/*
 * Parses a detail-page XML stream with a pull parser and builds one Details object from it. Plain
 * text tags fill scalar fields. Each Channel tag becomes an Episode filed under a
 * language+coderate tag. Sub tags inside Subs become recommended MovieData, filtered by
 * block/allow lists and the stored IP. Each part inside ThirdPart opens a new DetailsPartInfo that
 * later Channels fill. When Channels or part closes, the flat episode list is sorted and split
 * into one list per tag, and the part is added to the Details part list, with local play history
 * deciding which tag and which part come first.
 */
package tv.pps.tpad.xml;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.Log;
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

/**
 * The three comparators are built once per instance and reused for every sort; all other working
 * state of a parse lives in locals of parsexml, so an instance holds nothing from one parse to the
 * next.
 */
@SuppressLint({"ParserError", "DefaultLocale"})
public class ParseDetailsRefreshXml {
	private EpisodeTimeComparator tmComparator;
	private EpisodeIndexComparator indexComparator;
	private LangCodeComparator LangCodeComparator;
	// Singleton used to read the IP and the player setting, and to store the tm of a Sub outside
	// Subs under the caller's key.
	private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
	
	public ParseDetailsRefreshXml() {
		tmComparator = new EpisodeTimeComparator();
		indexComparator = new EpisodeIndexComparator();
		LangCodeComparator = new LangCodeComparator();
	}
	
	// Returns null when there is no stream, when neither IP key holds a value, or when any
	// exception is thrown during parsing; a partially built Details is never returned. key is only
	// used as the preferences key for the Sub tm value.
	public Details parsexml(InputStream is, String key) {
		Details detail = null;
		int eventType = 0;
		XmlPullParserFactory factory;
		XmlPullParser parser;  
		Episode episode = null;
		String detailsId = null;
		List <List<Episode>> detailsEpisodeList = null;	
		List <Episode> detailsAllEpisodeList = null;
		List<MovieData> detailsRecomList = null;		
		List<DetailsPartInfo> detailsPartList = null;				//三方部分数据list
		List<Integer> detailsSeqStateList = null;
		String index;
		String tag = null;
		String vid = null;
		String pfv2mp4 = null;
		String vipLimit = null;
		// Starts at "0" and is put back to "0" after every Channel, so an episode without an extfs
		// attribute gets the size "0".
		String extFs = "0";
		String bl = null;
		String wl = null;
		String coderate = null;
		String language = null;
		String type = null;
		String fmt = null;
		String detailsState = null;//复杂剧集,简单剧集确定
		boolean isHaveRecommendData = false;  			//影片推荐数据标志符
		boolean isHaveThirdPartData = false;			//第三方数据标志符
		// Both flags are true until the first tag or episode is added, and that first add skips
		// the duplicate scan. Nothing sets them back to true, so every later add, including those
		// in third-party parts, goes through the scan.
		boolean isEpisodeChange = true;
		boolean isEpisodeWebChange = true;
		String historyTag = null;						//本地历史语言码率
		List<String> detailsNewHistoryLanguageCode = null;			//更改后数据
		MovieData recommendData = null;					//影片推荐对象数据
		String name = null;
		DetailsPartInfo detailsPartInfo=null;			//三方部分信息实体bean
		String thirdUrl = null;
		String thirdWebUrl = null;
		
		String tm = null;
		String hType = null;
		// The "TEMP_IP" value is used only when "IP" is unset; the IP is passed to
		// OtherUtils.isLegitimateData for every Sub.
		String IP =spHelper.getStringValue("IP");
		if (IP == null) {
			IP = spHelper.getStringValue("TEMP_IP");
		}
		
	    MessageToService mts = MessageToService.getInstance();
		String CpuInfo = mts.getFeatures();//得到CPU信息
		// An unavailable feature string becomes "" rather than null, so the later contains("neon")
		// checks run without a null check and treat the device as having no neon.
		if(CpuInfo != null && !CpuInfo.equals("")){
			CpuInfo = CpuInfo.toLowerCase();
		}else{
			CpuInfo = "";
		}
		Log.d("ppsinfo", "CPU信息:"+CpuInfo);
		
		// Returns null when there is no stream or no IP. A stream given without an IP is still closed.
		if(is != null && IP != null){
			// Chooses between the two acceptance rules in the pfv branch below.
			boolean isShowHPList = spHelper.getPlayerBooleanValue(SharedPreferencesHelper.bMobile_canplay_highline);//是否显示快速清晰度列表
			try {
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);  
				parser = factory.newPullParser();  
				parser.setInput(is, "utf-8");  
				eventType = parser.getEventType();  
				while (eventType != XmlPullParser.END_DOCUMENT) {  
					switch(eventType){ 				
					case XmlPullParser.START_DOCUMENT:				
						// The Details and the first DetailsPartInfo, which holds the episodes of
						// the main source, are made here. The locals keep the lists returned by
						// these getters, and all later additions go into those list objects.
						detail = new Details();
						detailsPartList = detail.getDetailsThirdList();
						detailsRecomList = detail.getDetailsRecommendList();//推荐影片
						detailsPartInfo = new DetailsPartInfo();
						detailsNewHistoryLanguageCode = detailsPartInfo.getDetailsLanguageCoderateList();
						detailsAllEpisodeList = detailsPartInfo.getDetailsAllEpisodeList();
						detailsEpisodeList = detailsPartInfo.getDetailsEpisodeList();
						detailsSeqStateList = detailsPartInfo.getDetailsSeqStateList();
						break;
					case XmlPullParser.START_TAG:
						if("id".equals(parser.getName())){
							Log.d("ppsinfo", "开始获取本地历史数据");
							// nextText consumes the element text. The history record found by this
							// id supplies historyTag, which is built as language followed by
							// coderate, the same order as an episode tag (e.g. language "AB" and
							// coderate "CD" give "ABCD"). It also supplies hType, which is later
							// compared with part types and with "0".
							detailsId = parser.nextText();
							detail.setDetailsId(detailsId);
							PPSDataBase pDataBase = new PPSDataBaseImpl();
							MovieData historyData = pDataBase.fetchHistoryDataByTvId(detailsId);
							if (historyData != null) {
								Log.d("ppsinfo", "本地有历史数据");
								String historyCoderate = historyData.getMovieDataCoderate();
								String historyLanguage = historyData.getMovieDataLanguage();
								historyTag = historyLanguage+historyCoderate;
								historyData.setMovieDataLangMat(historyTag);//语言播放格式
								hType = historyData.getMovieDataSourceType();//历史源类型
								detail.setDetailsHistoryData(historyData);
							}							
						} else if ("name".equals(parser.getName())) {
							name = parser.nextText();
							detail.setDetailsName(name);
						} else if ("multi".equals(parser.getName())) {
							detailsState = parser.nextText();
							detail.setDetailsState(detailsState);
						} else if ("inton".equals(parser.getName())) {
							detail.setDetailsInfo(parser.nextText());
						} else if ("region".equals(parser.getName())) {
							detail.setDetailsRegion(parser.nextText());
						} else if ("type".equals(parser.getName())) {
							detail.setDetailsType(parser.nextText());
						} else if ("img".equals(parser.getName())) {
							detail.setDetailsImageUrl(parser.nextText());
						} else if ("bkid".equals(parser.getName())) {
							detail.setDetailsBkId(parser.nextText());
						}  else if ("block".equals(parser.getName())) {
							bl = parser.nextText();
							detail.setDetailsBl(bl);
						} else if ("wlock".equals(parser.getName())) {
							wl = parser.nextText();
							detail.setDetailsWl(wl);
						} else if ("dirt".equals(parser.getName())) {
							detail.setDetailsDir(parser.nextText());
						} else if ("actor".equals(parser.getName())) {
							detail.setDetailsActor(parser.nextText());
						} else if ("vote".equals(parser.getName())) {
							detail.setDetailsVote(parser.nextText());
						} else if ("vip".equals(parser.getName())) {
							detail.setDetailsVip(parser.nextText());
						} else if ("popt".equals(parser.getName())) {
							detail.setDetailsPopt(parser.nextText());
						} else if ("fn".equals(parser.getName())) {
							// The variety flag starts at "1" and becomes "0" when multi was "10"
							// or "20" or when fn is "1". Example: multi "30" with fn "0" leaves
							// "1". multi is only seen if its tag came earlier in the document. At
							// the end of Channels, "0" sorts episodes by time and anything else
							// sorts them by index.
							String varietyTurn = parser.nextText();
							/********综艺或娱乐过滤处理********/
							detail.setDetailsIsVariety("1");
							if (detailsState != null) {
								if (detailsState.equals("10")) {
									detail.setDetailsIsVariety("0");
								} else if (detailsState.equals("20")) {
									detail.setDetailsIsVariety("0");
								}
							}
							if (varietyTurn != null) {
								if (varietyTurn.equals("1")) {
									detail.setDetailsIsVariety("0");
								}
							}
							/********综艺或娱乐过滤处理********/
						} else if ("Channel".equals(parser.getName())) {
							// Each attribute either goes straight onto the episode or goes into a
							// local that picks the branch below. tag is not among the locals reset
							// at the end of this block, so a Channel without a tag attribute keeps
							// the previous Channel's tag.
							episode = new Episode(); 
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								if (parser.getAttributeName(i).equals("id")) {
									episode.setEpisodeId(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("fotm")) {
									coderate = parser.getAttributeValue(i);
								} else if (parser.getAttributeName(i).equals("lang")) {
									language = parser.getAttributeValue(i);
								} else if (parser.getAttributeName(i).equals("ks")) {
									String ks = parser.getAttributeValue(i);
									// A missing or non-numeric value becomes 0 before parseInt, so
									// bad text here does not throw.
									if (ks == null || ks.equals("") || !StringUtils.isNumeric(ks)) {
										ks = "0";
									}
									episode.setEpisodeKs(Integer.parseInt(ks));
								} else if (parser.getAttributeName(i).equals("ke")) {
									String ke = parser.getAttributeValue(i);
									if (ke == null || ke.equals("") || !StringUtils.isNumeric(ke)) {
										ke = "0";
									}
									episode.setEpisodeKe(Integer.parseInt(ke));
								} else if (parser.getAttributeName(i).equals("type")) {
									type = parser.getAttributeValue(i);
								} else if (parser.getAttributeName(i).equals("fmt")) {
									fmt = parser.getAttributeValue(i);
								} else if (parser.getAttributeName(i).equals("tm")) {
									episode.setEpisodeTm(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("url")) {
									episode.setEpisodeAddress(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("url_android")) {	
									thirdUrl = parser.getAttributeValue(i);
									episode.setEpisodeAddress(thirdUrl);
								} else if (parser.getAttributeName(i).equals("webUrl")) {
									thirdWebUrl = parser.getAttributeValue(i);
									episode.setEpisodeWebAddress(thirdWebUrl);
								} else if (parser.getAttributeName(i).equals("url_key")) {
									episode.setEpisodeUrlKey(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("gid")) {
									episode.setEpisodeGid(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("tag")) {
									tag = parser.getAttributeValue(i);
								} else if (parser.getAttributeName(i).equals("fsize")) {//获取快速清晰度大小
									String fSize = parser.getAttributeValue(i);
									if(!TextUtils.isEmpty(fSize)){
										if(StringUtils.isNumeric(fSize)){
											episode.setEpisodeFSize(fSize);
										}
									}
								}else if (parser.getAttributeName(i).equals("dl")) {//获取剧集时长
									episode.setEpisodeDl(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("vid")) {
									vid = parser.getAttributeValue(i);
								} else if (parser.getAttributeName(i).equals("pfv2mp4")) {
									pfv2mp4 = parser.getAttributeValue(i);
								} else if (parser.getAttributeName(i).equals("extfs")) {
									extFs = parser.getAttributeValue(i);
									
									//取类型为3的大小
									if (extFs != null && !extFs.equals("")) {
										if (extFs.contains(",")) {
											String[] tempSize = extFs.split(",");
											if (tempSize.length != 0) {
												for (int j = 0; j < tempSize.length; j++) {
													String string = tempSize[j];
													if (string.contains(":")) {
														String[] temp = string.split(":");
														if (temp.length >= 2) {
															if (temp[0].equals("3")) {
																extFs = temp[1];
																break;
															}
														}
													}
												}
											}
										}else {
											if (extFs.contains(":")) {
												String[] temp = extFs.split(":");
												if (temp.length >= 2) {
													if (temp[0].equals("3")) {
														extFs = temp[1];
													}
												}
											}
										}
									}
								
								}
							}
							// This must follow the attribute loop: nextText moves the parser past
							// the start tag, after which its attributes can no longer be read.
							index = parser.nextText();
							episode.setEpisodeIndex(index);
							// Defaults keep the equals calls below from hitting null.
							if (pfv2mp4 == null || pfv2mp4.equals("")) {
								pfv2mp4 = "0";
							}
							if (fmt == null) {
								fmt = "";
							}
							// Branches are tried in order: multi "10", then being inside
							// ThirdPart, then fmt "pfv", then every other format.
							if (detailsState != null && detailsState.equals("10")) {
								episode.setEpisodeType("p2plive");
								
								
								if (coderate != null && language != null && index != null && !coderate.equals("") && !language.equals("") && !index.equals("")) {
									
									if (tag != null && !tag.equals("")) {
										episode.setEpisodeDp(vid);
										episode.setEpisodeCoderate(coderate);
										episode.setEpisodeLanguage(language);
										episode.setEpisodeDpSise(extFs);
										episode.setEpisodeLanguageCoderate(tag);
										// The tag is added to the part's tag list only if it is
										// not already there, so the list holds each
										// language+coderate once, in order of first appearance.
										if (!isEpisodeChange) {
											boolean toAdd = true;
											for (int i = 0; i < detailsNewHistoryLanguageCode.size(); i++) {
												String string = detailsNewHistoryLanguageCode.get(i);
												toAdd = true;
												if (string.equals(tag)) {
													toAdd = false;
													break;
												}
											}
											if (toAdd) {
												detailsNewHistoryLanguageCode.add(tag);
											}
										}else {
											detailsNewHistoryLanguageCode.add(tag);
											isEpisodeChange = false;
										}
										
										if (!isEpisodeWebChange) {
											// Here toAdd becomes true when an episode with the
											// same index and tag is already stored; the new
											// episode is added only when it stays false, so the
											// first of a duplicate pair is kept.
											boolean toAdd = false;
											for (int i = 0; i < detailsAllEpisodeList.size(); i++) {
												Episode episodeTemp = detailsAllEpisodeList.get(i);
												if (episodeTemp.getEpisodeIndex().equals(episode.getEpisodeIndex()) 
														&& episodeTemp.getEpisodeLanguageCoderate().equals(episode.getEpisodeLanguageCoderate())) {
													toAdd = true;
													break;
												}else {
													toAdd = false;
												}
											}
											if (!toAdd) {
												detailsAllEpisodeList.add(episode);
											}
										}else {
											detailsAllEpisodeList.add(episode);
											isEpisodeWebChange = false;
										}	
									}
								}
								

							} else if (isHaveThirdPartData) {//第三方播放源剧集
								// Third-party episodes need a non-empty tag. They skip the
								// index+tag duplicate scan, and their acceptance and address
								// cleanup are left to isAddThirdData.
								if (coderate != null && language != null && index != null && tag != null 
										&& !coderate.equals("") && !language.equals("") && !index.equals("") && !tag.equals("")) {
									
									episode.setEpisodeDp(vid);
									episode.setEpisodeCoderate(coderate);
									episode.setEpisodeLanguage(language);
									episode.setEpisodeLanguageCoderate(tag);
									if (!isEpisodeChange) {
										boolean toAdd = true;
										for (int i = 0; i < detailsNewHistoryLanguageCode.size(); i++) {
											String string = detailsNewHistoryLanguageCode.get(i);
											toAdd = true;
											if (string.equals(tag)) {
												toAdd = false;
												break;
											}
										}
										if (toAdd) {
											detailsNewHistoryLanguageCode.add(tag);
										}
									}else {
										detailsNewHistoryLanguageCode.add(tag);
										isEpisodeChange = false;
									}
									
									if (isAddThirdData(thirdUrl, thirdWebUrl, episode)) {
										detailsAllEpisodeList.add(episode);
									}
								}
							} else if (fmt.equals("pfv")) {
								episode.setEpisodeType("pfv");
								if (type != null && !type.equals("")) {
									// A type of exactly four characters is split into a
									// two-character language and a two-character coderate; for
									// example, "ABCD" gives language "AB", coderate "CD" and tag
									// "ABCD". Any other length is replaced by a four-character
									// fallback first, so the substrings cannot go out of range.
									if (type.length() != 4) {
										type = "预告花絮";
									}
									
									language = type.substring(0, 2);
									coderate = type.substring(2, 4);
									tag = language+coderate;
								}
								
								if (isShowHPList) {
									if (coderate != null && language != null && index != null && tag != null 
											&& !coderate.equals("") && !language.equals("") && !index.equals("") && !tag.equals("")) {
										// The episode is kept when there is a vid or pfv2mp4 is
										// not "0". With vid "v" and pfv2mp4 "0", the address is
										// cleared and only the dp value remains. With vid "" and
										// pfv2mp4 "1", the address is kept and dp is empty.
										if (vid != null && !vid.equals("") || !pfv2mp4.equals("0")) {
											if (vid != null && !vid.equals("") && pfv2mp4.equals("0")) {
												episode.setEpisodeAddress(null);
											}
											episode.setEpisodeDp(vid);
											episode.setEpisodeCoderate(coderate);
											episode.setEpisodeLanguage(language);
											episode.setEpisodeDpSise(extFs);
											episode.setEpisodeLanguageCoderate(tag);
											if (!isEpisodeChange) {
												boolean toAdd = true;
												for (int i = 0; i < detailsNewHistoryLanguageCode.size(); i++) {
													String string = detailsNewHistoryLanguageCode.get(i);
													toAdd = true;
													if (string.equals(tag)) {
														toAdd = false;
														break;
													}
												}
												if (toAdd) {
													detailsNewHistoryLanguageCode.add(tag);
												}
											}else {
												detailsNewHistoryLanguageCode.add(tag);
												isEpisodeChange = false;
											}
											
											if (!isEpisodeWebChange) {
												boolean toAdd = false;
												for (int i = 0; i < detailsAllEpisodeList.size(); i++) {
													Episode episodeTemp = detailsAllEpisodeList.get(i);
													if (episodeTemp.getEpisodeIndex().equals(episode.getEpisodeIndex()) 
															&& episodeTemp.getEpisodeLanguageCoderate().equals(episode.getEpisodeLanguageCoderate())) {
														toAdd = true;
														break;
													}else {
														toAdd = false;
													}
												}
												if (!toAdd) {
													detailsAllEpisodeList.add(episode);
												}
											}else {
												detailsAllEpisodeList.add(episode);
												isEpisodeWebChange = false;
											}	
										}
									}
								}else {
									
									// Without the setting, a pfv episode is kept only when it has
									// a non-empty vid.
									if (coderate != null && language != null && index != null && tag != null && vid != null
											&& !coderate.equals("") && !language.equals("") && !index.equals("") && !tag.equals("") && !vid.equals("")) {
										episode.setEpisodeDp(vid);
										episode.setEpisodeCoderate(coderate);
										episode.setEpisodeLanguage(language);
										episode.setEpisodeDpSise(extFs);
										episode.setEpisodeLanguageCoderate(tag);
										if (!isEpisodeChange) {
											boolean toAdd = true;
											for (int i = 0; i < detailsNewHistoryLanguageCode.size(); i++) {
												String string = detailsNewHistoryLanguageCode.get(i);
												toAdd = true;
												if (string.equals(tag)) {
													toAdd = false;
													break;
												}
											}
											if (toAdd) {
												detailsNewHistoryLanguageCode.add(tag);
											}
										}else {
											detailsNewHistoryLanguageCode.add(tag);
											isEpisodeChange = false;
										}
										
										if (!isEpisodeWebChange) {
											boolean toAdd = false;
											for (int i = 0; i < detailsAllEpisodeList.size(); i++) {
												Episode episodeTemp = detailsAllEpisodeList.get(i);
												if (episodeTemp.getEpisodeIndex().equals(episode.getEpisodeIndex()) 
														&& episodeTemp.getEpisodeLanguageCoderate().equals(episode.getEpisodeLanguageCoderate())) {
													toAdd = true;
													break;
												}else {
													toAdd = false;
												}
											}
											if (!toAdd) {
												detailsAllEpisodeList.add(episode);
											}
										}else {
											detailsAllEpisodeList.add(episode);
											isEpisodeWebChange = false;
										}	
									}
								}
								
								
								
							} else {
								
								// Formats other than these three leave the episode type unset.
								if (fmt.equals("rmvb")) {
									episode.setEpisodeType("rmvb");
								} else if (fmt.equals("rm")) {
									episode.setEpisodeType("rm");
								} else if (fmt.equals("wmv")) {
									episode.setEpisodeType("wmv");
								}
								
								if (coderate != null && language != null && index != null && tag != null 
										&& !coderate.equals("") && !language.equals("") && !index.equals("") && !tag.equals("")) {
									if (vid != null && !vid.equals("")) {//获取到VID
										// Without "neon" in the CPU features, or when
										// DeviceUtils.isLowEndDevice() is true, address and type are
										// cleared. With a vid the episode is still kept through
										// dp.
										if (!CpuInfo.contains("neon")) {
											episode.setEpisodeAddress(null);
											episode.setEpisodeType(null);
										}else if (CpuInfo.contains("neon")) {
											if (DeviceUtils.isLowEndDevice()) {
												episode.setEpisodeAddress(null);
												episode.setEpisodeType(null);
											}
										}
										episode.setEpisodeDp(vid);
										episode.setEpisodeCoderate(coderate);
										episode.setEpisodeLanguage(language);
										episode.setEpisodeDpSise(extFs);
										episode.setEpisodeLanguageCoderate(tag);
										if (!isEpisodeChange) {
											boolean toAdd = true;
											for (int i = 0; i < detailsNewHistoryLanguageCode.size(); i++) {
												String string = detailsNewHistoryLanguageCode.get(i);
												toAdd = true;
												if (string.equals(tag)) {
													toAdd = false;
													break;
												}
											}
											if (toAdd) {
												detailsNewHistoryLanguageCode.add(tag);
											}
										}else {
											detailsNewHistoryLanguageCode.add(tag);
											isEpisodeChange = false;
										}
										
										if (!isEpisodeWebChange) {
											boolean toAdd = false;
											for (int i = 0; i < detailsAllEpisodeList.size(); i++) {
												Episode episodeTemp = detailsAllEpisodeList.get(i);
												if (episodeTemp.getEpisodeIndex().equals(episode.getEpisodeIndex()) 
														&& episodeTemp.getEpisodeLanguageCoderate().equals(episode.getEpisodeLanguageCoderate())) {
													toAdd = true;
													break;
												}else {
													toAdd = false;
												}
											}
											if (!toAdd) {
												detailsAllEpisodeList.add(episode);
											}
										}else {
											detailsAllEpisodeList.add(episode);
											isEpisodeWebChange = false;
										}	
									} else {//没有获取到VID
										// The same neon and low-end clearing is applied here, but
										// with no vid the episode is then kept only if its address
										// survived. So on a device without neon, or a low-end one,
										// episodes without a vid are dropped.
										if (!CpuInfo.contains("neon")) {
											episode.setEpisodeAddress(null);
											episode.setEpisodeType(null);
										}else if (CpuInfo.contains("neon")) {
											if (DeviceUtils.isLowEndDevice()) {
												episode.setEpisodeAddress(null);
												episode.setEpisodeType(null);
											}
										}
										if (episode.getEpisodeAddress() != null) {
											episode.setEpisodeDp(vid);
											episode.setEpisodeCoderate(coderate);
											episode.setEpisodeLanguage(language);
											episode.setEpisodeDpSise(extFs);
											episode.setEpisodeLanguageCoderate(tag);
											if (!isEpisodeChange) {
												boolean toAdd = true;
												for (int i = 0; i < detailsNewHistoryLanguageCode.size(); i++) {
													String string = detailsNewHistoryLanguageCode.get(i);
													toAdd = true;
													if (string.equals(tag)) {
														toAdd = false;
														break;
													}
												}
												if (toAdd) {
													detailsNewHistoryLanguageCode.add(tag);
												}
											}else {
												detailsNewHistoryLanguageCode.add(tag);
												isEpisodeChange = false;
											}
											
											if (!isEpisodeWebChange) {
												boolean toAdd = false;
												for (int i = 0; i < detailsAllEpisodeList.size(); i++) {
													Episode episodeTemp = detailsAllEpisodeList.get(i);
													if (episodeTemp.getEpisodeIndex().equals(episode.getEpisodeIndex()) 
															&& episodeTemp.getEpisodeLanguageCoderate().equals(episode.getEpisodeLanguageCoderate())) {
														toAdd = true;
														break;
													}else {
														toAdd = false;
													}
												}
												if (!toAdd) {
													detailsAllEpisodeList.add(episode);
												}
											}else {
												detailsAllEpisodeList.add(episode);
												isEpisodeWebChange = false;
											}	
										}
									}
								}
							}
							// These per-episode locals are cleared so the next Channel starts
							// without this one's values; tag, index and episode are not cleared.
							vid = null;
							pfv2mp4 = null;
							extFs = "0";
							coderate = null;
							language = null;
							type = null;
							thirdUrl = null;
							thirdWebUrl = null;
							fmt = null;
						} else if ("Subs".equals(parser.getName())) {
							isHaveRecommendData = true;
						} else if ("Sub".equals(parser.getName())) {
							// Inside Subs each Sub is a recommendation, and its vopt value is held
							// until the Sub closes. Outside Subs, the tm attribute is stored as a
							// long under key, or 0 when no tm value has been seen. A non-numeric
							// tm makes parseLong throw, and the whole parse then returns null.
							if(isHaveRecommendData){
								recommendData = new MovieData();
								for (int i = 0; i < parser.getAttributeCount(); i++) {
									if (parser.getAttributeName(i).equals("id")) {
										recommendData.setMovieDataId(parser.getAttributeValue(i));
									} else if (parser.getAttributeName(i).equals("name")) {
										recommendData.setMovieDataName(parser.getAttributeValue(i));
									} else if (parser.getAttributeName(i).equals("vm")) {
										recommendData.setMovieDataVm(parser.getAttributeValue(i));
									} else if (parser.getAttributeName(i).equals("img")) {
										recommendData.setMovieDataSmallImageUrl(parser.getAttributeValue(i));
									} else if (parser.getAttributeName(i).equals("tp")) {
										recommendData.setMovieDataStyle(parser.getAttributeValue(i));
									} else if (parser.getAttributeName(i).equals("on")) {
										recommendData.setMovieDataOn(parser.getAttributeValue(i));
									} else if (parser.getAttributeName(i).equals("tm")) {
										recommendData.setMovieDataTm(parser.getAttributeValue(i));
									} else if (parser.getAttributeName(i).equals("lt")) {
										recommendData.setMovieDataLt(parser.getAttributeValue(i));
									} else if (parser.getAttributeName(i).equals("nt")) {
										recommendData.setMovieDataNt(parser.getAttributeValue(i));
									} else if (parser.getAttributeName(i).equals("p")) {
										recommendData.setMovieDataPage(parser.getAttributeValue(i));
									} else if (parser.getAttributeName(i).equals("multi")) {
										recommendData.setMovieDataState(parser.getAttributeValue(i));
									} else if (parser.getAttributeName(i).equals("vopt")) {
										vipLimit = parser.getAttributeValue(i);
									}
								}
							} else {
								for (int i = 0; i < parser.getAttributeCount(); i++) {
									if (parser.getAttributeName(i).equals("tm")) {
										tm = parser.getAttributeValue(i);
										if (tm != null && !tm.equals("")) {
											spHelper.putLongValue(key, Long.parseLong(tm));
										}
									} 
								}
								if (tm == null || tm.equals("")) {
									spHelper.putLongValue(key, 0);
								}
							}
						} else if ("bl".equals(parser.getName())) {
							// These tags feed the same bl and wl locals as block and wlock, which
							// the Sub end tag reads and clears.
							bl = parser.nextText();
						} else if ("wl".equals(parser.getName())) {
							wl = parser.nextText();
						/********以下为第三方数据解析********/
						}else if("ThirdPart".equals(parser.getName())){
							isHaveThirdPartData = true;
						}else if("part".equals(parser.getName())){
							if (isHaveThirdPartData) {
								// A new DetailsPartInfo is made, and the list locals are pointed
								// at its lists, so the Channels that follow fill this part. The
								// earlier part is kept only where an end tag has already added it
								// to the part list.
								detailsPartInfo = new DetailsPartInfo();
								detailsNewHistoryLanguageCode = detailsPartInfo.getDetailsLanguageCoderateList();
								detailsAllEpisodeList = detailsPartInfo.getDetailsAllEpisodeList();
								detailsEpisodeList = detailsPartInfo.getDetailsEpisodeList();
								detailsSeqStateList = detailsPartInfo.getDetailsSeqStateList();
								for(int i=0;i<parser.getAttributeCount();i++){
									if(parser.getAttributeName(i).equals("partType")){
										detailsPartInfo.setDetailsPartType(parser.getAttributeValue(i));
									}else if(parser.getAttributeName(i).equals("partTitle")){
										detailsPartInfo.setDetailsPartTitle(parser.getAttributeValue(i));
									}else if(parser.getAttributeName(i).equals("partImage")){
										detailsPartInfo.setDetailsPartImage(parser.getAttributeValue(i));
									}
								}
							}
							
						}else if("platform".equals(parser.getName())){
							if(isHaveThirdPartData){
								//添加type类型，目前仅支持android
								for(int i=0;i<parser.getAttributeCount();i++){
									// The play type is read from the element text only when a type
									// attribute equals "android"; without it the part has no play
									// type and is not added when it closes.
									if(parser.getAttributeName(i).equals("type")&&parser.getAttributeValue(i).equals("android")){
										detailsPartInfo.setDetailsPartPlayType(parser.nextText());
									}
								}	
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if("Channels".equals(parser.getName())){
							// detailsPartInfo is null after a part closes, and the break then
							// skips all end-tag handling for this Channels.
							if(detailsPartInfo==null)break;
							// Third-party parts are grouped without the history reordering or
							// sorting. Their zero sequence states are added after grouping, so
							// there is one state per remaining tag.
							if(isHaveThirdPartData){
								initMultiEpisodeList(
										detailsNewHistoryLanguageCode, 
										detailsAllEpisodeList, 
										detailsEpisodeList);
								for(int i=0;i<detailsNewHistoryLanguageCode.size();i++){
									detailsSeqStateList.add(0);
								}
								
							}else {
								// This moves historyTag to the front of the tag list even when no
								// episode carries that tag; the grouping step below then drops
								// such a tag. The zero states are added before grouping, so the
								// state list can end up longer than the tag list.
								initNewCoderateLanguageList(historyTag, detailsNewHistoryLanguageCode);
								if (detail.getDetailsIsVariety().equals("0")) {
									Collections.sort(detailsAllEpisodeList, tmComparator);
								}else{
									Collections.sort(detailsAllEpisodeList, indexComparator);
								}
								
								for(int i=0;i<detailsNewHistoryLanguageCode.size();i++){
									detailsSeqStateList.add(0);
								}
								initMultiEpisodeList(
										detailsNewHistoryLanguageCode, 
										detailsAllEpisodeList, 
										detailsEpisodeList);
								if(detailsNewHistoryLanguageCode.size() != 0){
									detail.setDetailsIsHavePPS(true);
									detailsPartInfo.setDetailsPartIspps(true);
									// The main part goes to the front unless history has a tag and
									// a source type other than "0". In that case it is appended,
									// so that a third-party part whose type matches hType can take
									// the front when it closes.
									if (historyTag != null && hType != null && !hType.equals("0")) {
										detailsPartList.add( detailsPartInfo);
									}else {
										detailsPartList.add(0, detailsPartInfo);
									}
								}else{
									detail.setDetailsIsHavePPS(false);
									Log.i("ppsinfo", "pps播放源异常,不能够添加显示！");
								}
							}
						}else if("Sub".equals(parser.getName())){
							// A recommendation is added only when OtherUtils.isLegitimateData
							// accepts bl, wl and IP and OtherUtils.isVipLimitData accepts the vopt
							// value. Outside Subs the same check sets the auth flag instead. bl,
							// wl and vipLimit are then cleared so the next Sub does not inherit
							// them.
							if (isHaveRecommendData) {
								if (OtherUtils.isLegitimateData(bl, wl, IP)) {
									if (OtherUtils.isVipLimitData(vipLimit)) {
										detailsRecomList.add(recommendData);
									}
								}
							} else {
								detail.setDetailsIsAuth(OtherUtils.isLegitimateData(bl, wl, IP));
							}
							bl = null;
							wl = null;
							vipLimit = null;
						}else if("part".equals(parser.getName())){
							if(detailsPartInfo==null)break;
							if(isHaveThirdPartData){
								// A part is added only when at least one tag survived grouping and
								// an android play type was found. With history, a part whose type
								// equals hType is put first.
								if(detailsNewHistoryLanguageCode.size()!=0&&detailsPartInfo.getDetailsPartPlayType()!=null){
									if (historyTag != null ) {
										String sourceType = detailsPartInfo.getDetailsPartType();
										if (sourceType.equals(hType)) {
											detailsPartList.add(0,detailsPartInfo);
										}else {
											detailsPartList.add( detailsPartInfo);
										}
									}else {
										detailsPartList.add( detailsPartInfo);
									}
								}else{
									Log.i("ppsinfo", "第三方播放源异常,不能够添加显示！");
								}
							}
							// Cleared so that a later Channels end tag outside any part is skipped
							// by its null check.
							detailsPartInfo = null;
						}else if("Subs".equals(parser.getName())){
							isHaveRecommendData = false;
						}else if("ThirdPart".equals(parser.getName())){
							isHaveThirdPartData = false;
						}
						break;  
					}
					eventType = parser.next(); 
				}
				Log.d("listlogic", "解析详情页面成功");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("listlogic", "解析详情页面失败");
				detail = null;
			}finally{
				// The stream is closed here whether or not parsing succeeded, so callers must not
				// reuse it.
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			detail = null;
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return detail;
	}

	// For each tag, this collects the episodes with that tag in flat-list order, which is already
	// sorted on the main path, into one group. Tags with no episodes are removed, so group i
	// always belongs to tag i. Example: tags [A,B,C] with episodes tagged only A and C give groups
	// [[A…],[C…]] and tags [A,C]. The cost is tags times episodes.
	private void initMultiEpisodeList(
			List<String> detailsLanguageCode, 
			List<Episode> detailsEpisode, 
			List <List<Episode>> detailsEpisodeList) {
		List<String> errorLangCodeList = new ArrayList<String>();
		int detailsLangListSize = detailsLanguageCode.size();
		int detailsSize = detailsEpisode.size();
		for (int i = 0; i < detailsLangListSize; i++) {
			List<Episode> episodeTp = new ArrayList<Episode>();
			Episode episode = null;
			String tag = detailsLanguageCode.get(i);
			for (int j = 0; j < detailsSize; j++) {
				episode = detailsEpisode.get(j);
				if (episode.getEpisodeLanguageCoderate().equals(tag)) {
					episodeTp.add(episode);
				}
			}
			if (episodeTp.size() == 0) {
				errorLangCodeList.add(tag);
			} else {
				detailsEpisodeList.add(episodeTp);
			}
		}
		if (detailsEpisodeList.size() != detailsLanguageCode.size()) {
			for (String string : errorLangCodeList) {
				detailsLanguageCode.remove(string);
			}
		}
	}

	
	// This moves the history tag to the front, adding it if it was absent, then sorts.
	// Collections.sort is stable and the comparator only separates tags that contain "普通", so
	// those tags move ahead and everything else keeps its order. Example: [X普通, Y] with history Y
	// becomes [Y, X普通], then [X普通, Y].
	private void initNewCoderateLanguageList(String historyLangCode, List<String> detailsPlayScesLangCode) {
		//历史源语言码率配置
		if (historyLangCode != null) {
	        for (int i=0;i<detailsPlayScesLangCode.size();i++){
	        	if (detailsPlayScesLangCode.get(i).equals(historyLangCode)) {
	        		detailsPlayScesLangCode.remove(i);
	        		 break;
				}
	        }
	        detailsPlayScesLangCode.add(0, historyLangCode);
	        Collections.sort(detailsPlayScesLangCode, LangCodeComparator);
		}else {
			Collections.sort(detailsPlayScesLangCode, LangCodeComparator);
		}
	}
	
	@SuppressLint("DefaultLocale")
	private boolean isAddThirdData(String thirdUrl, String thirdWebUrl, Episode episode) {
		boolean toAdd = true;
		if (thirdUrl == null) {
			thirdUrl = "";
			episode.setEpisodeAddress(null);
		}
		if (thirdWebUrl == null) {
			thirdWebUrl = "";
			episode.setEpisodeWebAddress(null);
		}
		if (!thirdUrl.equals("") && thirdWebUrl.equals("")) {
			String temp = thirdUrl.toLowerCase();
			if (temp.contains("?")) {
				temp = temp.substring(0, temp.indexOf("?"));
			}
			if (temp.length() >= 4) {
				temp = temp.substring(temp.length()-4, temp.length());
				if (temp.equals(".mp4") || temp.equals(".m4v")) {
					toAdd = true;
				}else {
					toAdd = false;
					episode.setEpisodeAddress(null);
				}
			}else {
				toAdd = false;
				episode.setEpisodeAddress(null);
			}
			
		}
		if (thirdUrl.equals("") && thirdWebUrl.equals("")) {
			toAdd = false;
		}
		if (!thirdUrl.equals("") && !thirdWebUrl.equals("")) {
			String temp = thirdUrl.toLowerCase();
			if (temp.contains("?")) {
				temp = temp.substring(0, temp.indexOf("?"));
			}
			if (temp.length() >= 4) {
				temp = temp.substring(temp.length()-4, temp.length());
				if (temp.equals(".mp4") || temp.equals(".m4v")) {
					toAdd = true;
				}else {
					toAdd = true;
					episode.setEpisodeAddress(null);
				}
			}else {
				toAdd = true;
				episode.setEpisodeAddress(null);
			}
		}
		return toAdd;
	}

	//按时间倒序排列,时间无效的排在后面
	private class EpisodeTimeComparator implements Comparator<Episode>{
		/**
		 * Example: tm "200" against "100" returns -1, so "200" sorts first; "abc" against "100"
		 * returns 1, so the numeric one sorts first.
		 */
		@Override
		public int compare(Episode object1, Episode object2) {
			int flag = -1;
			String time1 = object1.getEpisodeTm();
			String time2 = object2.getEpisodeTm();
			if(time1 == null || time1.equals("") || !StringUtils.isNumeric(time1)){
				flag = (time2 == null || time2.equals("") || !StringUtils.isNumeric(time2)) ? 0 : 1;
			}else {
				if(time2 == null || time2.equals("") || !StringUtils.isNumeric(time2)){
					flag = -1;
				}else {
					long l1 = Long.parseLong(time1);
					long l2 = Long.parseLong(time2);
					if (l1 > l2) {
						flag = -1;
					}else if(l1 == l2){
						flag = 0;
					}else {
						flag = 1;
					}
				}
			}
			return flag;
		}
	}
	
	// Only tags containing "普通" are told apart, and null counts as not containing it. All other
	// pairs compare equal, so a stable sort keeps their existing order.
	private class LangCodeComparator implements Comparator<String>{
		@Override
		public int compare(String lhs, String rhs) {
			boolean l = lhs != null && lhs.contains("普通");
			boolean r = rhs != null && rhs.contains("普通");
			if (l == r) {
				return 0;
			}else {
				return l ? -1 : 1;
			}
		}
	}
	
	// Indexes are compared as strings, so "10" sorts before "9". A null first index returns -1
	// without looking at the second.
	private class EpisodeIndexComparator implements Comparator<Episode>{
		@Override
		public int compare(Episode object1, Episode object2) {
			String index1 = object1.getEpisodeIndex();
			String index2 = object2.getEpisodeIndex();
			if (index1 == null) {
				return -1;
			}else if (index2 == null) {
				return 1;
			}else {
				return index1.compareTo(index2);
			}
		}
	}

		
}
