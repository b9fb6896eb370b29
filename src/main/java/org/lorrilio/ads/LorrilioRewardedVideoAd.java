/*
 * Loads and shows rewarded video ads for a slot, trying a server-supplied list of ad networks in
 * order. loadAd arms a 30-second timeout on the main-thread handler and requests the slot config.
 * For slot type 2 or 4 it builds a RewardedVideoAdAdapterListener that drives each network's
 * CustomEventAdapter: a successful initialization triggers adapter.loadAd, a failed load moves to
 * the next network, and a loaded video cancels the timeout. The listener also reports timing
 * events measured from downloadStartTime and playStartTime. showVideo, isInitialized and
 * isVideoLoaded delegate to the current adapter, so they answer only once a load has created one.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardItem;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.costumevent.RewardedVideoAdCostumEvent;
import org.lorrilio.adcore.ads.internal.BaseAd;
import org.lorrilio.adcore.ads.internal.nuts.AdConfig;
import org.lorrilio.adcore.net.HttpUtils;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.JsonCallback;
import org.lorrilio.adcore.utils.AdRequestUtils;

/**
 * Reward Video Ad
 */
public class LorrilioRewardedVideoAd extends BaseAd{

	/**
	 * Millisecond timestamps from System.currentTimeMillis(), with -1 meaning not yet set;
	 * onVideoStarted sets the start and onRewarded sets the end.
	 */
	long playStartTime = -1;
	long playEndTime = -1;
	
	/**
	 * Set when initialization succeeds, just before adapter.loadAd; onAdLoaded reports the time
	 * elapsed since then.
	 */
	long downloadStartTime = -1;
	
	public LorrilioRewardedVideoAd(Activity activity,String slotId)
    {
    	super(activity,slotId);    	
    }
    
    public void setAdListener(LorrilioRewardedVideoAdListener listener)
    {
    	// Kept in the BaseAd field; if the timeout fires, the handler clears it and later
    	// callbacks are dropped.
    	rewardedVideoListener = listener;
    }
    
