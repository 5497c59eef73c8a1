/*
 * Parses one detail-page XML stream into a DetailsItem in a single pull-parser pass. The detail is
 * published by putting it into the application's extras map under rightDetailsKey when the
 * detail's own Sub element closes. The boolean result only says whether the pass finished without
 * an exception. Start tags copy detail fields and build Episode, related ChannelItem and
 * third-party PartInfo objects. End tags finish them: a closing Channels orders and groups the
 * current part's episodes by line tag, a closing part admits a third-party part, and a closing Sub
 * applies block and version checks. Local history read through UserDataDao decides which line and
 * which part move to the front, and the list locals point into the current PartInfo so adds land
 * directly in it.
 */
package tv.pps.tpad.parser;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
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

/** 影视详情Parser */
public class DetailXmlParser {
    /**
     * Shared settings, read for the client IP and the highline flag and written with the detail's
     * tm under the caller's timeKey.
     */
    private SettingsPrefs config;
    
    /**
     * Map from the application's getExtras. The parsed detail is put into it under rightDetailsKey
     * instead of being returned, so parse only reports success.
     */
    private HashMap<String, Object> cache  = null;
    /**
     * Comparators are created once and reused by every parse on this instance; none of them keeps
     * state between calls.
     */
    private NumberComparator numberOrder = null;

    private NameComparator nameOrder = null;
    private NormalFirstComparator normalFirstOrder = null;
    
    public DetailXmlParser() {
        config = SettingsPrefs.getInstance();
        cache = PPStvApp.getInstance().getExtras();
        numberOrder = new NumberComparator();
        nameOrder = new NameComparator();
        normalFirstOrder = new NormalFirstComparator();
    }

