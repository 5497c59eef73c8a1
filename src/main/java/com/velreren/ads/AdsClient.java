/*
 * Collects ad-playback events for one video session, fires the impression and click tracking
 * requests for each ad, and reports everything to a pingback server as one JSON document. The host
 * app calls initialise once, builds a client, then reports the schedule request result and player
 * callbacks through the IAdsSDK methods. A successful response is parsed into an
 * AdsScheduleBundle, which every later lookup, tracking call and the pingback read from. Ads are
 * addressed by a combined id of slotIndex * ID_MOD + adIndex, and callbacks divide it back into
 * those two parts. Mixer, ad and tracking events pile up in three lists under the instance lock
 * until sendAdPingBacks serializes them and posts them on an AsyncTask.
 */
package com.velreren.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.com.admaster.mobile.tracking.api.Countly;

import com.tordevel.monitor.MZMonitor;
import com.velreren.ads.internal.AdEvent;
import com.velreren.ads.internal.AdInfo;
import com.velreren.ads.internal.AdTracking;
import com.velreren.ads.internal.AdsScheduleBundle;
import com.velreren.ads.internal.MixerEvent;
import com.velreren.ads.internal.SlotInfo;
import com.velreren.ads.internal.TrackingEvent;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Holds per-session state: the caller's ids, the parsed schedule, the event lists and the
 * third-party tracker switches.
 */
public class AdsClient implements IAdsSDK {

    public static final String VERSION = "2.0";
    public static final String BUILD = "001";//the sub version

    /**
     * Multiplier that packs a slot index and an ad index into one int; it only round-trips while
     * an ad index stays below 1000.
     */
    private static final int ID_MOD = 1000;

    /**
     * Static so the HttpGetAsyncClient task can pass it to MZMonitor.reportAction; it stays null
     * until initialise runs.
     */
    private static Context _context;

    /**
     * Both flags start true and are overwritten only by a parsed response whose cupid extras carry
     * the matching integer key.
     */
    private boolean enableAdMasterSDK = true;
    private boolean enableTordevelSDK = true;

    private String userId = null;
    private String playerId = null;
    private String albumId = null;
    private String appVersion = null;
    private String udid = null;
    private String tvId = null;
    private String vId = null;
    private String channelId = null;
    /**
     * Created once per client, so every pingback sent by the same instance carries the same uuid.
     */
    private String pingbackUUID = null;
    private String videoEventId = null;

    /**
     * The three event lists only grow for the client's lifetime, so each pingback serializes every
     * event recorded so far.
     */
    private ArrayList<AdEvent> adEventList;//the list of ad events
    private ArrayList<MixerEvent> mixerEventList;//the list of mixer events
    private ArrayList<TrackingEvent> trackingEventList;//the list of third-party/cupid tracking events

    /**
     * Null until a response parses, and set back to null at the start of each new response with ad
     * data.
     */
    private AdsScheduleBundle adsScheduleBundle = null;

    //save the local epoch time when requesting the ad data from MOB successfully.
    private long localTime;

    /*
    * ******************************************************************************************
    * Init
    * ******************************************************************************************
    * */

    public static void initialise(Context context) {
        // The Countly tracker must be set up here before HttpGetAsyncClient calls onExpose or
        // onClick on its shared instance.
        Countly.sharedInstance().init(context);
        _context = context;
    }

    public AdsClient(String userId,
                     String playerId,
                     String albumId,
                     String appVersion,
                     String udid) {

        this.userId = userId;
        this.playerId = playerId;
        this.albumId = albumId;
        this.appVersion = appVersion;
        this.udid = udid;

        pingbackUUID = UUID.randomUUID().toString();
        adEventList = new ArrayList<AdEvent>();
        mixerEventList = new ArrayList<MixerEvent>();
        trackingEventList = new ArrayList<TrackingEvent>();
    }

    /*
    * ******************************************************************************************
    * IAdsSDK Implementation
    * ******************************************************************************************
    * */

    @Override
    public void onRequestMobileServer() {
        // Records the start of a schedule request so the mixer array in the pingback shows the
        // request sequence.
        addMixerEvent("load", "");
    }

