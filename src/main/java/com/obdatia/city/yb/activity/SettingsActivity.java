/*
 * Settings screen that stores user choices in the default SharedPreferences and applies some of
 * them right away. Push and automatic mode are toggles whose listeners write prefs. onResume sets
 * the toggles from those prefs, which can fire the listeners again when a state changes. Font size
 * is chosen from a dialog and kept as a float, and the other rows open screens or clear the image
 * cache through one shared onClick.
 */
package com.obdatia.city.yb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.application.YBApplication;
import com.obdatia.city.yb.utils.AppUtils;
import com.obdatia.city.yb.utils.FileOperator;
import com.obdatia.city.yb.utils.InitUtil;
import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{

	
	
	private Button back;
	
	private ToggleButton pushSetting = null;
	private ToggleButton modeSetting = null;
	
	private TextView aboutUs;
	private TextView userReport;

	private TextView fontSetting;
	private TextView myFav;
	private TextView clearCache;
	private TextView app_version;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setListener();
	}
	
	/**
	 * Called once from onCreate. It must run before onResume, which relies on the toggle fields
	 * found here.
	 */
	protected void setListener() {
		// The default of 18 matches the medium label, so a fresh install shows medium.
		float textSize = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getFloat("topicFontSize", 18);
		fontSetting = (TextView)findViewById(R.id.font_setting);
		// The exact float comparisons work because the dialog below only ever stores 14, 18, 22 or
		// 26. Any other stored value falls back to the plain label.
		if(textSize==14f){
			fontSetting.setText("字体设置    小号");
		}else if(textSize==18f){
			fontSetting.setText("字体设置    中号");
		}else if(textSize==22f){
			fontSetting.setText("字体设置    大号");
		}else if(textSize==26f){
			fontSetting.setText("字体设置    特大号");
		}else{
			fontSetting.setText("字体设置");
		}
		
		myFav = (TextView)findViewById(R.id.my_fav);
		aboutUs = (TextView)findViewById(R.id.about_us);
		userReport= (TextView) findViewById(R.id.user_report);
		clearCache = (TextView)findViewById(R.id.clear_cache);
		
		pushSetting = (ToggleButton)findViewById(R.id.push_setting);
		modeSetting = (ToggleButton)findViewById(R.id.mode_setting);
		
		app_version = (TextView)findViewById(R.id.app_version);
		
		
		
		back = (Button)findViewById(R.id.gBackBtn);
		back.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		pushSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = sp.edit();
				if(isChecked){
					JPushInterface.resumePush(activity);
					// The pref keeps the opposite of the toggle: checked means push is on, so
					// stopPush is false.
					editor.putBoolean("stopPush", false);
				}else{
					JPushInterface.stopPush(activity);
					editor.putBoolean("stopPush", true);
				}
				editor.commit();
			}
		});
		
		modeSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = sp.edit();
				if(isChecked){
					editor.putBoolean("auto_mode", true);
					// The static flag is updated together with the pref, so code that reads
					// YBApplication.AUTO_MODE sees the change without reloading prefs.
					YBApplication.AUTO_MODE=true;
				}else{
					editor.putBoolean("auto_mode", false);
					YBApplication.AUTO_MODE=false;
				}
				editor.commit();
			}
		});
		
		fontSetting.setOnClickListener(this);
		myFav.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		userReport.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		
		app_version.setText("版本编号：" + AppUtils.getPackageInfo(activity).versionName);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		// setChecked calls the listeners above only when the state actually changes. In that case
		// the same pref value is written again and push is resumed or stopped to match.
		if(sp.getBoolean("stopPush", false)){
			pushSetting.setChecked(false);
		}else{
			pushSetting.setChecked(true);
		}
		// Automatic mode defaults to on when the pref has never been written, while push defaults
		// to on through a stopPush default of false.
		if(sp.getBoolean("auto_mode", true)){
			modeSetting.setChecked(true);
		}else{
			modeSetting.setChecked(false);
		}
		
		
	}
	@Override
	public void onClick(View v) {
		// Compares the clicked view by identity against the fields found in setListener. All five
		// rows use this activity as their listener.
		if(v==fontSetting){
			MobclickAgent.onEvent(activity, "set_font");
			fontSetting();
		}else if(v==myFav){
			MobclickAgent.onEvent(activity, "show_fav");
			Intent intent = new Intent(activity, MyFavActivity.class);
			startActivity(intent);
		}else if(v==userReport){
			MobclickAgent.onEvent(activity, "show_feedback");
			skip(FaqActivity.class);
		}else if(v==clearCache){
			
			// Deletes the cached image files, then reports success without checking whether the
			// delete worked.
			FileOperator.deleteFilesByDirectory(InitUtil.getImageCachePath(activity));
			
			activity.toast("缓存清除成功");
		}else if(v==aboutUs){
			activity.skip(AboutActivity.class);
		}
	}

	private void fontSetting(){
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		// The list position maps to a size: 0→14, 1→18, 2→22, 3→26, and 4 is cancel. These values
		// must stay in step with the checks in setListener.
		final String[] menus = {"小号字体","中号字体","大号字体","特大号字体","取消"};
		adb.setTitle(R.string.app_name);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		// One editor is shared by every choice made in this dialog, and each choice commits at
		// once.
		final SharedPreferences.Editor editor = sp.edit();
		adb.setItems(menus, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						editor.putFloat("topicFontSize", 14);
						editor.commit();
						fontSetting.setText("字体设置    小号");
						break;
					case 1:
						editor.putFloat("topicFontSize", 18);
						editor.commit();
						fontSetting.setText("字体设置    中号");
						break;
					case 2:
						editor.putFloat("topicFontSize", 22);
						editor.commit();
						fontSetting.setText("字体设置    大号");
						break;
					case 3:
						editor.putFloat("topicFontSize", 26);
						fontSetting.setText("字体设置    特大号");
						editor.commit();
						break;
					case 4:
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		});
		adb.show();
	}
	
	
}