    public void loadAd()
    {    	
    	// An empty slot id only logs a message; no timeout is armed and the listener is not
    	// called.
    	if(TextUtils.isEmpty(slotId))
    	{
    		HttpUtils.log("广告位不能为空");
    	}
    	else
    	{
    		// Armed before the request so that network latency counts toward the 30 000 ms limit;
    		// every terminal path below removes all handler messages to cancel it.
    		handler.sendEmptyMessageDelayed(0, 30000);
    		NetClient.getInstance().request(AdRequestUtils.buildAdUrl(slotId, activity), new JsonCallback(adListener,activity){
                
                @Override
                public void handleResponse(JSONObject response) {
                	super.handleResponse(response);
                	
                	try {
						adConfig = new AdConfig(response);
						// Only code 0 with slot type 2 or 4 continues; anything else reports code
						// 3.
						if(adConfig.code == 0 && (adConfig.slotType == 2 || adConfig.slotType == 4))
						{
							rewardedAdapterListener = new RewardedVideoAdAdapterListener(){

								@Override
								public void onAdLoaded(
										RewardedVideoAdCostumEvent event) {
									if(rewardedVideoListener!=null)
										rewardedVideoListener.onAdLoaded();
									
									// Example: initialization at 1 000 ms and a load at 4 500 ms
									// reports 3 500.
									reportEvent("rv.download.end", System.currentTimeMillis()-downloadStartTime);
									
									reportPlay();
									
									// A video is ready, so the pending load timeout is dropped.
									handler.removeCallbacksAndMessages(null);
								}								
								
								@Override
								public void onAdClicked(
										RewardedVideoAdCostumEvent event) {
									if(rewardedVideoListener!=null)
										rewardedVideoListener.onAdClicked();
									
									reportClick();
								}								
								
								@Override
								public void onAdClosed(
										RewardedVideoAdCostumEvent event) {
									if(rewardedVideoListener!=null)
										rewardedVideoListener.onAdClosed();
									
									// Reports the time since onVideoStarted set playStartTime.
									reportEvent("rv.close", System.currentTimeMillis()-playStartTime);
								}								
								
								@Override
								public void onAdFailedToLoad(
										RewardedVideoAdCostumEvent event, int errorCode) {
									// Reports the failure, moves to the next network and requests
									// it with the same listener, settings, user id and custom
									// data.
									reportFailure(errorCode, null);
									
									adIndex++;
									adapter = null;
									if(adIndex < adConfig.adNetworks.size())
									{	
										adNetwork = adConfig.adNetworks.get(adIndex);
										
										adapter = new CustomEventAdapter();
										adapter.requestRewardedVideoAd(activity, rewardedAdapterListener, adNetwork.config, adConfig.settings, adNetwork.code,rewardUserId,rewardCustomData);										
									}
									else if(!played)
									{
										// Reached only once every network has failed and nothing
										// has played: the listener gets code 1, release() runs and
										// the timeout is cancelled.
										if(rewardedVideoListener != null){
											
											rewardedVideoListener.onAdFailedToLoad(1);
										}										
										release();
										handler.removeCallbacksAndMessages(null);
									}
								}								
								
								@Override
								public void onAdLeftApplication(
										RewardedVideoAdCostumEvent event) {
									if(rewardedVideoListener!=null)
										rewardedVideoListener.onAdLeftApplication();
									
									reportEvent("rv.lp", -1);
								}								
								
								@Override
								public void onAdDidResponce(
										RewardedVideoAdCostumEvent event) {
									reportEvent("rv.download.start", -1);
								}								

								@Override
								public void onAdOpened(
										RewardedVideoAdCostumEvent event) {
									if(rewardedVideoListener!=null)
										rewardedVideoListener.onAdOpened();
								}								
								
								@Override
								public void onInitializationFailed(
										RewardedVideoAdCostumEvent event,int code) {
									// another network is tried as after a failed load
									if(adIndex + 1 < adConfig.adNetworks.size())
									{
										// Delegating makes onAdFailedToLoad increment adIndex and
										// request the next network; with two networks and adIndex
										// 0, 0 + 1 < 2, so index 1 is tried.
										onAdFailedToLoad(event, code);
										return;
									}
									// On the last network the listener gets code 0 and the timeout
									// is cancelled.
									if(rewardedVideoListener != null){
										
										rewardedVideoListener.onAdFailedToLoad(0);
									}
									handler.removeCallbacksAndMessages(null);
								}								

								@Override
								public void onInitializationSucceeded(
										RewardedVideoAdCostumEvent event) {
									
									downloadStartTime = System.currentTimeMillis();
									// Loading starts only after the adapter reports
									// initialization, so downloadStartTime marks the start of the
									// actual load.
									adapter.loadAd();
								}								
								
								@Override
								public void onRewarded(
										RewardedVideoAdCostumEvent event,
										RewardItem rewardItem) {
									if(rewardedVideoListener!=null)
										rewardedVideoListener.onRewarded(rewardItem);
									
									playEndTime = System.currentTimeMillis();
									// Example: a start at 10 000 ms and a reward at 40 000 ms
									// reports 30 000.
									reportEvent("rv.play.end", playEndTime-playStartTime);
								}								
								
								@Override
								public void onVideoError(RewardedVideoAdCostumEvent event) {
									// Only the listener is told; adIndex and the pending timeout
									// are left as they are.
									if(rewardedVideoListener != null){
										
										rewardedVideoListener.onAdFailedToLoad(0);
									}
								}								
								
								@Override
								public void onVideoStarted(
										RewardedVideoAdCostumEvent event) {									
									if(rewardedVideoListener!=null)
										rewardedVideoListener.onVideoStarted();
									
									reportExposure();
									
									// onAdClosed and onRewarded measure their durations from this
									// start time.
									playStartTime = System.currentTimeMillis();
									reportEvent("rv.play.start", -1);
								}
								
							};
							
							// Starts the chain at the current adIndex; an empty network list
							// reports code 1 at once.
							if(adIndex < adConfig.adNetworks.size())
							{	
								adNetwork = adConfig.adNetworks.get(adIndex);
								
								adapter = new CustomEventAdapter();
								adapter.requestRewardedVideoAd(activity, rewardedAdapterListener, adNetwork.config, adConfig.settings, adNetwork.code,rewardUserId,rewardCustomData);										
							}
							else if(!played)
							{
								if(rewardedVideoListener != null){
									
									rewardedVideoListener.onAdFailedToLoad(1);
								}								
								release();
								handler.removeCallbacksAndMessages(null);
							}
						}
						else
						{									
							// A nonzero code or wrong slot type logs the server message, reports
							// code 3 and cancels the timeout.
							HttpUtils.log(response.optString("message"));	
							if(rewardedVideoListener != null)
								rewardedVideoListener.onAdFailedToLoad(3);									
							handler.removeCallbacksAndMessages(null);
						}
					} catch (JSONException e) {
						
						// A parse error reports code 0 and cancels the timeout.
						if(rewardedVideoListener != null)
							rewardedVideoListener.onAdFailedToLoad(0);
						handler.removeCallbacksAndMessages(null);
					}                	
                }
    		});
    	}
    }
    
    public void showVideo(){
    	// Does nothing before any network was requested, or after a failure cleared the adapter.
    	if(adapter!= null){
        	adapter.showVideo();
        }
    }
    
	public boolean isInitialized() {
    	// False while no adapter exists.
    	return adapter!=null?adapter.isInitialized():false;
    }
    
    public boolean isVideoLoaded() {
    
    	return adapter!=null?adapter.isVideoLoaded():false;
    }
    
    /**
     * Main-thread handler; message 0 reports a load timeout to the listener.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0://load timeout
				
				if(rewardedVideoListener != null)
				{
					// The listener gets code 1 once and is then cleared, so nothing more reaches
					// it even if a network loads later.
					rewardedVideoListener.onAdFailedToLoad(1);
					rewardedVideoListener = null;
				}
				
				break;
			
			default:
				break;
			}
		}
	};
}