    @Override
    public void onRequestMobileServerSucceededWithAdData(final String data, final String tvId, final String vId, final String channelId) throws JSONException {

        //reset the ads schedule bundle with new ads data.
        boolean hasJSONException = false;
        // Clears the previous video's schedule first, so a parse failure cannot leave stale slots
        // or a stale videoEventId in place.
        adsScheduleBundle = null;
        videoEventId = null;

        try {
            // If parsing throws, the bundle and videoEventId stay null. The enable flags are not
            // updated.
            adsScheduleBundle = new AdsScheduleBundle(data);
        } catch (JSONException ex) {
            // Both exception types lead to the same parseerror event and skip everything that
            // reads the bundle below.
            hasJSONException = true;
            addMixerEvent("parseerror", "");
        } catch (NullPointerException e) {
            hasJSONException = true;
            addMixerEvent("parseerror", "");
        }

        if (!hasJSONException) {

            //add event
            if (adsScheduleBundle.getSlotInfoList() == null || adsScheduleBundle.getSlotInfoList().size() == 0) {
                addMixerEvent("mixer_no_ads", "");
            } else {
                addMixerEvent("success", "");
            }

            //get cupid extras
            Map<String, Object> extras = adsScheduleBundle.getCupidExtras();
            // Any value other than 0 enables a tracker; a missing key unboxes null and throws, so
            // the catch logs it and the flag keeps its previous value.
            if (extras != null) {
                try {
                    enableAdMasterSDK = ((Integer) extras.get("enableAdMasterSDK") == 0 ? false : true);
                } catch (Exception e) {
                    Log.e("AdsClient", "get enable admaster error: " + e.getMessage());
                }
                try {
                    enableTordevelSDK = ((Integer) extras.get("enableTordevelSDK") == 0 ? false : true);
                } catch (Exception e) {
                    Log.e("AdsClient", "get enable tordevel error: " + e.getMessage());
                }
            }

            // Read only after a successful parse; getPingBack emits it only when it is non-null.
            videoEventId = adsScheduleBundle.getVideoEventId();
        }

        // These ids and localTime are stored even when parsing failed, so the pingback reports the
        // new video with no schedule.
        this.tvId = tvId;
        this.vId = vId;
        this.channelId = channelId;

        // Stored in seconds and passed to getCupidTrackingUrlsToSend when impressions and clicks
        // fire.
        localTime = (new Date().getTime()) / 1000;//Unix timestamp in seconds
    }

    @Override
    public void onRequestMobileServerSucceededWithoutAdData(String tvId, String vId, String channelId) {
        // Only the ids change here; the bundle, videoEventId and localTime from any earlier
        // response with ad data stay in place.
        addMixerEvent("mixer_no_ads", "");

        this.tvId = tvId;
        this.vId = vId;
        this.channelId = channelId;
    }

    @Override
    public void onRequestMobileServerFailed() {
        addMixerEvent("httperror", "");
    }

    @Override
    public void onAdStarted(final int adId) {

        // Splits the combined id, for example 2003 becomes slot 2 and ad index 3, matching
        // generateAdIdWithSlotIdAndAdIndex.
        final int slotId = adId / ID_MOD;
        final int adIndex = adId % ID_MOD;

        // Without a parsed schedule nothing is recorded, not even the adstart event, unlike the
        // quartile callbacks, which always add an event.
        if (adsScheduleBundle != null) {
            addAdEvent(adId, "adstart", "");

            List<SlotInfo> slotInfoList = adsScheduleBundle.getSlotInfoList();
            // The adstart event above is recorded even when the id points past the schedule;
            // getPingBack later skips such events.
            if (slotInfoList == null || (slotId >= slotInfoList.size())) { return; }

            if (slotInfoList.get(slotId).getAdInfoList() == null
                    || (adIndex >= slotInfoList.get(slotId).getAdInfoList().size())) { return; }

            AdInfo adInfo = slotInfoList.get(slotId).getAdInfoList().get(adIndex);

            AdTracking impressionTracking = adInfo.getImpressionTracking();
            if (impressionTracking != null) {
                // Third-party URLs go out first, then the cupid URLs; each batch adds one "load"
                // tracking event even if its URL list is null.
                sendTracking(impressionTracking.getThirdPartyTrackingUrls(), adId, "impression", false);
                addTrackingEvent("load", "impression", false, "");
                // localTime from the last successful request is passed on, so these URLs depend on
                // that earlier call having run.
                sendTracking(impressionTracking.getCupidTrackingUrlsToSend(localTime), adId, "impression", true);
                addTrackingEvent("load", "impression", true, "");
            }
        }
    }

