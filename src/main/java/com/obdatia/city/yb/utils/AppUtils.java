/*
 * Helpers for device and app state: network availability and a prompt to fix it, external storage,
 * screen size, dp-to-pixel conversion, and a per-version guide flag kept in the app's shared
 * preferences. needShowGuide and setGuideShown work as a pair around the stored version name.
 */
package com.obdatia.city.yb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.constant.Const;

public class AppUtils {

	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, e.g. in airplane mode, so both
		// checks are needed.
		return info != null && info.isConnected();
	}

	/**
	 * Shown when there is no network: offers to open the system's network settings.
	 */
	public static void setNetworkMethod(final Context context) {
		// context should be an activity: the dialog needs its window, and the settings intent is
		// started without FLAG_ACTIVITY_NEW_TASK.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络设置提示");
		builder.setMessage("网络连接不可用,是否进行设置?");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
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

	public static boolean isStorageExists() {
		// MEDIA_MOUNTED_READ_ONLY and every other state count as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The guide is shown once for each app version: until setGuideShown has recorded the running
	 * version under Const.APK_VERSION.
	 */
	public static boolean needShowGuide(Context context) {
		String shown = context.getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE)
				.getString(Const.APK_VERSION, null);
		// When nothing is stored the value is null, which equals no version name, so a first
		// install shows the guide. After an update with a new versionName it shows again.
		return !getPackageInfo(context).versionName.equals(shown);
	}

	/**
	 * Called when the user leaves the guide.
	 */
	public static void setGuideShown(Context context) {
		context.getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE).edit()
				.putString(Const.APK_VERSION, getPackageInfo(context).versionName).commit();
	}

	public static int getWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// In pixels, and it swaps with getHeight when the screen rotates.
		return dm.widthPixels;
	}

	public static int getHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Rounded to the nearest pixel, e.g. 150dp at density 2.0 gives 300.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the truncating cast rounds the value; e.g. 1.3dp at density 1.5 gives
		// 1.95 + 0.5 = 2.45, which is cast to 2.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * This app's own package info, or null if the package manager does not know it.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks for basic fields only, such as versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
