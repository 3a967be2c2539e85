/*
 * Runs the app's main screen: a bar of four buttons swaps tab fragments in one content area, and a
 * right-hand drawer holds account, favourites, posts, settings, search and weather. onCreate
 * commits the news fragment directly and records it as lastFragment, then init prepares storage
 * and tables, selects tab 0, wires the bar, fetches the ad image and starts the update check.
 * selectItem creates each tab fragment once, caches it in fragContainer by position and hands it
 * to switchContent, which hides the previous fragment and adds or shows the new one. Login state
 * reaches the drawer from the local database at start and from two broadcast receivers afterwards,
 * which onDestroy unregisters.
 */
package com.obdatia.city.yb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.application.YBApplication;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.fragment.InteractionFragment;
import com.obdatia.city.yb.fragment.MenuFragment;
import com.obdatia.city.yb.fragment.NewsFragment;
import com.obdatia.city.yb.fragment.ZwFragment;
import com.obdatia.city.yb.receiver.ExitSuccessReceiver;
import com.obdatia.city.yb.receiver.LoginSuccessReceiver;
import com.obdatia.city.yb.utils.FileOperator;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.Adv;
import com.obdatia.city.yb.vo.SubTab;
import com.obdatia.city.yb.vo.UserInfo;
import com.obdatia.city.yb.vo.interaction.ColumnVo;
import com.obdatia.city.yb.widget.CustomDrawerLayout;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity implements OnClickListener {
	private Button search;
	private Button btnNews;
	private Button btnLife;
	private Button btnSettings;
	private Button btn_zw;
	private ImageView weather;
	private TextView user_info;
	/**
	 * Filled in onCreate in the order news, life, zw, settings, so each button's index equals the
	 * tab position that selectItem and changeBtnBg use for it.
	 */
	private List<Button> btnsList = new ArrayList<Button>();
	private RelativeLayout dl_right;
	CustomDrawerLayout drawer_layout;
	/**
	 * Written by the update listener when the update log holds the forced-update phrase, and read
	 * later by the update dialog listener to decide whether to finish the app.
	 */
	private boolean isForceUpdata = false;
	/**
	 * Non-null only after doLogin has registered it; onDestroy uses that to unregister only a
	 * receiver that was registered.
	 */
	LoginSuccessReceiver receiver = null;
	ExitSuccessReceiver exitReceiver = null;
	/**
	 * Caches one fragment per tab position 0 to 3, so going back to a tab reuses its fragment
	 * instead of building a new one.
	 */
	private SparseArray<Fragment> fragContainer = new SparseArray<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_main);
		btnNews = (Button) findViewById(R.id.btn_news);
		btnLife = (Button) findViewById(R.id.btn_life);
		btn_zw = (Button) findViewById(R.id.btn_zw);
		btnSettings = (Button) findViewById(R.id.btn_settings);
		search = (Button) findViewById(R.id.gShowBtn);
		weather = (ImageView) findViewById(R.id.weather);
		user_info = (TextView) findViewById(R.id.user_info);
		dl_right = (RelativeLayout) findViewById(R.id.dl_right);
		drawer_layout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
		// Giving the drawer panel a click listener makes it clickable, so taps on its empty areas
		// are consumed there instead of reaching the content behind the drawer.
		dl_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		btnsList.add(btnNews);
		btnsList.add(btnLife);
		btnsList.add(btn_zw);
		btnsList.add(btnSettings);
		// The news fragment is put in place and cached under position 0 before init runs; when
		// init then calls selectItem(0), the cached fragment equals lastFragment, so switchContent
		// does nothing and no second copy is added.
		FragmentTransaction f = getSupportFragmentManager().beginTransaction();
		Fragment news = NewsFragment.initNewsFrag();
		lastFragment = news;
		f.replace(R.id.content, news);
		fragContainer.put(0, news);
		f.commit();
		init();
		weather.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				search();
			}
		});
		user_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!drawer_layout.isDrawerVisible(Gravity.RIGHT)) {
					drawer_layout.openDrawer(Gravity.RIGHT);
				} else {
					drawer_layout.closeDrawer(Gravity.RIGHT);
				}
			}
		});
		// The drawer panel is passed as the root, so every view doLogin looks up is searched
		// inside the drawer.
		doLogin(dl_right);
	}

	/**
	 * Positions 0, 1 and 3 each log an analytics event; position 2 logs none. Each case reuses the
	 * cached fragment, or creates and caches one, and asks an existing one to load its tabs again
	 * while its class reports that loading has not succeeded.
	 */
	public void selectItem(int position) {
		if (position == 0) {
			MobclickAgent.onEvent(activity, "click_news");
		} else if (position == 1) {
			MobclickAgent.onEvent(activity, "click_facilitate");
		} else if (position == 3) {
			MobclickAgent.onEvent(activity, "click_interaction");
		}
		changeBtnBg(position);
		Fragment newFragment = null;
		switch (position) {
		case 0:
			newFragment = fragContainer.get(position);
			if (newFragment == null) {
				newFragment = NewsFragment.initNewsFrag();
				fragContainer.put(position, newFragment);
			} else if (!NewsFragment.isInitSuccess) {
				((NewsFragment) newFragment).getTabInfo();
			}
			break;
		case 1:
			newFragment = fragContainer.get(position);
			if (newFragment == null) {
				newFragment = new MenuFragment();
				fragContainer.put(position, newFragment);
			} else if (!MenuFragment.isInitSuccess) {
				((MenuFragment) newFragment).getTabInfo();
			}
			break;
		case 2:
			newFragment = fragContainer.get(position);
			if (newFragment == null) {
				newFragment = new ZwFragment();
				fragContainer.put(position, newFragment);
			} else if (!ZwFragment.isInitSuccess) {
				((ZwFragment) newFragment).getTabInfo();
			}
			break;
		case 3:
			newFragment = fragContainer.get(position);
			if (newFragment == null) {
				newFragment = InteractionFragment.initInteractionFrag();
				fragContainer.put(position, newFragment);
			} else if (!InteractionFragment.isInitSuccess) {
				((InteractionFragment) newFragment).getTabInfo();
			}
			break;
		}
		// A position outside 0 to 3 leaves newFragment null and passes it on to switchContent.
		switchContent(lastFragment, newFragment);
	}

	/**
	 * Static, so the value lives on past this activity and is shared by all instances; a new
	 * activity starts from whatever the last one left here until onCreate resets it.
	 */
	private static Fragment lastFragment;

	/**
	 * Nothing happens when the requested fragment is already the current one. Otherwise the new
	 * fragment is added the first time and only shown after that, and pre is hidden rather than
	 * removed, so every visited tab keeps its views and state.
	 */
	public void switchContent(Fragment pre, Fragment now) {
		if (lastFragment != now) {
			lastFragment = now;
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			if (!now.isAdded()) { // 先判断是否被add过
				transaction.hide(pre).add(R.id.content, now).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(pre).show(now).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	/**
	 * The weather and date views change only when the response has a "weather" object; a missing
	 * key or a JSON error leaves them as they were.
	 */
	private void showWeather(final ImageView weather, final TextView temp) {
		HttpAPI.get(this, "http://www.news.example/util/weather/baidu.php?city=宜宾", new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject json) {
				try {
					if(json.has("weather")){
						JSONObject info=json.getJSONObject("weather");
						temp.setVisibility(View.VISIBLE);
						weather.setVisibility(View.VISIBLE);
						// The icon is decoded as RGB_565, capped at the screen size and kept out
						// of the disk cache, so it is fetched again on each load.
						final BitmapDisplayConfig config = new BitmapDisplayConfig();
						config.setBitmapConfig(Bitmap.Config.RGB_565);
						config.setBitmapMaxSize(BitmapCommonUtils
								.getScreenSize(activity));
						config.setAutoRotation(true);
						BitmapUtils bitmapUtils = new BitmapUtils(activity,
								InitUtil.getImageCachePath(activity));
						bitmapUtils.configDefaultLoadingImage(R.drawable.loadding_default_bg);
						bitmapUtils.configDefaultLoadFailedImage(R.drawable.loadding_default_bg);
						bitmapUtils.configDiskCacheEnabled(false);
						temp.setText(info.optString("date", ""));
						bitmapUtils.display(weather, info.optString("dayPictureUrl", ""), config);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
		});
	}

	/**
	 * Folders and tables must exist before fragments or the drawer read the database, so
	 * initBaseFolder runs first.
	 */
	private void init() {
		initBaseFolder();
		selectItem(0);
		changeBtnBg(0);
		initListener();
		loadPoster();
		checkNewVersion();
	}

	private void initListener() {
		btnNews.setOnClickListener(this);
		btnLife.setOnClickListener(this);
		btn_zw.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The ids map to positions by bar order, not by name: btn_settings selects position 3 and
		// btn_zw position 2, matching their places in btnsList.
		switch (v.getId()) {
		case R.id.btn_news:
			selectItem(0);
			break;
		case R.id.btn_life:
			selectItem(1);
			break;
		case R.id.btn_settings:
			selectItem(3);
			break;
		case R.id.btn_zw:
			selectItem(2);
			break;
		}
	}

	/**
	 * The selected button's text turns red (204, 0, 0) and the rest grey (138, 138, 138); each
	 * case then gives only the selected button its active icon. For example, position 2 colours
	 * btn_zw red and shows icon_government_active while the other three keep their plain icons.
	 */
	private void changeBtnBg(int position) {
		for (int i = 0; i < btnsList.size(); i++) {
			if (position == i) {
				btnsList.get(i).setTextColor(Color.rgb(204, 0, 0));
			} else {
				btnsList.get(i).setTextColor(Color.rgb(138, 138, 138));
			}
		}
		switch (position) {
		case 0:
			btnNews.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_news_active), null,
					null);
			btnLife.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_life), null, null);
			btnSettings.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_act), null, null);
			btn_zw.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_government), null,
					null);

			break;
		case 1:
			btnNews.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_news), null, null);
			btnLife.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_life_active), null,
					null);
			btn_zw.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_government), null,
					null);
			btnSettings.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_act), null, null);
			break;
		case 2:
			btnNews.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_news), null, null);
			btnLife.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_life), null, null);
			btnSettings.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_act), null, null);
			btn_zw.setCompoundDrawablesWithIntrinsicBounds(null, activity
					.getDrawableRes(R.drawable.icon_government_active), null,
					null);
			break;
		case 3:
			btnNews.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_news), null, null);
			btnLife.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_life), null, null);
			btnSettings.setCompoundDrawablesWithIntrinsicBounds(
					null,
					activity.getDrawableRes(R.drawable.icon_act_active), null,
					null);
			btn_zw.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getDrawableRes(R.drawable.icon_government), null,
					null);
			break;
		}
	}

	/**
	 * Only the first key of the "data" object is read; if its entry has "imageurl", that image is
	 * downloaded to the ad path, and the callbacks ignore both success and failure.
	 */
	private void loadPoster() {
		HttpAPI.get(activity, Const
				.uri2url(Const.WELCOME_CONFIG),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							if (response.has("data")) {
								JSONObject data = response.getJSONObject("data");
								String adImageUrl = null;
								if (data.length() >= 1) {
									Iterator<String> iterator = data.keys();
									if (iterator.hasNext()) {
										String key = iterator.next();
										JSONObject dataItem = data
												.getJSONObject(key);
										if (dataItem.has("imageurl")) {
											adImageUrl = dataItem
													.getString("imageurl");
										}
									}
									if (adImageUrl != null) {
										HttpUtils http = new HttpUtils();
										http.download(adImageUrl,
												InitUtil
														.getAdpath(TestActivity.this.activity),
												false,
												false,
												new RequestCallBack<File>() {
													@Override
													public void onSuccess(
															ResponseInfo<File> arg0) {
													}

													@Override
													public void onFailure(
															HttpException arg0,
															String arg1) {
													}
												});
									}
								}
								// An empty "data" object deletes any stored ad file, so no ad
								// image from an earlier run is kept.
								if (data == null || data.length() == 0) {
									FileOperator
											.delSdcardFile(InitUtil
													.getAdpath(TestActivity.this.activity));
									return;
								}
							}
						} catch (JSONException e) {
							// A malformed response also deletes the stored ad file before the
							// stack trace is printed.
							FileOperator.delSdcardFile(InitUtil
									.getAdpath(TestActivity.this.activity));
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Updates are checked on any network and always as full packages, since delta updates are
	 * turned off.
	 */
	private void checkNewVersion() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UpdateConfig.setDebug(true);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Only status 0 sets the forced flag; every other status leaves it as it was.
				switch (updateStatus) {
				case 0:
					if (updateInfo != null
							&& !Utils.isEmpty(updateInfo.updateLog)) {
						// The flag is set only when the server's update log contains this exact
						// phrase.
						isForceUpdata = updateInfo.updateLog.contains("此版本需要强制更新才能使用");
					}
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent
				.setDialogListener(new UmengDialogButtonListener() {
					@Override
					public void onClick(int status) {
						// For status 6 while an update is marked as forced, the app is closed
						// through the application object rather than letting the user go on with
						// the old version.
						switch (status) {
						case 6:
							if (isForceUpdata) {
								YBApplication.APP.finishAct(0);
							}
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Built on the first search and then reused, so the dialog and the text typed into it last as
	 * long as the activity does.
	 */
	private AlertDialog alertDialog = null;

	private void search() {
		if (alertDialog == null) {
			View v = makeView(R.layout.search_dialog);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.search_news);
			builder.setView(v);
			final EditText searchText = (EditText) v
					.findViewById(R.id.search_text);
			// The negative slot carries the search action and the positive slot carries cancel.
			// AlertDialog closes the dialog after either button's listener returns, so an empty
			// query also closes it, just without starting a search.
			builder.setNegativeButton(R.string.search,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String query = searchText.getEditableText()
									.toString();
							if (!TextUtils.isEmpty(query)) {
								dialog.dismiss();
								Intent intent = new Intent(activity,
										SearchResultActivity.class);
								intent.putExtra("searchText", query);
								startActivity(intent);
							}
						}
					});
			builder.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog = builder.create();
		}
		alertDialog.show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is handled here in full: pending HTTP requests for this context are cancelled,
		// logout runs, and returning true keeps the default back handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HttpAPI.cancelRequest(this);
			HttpAPI.cancelRequest(activity);
			logout();
			return true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	private void doLogin(View view) {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.rl_login);
		final ImageView user_pic = (ImageView) view
				.findViewById(R.id.user_pic);
		TextView tv_login = (TextView) view.findViewById(R.id.tv_login);
		TextView tv_collect = (TextView) view.findViewById(R.id.tv_collect);
		TextView tv_post = (TextView) view.findViewById(R.id.tv_post);
		TextView tv_settings = (TextView) view.findViewById(R.id.tv_settings);
		TextView tv_query = (TextView) view.findViewById(R.id.tv_query);
		TextView tv_bianming = (TextView) view.findViewById(R.id.tv_bm);
		ImageView weather_image =  (ImageView) view
				.findViewById(R.id.weather);
		TextView temp = (TextView) view.findViewById(R.id.temp);
		showWeather(weather_image, temp);
		// Both receivers are registered together and only once, guarded by receiver, so calling
		// doLogin again does not register duplicates.
		if (receiver == null) {
			receiver = new LoginSuccessReceiver(activity, user_pic, tv_login);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Const.LOGIN_SUCCESS_ACTION);
			activity.registerReceiver(receiver, filter);

			exitReceiver = new ExitSuccessReceiver(user_pic, tv_login);
			IntentFilter exitFilter = new IntentFilter();
			exitFilter.addAction(Const.LOGIN_EXIT_ACTION);
			activity.registerReceiver(exitReceiver, exitFilter);
		}
		// A user stored by an earlier login shows at once; later logins come through receiver.
		try {
			List<UserInfo> users = Utils.getDb(activity).findAll(UserInfo.class);
			// Only the first stored user is shown; with no stored users, or when the query throws,
			// the login label and picture keep their layout defaults.
			if (!Utils.isEmpty(users)) {
				tv_login.setText(users.get(0).getMember_username());
				// The avatar is loaded into a throwaway ImageView, and the callback puts a rounded
				// copy into user_pic.
				showAvator(new ImageView(activity), users.get(0).getMember_avatar(), user_pic);
			}
		} catch (DbException e) {
		}
		// The login row opens the login screen, which goes on to the account page when a user is
		// stored.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				skip(LoginActivity.class);
			}
		});
		tv_collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(activity, "show_fav");
				skip(MyFavActivity.class);
			}
		});
		tv_post.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showMyPosts();
			}
		});
		tv_settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				skip(SettingsActivity.class);
			}
		});
		tv_query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				search();
			}
		});
		tv_bianming.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes the drawer and switches to tab 1; changeBtnBg repeats the restyling that
				// selectItem already did.
				drawer_layout.closeDrawer(Gravity.RIGHT);
				selectItem(1);
				changeBtnBg(1);
			}
		});

	}

	/**
	 * Each failed load calls this method again with the same arguments, so loading is retried for
	 * as long as it keeps failing.
	 */
	private void showAvator(final ImageView v, final String avatarUrl,
			final ImageView user_pic) {
		bitmapUtils.display(v, avatarUrl, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View arg0, String arg1, Bitmap arg2,
					BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				user_pic.setImageBitmap(Utils.getRoundedCornerBitmap(arg2));
			}

			@Override
			public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
				showAvator(v, avatarUrl, user_pic);
			}
		});
	}

	private void showMyPosts() {
		// Posts open only for a logged-in user; otherwise a toast asks the user to log in first.
		if (Utils.isLogin(activity)) {
			skip(MyPostActivity.class);
		} else {
			toast("请先登录,再查看");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (exitReceiver != null) {
			unregisterReceiver(exitReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// super is not called, so no instance state is saved
	}

	/**
	 * Folders and the database file are created before the tables. createTableIfNotExist leaves
	 * existing tables alone, so this can run at every start, and a DbException only prints a stack
	 * trace while the screen carries on.
	 */
	public void initBaseFolder() {
		InitUtil.createDbFolder(this);
		InitUtil.createImageCacheFolder(this);
		InitUtil.createDb(this);
		DbUtils dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity),
				Const.DB_NAME);
		try {
			dbUtil.createTableIfNotExist(SubTab.class);
			dbUtil.createTableIfNotExist(ColumnVo.class);
			dbUtil.createTableIfNotExist(Adv.class);
			dbUtil.createTableIfNotExist(UserInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