    @Override
    public void onAdFirstQuartile(final int adId) {
        addAdEvent(adId, "ad1q", "");
    }

    @Override
    public void onAdSecondQuartile(final int adId) {
        addAdEvent(adId, "admid", "");
    }

    @Override
    public void onAdThirdQuartile(final int adId) {
        addAdEvent(adId, "ad3q", "");
    }

    @Override
    public void onAdCompleted(final int adId) {
        addAdEvent(adId, "adstop", "");
    }

    public void onAdError(final int adId) {
        addAdEvent(adId, "aderror", "");
    }

    @Override
    public void onAdClicked(final int adId) {

        // Same id split and bounds checks as onAdStarted, but it fires the ad's click tracking
        // instead of its impression tracking.
        final int slotId = adId / ID_MOD;
        final int adIndex = adId % ID_MOD;

        if (adsScheduleBundle != null) {
            addAdEvent(adId, "click", "");

            List<SlotInfo> slotInfoList = adsScheduleBundle.getSlotInfoList();
            if (slotInfoList == null || (slotId >= slotInfoList.size())) { return; }

            if (slotInfoList.get(slotId).getAdInfoList() == null
                    || (adIndex >= slotInfoList.get(slotId).getAdInfoList().size())) { return; }

            AdInfo adInfo = slotInfoList.get(slotId).getAdInfoList().get(adIndex);

            AdTracking clickTracking = adInfo.getClickTracking();
            if (clickTracking != null) {
                sendTracking(clickTracking.getThirdPartyTrackingUrls(), adId, "click", false);
                addTrackingEvent("load", "click", false, "");
                sendTracking(clickTracking.getCupidTrackingUrlsToSend(localTime), adId, "click", true);
                addTrackingEvent("load", "click", true, "");
            }
        }
    }

    public String getSDKVersion() {
        return VERSION + "_" + BUILD;
    }

    @Override
    public String getFinalUrl() {
        // Returns an empty string, never null, when there is no schedule or no final URL.
        return (adsScheduleBundle == null) ? "" : ((adsScheduleBundle.getFinalUrl() == null) ? "" : adsScheduleBundle.getFinalUrl());
    }

    @Override
    public List<CupidAdSlot> getSlotSchedules() {
        // Each getter returns a new empty list rather than null when no schedule exists.
        if (adsScheduleBundle == null) { return new ArrayList<CupidAdSlot>(); }

        List<SlotInfo> slotInfoList = adsScheduleBundle.getSlotInfoList();
        if (slotInfoList == null) { return new ArrayList<CupidAdSlot>(); }

        List<CupidAdSlot> cupidAdSlotList = new ArrayList<CupidAdSlot>();
        for (int i = 0; i < slotInfoList.size(); ++i) {
            SlotInfo slotInfo = slotInfoList.get(i);
            // The slot id is the slot's position in the bundle's list, which is the value
            // getAdSchedules and the adId split expect.
            CupidAdSlot cupidAdSlot = new CupidAdSlot(generateSlotIdWithSlotIndex(i),
                    slotInfo.getType(),
                    slotInfo.getOffsetInTimeline(),
                    slotInfo.getDuration(),
                    slotInfo.getSlotExtras());
            cupidAdSlotList.add(cupidAdSlot);
        }

        return cupidAdSlotList;
    }

