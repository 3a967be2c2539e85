/*
 * Every screen goes through onCreate here, which sets activity to the screen itself, gives it a
 * BitmapUtils and registers it with YBApplication.APP. Subclasses therefore must call
 * super.onCreate before they use activity or bitmapUtils. Screens pass data to each other through
 * skip and getVo, using numbered extras. The showDialog and dismissDialog methods share one
 * ProgressDialog per screen, which is made on first use. logout and addFav end in user feedback: a
 * confirm dialog, or a toast chosen from the server's JSON reply.
 */
package com.obdatia.city.yb.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.application.YBApplication;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Base of every screen. Each one is added to the application's activity stack, so that
 * finishAct can close them all. @ViewInject fields are not injected here: each screen calls
 * ViewUtils.inject itself after setContentView.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * The same object as this. Anonymous listeners and subclasses pass it wherever a Context or a
	 * BaseActivity is needed.
	 */
	protected BaseActivity activity;

	/**
	 * Shared image loader with its disk cache in the image cache folder.
	 */
	public BitmapUtils bitmapUtils;

	/**
	 * One loading dialog per screen, reused by every showDialog call.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		bitmapUtils = new BitmapUtils(this, InitUtil.getImageCachePath(this));
		YBApplication.APP.addActivity(this);
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts cls. Each extra is put under its index as a string ("0", "1", ...), where the new
	 * screen reads it back with getVo.
	 */
	public void skip(Class<?> cls, Serializable... extras) {
		Intent intent = new Intent(this, cls);
		// For example, skip(ADVActivity.class, url, id, catid) puts url under "0", id under "1"
		// and catid under "2". With no extras the loop does not run and the screen starts with
		// none.
		for (int i = 0; i < extras.length; i++) {
			intent.putExtra(String.valueOf(i), extras[i]);
		}
		startActivity(intent);
	}

	/**
	 * The extra skip put under key, or null when there is none.
	 */
	public Serializable getVo(String key) {
		return getIntent().getSerializableExtra(key);
	}

	public void showDialog() {
		showDialog(getString(R.string.loading_data));
	}

	public void showDialog(String msg) {
		// A second call while the dialog is showing only changes its message. It does not stack
		// another dialog.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		dialog.setMessage(msg);
		dialog.show();
	}

	public void dismissDialog() {
		// The isShowing check lets callers dismiss on both the success and the failure path
		// without caring whether the dialog is still up.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public View makeView(int resId) {
		// Inflated without a parent, so the layout parameters of the XML root only take effect
		// once the caller adds the view to a parent.
		return LayoutInflater.from(this).inflate(resId, null);
	}

	public Drawable getDrawableRes(int resId) {
		return getResources().getDrawable(resId);
	}

	/**
	 * Shows the title bar's back button, which closes the screen.
	 */
	public void initGback() {
		View back = findViewById(R.id.gBackBtn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initTitle(String title) {
		((TextView) findViewById(R.id.gTitle)).setText(title);
	}

	/**
	 * Asks whether to leave the app. Yes closes every screen in the activity stack.
	 */
	public void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage("确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				YBApplication.APP.finishAct(0);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Adds the item to the favourites kept under this device's id, the one the favourites list
	 * asks by.
	 */
	protected void addFav(String title, String url, int modelid) {
		// Each pair begins with &, so the string can be added to the end of the address from
		// Const.uri2url, the same way the other requests here extend it. rnd is the current time
		// in milliseconds, which makes every request address different.
		String params = "&title=" + URLEncoder.encode(title) + "&url=" + URLEncoder.encode(url) + "&modelid="
				+ modelid + "&uid=" + Utils.getDeviceUUID(activity) + "&rnd=" + System.currentTimeMillis();
		HttpAPI.get(activity, Const.uri2url(Const.ADD_FAV) + params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// A msg from the server wins even when result is 1. For example, {"result":1}
				// gives the success toast, {"result":0,"msg":"x"} shows x, and {} gives the
				// failure toast.
				if (response.has("msg")) {
					toast(response.optString("msg"));
				} else if (response.optInt("result") == 1) {
					toast(R.string.add_fav_successful);
				} else {
					toast(R.string.add_fav_failure);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast(R.string.add_fav_failure);
			}
		});
	}
}
