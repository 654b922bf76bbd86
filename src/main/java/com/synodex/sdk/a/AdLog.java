package com.synodex.sdk.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad event for the log server. AdsUtils sets the fields; build() gives them as JSON.
 */
public class AdLog {
    public int adPlatform;
    public int adType;
    public int adPlace;
    public int init;
    public int index;
    public int noAd;
    public int reInit;
    public String localTime;
    public String gameId;

    public JSONObject build() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("adPlatform", adPlatform);
        jo.put("adType", adType);
        jo.put("adPlace", adPlace);
        jo.put("init", init);
        jo.put("index", index);
        jo.put("noAd", noAd);
        jo.put("reInit", reInit);
        jo.put("localTime", localTime);
        jo.put("gameId", gameId);
        return jo;
    }
}
