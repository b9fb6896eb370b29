/*
 * The whole response is parsed eagerly in the constructor. Only code, and each network's code, are
 * required; a response lacking either throws JSONException and no AdConfig is built. A missing
 * message or report_url becomes an empty string, a missing slot_type becomes 0, and missing
 * settings or config become null.
 */
package org.lorrilio.adcore.ads.internal.nuts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad response of the ad server's /gma (the format is given at the top of stubs/AdServer.java):
 * its code and message, the slot's type and settings, and the ad networks to try in order.
 */
public final class AdConfig {

    public int code;
    public String message;
    public int slotType;
    public JSONObject settings;
    public List<AdNetwork> adNetworks = new ArrayList<AdNetwork>();

    public AdConfig(JSONObject response) throws JSONException {

        code = response.getInt("code");
        message = response.optString("message");
        slotType = response.optInt("slot_type");
        settings = response.optJSONObject("settings");
        JSONArray networks = response.optJSONArray("networks");
        // A missing networks array leaves the list empty rather than failing, while an entry that
        // is not an object throws.
        for (int i = 0; networks != null && i < networks.length(); i++) {
            adNetworks.add(new AdNetwork(networks.getJSONObject(i)));
        }
    }

    /**
     * One ad network: its code ("LORRILIO" for this SDK's own ads), its config (holding "ads") and
     * the URL that the SDK reports the network's events to (_EVENT_ stands for the event).
     */
    public static final class AdNetwork {

        public String code;
        public JSONObject config;
        public String reportUrl;

        AdNetwork(JSONObject network) throws JSONException {

            code = network.getString("code");
            config = network.optJSONObject("config");
            reportUrl = network.optString("report_url");
        }
    }
}