    @Override
    public List<CupidAd> getAdSchedules(final int slotId) {
        // A slotId from getSlotSchedules or getSlotsByType is an index into the bundle's slot
        // list.
        if (adsScheduleBundle == null) { return new ArrayList<CupidAd>(); }

        List<SlotInfo> slotInfoList = adsScheduleBundle.getSlotInfoList();
        // Only the upper bound is checked here.
        if (slotInfoList == null || (slotId >= slotInfoList.size())) { return new ArrayList<CupidAd>(); }

        List<AdInfo> adInfoList = slotInfoList.get(slotId).getAdInfoList();
        if (adInfoList == null) { return new ArrayList<CupidAd>(); }

        List<CupidAd> cupidAdList = new ArrayList<CupidAd>();
        // Offsets are relative to the slot start, for example durations 15 and 30 give offsets 0
        // and 15, and offset then reaches 45.
        int offset = 0;
        for (int i = 0; i < adInfoList.size(); ++i) {
            AdInfo adInfo = adInfoList.get(i);
            // Slot 1, ad 2 gives id 1002, which the player hands back to onAdStarted, onAdClicked
            // and the quartile callbacks.
            CupidAd cupidAd = new CupidAd(generateAdIdWithSlotIdAndAdIndex(slotId, i),
                    offset,
                    adInfo.getDuration(),
                    adInfo.getClickThroughUrl(),
                    adInfo.getAdExtras(),
                    adInfo.getCreativeType(),
                    adInfo.getCreativeUrl());
            cupidAdList.add(cupidAd);

            // Ads in a slot play back to back in list order, so each one starts where the previous
            // one ended.
            offset += adInfo.getDuration();
        }

        return cupidAdList;
    }

    /**
     * Filters by slot type but keeps each slot's index in the full list as its id, so results can
     * be passed straight to getAdSchedules.
     */
    public List<CupidAdSlot> getSlotsByType(final int type) {
        if (adsScheduleBundle == null) { return new ArrayList<CupidAdSlot>(); }

        List<SlotInfo> slotInfoList = adsScheduleBundle.getSlotInfoList();
        if (slotInfoList == null) { return new ArrayList<CupidAdSlot>(); }

        List<CupidAdSlot> cupidAdSlotList = new ArrayList<CupidAdSlot>();
        for (int i = 0; i < slotInfoList.size(); ++i) {
            SlotInfo slotInfo = slotInfoList.get(i);
            if (type == slotInfo.getType()) {
                CupidAdSlot cupidAdSlot = new CupidAdSlot(generateSlotIdWithSlotIndex(i),
                        slotInfo.getType(),
                        slotInfo.getOffsetInTimeline(),
                        slotInfo.getDuration(),
                        slotInfo.getSlotExtras());
                cupidAdSlotList.add(cupidAdSlot);
            }
        }

        return cupidAdSlotList;
    }

