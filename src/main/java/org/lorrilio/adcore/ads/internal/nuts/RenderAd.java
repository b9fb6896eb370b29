/*
 * Every field is read once at construction with opt lookups, so a missing key never throws.
 * Strings become empty, reward_amount becomes 0 and each URL list becomes an empty array, so
 * callers can loop without null checks. source keeps the original object for keys not copied here.
 */
package org.lorrilio.adcore.ads.internal.nuts;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad of a network's "ads": what it shows, where a click goes and the tracking URLs. A key
 * the ad lacks gives an empty value.
 */
public final class RenderAd {

    public JSONObject source;
    public String type;
    public String title;
    public String clickUrl;
    public String deeplinkUrl;
    public String videoUrl;
    public String landingPageUrl;
    public String actionUrl;
    public String rewardType;
    public int rewardAmount;
    public int clickAction;
    public JSONArray fillUrls;
    public JSONArray playUrls;
    public JSONArray impressionUrls;
    public JSONArray clickUrls;
    public JSONArray deeplinkClicks;
    public JSONArray downloadUrls;
    public JSONArray downloadedUrls;
    public JSONArray installedUrls;

    public RenderAd(JSONObject ad) {

        source = ad;
        type = ad.optString("type");
        title = ad.optString("title");
        clickUrl = ad.optString("click_url");
        deeplinkUrl = ad.optString("deeplink_url");
        videoUrl = ad.optString("video_url");
        landingPageUrl = ad.optString("landing_page_url");
        actionUrl = ad.optString("action_url");
        rewardType = ad.optString("reward_type");
        rewardAmount = ad.optInt("reward_amount");
        // A missing click_action defaults to 1 rather than 0, unlike the other numbers.
        clickAction = ad.optInt("click_action", 1);
        fillUrls = array(ad, "fill_urls");
        playUrls = array(ad, "play_urls");
        impressionUrls = array(ad, "impression_urls");
        clickUrls = array(ad, "click_urls");
        deeplinkClicks = array(ad, "deeplink_clicks");
        downloadUrls = array(ad, "download_urls");
        downloadedUrls = array(ad, "downloaded_urls");
        installedUrls = array(ad, "installed_urls");
    }

    private static JSONArray array(JSONObject ad, String key) {

        JSONArray array = ad.optJSONArray(key);
        // A key holding something other than an array also yields a new empty array.
        return array != null ? array : new JSONArray();
    }
}