    public boolean parse(InputStream inputStream, String timeKey) {
        // The IP falls back from the IP key to TEMP_IP. It is passed to AppHelper.isChannelAllowed
        // for each Sub, and with neither key set the parse fails before reading.
        String localIP = config.getString("IP");
        if (localIP == null) {
            localIP = config.getString("TEMP_IP");
        }

        // A null or empty feature string becomes empty, so the later neon check fails and episodes
        // in the non-pfv branch lose their URL and format.
        String CPUInfo = StatReporter.getInstance().getFeatures();
        if (CPUInfo != null && !CPUInfo.equals("")) {
            CPUInfo = CPUInfo.toLowerCase();
        } else {
            CPUInfo = "";
        }
        PpsLog.debug("ppsinfo", "CPU信息:" + CPUInfo);
        
        // This return happens before the try block, so the stream is closed here before returning.
        // Once the try block is entered, finally closes it on every path.
        if (inputStream==null || localIP == null) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        
        // Read once per parse; it changes only how pfv episodes are accepted.
        boolean canPlayhighline = config.isOn(SettingsPrefs.mobileCanPlayHighlineKey);
        
        try {
            DetailsItem currentDetail = null;
            List<ChannelItem> currentSubList = null;
            ChannelItem currentSub = null;
            List<PartInfo> currentPartList = null;
            // currentPart and the four list locals after it are re-pointed together at
            // START_DOCUMENT and at each third-party part start, so adds go to the lists of the
            // most recently started part.
            PartInfo currentPart = null;
            List<String> currentCodeList = null;
            List<Episode> currentPartTotalList = null;
            List<List<Episode>> currentChannelListList = null;
            List<Integer> currentChaScrollPos = null;

            // currentTVsType holds the multi text; it decides live handling and part of the
            // default sort type.
            String currentTVsType = null;
            String currentLock = null;
            String currentBlock = null;
            String playtimes = null;
            // plash holds the current line tag and, like these other locals, lasts for the whole
            // parse, so a Channel without a tag attribute reuses the previous Channel's tag.
            String plash = null;
            // 0/1 flags set by the Subs and ThirdPart start tags and cleared by their end tags;
            // nesting of the same element is not tracked.
            int isInSubs = 0;
            int isInThirdPart = 0;
            
            // Both stay null without a local history record. saveLocalId picks the line pulled to
            // the front, and saveLocalIssue decides where parts are placed.
            String saveLocalId = null;
            String saveLocalIssue = null;

            // These only let the first add skip its duplicate scan. They are never reset for a new
            // part, and the third-party branch does not touch isFirstIssue.
            boolean isFirstCode = true;
            boolean isFirstIssue = true;
            String vopt = null;

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(inputStream, "utf-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The detail and the main PartInfo exist from the start, so tags that come
                        // before any Channels already have somewhere to write.
                        currentDetail = new DetailsItem();
                        currentPartList = currentDetail.getPartList();
                        currentSubList = currentDetail.getSubList();
                        currentPart = new PartInfo();
                        currentCodeList = currentPart.getCodeList();
                        currentPartTotalList = currentPart.getEpisodeList();
                        currentChannelListList = currentPart.getEpisodeGroups();
                        currentChaScrollPos = currentPart.getScrollPositions();
                        break;

                    case XmlPullParser.START_TAG:

                        if ("id".equals(xpp.getName())) {
                            PpsLog.debug("ppsinfo", "开始获取本地历史数据");
                            String tvsID = xpp.nextText();
                            currentDetail.setTvsId(tvsID);
                            
                            //读取本地历史文件(多影集读取历史集数和线路)
                            UserDataDao localHistory = new UserDataDao();
                            // A history record, when found, is attached to the detail after its
                            // release issue is set.
                            ChannelItem historyItem = localHistory.getHistory(tvsID);
                            if (historyItem != null) {
                                PpsLog.debug("ppsinfo", "本地有历史数据");
                                String playIssue = historyItem.getCoderate();
                                String playID = historyItem.getLanguage();
                                // The key is the record's language followed by its coderate, so
                                // language L1 and coderate 7 give L17, which moveToFront looks for
                                // among the line tags.
                                String releaseIssue = playID + playIssue;
                                saveLocalId = releaseIssue;

                                historyItem.setReleaseIssue(releaseIssue);
                                
                                // saveLocalIssue is read back through getReleaseIssue, so it holds
                                // whatever the item returns for the value just set; it is compared
                                // with third-party partType values and with 0.
                                saveLocalIssue = historyItem.getReleaseIssue();
                                currentDetail.setHistory(historyItem);
                            }
                            
                        } else if ("name".equals(xpp.getName())) {
                            String tvsName = xpp.nextText();
                            currentDetail.setName(tvsName);
                        } else if ("multi".equals(xpp.getName())) {
                            // multi is never reset, and fn and Channel elements see it only if it
                            // appears before them.
                            currentTVsType = xpp.nextText();
                            currentDetail.setMulti(currentTVsType);
                        } else if ("inton".equals(xpp.getName())) {
                            String ton = xpp.nextText();
                            currentDetail.setInton(ton);
                        } else if ("region".equals(xpp.getName())) {
                            String region = xpp.nextText();
                            currentDetail.setRegion(region);
                        } else if ("type".equals(xpp.getName())) {
                            String tvstype = xpp.nextText();
                            currentDetail.setType(tvstype);
                        } else if ("img".equals(xpp.getName())) {
                            String imgurl = xpp.nextText();
                            currentDetail.setImg(imgurl);
                        } else if ("bkid".equals(xpp.getName())) {
                            String collectID = xpp.nextText();
                            currentDetail.setBkid(collectID);
                        } else if ("block".equals(xpp.getName())) {
                            String blockStr = xpp.nextText();
                            currentDetail.setBlock(blockStr);
                            currentBlock = blockStr;
                        } else if ("wlock".equals(xpp.getName())) {
                            String lockStr = xpp.nextText();
                            currentDetail.setWlock(lockStr);
                            currentLock = lockStr;
                        } else if ("dirt".equals(xpp.getName())) {
                            String initDirt = xpp.nextText();
                            currentDetail.setDirt(initDirt);
                        } else if ("actor".equals(xpp.getName())) {
                            String actor = xpp.nextText();
                            currentDetail.setActor(actor);
                        } else if ("vote".equals(xpp.getName())) {
                            String tvsVotes = xpp.nextText();
                            currentDetail.setVote(tvsVotes);
                        } else if ("vip".equals(xpp.getName())) {
                            String isVip = xpp.nextText();
                            currentDetail.setVip(isVip);
                        } else if ("popt".equals(xpp.getName())) {
                            String popt = xpp.nextText();
                            currentDetail.setPopt(popt);
                        } else if ("fn".equals(xpp.getName())) {
                            //根据这个字段来判断是否为最新单集
                            String fn = xpp.nextText();
                            // Sort type 1 orders episodes by name; it becomes 0, numeric tm order,
                            // when multi is 10 or 20 or the fn text is 1.
                            currentDetail.setSortType("1");
                            if (currentTVsType != null) {
                                if (currentTVsType.equals("10")) {
                                    currentDetail.setSortType("0");
                                } else if (currentTVsType.equals("20")) {
                                    currentDetail.setSortType("0");
                                }
                            }

                            if (fn != null && fn.equals("1")) {
                                currentDetail.setSortType("0");
                            }
                        } else if ("Channel".equals(xpp.getName())) {
                            /**出现分集**/
                            Episode channelItem = new Episode();

                            // These locals hold raw attributes under their own names: theRegion is
                            // lang, subTheRegion is fotm, bitRate is type, endSec is fmt,
                            // fileKBytes is tm, and oldUrl and url hold url and url_android. They
                            // are fresh for each Channel, unlike plash.
                            String theRegion = null;
                            String subTheRegion = null;
                            String bitRate = null;
                            String fileKBytes = null;
                            String url = null;
                            String webUrl = null;
                            String oldUrl = null;
                            String extfs = "0";
                            String skipSec = null;
                            String endSec = null;
                            String vid = null;
                            String pfv2mp4 = null;

                            // Every attribute is read before nextText below, which moves the
                            // parser past the start tag.
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("id")) {
                                    channelItem.setId(xpp.getAttributeValue(i));
                                    
                                } else if (xpp.getAttributeName(i).equals("fotm")) {
                                    subTheRegion = xpp.getAttributeValue(i);

                                } else if (xpp.getAttributeName(i).equals("lang")) {
                                    theRegion = xpp.getAttributeValue(i);

                                } else if (xpp.getAttributeName(i).equals("ks")) {
                                    // ks and ke are parsed only when StringUtils.isNumber accepts
                                    // them and are 0 otherwise; an accepted value too large for
                                    // int makes parseInt throw, and parse returns false.
                                    String thisPlash = xpp.getAttributeValue(i);
                                    String skipStart;
                                    if (thisPlash != null && !thisPlash.equals("")) {
                                        if (StringUtils.isNumber(thisPlash)) {
                                            skipStart = thisPlash;
                                        } else {
                                            skipStart = "0";
                                        }
                                    } else {
                                        skipStart = "0";
                                    }
                                    int cSkipSecond = Integer.parseInt(skipStart);
                                    channelItem.setSkipStart(cSkipSecond);
                                } else if (xpp.getAttributeName(i).equals("ke")) {
                                    String thisSkipEnd = xpp.getAttributeValue(i);
                                    if (thisSkipEnd != null && !thisSkipEnd.equals("")) {
                                        if (StringUtils.isNumber(thisSkipEnd)) {
                                            skipSec = thisSkipEnd;
                                        } else {
                                            skipSec = "0";
                                        }
                                    } else {
                                        skipSec = "0";
                                    }
                                    int eSkipSecond = Integer.parseInt(skipSec);
                                    channelItem.setSkipEnd(eSkipSecond);
                                } else if (xpp.getAttributeName(i).equals("type")) {
                                    bitRate = xpp.getAttributeValue(i);

                                } else if (xpp.getAttributeName(i).equals("fmt")) {
                                    String typestr = xpp.getAttributeValue(i);
                                    endSec = typestr;

                                } else if (xpp.getAttributeName(i).equals("tm")) {
                                    fileKBytes = xpp.getAttributeValue(i);
                                    channelItem.setTm(fileKBytes);

                                } else if (xpp.getAttributeName(i).equals("url")) {
                                    // Whichever of url and url_android comes later sets the
                                    // episode URL, but only url_android is held in url and handed
                                    // to checkPlayable.
                                    oldUrl = xpp.getAttributeValue(i);
                                    channelItem.setUrl(oldUrl);
                                } else if (xpp.getAttributeName(i).equals("url_android")) {
                                    url = xpp.getAttributeValue(i);
                                    channelItem.setUrl(url);
                                } else if (xpp.getAttributeName(i).equals("webUrl")) {
                                    webUrl = xpp.getAttributeValue(i);
                                    channelItem.setWebUrl(webUrl);

                                } else if (xpp.getAttributeName(i).equals("url_key")) {
                                    channelItem.setUrlKey(xpp.getAttributeValue(i));

                                } else if (xpp.getAttributeName(i).equals("gid")) {
                                    channelItem.setGid(xpp.getAttributeValue(i));

                                } else if (xpp.getAttributeName(i).equals("tag")) {
                                    plash = xpp.getAttributeValue(i);

                                } else if (xpp.getAttributeName(i).equals("fsize")) {
                                    String fsize = xpp.getAttributeValue(i);
                                    // fsize is stored only when non-empty and accepted by
                                    // StringUtils.isNumber.
                                    if (!TextUtils.isEmpty(fsize)) {
                                        if (StringUtils.isNumber(fsize)) {
                                            channelItem.setFsize(fsize);
                                        }
                                    }
                                } else if (xpp.getAttributeName(i).equals("dl")) {
                                    channelItem.setDl(xpp.getAttributeValue(i));
                                } else if (xpp.getAttributeName(i).equals("vid")) {
                                    vid = xpp.getAttributeValue(i);
                                } else if (xpp.getAttributeName(i).equals("pfv2mp4")) {
                                    pfv2mp4 = xpp.getAttributeValue(i);
                                } else if (xpp.getAttributeName(i).equals("extfs")) {
                                    extfs = xpp.getAttributeValue(i);
                                    // A comma list keeps the value after the first entry keyed 3,
                                    // so 1:50,3:824 gives 824; when no entry is keyed 3 the whole
                                    // string is kept. A single pair 3:824 gives 824 while 2:100
                                    // stays 2:100, and without the attribute extfs stays 0.
                                    if (extfs != null && !extfs.equals("")) {
                                        if (extfs.contains(",")) {
                                            String[] extfs_array = extfs.split(",");
                                            if (extfs_array.length != 0) {
                                                for (int j = 0; j < extfs_array.length; j++) {
                                                    String extfsInner = extfs_array[j];
                                                    if (extfsInner.contains(":")) {
                                                        String[] extfsIn_array = extfsInner.split(":");
                                                        if (extfsIn_array.length >= 2 && extfsIn_array[0].equals("3")) {
                                                            extfs = extfsIn_array[1];
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (extfs.contains(":")) {
                                            String[] extfs_array = extfs.split(":");
                                            if (extfs_array.length >= 2 && extfs_array[0].equals("3")) {
                                                extfs = extfs_array[1];
                                            }
                                        }
                                    }
                                }
                            }
                            
                            // The element text becomes the episode's issue name, and after
                            // nextText the parser stands on the Channel end tag.
                            String channelText = xpp.nextText();
                            channelItem.setIssueName(channelText);

                            // Missing pfv2mp4 counts as 0 and missing fmt as empty, so the equals
                            // checks below never see null.
                            if (pfv2mp4 == null || pfv2mp4.equals("")) {
                                pfv2mp4 = "0";
                            }
                            
                            if (endSec == null) {
                                endSec = "";
                            }

                            // multi 10 is tested before the third-party flag, so live handling
                            // applies even inside ThirdPart, and every live episode gets the
                            // p2plive format whether or not it is kept.
                            if (currentTVsType != null && currentTVsType.equals("10")) {
                                //直播频道
                                channelItem.setFormat("p2plive");

                                // A live episode is kept only with non-empty fotm, lang, text and
                                // tag; no vid is required.
                                if (subTheRegion != null && theRegion != null && channelText != null
                                        && !subTheRegion.equals("") && !theRegion.equals("") && !channelText.equals("") && plash != null && !plash.equals("")) {
                                    channelItem.setVid(vid);
                                    channelItem.setSubType(subTheRegion);
                                    channelItem.setLang(theRegion);
                                    channelItem.setExtFs(extfs);
                                    channelItem.setTag(plash);

                                    if (isFirstCode) {
                                        currentCodeList.add(plash);
                                        isFirstCode = false;
                                    } else {
                                        boolean isNew = true;
                                        // The code list keeps each tag once in first-seen order,
                                        // so tags A, B, A give A, B. The same scan recurs in each
                                        // branch below.
                                        for (int i = 0; i < currentCodeList.size(); i++) {
                                            String currentCode = currentCodeList.get(i);
                                            if (currentCode.equals(plash)) {
                                                isNew = false;
                                                break;
                                            }
                                        }
                                        if (isNew) {
                                            currentCodeList.add(plash);
                                        }
                                    }
                                    
                                    if (isFirstIssue) {
                                        currentPartTotalList.add(channelItem);
                                        isFirstIssue = false;
                                    } else {
                                        boolean isAdd = false;
                                        // Two episodes whose getName and getTag both match are
                                        // kept once; the first one seen wins.
                                        for (Episode item : currentPartTotalList) {
                                            //同一线路下同名分集只添加一次
                                            if (item.getName().equals(channelItem.getName()) && item.getTag().equals(channelItem.getTag())) {
                                                isAdd = true;
                                                break;
                                            }
                                        }
                                        if (!isAdd) {
                                            currentPartTotalList.add(channelItem);
                                        }
                                    }
                                }
                            } else {
                                // Non-live episodes outside ThirdPart are split by fmt: pfv goes
                                // through the vid and highline checks, and any other value goes
                                // through the CPU and url_key checks.
                                if (isInThirdPart == 0) {
                                    if (endSec.equals("pfv")) {
                                        //单片
                                        channelItem.setFormat("pfv");
                                        
                                        // A non-empty type overrides the fotm, lang and tag
                                        // attributes: type ABCD gives lang AB, fotm CD and tag
                                        // ABCD. A type of any other length is first swapped for
                                        // the fixed four-character label, so all such episodes
                                        // share one line.
                                        if (bitRate != null && !bitRate.equals("")) {
                                            if (bitRate.length() != 4) {
                                                bitRate = "预告花絮";
                                            }
                                            theRegion = bitRate.substring(0, 2);
                                            subTheRegion = bitRate.substring(2, 4);
                                            plash = theRegion + subTheRegion;
                                        }

                                        // With the highline setting on, a complete pfv episode
                                        // needs a vid or a pfv2mp4 other than 0.
                                        if (canPlayhighline) {
                                            if (subTheRegion != null && theRegion != null && channelText != null && plash != null
                                                    && !subTheRegion.equals("") && !theRegion.equals("") && !channelText.equals("") && !plash.equals("")) {
                                                // For example, an empty vid with pfv2mp4 1 keeps the
                                                // URL, vid v1 with pfv2mp4 0 passes but has its URL
                                                // cleared below, and an empty vid with pfv2mp4 0 is
                                                // dropped.
                                                if ((vid != null && !vid.equals("")) || !pfv2mp4.equals("0")) {
                                                    if (vid != null && !vid.equals("") && pfv2mp4.equals("0")) {
                                                        channelItem.setUrl(null);
                                                    }

                                                    channelItem.setVid(vid);
                                                    channelItem.setSubType(subTheRegion);
                                                    channelItem.setLang(theRegion);
                                                    channelItem.setExtFs(extfs);
                                                    channelItem.setTag(plash);

                                                    if (isFirstCode) {
                                                        currentCodeList.add(plash);
                                                        isFirstCode = false;
                                                    } else {
                                                        boolean isNew = true;
                                                        for (int i = 0; i < currentCodeList.size(); i++) {
                                                            String currentCode = currentCodeList.get(i);
                                                            if (currentCode.equals(plash)) {
                                                                isNew = false;
                                                                break;
                                                            }
                                                        }
                                                        if (isNew) {
                                                            currentCodeList.add(plash);
                                                        }
                                                    }
                                                    
                                                    if (isFirstIssue) {
                                                        currentPartTotalList.add(channelItem);
                                                        isFirstIssue = false;
                                                    } else {
                                                        boolean isAdd = false;
                                                        for (Episode item : currentPartTotalList) {
                                                            //同一线路下同名分集只添加一次
                                                            if (item.getName().equals(channelItem.getName()) && item.getTag().equals(channelItem.getTag())) {
                                                                isAdd = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!isAdd) {
                                                            currentPartTotalList.add(channelItem);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Without the highline setting, a pfv episode needs a
                                            // non-empty vid along with the other fields, whatever
                                            // pfv2mp4 says.
                                            if (subTheRegion != null && theRegion != null && channelText != null && plash != null && vid != null
                                                    && !subTheRegion.equals("") && !theRegion.equals("") && !channelText.equals("") && !plash.equals("") && !vid.equals("")) {
                                                channelItem.setVid(vid);
                                                channelItem.setSubType(subTheRegion);
                                                channelItem.setLang(theRegion);
                                                channelItem.setExtFs(extfs);
                                                channelItem.setTag(plash);

                                                if (isFirstCode) {
                                                    currentCodeList.add(plash);
                                                    isFirstCode = false;
                                                } else {
                                                    boolean isNew = true;
                                                    for (int i = 0; i < currentCodeList.size(); i++) {
                                                        String currentCode = currentCodeList.get(i);
                                                        if (currentCode.equals(plash)) {
                                                            isNew = false;
                                                            break;
                                                        }
                                                    }
                                                    if (isNew) {
                                                        currentCodeList.add(plash);
                                                    }
                                                }
                                                
                                                if (isFirstIssue) {
                                                    currentPartTotalList.add(channelItem);
                                                    isFirstIssue = false;
                                                } else {
                                                    boolean isAdd = false;
                                                    for (Episode item : currentPartTotalList) {
                                                        //同一线路下同名分集只添加一次
                                                        if (item.getName().equals(channelItem.getName()) && item.getTag().equals(channelItem.getTag())) {
                                                            isAdd = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!isAdd) {
                                                        currentPartTotalList.add(channelItem);
                                                    }
                                                }
                                            }
                                        }
                                        
                                    } else {
                                        //正常 rm/rv 电视剧
                                        if (endSec.equals("rmvb")) {
                                            // fmt values other than rmvb, rm and wmv leave the
                                            // format unset.
                                            channelItem.setFormat("rmvb");
                                        } else if (endSec.equals("rm")) {
                                            channelItem.setFormat("rm");
                                        } else if (endSec.equals("wmv")) {
                                            channelItem.setFormat("wmv");
                                        }
                                        if (subTheRegion != null && theRegion != null && channelText != null && plash != null
                                                && !subTheRegion.equals("") && !theRegion.equals("") && !channelText.equals("") && !plash.equals("")) {
                                            if (vid != null && !vid.equals("")) {
                                                // On a CPU string without neon, or on a low-end
                                                // device, the episode keeps its vid but loses its
                                                // URL and format; an empty CPU string counts as no
                                                // neon.
                                                if (!CPUInfo.contains("neon")) {
                                                    channelItem.setUrl(null);
                                                    channelItem.setFormat(null);
                                                } else if (DeviceUtils.isLowEndDevice()) {
                                                    channelItem.setUrl(null);
                                                    channelItem.setFormat(null);
                                                }
                                                channelItem.setVid(vid);
                                                channelItem.setSubType(subTheRegion);
                                                channelItem.setLang(theRegion);
                                                channelItem.setExtFs(extfs);
                                                channelItem.setTag(plash);

                                                if (isFirstCode) {
                                                    currentCodeList.add(plash);
                                                    isFirstCode = false;
                                                } else {
                                                    boolean isNew = true;
                                                    for (int i = 0; i < currentCodeList.size(); i++) {
                                                        String currentCode = currentCodeList.get(i);
                                                        if (currentCode.equals(plash)) {
                                                            isNew = false;
                                                            break;
                                                        }
                                                    }
                                                    if (isNew) {
                                                        currentCodeList.add(plash);
                                                    }
                                                }
                                                
                                                if (isFirstIssue) {
                                                    currentPartTotalList.add(channelItem);
                                                    isFirstIssue = false;
                                                } else {
                                                    boolean isAdd = false;
                                                    for (Episode item : currentPartTotalList) {
                                                        //同一线路下同名分集只添加一次
                                                        if (item.getName().equals(channelItem.getName()) && item.getTag().equals(channelItem.getTag())) {
                                                            isAdd = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!isAdd) {
                                                        currentPartTotalList.add(channelItem);
                                                    }
                                                }
                                            } else {
                                                // The same clearing runs without a vid. The url_key
                                                // test that follows does not look at URL or format,
                                                // so an episode with url_key is kept even after
                                                // clearing.
                                                if (!CPUInfo.contains("neon")) {
                                                    channelItem.setUrl(null);
                                                    channelItem.setFormat(null);
                                                } else if (DeviceUtils.isLowEndDevice()) {
                                                    channelItem.setUrl(null);
                                                    channelItem.setFormat(null);
                                                }
                                                //无vid且无地址时该集不在播放列表中显示
                                                if (channelItem.getUrlKey() != null) {
                                                    channelItem.setVid(vid);
                                                    channelItem.setSubType(subTheRegion);
                                                    channelItem.setLang(theRegion);
                                                    channelItem.setExtFs(extfs);
                                                    channelItem.setTag(plash);

                                                    if (isFirstCode) {
                                                        currentCodeList.add(plash);
                                                        isFirstCode = false;
                                                    } else {
                                                        boolean isNew = true;
                                                        for (int i = 0; i < currentCodeList.size(); i++) {
                                                            String currentCode = currentCodeList.get(i);
                                                            if (currentCode.equals(plash)) {
                                                                isNew = false;
                                                                break;
                                                            }
                                                        }
                                                        if (isNew) {
                                                            currentCodeList.add(plash);
                                                        }
                                                    }
                                                    
                                                    if (isFirstIssue) {
                                                        currentPartTotalList.add(channelItem);
                                                        isFirstIssue = false;
                                                    } else {
                                                        boolean isAdd = false;
                                                        for (Episode item : currentPartTotalList) {
                                                            //同一线路下同名分集只添加一次
                                                            if (item.getName().equals(channelItem.getName()) && item.getTag().equals(channelItem.getTag())) {
                                                                isAdd = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!isAdd) {
                                                            currentPartTotalList.add(channelItem);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    //第三方
                                    if (subTheRegion != null && theRegion != null && channelText != null && plash != null
                                            && !subTheRegion.equals("") && !theRegion.equals("") && !channelText.equals("") && !plash.equals("")) {
                                        // Third-party episodes get no format and no extfs. Their
                                        // tag joins the code list before checkPlayable runs, so a
                                        // rejected episode can leave an empty code, which
                                        // groupChannels later removes. Kept episodes are not
                                        // checked for duplicates.
                                        channelItem.setVid(vid);
                                        channelItem.setSubType(subTheRegion);
                                        channelItem.setLang(theRegion);
                                        channelItem.setTag(plash);

                                        if (isFirstCode) {
                                            currentCodeList.add(plash);
                                            isFirstCode = false;
                                        } else {
                                            boolean isNew = true;
                                            for (int i = 0; i < currentCodeList.size(); i++) {
                                                String currentCode = currentCodeList.get(i);
                                                if (currentCode.equals(plash)) {
                                                    isNew = false;
                                                    break;
                                                }
                                            }
                                            if (isNew) {
                                                currentCodeList.add(plash);
                                            }
                                        }

                                        // checkPlayable may clear the URL or webUrl on the episode
                                        // even when it returns true.
                                        if (checkPlayable(url, webUrl, channelItem)) {
                                            currentPartTotalList.add(channelItem);
                                        }
                                    }
                                }
                            }
                        } else if ("Subs".equals(xpp.getName())) {
                            // Sub elements count as related items until the Subs end tag clears
                            // the flag.
                            isInSubs = 1;
                        } else if ("Sub".equals(xpp.getName())) {
                            if (isInSubs == 1) {
                                /**相关作品**/
                                currentSub = new ChannelItem();

                                // Each related Sub becomes a ChannelItem now, but it joins the
                                // list only when its end tag passes the block and version checks.
                                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                    if (xpp.getAttributeName(i).equals("id")) {
                                        currentSub.setId(xpp.getAttributeValue(i));
                                    } else if (xpp.getAttributeName(i).equals("name")) {
                                        currentSub.setName(xpp.getAttributeValue(i));
                                    } else if (xpp.getAttributeName(i).equals("vm")) {
                                        currentSub.setVm(xpp.getAttributeValue(i));
                                    } else if (xpp.getAttributeName(i).equals("img")) {
                                        currentSub.setImg(xpp.getAttributeValue(i));
                                    } else if (xpp.getAttributeName(i).equals("tp")) {
                                        currentSub.setType(xpp.getAttributeValue(i));
                                    } else if (xpp.getAttributeName(i).equals("on")) {
                                        currentSub.setOn(xpp.getAttributeValue(i));
                                    } else if (xpp.getAttributeName(i).equals("tm")) {
                                        currentSub.setTm(xpp.getAttributeValue(i));
                                    } else if (xpp.getAttributeName(i).equals("lt")) {
                                        currentSub.setLt(xpp.getAttributeValue(i));
                                    } else if (xpp.getAttributeName(i).equals("nt")) {
                                        currentSub.setNt(xpp.getAttributeValue(i));
                                    } else if (xpp.getAttributeName(i).equals("p")) {
                                        currentSub.setP(xpp.getAttributeValue(i));
                                    } else if (xpp.getAttributeName(i).equals("multi")) {
                                        currentSub.setMulti(xpp.getAttributeValue(i));
                                    } else if (xpp.getAttributeName(i).equals("vopt")) {
                                        // vopt is held aside, not stored on the item, and is
                                        // checked by AppHelper.isVersionAllowed when the Sub
                                        // closes.
                                        vopt = xpp.getAttributeValue(i);
                                    }
                                }
                            } else {
                                /**detail**/
                                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                    // Outside Subs, a Sub tag carries the detail's play count in
                                    // tm, which is stored under timeKey. A non-empty value that
                                    // does not parse as a long throws, and the parse returns false.
                                    // playtimes belongs to the whole parse, so once set it stays
                                    // set.
                                    if (xpp.getAttributeName(i).equals("tm")) {
                                        playtimes = xpp.getAttributeValue(i);
                                        if (!TextUtils.isEmpty(playtimes))
                                            config.setLong(timeKey, Long.parseLong(playtimes));
                                    }
                                }
                                // The 0 fallback only fires while no earlier detail Sub has given
                                // a non-empty tm; otherwise the stored value is left untouched.
                                if (playtimes == null || playtimes.equals("")) {
                                    config.setLong(timeKey, 0L);
                                }
                            }
                        } else if ("bl".equals(xpp.getName())) {
                            // bl and wl overwrite the block values checked at the next Sub end
                            // tag, just as the detail's own block and wlock tags do.
                            currentBlock = xpp.nextText();
                        } else if ("wl".equals(xpp.getName())) {
                            currentLock = xpp.nextText();
                        } else if ("ThirdPart".equals(xpp.getName())) {
                            // While set, Channel episodes follow the third-party rules and part
                            // tags start new PartInfo objects.
                            isInThirdPart = 1;
                        } else if ("part".equals(xpp.getName())) {
                            if (isInThirdPart == 1) {
                                /**part**/
                                currentPart = new PartInfo();

                                // All four list locals are re-pointed at the new part, so
                                // following Channel elements fill it instead of the main part.
                                currentCodeList = currentPart.getCodeList();
                                currentPartTotalList = currentPart.getEpisodeList();
                                currentChannelListList = currentPart.getEpisodeGroups();
                                currentChaScrollPos = currentPart.getScrollPositions();

                                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                    // partType is what saveLocalIssue is matched against when this
                                    // part closes.
                                    if (xpp.getAttributeName(i).equals("partType")) {
                                        String type = xpp.getAttributeValue(i);
                                        currentPart.setPartType(type);

                                    } else if (xpp.getAttributeName(i).equals("partTitle")) {
                                        String title = xpp.getAttributeValue(i);
                                        currentPart.setPartTitle(title);

                                    } else if (xpp.getAttributeName(i).equals("partImage")) {
                                        String image = xpp.getAttributeValue(i);
                                        currentPart.setPartImage(image);
                                    }
                                }
                            }
                        } else if ("platform".equals(xpp.getName()) && isInThirdPart == 1) {
                            // Only a platform with type android supplies the part URL, read as its
                            // text; a part without one is rejected at its end tag.
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("type") && xpp.getAttributeValue(i).equals("android")) {
                                    String urlCollect = xpp.nextText();
                                    currentPart.setUrl(urlCollect);
                                }
                            }
                        }

                        break;

                    case XmlPullParser.END_TAG:

                        // currentPart is null after any part end tag, so a Channels that closes
                        // after that is ignored.
                        if ("Channels".equals(xpp.getName()) && currentPart != null) {
                            if (isInThirdPart == 1) {
                                // Third-party codes stay in first-seen order; each code left after
                                // grouping gets a scroll position of 0.
                                groupChannels(currentCodeList, currentPartTotalList, currentChannelListList);
                                for (int i = 0; i < currentCodeList.size(); i++) {
                                    currentChaScrollPos.add(0);
                                }
                            } else {
                                //置顶
                                moveToFront(saveLocalId, currentCodeList);

                                // The main part pulls the history line to the front, then sorts
                                // episodes by numeric tm for sort type 0 and by name otherwise.
                                if (currentDetail.getSortType().equals("0")) {
                                    //数字排序
                                    Collections.sort(currentPartTotalList, numberOrder);
                                } else {
                                    Collections.sort(currentPartTotalList, nameOrder);
                                }

                                // One 0 is added per code before grouping, so if groupChannels
                                // drops empty codes the scroll positions keep the extra entries.
                                for (int i = 0; i < currentCodeList.size(); i++) {
                                    currentChaScrollPos.add(0);
                                }

                                groupChannels(currentCodeList, currentPartTotalList, currentChannelListList);
                                
                                // With at least one code left, the detail and part gain a source.
                                // The main part goes to index 0 unless history exists with a
                                // saveLocalIssue other than 0, in which case it is appended after
                                // any parts already added.
                                if (currentCodeList.size() != 0) {
                                    currentDetail.setHasSource(true);
                                    currentPart.setHasSource(true);

                                    //置顶
                                    if (saveLocalId == null || saveLocalIssue == null || saveLocalIssue.equals("0")) {
                                        currentPartList.add(0, currentPart);
                                    } else {
                                        currentPartList.add(currentPart);
                                    }
                                } else {
                                    // With no codes the main part is not added, but third-party
                                    // parts can still be added at their end tags.
                                    currentDetail.setHasSource(false);
                                    PpsLog.info("ppsinfo", "pps播放源异常,不能够添加显示！");
                                }
                            }

                        } else if ("Sub".equals(xpp.getName())) {
                            // A related item needs both an allowed channel, judged from the
                            // current block values and IP, and an allowed vopt.
                            if (isInSubs == 1) {
                                //判断相关作品
                                if (AppHelper.isChannelAllowed(currentBlock, currentLock, localIP)) {
                                    if (AppHelper.isVersionAllowed(vopt)) {
                                        currentSubList.add(currentSub);
                                    }
                                }
                            } else {
                                /**detail**/
                                currentDetail.setVisible(AppHelper.isChannelAllowed(currentBlock, currentLock, localIP));
                                
                                // The detail's visibility is set and the detail published only
                                // here, when a Sub outside Subs closes, with whatever fields were
                                // read so far. A document with no such Sub still returns true but
                                // puts nothing, and a later such Sub stores the same object again
                                // under the key.
                                this.cache.put("rightDetailsKey", currentDetail);
                            }
                            // Clearing means each Sub is judged only by the block, wlock and vopt
                            // values read since the previous Sub closed.
                            currentBlock = null;
                            currentLock = null;
                            vopt = null;

                        } else if ("part".equals(xpp.getName())) {
                            // currentPart is cleared at every part end tag, inside or outside
                            // ThirdPart.
                            if (currentPart != null) {
                                if (isInThirdPart == 1) {
                                    // A third-party part is kept only with at least one grouped
                                    // code and an android URL. It goes to index 0 when history
                                    // exists and its partType equals saveLocalIssue; otherwise it
                                    // is appended.
                                    if (currentCodeList.size() != 0 && currentPart.getUrl() != null) {
                                        //置顶
                                        if (saveLocalId == null) {
                                            currentPartList.add(currentPart);
                                        } else {
                                            if (currentPart.getPartType().equals(saveLocalIssue)) {
                                                currentPartList.add(0, currentPart);
                                            } else {
                                                currentPartList.add(currentPart);
                                            }
                                        }
                                    } else {
                                        PpsLog.info("ppsinfo", "第三方播放源异常,不能够添加显示！");
                                    }
                                }
                                currentPart = null;
                            }
                        } else if ("Subs".equals(xpp.getName())) {
                            isInSubs = 0;
                        } else if ("ThirdPart".equals(xpp.getName())) {
                            isInThirdPart = 0;
                        }
                        break;

                    default:
                        break;
                }
                eventType = xpp.next();
            }
            PpsLog.debug("listlogic", "解析详情页面成功");
            // True means only that END_DOCUMENT was reached without an exception; the detail
            // itself is in the cache map.
            return true;
           
        } catch (Exception e) {
            e.printStackTrace();
            PpsLog.info("listlogic", "解析详情页面失败");
            // Any exception, including a failed number parse, returns false; a detail already put
            // in the cache stays there.
            return false;
             
        } finally {
            try {
                // Runs for every path through the try, so the stream is closed on success and on
                // failure.
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    
    /**
     * Builds one episode group per code, in code order, then drops codes that matched no episode,
     * so codes and groups end the same length. For example, codes A, B, C with episodes tagged C,
     * A, A give the groups [A, A] and [C], and B is removed. Every added episode has its tag set
     * first, so each one is compared by tag.
     */
    private void groupChannels(List<String> chaNumList, List<Episode> fullList, List<List<Episode>> destList) {
        List<Episode> hasIssue;
        List<String> needRemove = new ArrayList<String>();
        String scid;
        Episode item;
        int chasize = chaNumList.size();
        int listsize = fullList.size();
        
        for (int i=0; i<chasize; i++) {
            hasIssue = new ArrayList<Episode>();
            scid = chaNumList.get(i);
            for (int j=0; j<listsize; j++) {
                item = fullList.get(j);
                if (item.getTag().equals(scid)) {
                    hasIssue.add(item);
                }
            }
            
            if (hasIssue.size() == 0) {
                //需要移除空列表
                needRemove.add(scid);
            } else {
                destList.add(hasIssue);
            }
        }
        
        // Sizes differ only when some code matched nothing; removal by value takes out one
        // occurrence of each unmatched code.
        if (destList.size() != chaNumList.size()) {
            for (String value : needRemove) {
                chaNumList.remove(value);
            }
        }
    }
    
    
    /**
     * Puts localID at index 0, inserting it even when the list did not hold it, then sorts with
     * normalFirstOrder, which can move it again. For example, codes X, L17 with localID L17 become
     * L17, X before the sort. An inserted code with no episodes is removed by groupChannels, which
     * runs after this.
     */
    private void moveToFront(String localID, List<String> chaNumList) {
        if (localID != null) {
            for (int i =0; i<chaNumList.size(); i++) {
                String scid = chaNumList.get(i);
                if (scid.equals(localID)) {
                    chaNumList.remove(i);
                    break;
                }
            }
            // Added whether or not the loop above found and removed it.
            chaNumList.add(0, localID);
            Collections.sort(chaNumList, normalFirstOrder);

        } else {
            Collections.sort(chaNumList, normalFirstOrder);
        }
    }
    
    /**
     * Sorts episodes by numeric getTime value, larger first, so 9 comes before 5. When the first
     * value is empty or not numeric the result is 1, so that episode moves later; when only the
     * second is, the result is -1. Two such episodes both report 1.
     */
    private class NumberComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            return this.compareByNumber((Episode) arg0, (Episode) arg1);
        }

        public int compareByNumber(Episode c0, Episode c1) {
            String ic0 = c0.getTime();
            String ic1 = c1.getTime();

            if (ic0 != null && !ic0.equals("") && StringUtils.isNumber(ic0)) {
                if (ic1 != null && !ic1.equals("") && StringUtils.isNumber(ic1)) {
                    long iic0 = Long.parseLong(ic0);
                    long iic1 = Long.parseLong(ic1);
                    // 数字大的排在前面
                    if (iic0 < iic1) {
                        return 1;
                    } else if (iic0 == iic1) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }
            } else {
                return 1;
            }
        }
    }
    
    /**
     * Orders episodes by name with String.compareTo, so uppercase ASCII sorts before lowercase. A
     * null first name reports smaller, and a null second name alone reports larger.
     */
    private class NameComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            return this.compareByName((Episode) arg0, (Episode) arg1);
        }

        public int compareByName(Episode c0, Episode c1) {
            String ic0 = c0.getName();
            String ic1 = c1.getName();

            if (ic0 == null) {
                return -1;
            } else if (ic1 == null) {
                return 1;
            } else {
                return ic0.compareTo(ic1);
            }
        }
    }
    
    /**
     * Puts codes containing 普通 ahead. The result depends only on the first argument: -1 when it
     * contains the text and 1 otherwise, and 1 when either side is null.
     */
    private class NormalFirstComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            return this.compareNormal((String) arg0, (String) arg1);
        }

        public int compareNormal(String c0, String c1) {
            String ic0 = c0;
            String ic1 = c1;

            if (ic0 != null && ic1 != null) {
                if (ic0.contains("普通")) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                return 1;
            }
        }
    }
    
    /**
     * Decides whether a third-party episode can play from url_android (mp4) and webUrl (m3u8), and
     * clears the URLs it cannot use. A null argument also clears the matching episode field,
     * including a URL set from the plain url attribute.
     */
    private boolean checkPlayable(String mp4, String m3u8, Episode item) {
        if (mp4 == null) {
            mp4 = "";
            item.setUrl(null);
        }
        if (m3u8 == null) {
            m3u8 = "";
            item.setWebUrl(null);
        }
        // A url alone must end in .mp4 or .m4v once lowercased and cut at the first ?, so
        // a/b.MP4?t=1 gives true. A url such as a/b.flv, or any url under four characters after
        // the cut, is cleared and falls through to false.
        if (!mp4.equals("") && m3u8.equals("")) {
            String msMp4 = mp4.toLowerCase();
            if (msMp4.contains("?")) {
                String tempmp4 = msMp4.substring(0, msMp4.indexOf("?"));
                msMp4 = tempmp4;
            }
            if (msMp4.length() >= 4) {
                msMp4 = msMp4.substring(msMp4.length()-4, msMp4.length());
                if (msMp4.equals(".mp4") || msMp4.equals(".m4v")) {
                    return true;
                } else {
                    item.setUrl(null);
                }
            } else {
                item.setUrl(null);
            }
        }
        // A webUrl alone is enough, whatever it contains.
        if (mp4.equals("") && !m3u8.equals("")) {
            return true;
        }
        // With both present the result is always true; the url is kept only when it ends in .mp4
        // or .m4v, otherwise only webUrl remains.
        if (!mp4.equals("") && !m3u8.equals("")) {
            String msMp4 = mp4.toLowerCase();
            if (msMp4.contains("?")) {
                String tempmp4 = msMp4.substring(0, msMp4.indexOf("?"));
                msMp4 = tempmp4;
            }
            if (msMp4.length() >= 4) {
                msMp4 = msMp4.substring(msMp4.length()-4, msMp4.length());
                if (msMp4.equals(".mp4") || msMp4.equals(".m4v")) {
                    return true;
                } else {
                    item.setUrl(null);
                }
            } else {
                item.setUrl(null);
            }
            return true;
        }
        // Reached only when both values are empty or when a lone url failed the extension check.
        return false;
    }

}
