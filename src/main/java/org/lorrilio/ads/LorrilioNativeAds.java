/*
 * Requests native ads for a slot and tries a server-supplied list of ad networks in order until
 * one of them delivers content. loadAd builds a request URL that carries the ad count, and the
 * JSON response is parsed into an AdConfig; only code 0 with slot type 10 goes on. An
 * AdapterListener then runs the chain: each failure callback reports the failure, advances the
 * shared adIndex and requests the next network through a new CustomEventAdapter. On success it
 * passes the adapter's native content to the NativeAdListener. The adIndex, adapter, noAd and
 * played fields come from BaseAd and are shared by all callbacks.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import java.util.HashMap;
import java.util.Map;

import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.internal.BaseAd;
import org.lorrilio.adcore.ads.internal.nuts.AdConfig;
import org.lorrilio.adcore.net.HttpUtils;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.JsonCallback;
import org.lorrilio.adcore.utils.AdRequestUtils;

/**
 * Native Ad
 */
public class LorrilioNativeAds extends BaseAd{
	
	/**
	 * Receives load results, exposures and clicks; every call is guarded by a null check, so it
	 * may be null.
	 */
	NativeAdListener listener;		
	/**
	 * Passed to every adapter request; loadAd stores the count under "adcount", so every network
	 * in the chain sees the same count.
	 */
	Map<String, String> extraParams = new HashMap<String,String>();
	
    public LorrilioNativeAds(Activity activity,String slotId,NativeAdListener listener) {
		super(activity,slotId);
		
		this.listener = listener;
	}
    
    public void loadAd(int count)
    {
    	// A null or empty slot id only logs a message; no request is made and the listener is
    	// never called.
    	if(TextUtils.isEmpty(slotId))
    	{
    		HttpUtils.log("广告位不能为空");
    	}
    	else
    	{
    		// Counts of zero or below become one, so loadAd(0) or loadAd(-3) asks for a single ad.
    		if(count<=0)
    		{
    			count = 1;
    		}
    		extraParams.put("adcount", String.valueOf(count));
    		NetClient.getInstance().request(AdRequestUtils.buildAdUrlWithAdCount(slotId, count, activity), new JsonCallback(adListener,activity){
    			@Override
    			public void handleResponse(JSONObject response) {
    				// The base JsonCallback handling runs first, before this response is parsed.
    				super.handleResponse(response);
    				
    				try {
    					// A parse failure throws JSONException, which is caught below and passed
    					// to the listener as its message.
    					adConfig = new AdConfig(response);
    					
    					// Any nonzero code or other slot type logs the server's "message" field
    					// and ends with "error ad type".
    					if(adConfig.code == 0 && adConfig.slotType == 10)
    					{
    						adapterListener = new AdapterListener(){

    							@Override
    							public void onLoadAdFailed() {
    								// onLoadAdFailed, onNoAd and onAdParamsError take the same
    								// step and differ only in noAd and the reported code and
    								// message; noAd holds the latest failure kind, which picks the
    								// final message once the list runs out.
    								noAd = false;
    								reportFailure(-1,null);
    								
    								// With three networks, failures at index 0 and 1 move to 1 and
    								// 2; a failure at 2 makes adIndex 3 and falls to the final
    								// failure branch.
    								adIndex++;
    								adapter = null;
    								if(adIndex < adConfig.adNetworks.size())
    								{	
    									adNetwork = adConfig.adNetworks.get(adIndex);
    									
    									// A fresh adapter is made for each network, but the same
    									// adapterListener is reused, so its callbacks keep driving
    									// this chain.
    									adapter = new CustomEventAdapter();
    									adapter.requestNativeAd(activity, adapterListener, adNetwork.config, extraParams, adNetwork.code);									
    								}
    								else if(!played)
    								{
    									// Reached only when every network has failed and nothing
    									// has played; the listener gets one final failure and
    									// release() runs.
    									if(listener != null){
    										if(noAd){
    											listener.onLoadAdFailed("on ad");
    										}else{
    											listener.onLoadAdFailed("load ad failed");
    										}
    									}
    									release();
    								}
    							}

    							@Override
    							public void onNoAd(int code,String msg) {
    								noAd = true;
    								reportFailure(code,msg);
    								
    								adIndex++;
    								adapter = null;
    								if(adIndex < adConfig.adNetworks.size())
    								{	
    									adNetwork = adConfig.adNetworks.get(adIndex);
    									
    									adapter = new CustomEventAdapter();
    									adapter.requestNativeAd(activity, adapterListener, adNetwork.config, extraParams, adNetwork.code);									
    								}
    								else if(!played)
    								{
    									if(listener != null){
    										if(noAd){
    											listener.onLoadAdFailed("on ad");
    										}else{
    											listener.onLoadAdFailed("load ad failed");
    										}									
    									}								
    									release();
    								}
    							}

    							@Override
    							public void onAdPlay() {
    								// The content is read from the current adapter; played is set
    								// only inside the listener check.
    								reportPlay();
    								if (listener != null) {
    									listener.onAdsLoaded(adapter.getNativeAdContent());
    									
    									played = true;	
    								}
    							}

    							@Override
    							public void onAdParamsError() {
    								noAd = false;
    								reportFailure(-1,null);
    								
    								adIndex++;
    								adapter = null;
    								if(adIndex < adConfig.adNetworks.size())
    								{	
    									adNetwork = adConfig.adNetworks.get(adIndex);
    									
    									adapter = new CustomEventAdapter();
    									adapter.requestNativeAd(activity, adapterListener, adNetwork.config, extraParams, adNetwork.code);									
    								}
    								else if(!played)
    								{
    									if(listener != null){
    										if(noAd){
    											listener.onLoadAdFailed("on ad");
    										}else{
    											listener.onLoadAdFailed("load ad failed");
    										}
    									}
    									release();
    								}
    							}

    							@Override
    							public void onAdClosed() {
    							
    							}

    							@Override
    							public void onLandingPageOpened() {
    								
    							}

    							@Override
    							public void onAdExposured() {
    								// Exposure and click go to the listener first and are then
    								// reported through BaseAd.
    								if (listener != null) {
    									listener.onAdExposured();
    								}
    								
    								reportExposure();
    							}

    							@Override
    							public void onAdClicked() {
    								if (listener != null) {
    									listener.onAdClicked();
    								}
    								
    								reportClick();									
    							}

    							@Override
    							public void onAdPreDraw() {
    								
    							}
    							
    						};
    						
    						// Starts the chain at the current adIndex; an empty network list goes
    						// straight to the final failure branch.
    						if(adIndex < adConfig.adNetworks.size())
    						{	
    							adNetwork = adConfig.adNetworks.get(adIndex);
    							
    							adapter = new CustomEventAdapter();
    							adapter.requestNativeAd(activity, adapterListener, adNetwork.config, extraParams, adNetwork.code);									
    						}
    						else if(!played)
    						{
    							if(listener != null){
    								if(noAd){
    									listener.onLoadAdFailed("on ad");
    								}else{
    									listener.onLoadAdFailed("load ad failed");
    								}									
    							}								
    							release();
    						}	
    					}
    					else{
    						HttpUtils.log(response.optString("message"));	
    					
    						if(listener != null){
    							listener.onLoadAdFailed("error ad type");
    						}
    					}
    					
    				} catch (JSONException e) {
    					
    					// Parse errors pass the exception message to the listener; release() is
    					// not called on this path.
    					if(listener != null){
    						listener.onLoadAdFailed(e.getMessage());
    					}
    				}
                	
                	
                }
		    });
    	}
    }
}