    @Override
    public void sendAdPingBacks() {
        try {
            // The JSON is built synchronously on the caller's thread; only the network post runs
            // on the AsyncTask.
            String pingBack = getPingBack();

            //send pingbacks asynchronously.

            HttpPostAsyncClient httpPostAsyncClient = new HttpPostAsyncClient();
            // The whole JSON is URL-encoded because HttpPostAsyncClient sends it as the value of a
            // form-encoded field.
            httpPostAsyncClient.execute(URLEncoder.encode(pingBack, "UTF-8"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> getCupidExtras() {
        if (adsScheduleBundle == null || adsScheduleBundle.getCupidExtras() == null) {
            return new HashMap<String, Object>();
        }

        return adsScheduleBundle.getCupidExtras();
    }

    /*
    * ******************************************************************************************
    * Private methods
    * ******************************************************************************************
    * */

    private synchronized String getPingBack() throws JSONException {
        // Synchronized on the same lock as the add methods, so no event can be appended while the
        // lists are being iterated.
        JSONStringer json = new JSONStringer();

        //prepare
        json.object();

        if (pingbackUUID != null) {
            json.key("uuid").value(pingbackUUID);
        }

        // sendTime is the device's local wall-clock time; null ids are left out entirely rather
        // than sent as JSON null.
        json.key("sendTime").value(getCurrentTime());

        if (userId != null) {
            json.key("userId").value(userId);
        }

        if (playerId != null) {
            json.key("playerId").value(playerId);
        }

        if (albumId != null) {
            json.key("albumId").value(albumId);
        }

        if (appVersion != null) {
            json.key("appVersion").value(appVersion);
        }

        if (udid != null) {
            json.key("udid").value(udid);
        }

        json.key("sdkVersion").value(VERSION);

        if (tvId != null) {
            json.key("tvId").value(tvId);
        }

        if (vId != null) {
            json.key("vId").value(vId);
        }

        if (channelId != null) {
            json.key("channelId").value(channelId);
        }

        if (videoEventId != null) {
            json.key("videoEventId").value(videoEventId);
        }

        //mixer
        json.key("mixer").array();
        // The mixer array is always present, even when no schedule parsed.
        for (MixerEvent mixerEvent : mixerEventList) {
            json.object();
            json.key("act").value(mixerEvent.getAct());
            json.key("code").value(mixerEvent.getCode());
            json.endObject();
        }
        json.endArray();

        // adInventory, ad and tracking are written only when a schedule exists, so tracking events
        // recorded without one never appear.
        if (adsScheduleBundle != null) {
            json.key("adInventory");
            json.array();

            List<SlotInfo> slotInfoList = adsScheduleBundle.getSlotInfoList();

            if (slotInfoList != null) {
                for (int i = 0; i < slotInfoList.size(); ++i) {

                    json.object();

                    SlotInfo slotInfo = slotInfoList.get(i);
                    json.key("slotType").value(slotInfo.getType());
                    json.key("slotStartTime").value(slotInfo.getOffsetInTimeline());
                    json.key("duration").value(slotInfo.getDuration());

                    json.key("ads");
                    json.array();

                    List<AdInfo> adInfoList = slotInfo.getAdInfoList();
                    if (adInfoList != null) {
                        for (int j = 0; j < adInfoList.size(); ++j) {

                            json.object();

                            AdInfo adInfo = adInfoList.get(j);
                            json.key("adOrder").value(adInfo.getOrder());
                            json.key("orderItemId").value(adInfo.getOrderItemId());
                            json.key("duration").value(adInfo.getDuration());
                            // An ad counts as clickable whenever it has a click-through URL,
                            // whatever its click tracking holds.
                            json.key("clickable").value(adInfo.getClickThroughUrl() != null);

                            AdTracking clickTracking = adInfo.getClickTracking();
                            json.key("clickThirdPartyTrackable").value(clickTracking != null && clickTracking.isThirdPartyTrackable());
                            json.key("clickCupidTrackable").value(clickTracking != null && clickTracking.isCupidTrackable());

                            AdTracking impressionTracking = adInfo.getImpressionTracking();
                            json.key("impressionThirdPartyTrackable").value(impressionTracking != null && impressionTracking.isThirdPartyTrackable());
                            json.key("impressionCupidTrackable").value(impressionTracking != null && impressionTracking.isCupidTrackable());

                            json.endObject();
                        }
                    }

                    json.endArray();

                    json.endObject();
                }
            }
            json.endArray();

            json.key("ad");
            json.array();
            // Ad events are joined with the schedule by decoding their adId, so each entry carries
            // the slot and ad details, not just the id.
            for (AdEvent adEvent : adEventList) {

                // Uses the same split as the callbacks, for example 1002 gives slot 1 and ad index
                // 2.
                final int slotIndex = adEvent.getAdId() / ID_MOD;
                final int adIndex = adEvent.getAdId() % ID_MOD;

                if (slotInfoList != null && slotIndex < slotInfoList.size()) {
                    SlotInfo slotInfo = slotInfoList.get(slotIndex);

                    List<AdInfo> adInfoList = slotInfo.getAdInfoList();
                    // Events whose ad index is past the slot's ad list are dropped; an
                    // out-of-range slot index also falls through without output.
                    if (adInfoList == null || adIndex >= adInfoList.size()) { continue; }

                    AdInfo adInfo = adInfoList.get(adIndex);

                    json.object();

                    json.key("slotType").value(slotInfo.getType());
                    json.key("slotStartTime").value(slotInfo.getOffsetInTimeline());
                    json.key("adOrder").value(adInfo.getOrder());
                    json.key("act").value(adEvent.getAct());
                    json.key("code").value(adEvent.getCode());
                    json.key("orderItemId").value(adInfo.getOrderItemId());
                    json.key("impressionId").value(adInfo.getImpressionId());

                    // Position and duration summary: ad index 0 of 3 ads, lasting 15 in a slot of
                    // 45, gives "1/3;15/45".
                    String data = String.format("%d/%d;%d/%d", adIndex + 1, adInfoList.size(), adInfo.getDuration(), slotInfo.getDuration());
                    json.key("data").value(data);

                    // Built from the slot type with a fixed count of 1, for example type 2 gives
                    // "2:n1;".
                    String adStrategy = String.format("%d:n%d;", slotInfo.getType(), 1);
                    json.key("adStrategy").value(adStrategy);

                    json.endObject();
                }
            }
            json.endArray();

            json.key("tracking");
            json.array();
            // Holds both the "load" entries added when tracking fires and the results recorded
            // later by HttpGetAsyncClient.
            for (TrackingEvent trackingEvent : trackingEventList) {
                json.object();
                json.key("act").value(trackingEvent.getAct());
                json.key("code").value(trackingEvent.getCode());
                json.key("type").value(trackingEvent.getType());
                // Sent as 1 or 0 rather than a JSON boolean.
                json.key("isCupid").value(((trackingEvent.isCupid()) ? 1 : 0));
                json.endObject();
            }
            json.endArray();
        }

        json.endObject();

        return json.toString();
    }

    /**
     * get the current time.
     * @return current time
     */
    private String getCurrentTime() {
        // Uses the device's default time zone and locale; a new formatter is built on every call.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * add an ad event to the event list
     * @param adId ad id whose event needs to be added
     * @param act event id
     * @param code event extra code
     */
    private void addAdEvent(final int adId, final String act, final String code) {

        final AdEvent adEvent = new AdEvent(adId, act, code);

        // The event object is built outside the lock, which guards only the list append, so player
        // callbacks and background tracking tasks can add events from different threads.
        synchronized (this) {
            adEventList.add(adEvent);
        }
    }

    /**
     * add a mixer event to the event list
     * @param act event id
     * @param code event extra code
     */
    private void addMixerEvent(final String act, final String code) {
        final MixerEvent mixerEvent = new MixerEvent(act, code);

        synchronized (this) {
            mixerEventList.add(mixerEvent);
        }
    }

    /**
     * Called from both the caller's thread and HttpGetAsyncClient's background thread, hence the
     * lock around the list append.
     */
    private void addTrackingEvent(final String act, final String type, final Boolean isCupid, final String code) {
        final TrackingEvent trackingEvent = new TrackingEvent(act, type, isCupid, code);

        synchronized (this) {
            trackingEventList.add(trackingEvent);
        }
    }

    /**
     * send third-party/cupid tracking asynchronously.
     * @param urls third-party/cupid urls
     * @param taskId task id
     * @param type type
     * @param isCupid whether the urls are cupid trackings
     */
    private void sendTracking(List<String> urls, final int taskId, final String type, final Boolean isCupid) {
        // A null list does nothing, but the caller still records its "load" tracking event.
        if (urls == null) { return; }

        for (int i = 0; i < urls.size(); ++i) {
            // Empty URLs are skipped; each non-empty one gets its own task, and so its own retry
            // budget.
            if (urls.get(i).length() != 0) {
                HttpGetAsyncClient rqClient = new HttpGetAsyncClient();
                // AsyncTask takes only strings, so the id and flags are turned into text here and
                // parsed back in doInBackground.
                rqClient.execute(urls.get(i), String.valueOf(taskId), String.valueOf(type), String.valueOf(isCupid));
            }
        }
    }

    /*
    * ******************************************************************************************
    * Private class HttpGetAsyncClient
    * ******************************************************************************************
    * */

    private class HttpGetAsyncClient extends AsyncTask<String, Void, Void> {

        private static final String DOMAIN_ADMASTER = ".admaster.com.cn";

        private static final String STATUS_CODE_ADMASTER_SUCCESS = "AdMasterSuccess";
        private static final String STATUS_CODE_ADMASTER_ERROR = "AdMasterError";
        private static final String STATUS_CODE_TORDEVEL_SUCCESS = "TordevelSuccess";
        private static final String STATUS_CODE_TORDEVEL_ERROR = "TordevelError";
        private static final String STATUS_CODE_INAVALID_URL = "InvalidURL";

        private static final String EXCEPTION_CODE_HTTP = "104404";//impression/track request returns 404/500 eventually.
        private static final String EXCEPTION_CODE_TIMEOUT = "104502";//timeout
        private static final String EXCEPTION_CODE_OTHER = "other";

        private static final int TIMEOUT_CONNECTION = 60000;//60s
        private static final int TIMEOUT_SOCKET = 60000;//60s

        /**
         * An instance field that counts down inside doInBackground, so each task instance can run
         * through its attempts only once.
         */
        private int retryTimes = 3;//try the impression/track request up to 3 times if failed.

        @Override
        protected Void doInBackground(String... params) {

            // Expects url, taskId, type and isCupid in that order, as sendTracking passes them.
            if (params.length < 4) { return null; }

            //check third-party/cupid tracking parameters

            //check task id
            try {
                // The task id is only validated; a non-numeric value ends the task without
                // recording anything.
                Integer.parseInt(params[1]);
            } catch (Exception e) {
                return null;
            }

            //get tracking type
            final String type = params[2];

            //check cupid flag
            final Boolean isCupid = Boolean.parseBoolean(params[3]);

            //generate URI and check URL
            final String url = params[0];
            URI uri;
            try {
                // A malformed URL is recorded as InvalidURL and no request is made.
                uri = new URI(url);
            } catch (URISyntaxException e) {
                addTrackingEvent("error", type, isCupid, STATUS_CODE_INAVALID_URL);
                return null;
            }

            final String host = uri.getHost();
            // A URL that parses but has no host, such as a relative one, is also recorded as
            // InvalidURL.
            if (host == null) {
                addTrackingEvent("error", type, isCupid, STATUS_CODE_INAVALID_URL);
            } else if (MZMonitor.isMZURL(url) && enableTordevelSDK && !isCupid) {
                try {
                    MZMonitor.reportAction(_context, url);
                    addTrackingEvent("success", type, isCupid, STATUS_CODE_TORDEVEL_SUCCESS);
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), e.getMessage());
                    addTrackingEvent("error", type, isCupid, STATUS_CODE_TORDEVEL_ERROR);
                }
            } else if (host.indexOf(DOMAIN_ADMASTER) >= 0 && enableAdMasterSDK && !isCupid) {
                try {
                    // A type other than impression or click makes no tracker call but is still
                    // recorded as a success.
                    if (type.equals("impression")) {
                        Countly.sharedInstance().onExpose(url);
                    } else if (type.equals("click")) {
                        Countly.sharedInstance().onClick(url);
                    }
                    addTrackingEvent("success", type, isCupid, STATUS_CODE_ADMASTER_SUCCESS);
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), e.getMessage());
                    addTrackingEvent("error", type, isCupid, STATUS_CODE_ADMASTER_ERROR);
                }
            } else {
                HttpParams httpParams = new BasicHttpParams();

                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
                // With redirects turned off, a 3xx reply is not followed and is recorded as a
                // success with its status code.
                HttpClientParams.setRedirecting(httpParams, false);

                HttpClient httpClient = new DefaultHttpClient(httpParams);

                // The post-decrement runs the body at most three times; retryTimes reaches 0 only
                // inside the third attempt, so failures are recorded once, after that last
                // attempt.
                while (retryTimes-- > 0) {
                    try {
                        HttpGet httpGet = new HttpGet(uri);
                        // The Host header is set from the parsed URI and the device model is sent
                        // as the User-Agent.
                        httpGet.setHeader("Host", host);
                        httpGet.setHeader("User-Agent", Build.MODEL);
                        HttpResponse response = httpClient.execute(httpGet);
                        StatusLine statusLine = response.getStatusLine();
                        int statusCode = statusLine.getStatusCode();
                        if (response.getEntity() != null) { response.getEntity().consumeContent(); }

                        // Only 404 and 500 are retried; any other status counts as delivered and
                        // ends the loop.
                        if (statusLine.getStatusCode() == 500 || statusLine.getStatusCode() == 404) {//404/500 returned
                            if (retryTimes == 0) {//reach the maximum retry times
                                addTrackingEvent("httperror", type, isCupid, EXCEPTION_CODE_HTTP);//104404
                            }
                        } else {
                            // The recorded code is the actual HTTP status, for example "200" or
                            // "302".
                            addTrackingEvent("success", type, isCupid, String.valueOf(statusCode));
                            break;
                        }
                    } catch (ConnectTimeoutException e) {//connect timeout
                        if (retryTimes == 0) {//reach the maximum retry times
                            addTrackingEvent("timeout", type, isCupid, EXCEPTION_CODE_TIMEOUT);//104502
                        }
                    } catch (SocketTimeoutException e) {//socket timeout
                        if (retryTimes == 0) {//reach the maximum retry times
                            addTrackingEvent("timeout", type, isCupid, EXCEPTION_CODE_TIMEOUT);//104502
                        }
                    } catch (Exception e) {//other exception
                        // Any other failure on the last attempt is recorded with the generic
                        // "other" code.
                        if (retryTimes == 0) {
                            addTrackingEvent("error", type, isCupid, EXCEPTION_CODE_OTHER);//other
                        }
                    }
                }
                // Each task builds its own client and shuts it down here, once the attempts end.
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }
    }

    /*
    * ******************************************************************************************
    * Private class HttpPostAsyncClient
    * ******************************************************************************************
    * */

    private class HttpPostAsyncClient extends AsyncTask<String, Void, Void> {

        private static final String PINGBACK_PREFIX = "adPingBacks=";
        private static final String PINGBACK_SERVER = "http://pingback.adsvendor.example/adPingBacks";

        private static final int POST_TIMEOUT_CONNECTION = 60000;
        private static final int POST_TIMEOUT_SOCKET = 60000;

        @Override
        protected Void doInBackground(String... params) {

            // Nothing is sent for a missing or empty payload.
            if (params.length == 0) { return null; }
            String pingbacks = params[0];
            if (pingbacks == null || pingbacks.equals("")) { return null; }

            HttpParams httpParams = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(httpParams, POST_TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(httpParams, POST_TIMEOUT_SOCKET);

            HttpClient httpClient = new DefaultHttpClient(httpParams);

            try {
                HttpPost request = new HttpPost(PINGBACK_SERVER);
                // The body is PINGBACK_PREFIX followed by the URL-encoded JSON, matching the form
                // content type set below.
                StringEntity entity = new StringEntity(PINGBACK_PREFIX + pingbacks);
                request.addHeader("content-type", "application/x-www-form-urlencoded");
                request.setHeader("User-Agent", Build.MODEL);
                request.setEntity(entity);

                // The response is neither read nor checked, and any exception ends the task
                // silently, so a failed pingback leaves no trace.
                httpClient.execute(request);
            } catch (Exception e) {
                return null;
            } finally {
                // Runs on success and on failure, so no connection stays open after the task.
                httpClient.getConnectionManager().shutdown();
            }

            return null;
        }
    }

    /*
    * ******************************************************************************************
    * Private utility methods
    * ******************************************************************************************
    * */

    private int generateSlotIdWithSlotIndex(final int slotIndex) {
        // Returns the index as it is; the slot id and the slot's position in the list are the same
        // number.
        return slotIndex;
    }

    private int generateAdIdWithSlotIdAndAdIndex(final int slotId, final int subSlotIndex) {
        // Packs both indices into one int, for example slot 3, ad 7 gives 3007.
        return slotId * ID_MOD + subSlotIndex;
    }
}
