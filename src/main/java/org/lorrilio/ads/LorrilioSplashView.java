/*
 * Shows a splash ad inside a caller-supplied container, starting the request from the constructor.
 * The request URL carries the container's measured size. A response with code 0 and slot type 3
 * sets the countdown from the settings and tries the configured networks in order through an
 * AdapterListener. When an ad plays, the main-thread handler runs a one-second countdown (message
 * 1) that ends in onAdClosed. Message 2 is a 3-second load timeout armed in the constructor and
 * cancelled when an ad plays. For the network coded "LORRILIO" a skip button is added over the ad;
 * pressing it closes the ad and may send a close report with the elapsed display time.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.internal.BaseAd;
import org.lorrilio.adcore.ads.internal.OutlineTextView;
import org.lorrilio.adcore.ads.internal.nuts.AdConfig;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.net.HttpUtils;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.EmptyCallback;
import org.lorrilio.adcore.net.callback.JsonCallback;
import org.lorrilio.adcore.utils.AdRequestUtils;

/**
 * The adListener, adapter, adIndex, countdown, played, noAd and noMoreAds fields come from BaseAd
 * and are shared by every callback below.
 */
public class LorrilioSplashView extends BaseAd
{
	/**
	 * Receives the ad and the skip button; its measured width and height go into the request, and
	 * both are 0 if it has not been measured yet.
	 */
	ViewGroup container;
	
	/**
	 * Parsed from the first entry of the "ads" array in the LORRILIO network config and used for
	 * the close report; while it is null, that report is skipped.
	 */
	RenderAd renderAd;
	/**
	 * Holds the play start time until a skip click overwrites it with the elapsed duration.
	 */
	long playStartTime;
    
