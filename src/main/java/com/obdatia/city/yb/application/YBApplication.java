/*
 * Application object that, in onCreate, publishes itself in APP, installs the crash handler,
 * starts JPush (any exception from it is ignored) and reads auto_mode, default true, from the
 * default preferences. It also keeps a stack of activities: addActivity adds one, finishAct
 * finishes every non-null entry and clears the stack, and currActivity returns the last one added,
 * or null when there is none.
 */
package com.obdatia.city.yb.application;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.obdatia.city.yb.utils.Utils;

import java.util.Stack;

public class YBApplication extends Application {
	
	public static YBApplication APP;
	
	public static boolean AUTO_MODE = true;
	
	private Stack<Activity> activityStack;
	
	@Override
	public void onCreate() {
		super.onCreate();
		set(this);
		ForceCloseHandler.getInstance().register(this);
		
		try {
			JPushInterface.init(this);
		} catch (Exception e) {
		}
		AUTO_MODE = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("auto_mode", true);
		
		activityStack = new Stack<>();
	}
	
	public synchronized void addActivity(Activity act){
		activityStack.add(act);
	}
	
	public static void set(YBApplication app){
		APP = app;
	}
	
	public synchronized void finishAct(int status){
		for(Activity act:activityStack){
			if(act != null){
				act.finish();
			}
		}
		activityStack.clear();
	}
	
	public Activity currActivity(){
		if(!Utils.isEmpty(activityStack)){
			return activityStack.get(activityStack.size() - 1);
		}
		return null;
	}
	
}
