/*
 * Gets the device location through the Baidu location client and either hands it to the caller or
 * uses its city to request several days of forecast. loadWeather and getLocationOption each check
 * connectivity, build a fresh client and listener through setLocationOption, then start the
 * client. The listener stops that client on its first callback, saves coordinates and address
 * through SPUtil, then either returns the location or calls obtainSinaWeather. Every outcome
 * reaches the caller through the Callback's onSuccess or onFail.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixvera.launchersub.common.Constants;
import com.ixvera.launchersub.framework.net.AsyncHttpGetTask;
import com.ixvera.launchersub.framework.net.Callback;
import com.ixvera.launchersub.util.AppUtil;
import com.ixvera.launchersub.util.ErrorCode;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WeatherManager {
	private final static String TAG		= WeatherManager.class.getSimpleName();
	private Context	 mContext;
    private LocationClient mLocClient;
	public MyLocationListenner myListener;
	
	public static final int TYPE_WEATHER   = 1;
	public static final int TYPE_LOCATION  = 2;
	
	
	private static WeatherManager instance;
	
	/**
	 * The first caller's Context is kept for the life of the singleton; later contexts are
	 * ignored.
	 */
	public static synchronized WeatherManager getInstance(Context context) {
        if (null == instance)
            instance = new WeatherManager(context);
        return instance;
    }
	
	
	
	private WeatherManager(Context context) {
	    this.mContext = context;
	}
	
	
	public void loadWeather(final Callback node)
	{
		if(!AppUtil.isConnectInternet(mContext)){
			// When offline, the callback fails at once and no client is created or started.
			node.onFail(ErrorCode.ERROR_NETWORD_DISCONNECT,TAG);
			return;
		}
		setLocationOption(node,TYPE_WEATHER);
		mLocClient.start(); 
	}
		
	public void getLocationOption(final Callback node)
	{
		if(!AppUtil.isConnectInternet(mContext)){
			node.onFail(ErrorCode.ERROR_NETWORD_DISCONNECT,TAG);
			return;
		}
		setLocationOption(node,TYPE_LOCATION);
		mLocClient.start(); 
	}
	
	private void setLocationOption(final Callback node,int type)
	{
		// A new client and listener are built on every request. mLocClient must be assigned before
		// the listener is constructed, because the constructor captures it.
		mLocClient 		= new LocationClient(mContext); 
		myListener 		= new MyLocationListenner(node,type);
		mLocClient.registerLocationListener(myListener); 
		LocationClientOption option = new LocationClientOption(); 
		option.setOpenGps(true);		// 打开gps
		option.setCoorType(Constants.biadu_coor_type);		// 设置坐标类型 
		option.setPoiExtraInfo(false);	// 不需要POI附加信息
		option.setAddrType("all");	// 返回地址信息
		option.setScanSpan(500); 		// 定位间隔500ms
		option.setPriority(1);	// 设置定位优先级：GPS优先
		option.setPoiNumber(3); 		// poi最多数目
		option.disableCache(false); 	// 启用缓存定位
		mLocClient.setLocOption(option);
	}
	public class MyLocationListenner implements BDLocationListener {
		final Callback mCallback;
		final int mType;
		/**
		 * Holds the client this listener was registered on, so it stops the right one even after a
		 * later request replaces mLocClient.
		 */
		final LocationClient mClient;
	    public MyLocationListenner(Callback callback,int type) {
	    	mCallback =callback;
	    	mType     =type;
	    	mClient   =mLocClient;
	    }
		@Override
		public void onReceiveLocation(final BDLocation location) {
				// Stops the client after the first callback so the 500 ms scan span does not keep
				// delivering fixes.
				if(mClient!=null)
				 mClient.stop();
				if(location==null)
					return;
				
			    if(location.getLatitude()!=Double.MIN_VALUE&&location.getLongitude()!=Double.MIN_VALUE)
			    {
			    	LogUtil.i(TAG,"百度返回坐标: latitude="+location.getLatitude()+" longitude="+location.getLongitude());
			    	// Coordinates are stored as integer millionths of a degree, e.g. 39.915
			    	// becomes 39915000.
			    	SPUtil.getInstance().saveInteger("map_latitude", (int) (location.getLatitude() * 1E6));
			    	SPUtil.getInstance().saveInteger("map_longitude", (int) (location.getLongitude() * 1E6));
			    	
					int iLocType = location.getLocType();
					// 161: 网络定位成功
					if (iLocType == 161) {
						LogUtil.d(TAG,""+location.getAddrStr());
						SPUtil.getInstance().saveString("location", location.getAddrStr());	
						if(TYPE_WEATHER==mType)
						{
							String city=location.getCity();		
							if(StringUtil.isEmpty(city))
								mCallback.onFail(ErrorCode.ERROR_GET_LOCATION, TAG);						
							else {
								// The "市" suffix is removed from the city name before it is saved
								// and used in the forecast request.
								city	=city.replace("市", "");
								SPUtil.getInstance().saveString(SPUtil.city, city);	
								obtainSinaWeather(mContext, "weatherinfo", city,mCallback);
							}
						}
						else {
							mCallback.onSuccess(location);
						}
							
					}else{ 
						// Clears any address saved by an earlier fix when this fix is not of the
						// accepted type.
						SPUtil.getInstance().saveString("location", "");				
						mCallback.onFail(ErrorCode.ERROR_GET_LOCATION, TAG);
					}
			    }
			    else {
			    	mCallback.onFail(ErrorCode.ERROR_GET_LATITUDE, TAG);
				}
			}	 
		
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	
	/**
	 * 取指定天数天气URL
	 * @param oriUrl
	 * @param day
	 * @return
	 */
	public static String convertUrl(String oriUrl, int day){
        String destUrl	= oriUrl;
        int index		= oriUrl.lastIndexOf("/");
        int postfix		= oriUrl.lastIndexOf(".");
        if (index > 0) {
            destUrl		= oriUrl.substring(0, index + 1);
            destUrl		= destUrl + day + oriUrl.substring(postfix); 
        }
        return destUrl;
    }
	
	
	/**
     * 获取新浪天气预报接口信息
     * @param context
     * @param savePlace
     * @param city
     */
    public static void obtainSinaWeather(Context context, String savePlace, String city,Callback callback) {
        try {
       	 String BASE_WEATHER_URL	= "http://php.weather.sina.com.cn/xml.php";
       	 // The city is percent-encoded as GBK bytes for the query string.
       	 String encodeCity			= URLEncoder.encode(city, "GBK");
       	 // Four independent asynchronous requests are issued for days 0 to 3. Each has its own
       	 // listener told its day, so responses can arrive in any order. An encoding failure is
       	 // only printed, and the callback is never called.
       	 for(int day = 0; day < 4; day++) {
                new AsyncHttpGetTask().request(BASE_WEATHER_URL, null, String.format("city=%1$s&password=YOUR_SINA_WEATHER_PASSWORD&day="+day , encodeCity), new SinaWeatherListener(context, savePlace,callback,day,encodeCity), "UTF-8",false);
            }
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    
    public static int swapCode(String weatherDes)
    {
    	// Uses substring checks in order, so the first match wins. Any description containing "晴"
    	// returns 32 even if it also mentions cloud. "雷阵雨" is tested before "阵雨" because it
    	// contains it. Unmatched text falls back to the same value as "多云".
    	if(weatherDes.contains("晴"))   		    //晴
	    	 return 32;
	     else if(weatherDes.contains("多云"))		//多云 
	    	 return 30;
	     else if(weatherDes.contains("阴"))		//阴
	    	 return 26;
	     else if(weatherDes.contains("雾"))		//雾
	    	 return 20;
	     else if(weatherDes.contains("沙尘暴"))	//沙尘暴
	    	 return 20;
	     else if(weatherDes.contains("雷阵雨"))	//雷阵雨
	    	 return 4;
	     else if(weatherDes.contains("阵雨"))		//阵雨
	    	 return 34;
	     else if(weatherDes.contains("小雨")||weatherDes.contains("中雨"))		//中雨 小雨
	    	 return 1;
	     else if(weatherDes.contains("大雨")||weatherDes.contains("暴雨"))		//大雨 暴雨
	    	 return 12;
	     else if(weatherDes.contains("小雪"))		//小雪
	    	 return 13;
	     else if(weatherDes.contains("中雪"))		//中雪
	    	 return 14;
	     else if(weatherDes.contains("大雪"))		//大雪
	    	 return 18;
	     else if(weatherDes.contains("雨夹雪"))	//雨夹雪
	    	 return 5;
	    else if(weatherDes.contains("霾"))   		//霾
	    	return 23;
	    else 
	    	return 30;
    }

}
