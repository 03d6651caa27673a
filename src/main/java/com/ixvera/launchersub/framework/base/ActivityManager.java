/*
 * Keeps a registry of live activities keyed by canonical class name, so other code can check
 * whether a screen is open, close it, or post messages to its Handler without holding a reference
 * to it. The activity bases add themselves in onCreate and remove themselves in onDestroy. The
 * bulk finish methods drop each entry through the iterator before calling finish, so the later
 * onDestroy removal finds nothing left to remove. Message posting looks up the registered instance
 * and picks its Handler by matching class names.
 */
package com.ixvera.launchersub.framework.base;

import android.app.Activity;
import android.os.Handler;

import com.ixvera.launchersub.HomeTabActivity;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.chat.ChatBaseActivity;
import com.ixvera.launchersub.ui.home.AppTabActivity;
import com.ixvera.launchersub.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityManager {

	/**
	 * Holds at most one instance per class. Registering a second instance of the same class
	 * replaces the first one's entry.
	 */
	private static HashMap<String, Activity> activityess = new HashMap<String, Activity>();
	
	
	public static void addActivity(Activity activity){
		activityess.put(activity.getClass().getCanonicalName(), activity);
	}
	
	/**
	 * Because of the identity check, destroying an older instance after a newer one of the same
	 * class has registered leaves the newer entry in place.
	 */
	public static void removeActivity(Activity activity){
		LogUtil.d("sys.out1", "remove:"+activity.getClass().getCanonicalName());
		// Removal goes by class name, but only when the stored instance is this same activity.
		if(activityess.get(activity.getClass().getCanonicalName()) == activity){
			activityess.remove(activity.getClass().getCanonicalName());
		}
	}
	
	public static boolean activeAvtivity(Class className){
		return activityess.containsKey(className.getCanonicalName());
	}
	
	/**
	 * Does nothing for an unregistered class. Child activities and activities already finishing
	 * are dropped from the registry but not finished again.
	 */
	public static void removeActivityAndFinish(Class className){
		Activity a = activityess.get(className.getCanonicalName());
		if(a != null){
			activityess.remove(className.getCanonicalName());
			if(!a.isChild() && !a.isFinishing()){
				a.finish();
			}
		}
	}
	
	public static void finishAllActivity(){
        // Entries are removed through the iterator because removing from the map directly while
        // iterating would throw ConcurrentModificationException.
        Iterator<?> iter = activityess.entrySet().iterator();   
        while(iter.hasNext()){
        	Map.Entry<String, Activity> entry = (Map.Entry<String, Activity>)iter.next();
        	Activity activity = entry.getValue();
        	// HomeTabActivity is the one class kept: its entry stays registered and the activity
        	// keeps running.
        	if(activity.getClass().getCanonicalName().equals(HomeTabActivity.class.getCanonicalName())){
            	LogUtil.w("ActivityManager", "home界面不移除");
            	continue;
        	}else{
        		iter.remove();
        		if(!activity.isChild() && !activity.isFinishing()){
    				activity.finish();
    			}
			}
		}
	}

	/**
	 * Same walk as finishAllActivity but with no exemption, so the home screen is finished too and
	 * the map ends empty.
	 */
	public static void finishByYoungActivity(){
        Iterator<?> iter = activityess.entrySet().iterator();   
        while(iter.hasNext()){
        	Map.Entry<String, Activity> entry = (Map.Entry<String, Activity>)iter.next();
        	Activity activity = entry.getValue();
        	LogUtil.d("sys.out", "xxx:"+activity.getClass().getCanonicalName());
        	
        	iter.remove();
    		if(!activity.isChild() && !activity.isFinishing()){
				activity.finish();
			}
		}
	}
	
	public static boolean isEmpty(){
		return activityess == null || activityess.isEmpty();
	}

	/**
	 * All three overloads silently drop the message when the class is not registered or no Handler
	 * is found for its instance.
	 */
	public static void sendHanderMsg(final Class className,final int what){
		Handler handler = getHandler(className);
		if(handler != null){
			handler.sendEmptyMessage(what);
		}
	}
	
	public static void sendHanderMsg(final Class className,final int what,final Object obj){
		Handler handler = getHandler(className);
		if(handler != null){
			// obtainMessage fills what and obj, so the receiver reads the payload from msg.obj.
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}

	public static void sendHanderMsg(final Class className,final int what,final Object obj,long delayMillis){
		Handler handler = getHandler(className);
		if(handler != null){
			handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMillis);
		}
	}
	
	private static Handler getHandler(Class className){
		if(activityess == null || activityess.isEmpty()){
			return null;
		}
		
		Activity activity = activityess.get(className.getCanonicalName());
		if(activity == null){
			LogUtil.d("sys.out1", "name:" + className.getCanonicalName() + " not exits");
			return null;
		}else{
			LogUtil.d("sys.out1", "name:" + className.getCanonicalName() + " is exits");
		}
		
		Handler handler = null;
		// Only classes whose direct superclass is named BaseActivity match here. A class two
		// levels below falls through to the other checks and, if it matches none, yields null. All
		// checks compare simple names, not class identity.
		if(activity.getClass().getSuperclass().getSimpleName().equals(BaseActivity.class.getSimpleName())){
			handler = ((BaseActivity) activity).getHandler();
			
		}else if(activity.getClass().getSimpleName().equals(HomeTabActivity.class.getSimpleName())){
			handler = ((HomeTabActivity) activity).getmHandler();
			
		}else if(activity.getClass().getSimpleName().equals(HxTabActivity.class.getSimpleName())) {
			handler = ((HxTabActivity)activity).getmHandler();
			
		}else if(activity.getClass().getSimpleName().equals(AppTabActivity.class.getSimpleName())){
			handler = ((AppTabActivity)activity).getmHandler();
			
		}else if(activity.getClass().getSuperclass().getSimpleName().equals(ChatBaseActivity.class.getSimpleName())){
			handler = ((ChatBaseActivity)activity).getHandler();
		}
		
		return handler;
	}
}
