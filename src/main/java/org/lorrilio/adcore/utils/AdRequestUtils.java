/*
 * Gathers screen, device, app, network and location values from Android system services and turns
 * them into URL-encoded JSON query parameters for an ad request URL. It also offers small helpers
 * for permissions, deep links, pixel conversion and file paths. Each URL builder picks a host from
 * LorrilioController.getEnvironment(), then calls buildAppParams, buildDeviceParams,
 * buildNetworkParams and getLocationParams, which in turn call the private getters. Most getters
 * catch their exceptions and fall back to an empty string or zero, so a failed lookup gives a
 * blank field rather than an aborted request. Shared state is the static locationParams map,
 * overwritten by each location lookup, and a device id cached through HttpUtils, which is
 * initialised before it is read.
 */
package org.lorrilio.adcore.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.LorrilioController;
import org.lorrilio.adcore.net.HttpUtils;

/**
 * Collects device, app and network parameters and builds ad request URLs.
 */
public final class AdRequestUtils {

	/**
	 * Computed once when the class loads, from the external storage root plus a fixed folder name;
	 * getStoragePath builds every file path under it.
	 */
	public final static String storageDir = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lorrilio";

	/**
	 * Returns screen width
	 */
	public static int getScreenWidth(Context context) {
		// Stays 0 when context is null, or when it is not an Activity, because the cast below then
		// throws and the empty catch swallows it.
		int screenWidth=0;
		
		if(context!=null){
			try {
				Activity activity = (Activity)context;	
				Display display = activity.getWindowManager().getDefaultDisplay();  
				DisplayMetrics dm = new DisplayMetrics();  
				display.getMetrics(dm); 
				screenWidth = dm.widthPixels;
			
			} catch (Exception e) {}	
		}
		return screenWidth;	
		
	}
	
	/**
	 * Returns screen height
	 */
	public static int getScreenHeight(Context context) {
		// Same rules as getScreenWidth: 0 for a null context or one that is not an Activity.
		int screenHeight=0;
		
		if(context!=null){
			try {
				Activity activity = (Activity)context;	
				Display display = activity.getWindowManager().getDefaultDisplay();  
				DisplayMetrics dm = new DisplayMetrics();  
				display.getMetrics(dm); 
				screenHeight = dm.heightPixels;
			
			} catch (Exception e) {}	
		}
		return screenHeight;	
		
	}
	
	/**
	 * Returns MANUFACTURER
	 */
	private static String getManufacturer(){
		// This fallback is returned only if reading the Build field throws.
		String manufacturer="adsdk-aphone";
		try {
			manufacturer=android.os.Build.MANUFACTURER;
		} catch (Exception e) {}	
		return manufacturer;
	}
	
	/**
	 * Returns Model
	 * 
	 */
	private static String getModel(){
		String model="adsdk-aphone";
		try {
			model=android.os.Build.MODEL;
		} catch (Exception e) {}	
		return model;
	}
	