    public LorrilioSplashView(Activity activity,String slotId,ViewGroup container,LorrilioAdListener listener) {
		super(activity,slotId);
		
		this.container = container;
		
		adListener = listener;
		
		if(TextUtils.isEmpty(slotId))
    	{
    		HttpUtils.log("广告位不能为空");
    	}
    	else
    	{
    		// Field initializers run before the constructor body, so the handler already exists;
    		// message 2 fires after 3 000 ms unless onAdPlay removes it.
    		if(handler!=null)
    		{
    			handler.sendEmptyMessageDelayed(2, 3000);
    		}
    		
    		NetClient.getInstance().request(AdRequestUtils.buildAdUrlWithSize(slotId,container.getMeasuredWidth(),container.getMeasuredHeight(), activity), new JsonCallback(adListener,activity){
    			@Override
    			public void handleResponse(JSONObject response) {
    				super.handleResponse(response);
    					
    				try {
						adConfig = new AdConfig(response);
						
						if(adConfig.code == 0 && adConfig.slotType == 3)
						{
	    					if(adConfig.settings != null)
	    					{							
	    						// Defaults to 5 when the key is missing; without settings,
	    						// BaseAd's countdown value is kept.
	    						countdown = adConfig.settings.optInt("splash_time",5);
	    					}
	    					
	    					adapterListener = new AdapterListener(){
	    						
								@Override
								public void onLoadAdFailed() {
									//多个广告网络配置,调用下一个
									noAd = false;
									// Reports the failure and advances adIndex; the next network
									// gets a new adapter with the same listener, container and
									// settings.
									reportFailure(-1,null);
									
									adIndex++;
									adapter = null;
									if(adIndex < adConfig.adNetworks.size())
									{	
										adNetwork = adConfig.adNetworks.get(adIndex);
										
										adapter = new CustomEventAdapter();
										adapter.requestSplashAd(activity, adapterListener, adNetwork.config, container, adNetwork.code, adConfig.settings);
									}
									else if(!played)
									{
										// noMoreAds stops later play and exposure reports; the
										// listener is notified once and then nulled, so the
										// timeout cannot notify it again.
										noMoreAds = true;
										if(adListener != null)
										{
											if(noAd){
												adListener.onNoAd();
											}else{
												adListener.onLoadAdFailed();
											}
											
											release();	
											adListener = null;
										}
										
									}
								}

								@Override
								public void onNoAd(int code,String msg) {
									//多个广告网络配置,调用下一个
									noAd = true;
									reportFailure(code,msg);
									
									adIndex++;
									adapter = null;
									if(adIndex < adConfig.adNetworks.size())
									{	
										adNetwork = adConfig.adNetworks.get(adIndex);
										
										adapter = new CustomEventAdapter();
										adapter.requestSplashAd(activity, adapterListener, adNetwork.config, container, adNetwork.code, adConfig.settings);
									}
									else if(!played)
									{
										noMoreAds = true;
										if(adListener != null)
										{
											if(noAd){
												adListener.onNoAd();
											}else{
												adListener.onLoadAdFailed();
											}
											
											release();	
											adListener = null;
										}										
									}
								}

								@Override
								public void onAdPlay() {
									
									if(adListener != null)
									{
		    							adListener.onAdPlay();
		    							
		    							// The ad played, so the pending 3-second load timeout is
		    							// dropped.
		    							if(handler.hasMessages(2))
		    							{
		    								handler.removeMessages(2);
		    							}
		    						}
		    						
		    						if(!noMoreAds)
		    						{
		    							reportPlay();
		    						}
									
		    						// Compared ignoring case; only this network gets the skip
		    						// button built here.
		    						if(adNetwork.code.equalsIgnoreCase("LORRILIO"))
	    							{
				    					try {
				    						// If this fails, renderAd keeps its previous value and
				    						// the button is still added.
				    						JSONObject contentObj = adNetwork.config.getJSONArray("ads").getJSONObject(0);
				    						renderAd = new RenderAd(contentObj);
				    					}
				    					catch (JSONException e2) {
				    						
										}
				    					
				    					//监听跳过按钮,点击即关闭广告
				    					skipButton = new OutlineTextView(activity);
				    					
				    					skipButton.setCornerRadii(45, 45, 45, 45);
				    					skipButton.setFontColor(Color.WHITE);
				    					
				    					skipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				    					skipButton.setGravity(Gravity.CENTER);
				    					skipButton.setBorder(1, Color.parseColor("#ff888888"));
				    					skipButton.setBackgroundColors(Color.BLACK, Color.DKGRAY);
				    					
				    					// An alpha of 120 out of 255 leaves the background partly
				    					// transparent.
				    					skipButton.getBackground().setAlpha(120);
				    					
				    					skipButton.setPadding(AdRequestUtils.dipToPx(activity, 5),
				    							AdRequestUtils.dipToPx(activity, 2),
				    							AdRequestUtils.dipToPx(activity, 5),
				    							AdRequestUtils.dipToPx(activity, 2));
				    					// Shows the starting countdown; the handler updates the
				    					// text on each tick.
				    					skipButton.setText(String.format("  %d秒跳过  ", countdown));
				    					skipButton.setOnClickListener(new View.OnClickListener() {
				    						
				    						@Override
				    						public void onClick(View view) {
				    							// A click closes the ad through the same onAdClosed
				    							// that the countdown uses when it ends.
				    							if(adapterListener!=null)
				    							{
				    								adapterListener.onAdClosed();
				    								try {
				    									JSONArray acts = adConfig.settings != null ? adConfig.settings.optJSONArray("act_events") : null;
				    									if(acts != null && renderAd!= null)
				    									{
				    										for(int i=0;i<acts.length();i++)
				    										{
				    											String event = acts.getString(i);
				    											if(event.equalsIgnoreCase("bclose"))
				    											{
				    												// Turns the start timestamp into elapsed
				    												// milliseconds: a start at 50 000 and a click at 53
				    												// 200 gives 3 200, which is sent as ext1 after
				    												// "_PBACT_" in actionUrl is replaced with "bclose".
				    												playStartTime = System.currentTimeMillis()-playStartTime;
			    													final String url = renderAd.actionUrl.replace("_PBACT_", "bclose")+"&ext1="+playStartTime;
				    												
				    									    	    NetClient.getInstance().request(url, new EmptyCallback(activity));
				    											}
				    										}
				    									}
				    									
													} catch (JSONException e) {										
													}
				    							}
				    						}
				    					});
				    					
				    					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				    					// Places the button top right, 25dp from the top and 15dp
				    					// from the right, using RelativeLayout rules.
				    					params.setMargins(0, AdRequestUtils.dipToPx(activity, 25), AdRequestUtils.dipToPx(activity, 15), 0);
				    					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				    					
				    					container.addView(skipButton,params);
	    							}
		    						
		    						
		    						playStartTime = System.currentTimeMillis();
		    						
		    						played = true;
		    						
		    						if(handler!=null)
		    						{
		    							// The first tick comes after 1 100 ms and the rest every 1
		    							// 000 ms.
		    							handler.sendEmptyMessageDelayed(1, 1100);
		    						}
								}

								@Override
								public void onAdParamsError() {
									//多个广告网络配置,调用下一个
									noAd = false;
									reportFailure(-1,null);
									
									adIndex++;
									adapter = null;
									if(adIndex < adConfig.adNetworks.size())
									{	
										adNetwork = adConfig.adNetworks.get( adIndex);
										
										adapter = new CustomEventAdapter();
										adapter.requestSplashAd(activity, adapterListener, adNetwork.config, container, adNetwork.code, adConfig.settings);
									}
									else if(!played)
									{
										noMoreAds = true;
										if(adListener != null)
										{
											if(noAd){
												adListener.onNoAd();
											}else{
												adListener.onLoadAdFailed();
											}
											
											release();	
											adListener = null;
										}
																				
									}
								}

								@Override
								public void onAdClosed() {
									
									if(adListener != null)
    								{
    									adListener.onAdClosed();
    								}
    								
    								// Only while a countdown tick is pending: all messages are
    								// dropped and the handler nulled, so no later tick can call
    								// onAdClosed a second time.
    								if(handler != null && handler.hasMessages(1))
    								{
    									handler.removeMessages(1);
    									
    									//without any message
    									handler.removeCallbacksAndMessages(null);
    									handler = null;
    								}
								}

								@Override
								public void onLandingPageOpened() {
									if(adListener != null)
									{
										adListener.onLandingPageOpened();
									}
								}

								@Override
								public void onAdExposured() {
									if(adListener != null)
    								{
    									adListener.onAdExposured();
    								}
    								
    								// Once every network has failed, no further exposure reports
    								// are sent.
    								if(!noMoreAds)
    								{
    									reportExposure();
    								}
								}

								@Override
								public void onAdClicked() {
									if(adListener != null)
    								{
    									adListener.onAdClicked();
    								}
    								
    								reportClick();									
								}

								@Override
								public void onAdPreDraw() {
									if(adListener != null)
		    						{
		    							adListener.onAdPreDraw();
		    						}
								}
								
	    					};
	    					
	    					// Starts the chain at the current adIndex; an empty list ends at once
	    					// with onNoAd or onLoadAdFailed.
	    					if(adIndex < adConfig.adNetworks.size())
							{	
	    						adNetwork = adConfig.adNetworks.get(adIndex);
								
								adapter = new CustomEventAdapter();
								adapter.requestSplashAd(activity, adapterListener, adNetwork.config, container, adNetwork.code, adConfig.settings);
							}
							else if(!played)
							{
								noMoreAds = true;
								if(adListener != null)
								{
									if(noAd){
										adListener.onNoAd();
									}else{
										adListener.onLoadAdFailed();
									}
									
									release();	
									adListener = null;
								}																		
							}
	    				}
	    				else{
	    					// A nonzero code or a wrong slot type logs the server message and
	    					// reports onNoAd; clearing the listener keeps the timeout from
	    					// reporting again.
	    					HttpUtils.log(response.optString("message"));	
	    					if(adListener != null)
	    					{
	    						adListener.onNoAd();
	    						adListener = null;
	    					}	
	    						
	    				}
						
					} catch (JSONException e) {
						
						if(adListener != null)
	    				{
        					// A parse error reports onLoadAdFailed and clears the listener.
        					adListener.onLoadAdFailed();
        					adListener = null;
	    				}
					}
    				
                	
                }
		    });
    	}
	}
    
    /**
     * Main-thread handler: message 1 drives the skip countdown, message 2 reports a load timeout.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1://counter
				
				// With countdown 5, ticks at 1.1, 2.1, 3.1 and 4.1 s bring it down to 1, and the
				// tick at 5.1 s closes the ad.
				if(countdown > 1)
				{						
					{
						countdown--;
						
						if(skipButton!=null)
						{
							skipButton.setText(String.format("  %d秒跳过  ", countdown));
						}
					}
												
					// Schedules the next tick one second later.
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				else
				{
					//countdown finished - close ad automatically
					if(adapterListener!=null)
					{
						adapterListener.onAdClosed();
					}
				}
				
				break;
	
			case 2://load timeout
				
				// Fires only while no ad has played and the listener is still set; it then reports
				// onNoAd once.
				if(adListener != null)
				{
					adListener.onNoAd();								
					adListener = null;
				}		
				
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Created only for the LORRILIO network in onAdPlay; while it is null, countdown ticks skip
	 * the text update.
	 */
	OutlineTextView skipButton;
}
