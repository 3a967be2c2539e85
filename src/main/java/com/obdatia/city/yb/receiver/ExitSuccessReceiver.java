/*
 * Resets a login header to its logged-out look when the logout broadcast arrives. The label shows
 * the log-in prompt, the image returns to the default user picture, and a short toast confirms.
 */
package com.obdatia.city.yb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.constant.Const;

public class ExitSuccessReceiver extends BroadcastReceiver{

	private ImageView imageView;
	private TextView textView;
	
	public ExitSuccessReceiver(ImageView imageView, TextView textView){
		this.imageView = imageView;
		this.textView = textView;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Const.LOGIN_EXIT_ACTION.equals(intent.getAction())){
			// Exceptions from these updates are caught and ignored, so the receiver never throws.
			try {
				textView.setText("立即登录");
				imageView.setImageResource(R.drawable.user_pic);
				Toast.makeText(context, "注销成功", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	}

}
