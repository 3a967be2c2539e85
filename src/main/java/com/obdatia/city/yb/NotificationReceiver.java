/*
 * Handles push broadcasts from the JPush library, acting only when the user opens a notification.
 * It parses that notification's extra JSON and, by its modelid, starts either MiddleActivity or
 * NewsDetailActivity. Registration, custom-message and notification-arrival broadcasts match a
 * branch but do nothing.
 */
package com.obdatia.city.yb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.obdatia.city.yb.activity.MiddleActivity;
import com.obdatia.city.yb.activity.NewsDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle bundle = intent.getExtras();
	    if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
	    	//唯一标识
	    } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
	    	// 接收到推送下来的自定义消息
	    } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
	    	// 接收到推送下来的通知
	    } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
	    	// 用户点击打开了通知，根据 JPushInterface.EXTRA_EXTRA 的内容打开对应的Activity
	    	String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
	    	JSONObject jsonObject;
			try {
				// Malformed JSON or a missing modelid, catid or id key throws JSONException, which
				// is swallowed below, so no screen opens.
				jsonObject = new JSONObject(extra);
				long modelid = jsonObject.getLong("modelid");
				// For example, {"modelid":3,"catid":5,"id":9} opens MiddleActivity with catid 5,
				// id 9 and is_img true; any modelid other than 3 or 1 opens nothing.
				if (modelid == 3) { // 图片类
					Intent intent1 = new Intent(context, MiddleActivity.class);
					intent1.putExtra("catid", jsonObject.getLong("catid"));
					intent1.putExtra("id", jsonObject.getLong("id"));
					intent1.putExtra("is_img", true);
					// A receiver's context is not an activity, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);

				}else if(modelid == 1){
					Intent intent1 = new Intent(context, NewsDetailActivity.class);
					intent1.putExtra("catid", jsonObject.getLong("catid"));
					// The news screen takes the same id under the key newsid, and is_notify is set
					// true for this launch.
					intent1.putExtra("newsid", jsonObject.getLong("id"));
					intent1.putExtra("is_notify", true);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);
				}
			} catch (JSONException e) {
			}
	    }
	}


}