	/**
	 * Returns Android OSVersion
	 */
	private static String getOsVersion(){
		String osVersion="";
		try {
			osVersion=android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {}	
		return osVersion;
		
	}
	
	/**
	 * Returns mac address
	 * 
	 */
	private static String getMacAddress(){
		String str="";
		String macSerial="";
		try {
			// Runs cat as a separate process to read the wlan0 interface address; only the first
			// line of its output is used.
			Process process=Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			
			InputStreamReader ir=new InputStreamReader(process.getInputStream());
			
			LineNumberReader input=new LineNumberReader(ir);
		
			// The loop ends either at the first non-null line, through break, or when readLine
			// returns null at end of output, which leaves macSerial empty.
			for(;null!=str;){
				
				str=input.readLine();
				if(str!=null){
					macSerial=str.trim();
					
					break;
				}
			
			}
			// Reached only when nothing above threw; on any exception the method returns whatever
			// macSerial held, usually the empty string.
			input.close();
			process.destroy();
		
		} catch (Exception e) {}
		
		
		return macSerial;
	}
	
	/**
	 * Returns IMEI (permission required: android.permission.READ_PHONE_STATE)
	 * 
	 */
	@SuppressLint("NewApi")
	private static String getImei(Context context){
		String imei="";
		try {
			if(context==null){
			    HttpUtils.log("need context but find null");
				return imei;
			}
			
			// Below API 23 there are no runtime permissions, so the id is read straight from
			// TelephonyManager on every call and is not cached.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
				TelephonyManager telephonyManager= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if(telephonyManager!=null){
					imei= telephonyManager.getDeviceId();
				}
				return imei;
			}
			
			// From API 23 the permission is checked at runtime; if it is missing a request is
			// started and imei stays empty for this call, since the user's answer is not awaited.
			int permissionCheck = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			if(permissionCheck!=PackageManager.PERMISSION_GRANTED){
				HttpUtils.log("request permission READ_PHONE_STATE failed");
				String[] permissions = {Manifest.permission.READ_PHONE_STATE};
				// The cast needs context to be an Activity; any other Context throws here, which
				// the catch turns into an empty result.
				requestPermissions((Activity)context, permissions);	
			}else{
				
				// HttpUtils must be initialised with a context before getString or putString are
				// used below.
				HttpUtils.init(context);
				// The first granted call stores the device id under this key; later calls return
				// the stored value without asking TelephonyManager again.
				if(TextUtils.isEmpty(HttpUtils.getString("lorrilio-device-id"))){
					TelephonyManager telephonyManager= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					HttpUtils.putString("lorrilio-device-id", telephonyManager.getDeviceId());
					imei=telephonyManager.getDeviceId();
				}else{
					imei=HttpUtils.getString("lorrilio-device-id");
				}
			}
			
			
		} catch (Exception e) {
			// Any failure, including the cast above, is logged and reported as an empty string
			// rather than thrown.
			HttpUtils.log(e.getMessage());
			return "";
		}
	
		return imei;
	}
	
	/**
	 * Returns androidId
	 * 
	 */
	private static String getAndroidId(Context context){
		String androidId="";
		try {
			// A null context throws here; the catch logs it and returns an empty string.
			ContentResolver cr=context.getContentResolver();
			 androidId=Settings.Secure.getString(cr,Settings.Secure.ANDROID_ID);
		
		} catch (Exception e) {
			HttpUtils.log(e.getMessage());
			return "";
		}
		return 	androidId;
	}
	
	
	/**
	 * Returns Network Type(1means WIFI,2means 2G,3means 3G,4means 4G,0means unknow)
	 */
	public static int getNetworkType(Context context){
		
		// Stays 0 when there is no active connected network or its type is neither Wi-Fi nor
		// mobile; a null context is not caught here and throws.
		int netType=0;
		
		ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
		if(networkInfo!=null&&networkInfo.isConnected()){
			int nType=networkInfo.getType();
			
			if(nType==ConnectivityManager.TYPE_WIFI){
				netType=1;//WIFI
			}else if(nType==ConnectivityManager.TYPE_MOBILE){
				// Gives 2, 3 or 4 by cellular generation, or 0 if the permission is missing or the
				// type is not listed.
				netType=getMobileNetworkType(context);//CellularNetwork
			}
		}
		return netType;
		
	}
	
	
	/**
	 * Returns getMobileNetworkType(2means 2G,3means 3G,4means 4G,0means unknow)
	 */
	private static int getMobileNetworkType(Context context) {
		int mobileNetworkType=0;
		try {
			
			//need permission:android.permission.READ_PHONE_STATE
			int permissionCheck = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
			// Unlike getImei, no permission request is started; without READ_PHONE_STATE the
			// result simply stays 0.
			if(permissionCheck!=PackageManager.PERMISSION_GRANTED){
				HttpUtils.log("request permission READ_PHONE_STATE failed");
			}else{
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// For example NETWORK_TYPE_HSPA gives 3 and NETWORK_TYPE_LTE gives 4; any type not
				// listed falls to default and keeps 0.
				switch (telephonyManager.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_GPRS :
				case TelephonyManager.NETWORK_TYPE_EDGE :
				case TelephonyManager.NETWORK_TYPE_CDMA :
				case TelephonyManager.NETWORK_TYPE_1xRTT :
				case TelephonyManager.NETWORK_TYPE_IDEN :
						mobileNetworkType=2;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS :
				case TelephonyManager.NETWORK_TYPE_EVDO_0 :
				case TelephonyManager.NETWORK_TYPE_EVDO_A :
				case TelephonyManager.NETWORK_TYPE_HSPA :
				case TelephonyManager.NETWORK_TYPE_HSDPA :
				case TelephonyManager.NETWORK_TYPE_HSPAP :
				case TelephonyManager.NETWORK_TYPE_HSUPA :
				case TelephonyManager.NETWORK_TYPE_EVDO_B :
				case TelephonyManager.NETWORK_TYPE_EHRPD :
					mobileNetworkType=3;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE :
					mobileNetworkType=4;
					break;	
				default:
				
					break;	
				}	
			}
			
		} catch (Exception e) {}
		return mobileNetworkType;
	}
	
