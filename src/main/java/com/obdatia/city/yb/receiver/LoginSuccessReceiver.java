/*
 * Shows the logged-in user in a header when the login-success broadcast arrives. The username goes
 * into the label. The avatar is fetched through the activity's bitmap loader, clipped to rounded
 * corners and placed in the header image. The activity and header views are supplied at
 * construction.
 */
package com.obdatia.city.yb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.UserInfo;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class LoginSuccessReceiver extends BroadcastReceiver {

	private ImageView imageView;
	private TextView textView;
	private BaseActivity activity;
	
	public LoginSuccessReceiver(BaseActivity activity, ImageView imageView, TextView textView){
		this.activity = activity;
		this.imageView = imageView;
		this.textView = textView;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Const.LOGIN_SUCCESS_ACTION.equals(intent.getAction())){
			try {
				// The UserInfo is stored under extra key "0"; a missing extra or field throws into
				// the empty catch below and stops the update.
				UserInfo info = (UserInfo) intent.getExtras().getSerializable("0");
				textView.setText(info.getMember_username());
				// A throwaway ImageView serves as the load target, and the callback then places a
				// rounded copy into the real header view.
				ImageView v = new ImageView(activity);
				String avatarUrl = info.getMember_avatar();
				// Requests the larger avatar by URL, so ".../avatar_small.jpg" becomes
				// ".../avatar_middle.jpg"; every "small" in the URL is replaced.
				if(avatarUrl.contains("small")){
					avatarUrl = avatarUrl.replace("small", "middle");
				}
				activity.bitmapUtils.display(v, avatarUrl, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap, 
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						imageView.setImageBitmap(Utils.getRoundedCornerBitmap(bitmap));
					}

					@Override
					public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
					}
				});
			} catch (Exception e) {
			}
		}
	}

}