	/**
	 * Returns  isAvailable
	 */
	public static boolean isNetworkAvailable(Context context){
		boolean isAvailable=false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context
			 .getSystemService(Context.CONNECTIVITY_SERVICE);
			 // Uses isAvailable, whereas getNetworkType tests isConnected, so the two methods can
			 // disagree on the same network.
			 if(manager.getActiveNetworkInfo() != null){
				 isAvailable=manager.getActiveNetworkInfo().isAvailable();
			 }
			
			
		} catch (Exception e) {}
		return isAvailable;
		
	 }

	/**
	 * Returns Sim operator type (1means ChinaMobile,2means ChinaUnicom,3means ChinaTelecom,0means unknown)
	 */
	private static int getSimOperatorType(Context context){
		// Stays 0 when the permission is missing, the operator string is null, or it matches none
		// of the listed codes.
		int simOperatorType=0;
		
		
		/*
		  *ChinaMobile: 46000  46002  46007
		  *ChinaUnicom：46001
		  *ChinaTelecom：46003
		*/
		
		try {
			//need permission:android.permission.READ_PHONE_STATE
			int permissionCheck = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
			if(permissionCheck!=PackageManager.PERMISSION_GRANTED){
				HttpUtils.log("request permission READ_PHONE_STATE failed");
			}
			else{
				TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String operator = telManager.getSimOperator();

				if(operator!=null){
					// Exact string matches: three codes map to 1, one to 2 and one to 3; any other
					// value, including an empty string, keeps 0.
					if(operator.equals("46000") || operator.equals("46002") || operator.equals("46007")){
						simOperatorType=1;
					}else if(operator.equals("46001")){
						simOperatorType=2;
					}else if(operator.equals("46003")){
						simOperatorType=3;
					}
				}		
			}

		} catch (Exception e) {}

		
		
		
		return simOperatorType;
		
	}
	
	/**
	 *
	 * Returns app version code  (such as:1)
	 */
	private static String getAppVersionCode(Context context){
		String appVersionCode="";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo= packageManager.getPackageInfo(context.getPackageName(), 0);
			// The int version code becomes its decimal string, for example 1 becomes "1"; lookup
			// failure leaves an empty string.
			int versionCode = packageInfo.versionCode;
			appVersionCode=String.valueOf(versionCode);
			
		} catch (Exception e) {}
		return appVersionCode;
		
	}
	
	
	/**
	 * Returns app name
	 */
	private static String getAppName(Context context){
		String appName="";
		
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);	
			// The label is a CharSequence, turned into a String here; an empty string is returned
			// if the lookup throws.
			appName=String.valueOf(packageManager.getApplicationLabel(applicationInfo));
		} catch (Exception e) {}
		return appName;	
	}
	
	
	/**
	 * Returns app packageName
	 */
	private static String getAppPackageName(Context context){
		String appPackageName="";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo= packageManager.getPackageInfo(context.getPackageName(), 0);
			// Read back through PackageInfo for the context's own package, so on success it
			// matches context.getPackageName().
			appPackageName=packageInfo.packageName;	
		} catch (Exception e) {}
		
		return appPackageName;
		
	}
	
	
	
	/**
	 * Returns device Params
	 */
	private static String buildDeviceParams(Context context){
		// Stays null if anything in the try throws; the URL builders then append the literal text
		// "null" for this parameter.
		String  deviceParams =null;
		
		try {
			Map<String, Object> map = new HashMap<String, Object>();

			// The os field is always the constant 1.
			map.put("os",1);
			map.put("os_version", getOsVersion());
			DisplayMetrics metrics = new DisplayMetrics();
			// From API 17 the real metrics are read; only density is taken from them, while width
			// and height come from the Activity-based getters and are 0 for a non-Activity
			// context.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getRealMetrics(metrics);
			} else {
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getMetrics(metrics);
			}
			map.put("density", metrics.density);
			map.put("width", AdRequestUtils.getScreenWidth(context));
			map.put("height", AdRequestUtils.getScreenHeight(context));

			// These getters have side effects and cost: getImei may start a permission request,
			// and getMacAddress starts a separate process.
			map.put("imei", AdRequestUtils.getImei(context));
			map.put("mac", AdRequestUtils.getMacAddress());
			map.put("aid", AdRequestUtils.getAndroidId(context));
			map.put("vendor", AdRequestUtils.getManufacturer());
			map.put("model", AdRequestUtils.getModel());

			
			
			// Key order in the JSON follows the HashMap, so it is not fixed; the JSON is then
			// URL-encoded, for example {"os":1} becomes %7B%22os%22%3A1%7D.
			JSONObject jsonObject= new JSONObject(map);
			String params=jsonObject.toString();
			deviceParams=URLEncoder.encode(params, "UTF-8");
		} catch (Exception e) {}
		
		return deviceParams;
	}
	
	/**
	 * Returns app Params
	 */
	private static String buildAppParams(Context context){
		String appParams=null;
		
		
		try {
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("name",AdRequestUtils.getAppName(context) );
			// The key is sent exactly as spelled; renaming it changes the field name in the
			// request.
			map.put("verison",AdRequestUtils.getAppVersionCode(context));
			map.put("package_name",AdRequestUtils.getAppPackageName(context) );

			JSONObject jsonObject= new JSONObject(map);
			String params=jsonObject.toString();
			appParams=URLEncoder.encode(params, "UTF-8");
		} catch (Exception e) {}
		
		return appParams;
		
	}
	
	/**
	 * Returns network Params
	 */
	private static String buildNetworkParams(Context context){
		String networkParams=null;
		
		
		try {
			Map<String, Object> map = new HashMap<String, Object>();

			// getNetworkType throws on a null context; the catch below then returns null for this
			// parameter.
			map.put("type",AdRequestUtils.getNetworkType(context) );
			map.put("operator", AdRequestUtils.getSimOperatorType(context));

			JSONObject jsonObject= new JSONObject(map);
			String params=jsonObject.toString();
			networkParams=URLEncoder.encode(params, "UTF-8");
		} catch (Exception e) {}
		
		return networkParams;
		
	}
	
	
	/**
	 * Return the url of ad request
	 */
	public static String buildAdUrl(String adspaceId, Context context){
		// Returns null for a missing slot id or when building throws; otherwise the full request
		// URL.
		String adUrl=null;
		StringBuffer strBuff = new StringBuffer();

		try {

			// A null or empty slot id returns null before any device lookup runs.
			if(adspaceId==null || adspaceId.equals("")){
				HttpUtils.log("error slotid");
				return null;
			}
			
			// True from getEnvironment selects the test host, false the distribution host.
			if(LorrilioController.getEnvironment()){
				strBuff.append("https://sx.mb.adserver.example/gma");//test
			}
			else{
				strBuff.append("https://mb.adserver.example/gma");//distribution
			}
			
			strBuff.append("?slotid=" +adspaceId);
			// Width 320, height 640 and adcount 1 are fixed here. getLocationParams is called
			// twice, once for the empty check and once for the value, so the location is read and
			// locationParams rewritten twice; gps is left out when it is empty.
			strBuff.append("&version=1.0&width=320&height=640&adcount=1"
					+"&app=" + buildAppParams(context)
					+"&device=" + buildDeviceParams(context)
					+"&network="+buildNetworkParams(context)
					+(TextUtils.isEmpty(getLocationParams(context))?"":"&gps="+getLocationParams(context))
					+"&sdk_version="+ "2.2.0");
			
			adUrl=strBuff.toString();

		} catch (Exception e) {
			// The stack trace is printed and adUrl stays null, for example when a null context
			// makes getLocationParams throw.
			e.printStackTrace();
		}

		return adUrl;
	}
	
	
	  /**
	 * Return ad request one ad
	 * @param adspaceId
	 * @param width
	 * @param height
	 * @param context
	 * @return String
	 */
	public static String buildAdUrlWithSize(String adspaceId,int width,int height, Context context){
		String adUrl=null;
		StringBuffer strBuff = new StringBuffer();

		try {

			if(adspaceId==null || adspaceId.equals("")){
				HttpUtils.log("error slotid");
				return null;
			}
			
			if(LorrilioController.getEnvironment()){
				strBuff.append("https://sx.mb.adserver.example/gma");//test
			}
			else{
				strBuff.append("https://mb.adserver.example/gma");//distribution
			}
			
			strBuff.append("?slotid=" +adspaceId);
			// Same layout as buildAdUrl, but the caller's width and height are used; the values
			// are not range-checked.
			strBuff.append("&version=1.0&width="+width+"&height="+height+"&adcount=1"
					+"&app=" + buildAppParams(context)
					+"&device=" + buildDeviceParams(context)
					+"&network="+buildNetworkParams(context)
					+(TextUtils.isEmpty(getLocationParams(context))?"":"&gps="+getLocationParams(context))
					+"&sdk_version="+ "2.2.0");
			
			adUrl=strBuff.toString();

		} catch (Exception e) {
			// Unlike buildAdUrl, a failure returns null without printing anything.
			return null;
		}

		return adUrl;
	}

	/**
	 * Builds the same URL as buildAdUrl, except that adcount comes from the caller; width and
	 * height stay fixed at 320 and 640.
	 */
	public static String buildAdUrlWithAdCount(String adspaceId,int adcount, Context context){
		String adUrl=null;
		StringBuffer strBuff = new StringBuffer();

		try {

			if(adspaceId==null || adspaceId.equals("")){
				HttpUtils.log("error slotid");
				return null;
			}
			
			if(LorrilioController.getEnvironment()){
				strBuff.append("https://sx.mb.adserver.example/gma");//test
			}
			else{
				strBuff.append("https://mb.adserver.example/gma");//distribution
			}
			
			strBuff.append("?slotid=" +adspaceId);
			strBuff.append("&version=1.0&width=320&height=640&adcount="+adcount
					+"&app=" + buildAppParams(context)
					+"&device=" + buildDeviceParams(context)
					+"&network="+buildNetworkParams(context)
					+(TextUtils.isEmpty(getLocationParams(context))?"":"&gps="+getLocationParams(context))
					+"&sdk_version="+ "2.2.0");
			
			adUrl=strBuff.toString();

		} catch (Exception e) {
			return null;
		}

		return adUrl;
	}


	/**
	 * @return 
	 * Return is Fullscreen or not
	 */
   public	static boolean isFullscreen(Activity context){
	
		// Tests the FLAG_FULLSCREEN bit in the window's layout flags; other flags set alongside it
		// do not affect the result.
		int flag=context.getWindow().getAttributes().flags;
		if((flag&WindowManager.LayoutParams.FLAG_FULLSCREEN)==WindowManager.LayoutParams.FLAG_FULLSCREEN){
			return true;
		}
		return false;
	}
   
	public static int dipToPx(Context context, float dip) {  
		float density = context.getResources().getDisplayMetrics().density;  
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 5 dip at
		// density 1.5 gives 7.5 + 0.5 = 8.0, so 8.
		return (int) (dip * density + 0.5f);  
	} 
	
	/**
	 * @return
	 * Return is PackageVersion match or not
	 */
	public static boolean isPackageVersionMatch(Context context, String packageName, int versionCode){
		
		if (context == null || TextUtils.isEmpty(packageName)){
			return false;
		}
		
		PackageInfo info;
		try {
			// A package that is not installed throws here and gives false.
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		}catch(Exception e){
			return false;
		}
		// Needs an exact version code match; a newer or older installed version gives false.
		return info != null && info.versionCode == versionCode;
	}
	
	/**
	 * @return
	 * Return Deeplink opened or not
	 */
	public static boolean openDeeplink(String deeplinkUrl, Context context){
		boolean opened = false;
		// A null context or empty URL returns false without building an intent.
		if(context == null || TextUtils.isEmpty(deeplinkUrl)){
			return opened;
		}
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl));
			// The intent is started only if some activity can handle it. opened is set after
			// startActivity, so a throw there leaves it false.
			if(intent.resolveActivity(context.getPackageManager()) != null){
				context.startActivity(intent);
				opened = true;
			}
		}catch(Exception ignorable){}
		return opened;
		
	}
	
	/**
	 * Request permissions (only the first permission is checked)
	 */
    public static void requestPermissions(@NonNull Activity activity, String[] permissions) {
        // Nothing is requested when the activity is finishing or below API 23, where permissions
        // are granted at install.
        if (activity.isFinishing()) {
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> deniedPermissions = new ArrayList<>();
        // The loop runs exactly once, checking only permissions[0]; other entries are ignored, and
        // an empty array throws here.
        for(int i=0;i<=0;i++){
            String permission=permissions[0];
            if (ContextCompat.checkSelfPermission(activity,permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if(!deniedPermissions.isEmpty()){
            // The request uses request code 0; the result arrives in the activity's permission
            // callback, not here.
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), 0);
        }
    }
    
    /**
     * @return
     * Return FileName 
     */
    public static String getFileNameFromUrl(@NonNull String url){
    	String fileName = null;
    	if(!TextUtils.isEmpty(url)){
    		try{	
	    		String decodedUrl = URLDecoder.decode(url);
	    		fileName = decodedUrl.substring(decodedUrl.lastIndexOf("/")+1);	
			}catch(Exception e){}
    	}
    	return fileName;
    }
    
    /**
     * @return
     * Return   String storage Path
     */
    public static String getStoragePath(@NonNull String inputStr){
    	String filePath = null;
    	if(!TextUtils.isEmpty(inputStr)){
    		// Input containing a slash is treated as a URL and only its last segment is used, for
    		// example "x/y.mp4" gives storageDir + "/y.mp4"; other input is used as the file name
    		// as given.
    		filePath = inputStr.contains("/")?(storageDir+File.separator+getFileNameFromUrl(inputStr)):(storageDir+File.separator+inputStr);
    	}
    	return filePath;
    }
    
	/**
	 * Shared by all calls; each successful location lookup writes the same three keys, replacing
	 * the previous values.
	 */
	private static HashMap<String, Object> locationParams = new HashMap<String, Object>();
	
	/**
	 * @return
	 * String Positioning Parameter
	 */
	private static String getLocationParams(Context context) {
		//location
		String locationStr = "";
		// A null context throws here, uncaught in this method, so the exception reaches the
		// calling URL builder.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider must be enabled even though the provider chosen below may be a
		// different one; otherwise the empty string is returned.
		if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				// From API 23 both fine and coarse location permissions are required; if either is
				// missing, gps is left out.
				if(context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
					return "";
				}
			}
			try {
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				// With enabledOnly true this can return null; getLastKnownLocation then throws,
				// and the Throwable catch leaves the result empty.
				String provider = lm.getBestProvider(criteria, true);
			
				Location location = lm.getLastKnownLocation(provider);
				if(location !=null){
					locationParams.put("lat", location.getLatitude());
					locationParams.put("lng", location.getLongitude());
					// The timestamp is in whole seconds, for example 1500 ms after a second
					// boundary is truncated to that second.
					locationParams.put("timestamp", System.currentTimeMillis() / 1000);

					try{
						JSONObject jsonObject = new JSONObject(locationParams);
						locationStr = URLEncoder.encode(jsonObject.toString(), "UTF-8");
					}catch(Exception ignorable){}
				}
			}catch(Throwable t){
				// location not available; no gps parameter is sent
			}
		}
		// Empty when GPS is disabled, a permission is missing, no last location exists, or
		// encoding fails.
		return locationStr;
	}
	
}
