package com.obdatia.city.yb.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.ADVActivity;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.activity.HxGalleryActivity;
import com.obdatia.city.yb.activity.InteractionDetailActivityTest;
import com.obdatia.city.yb.activity.NewsDetailActivity;
import com.obdatia.city.yb.activity.SpecialNewsActivity;
import com.obdatia.city.yb.application.YBApplication;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.vo.News;
import com.obdatia.city.yb.vo.Picture;
import com.obdatia.city.yb.vo.UserInfo;
import com.obdatia.city.yb.vo.interaction.ForumItemVo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

/**
 * Holds static helpers for the activities: date formatting, emptiness checks, URL decoration, a
 * login check against the local database, bitmap masking and saving, factories for image loaders,
 * HTTP and database helpers, email validation and MD5. skipNewsDetailAct chooses the target screen
 * for a news item by its link flag and then by its type. Picture-group items go through
 * queryGridDetail, which fetches the picture list first and then opens the gallery. No state is
 * kept between calls; each factory call builds a new object.
 */
public class Utils {

	/**
	 * 获取手机设备的ID
	 */
	public static String getDeviceUUID(Activity ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Joining with "" turns a null device id into the text "null", so md5Hex always gets a
		// string and all devices without an id hash alike.
		String tmDevice = "" + tm.getDeviceId();
		return DigestUtils.md5Hex(tmDevice);
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatTime(long millis, String format) {
		// SimpleDateFormat keeps mutable state, so a new one per call avoids sharing it across
		// threads.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(new Date(millis));
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatTime(Date d, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(d);
	}

	/**
	 * Uses the device time zone. For example, 0 gives "1970-01-01 08:00:00" on a device set to
	 * UTC+8.
	 */
	public static String formatTime(long dateline) {
		String format = "yyyy-MM-dd HH:mm:ss";
		return formatTime(dateline, format);
	}

	/**
	 * A null list counts as empty, so callers need no separate null check.
	 */
	public static boolean isEmpty(List<?> list) {
		return null == list || list.size() == 0;
	}

	public static <T> boolean isEmpty(T[] t) {
		return null == t || t.length == 0;
	}

	public static boolean isEmpty(String value) {
		// Blank text (only white space) is empty. "null" in any letter case counts as empty.
		return (value == null || value.matches("\\s*") || value.length() == 0 || "null".equalsIgnoreCase(value));
	}

	/**
	 * 读取组图新闻详情，跳到画廊
	 * 
	 * @param id
	 * @param catid
	 */
	public static void queryGridDetail(final BaseActivity activity, long id, long catid) {
		// The dialog is dismissed in both the success and the failure callbacks.
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setTitle(R.string.app_name);
		pd.setMessage(activity.getResources().getString(R.string.loading_data));
		// Any exception from showing the dialog is ignored so the fetch still runs.
		try {
			pd.show();
		} catch (Exception e) {
		}
		SharedPreferences sp = activity.getSharedPreferences("readed_news", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Marks the item as read under the key "catid_id", for example "5_12", before the request,
		// so it stays marked even if the fetch fails.
		editor.putBoolean(catid + "_" + id, true);
		editor.commit();
		String url = Const.uri2url(Const.GET_PIC_DETAIL) + "&id=" + id + "&catid=" + catid;
		// HttpAPI.get appends the client query parameters and does nothing when offline.
		HttpAPI.get(activity, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				News news = ServerData2ClientData.jsonObject2News(response, activity);
				// The gallery opens only when the news item has at least one picture; otherwise
				// the user sees the failure toast.
				if (null != news && null != news.getPicList() && news.getPicList().size() > 0) {
					String[] urls = new String[news.getPicList().size()];
					for (int i = 0; i < urls.length; i++) {
						urls[i] = news.getPicList().get(i).getUrl();
					}
					Intent intent = new Intent(activity, HxGalleryActivity.class);
					intent.putExtra("urls", urls);
					intent.putExtra("title", news.getTitle());
					intent.putExtra("catid", news.getCatid());
					intent.putExtra("id", news.getId());
					intent.putExtra("siteid", news.getSiteid());
					intent.putExtra("thumb", news.getThumb());
					intent.putExtra("description", news.getDescription());
					intent.putExtra("url", news.getUrl());
					intent.putExtra("modelid", news.getModelid());
					// The cast requires the picture list to be an ArrayList at runtime, otherwise
					// it throws ClassCastException.
					intent.putExtra("imageList", (ArrayList<Picture>) news.getPicList());
					activity.startActivity(intent);
				} else {
					activity.toast("读取数据失败，请重试");
				}
				if (pd != null)
					pd.dismiss();
			}

			@Override
			public void onFailure(Throwable arg0, JSONObject arg1) {
				activity.toast("读取数据失败，请重试");
				if (pd != null)
					pd.dismiss();
			}
		});

	}
	/**
	 * 跳转到新闻详情页
	 * @param news
	 * @param mConvertView
	 * @param activity
	 */
	public static void skipNewsDetailAct(News news, View mConvertView, BaseActivity activity, int type) {
		// All navigation sits inside the title check, so a view without R.id.news_title makes this
		// method do nothing.
		TextView title = (TextView) mConvertView.findViewById(R.id.news_title);
		if (null != title) {
			// Greys the title so the item shows as read when the list is seen again.
			title.setTextColor(Color.parseColor("#999999"));
			// The external-link test runs before any type test, so an item flagged "1" whose URL
			// lacks the fixed mobile-site prefix opens the ad screen whatever its type.
			if (!isEmpty(news.getIslink()) && "1".equals(news.getIslink()) && !isEmpty(news.getUrl())
					&& !news.getUrl().startsWith("http://m.ybxww.cn/")) {
				// 外链跳转到广告模板
				activity.skip(ADVActivity.class, news.getUrl(), news.getId() + "", news.getCatid() + "");
			} else if ("专题".equals(news.getAtype())) {// 专题
				activity.skip(SpecialNewsActivity.class, news.getTopicid() + "", news.getTitle());
			} else if ("组图".equals(news.getAtype())) {// 组图
				Utils.queryGridDetail(activity, news.getId(), news.getCatid());
			} else if ("帖子".equals(news.getAtype()) || "热帖".equals(news.getAtype())) {// 论坛
				// A forum item without a tid cannot be opened, so it gets a toast instead.
				if (!isEmpty(news.getTid())) {
					ForumItemVo forum = new ForumItemVo();
					forum.setSubject(news.getTitle());
					forum.setTid(news.getTid());
					activity.skip(InteractionDetailActivityTest.class, forum);
				} else {
					activity.toast("获取帖子失败");
				}
			} else if ("广告".equals(news.getAtype())) {// 广告
				// Unlike the external-link branch, this one passes extra_url and the raw id and
				// catid values rather than strings.
				activity.skip(ADVActivity.class, news.getExtra_url(), news.getId(), news.getCatid());
			} else {
				// Any type not matched above opens the plain detail page, with flags for type 4
				// and for the "图集" label.
				Intent intent = new Intent(activity, NewsDetailActivity.class);
				intent.putExtra("newsid", news.getId());
				intent.putExtra("catid", news.getCatid());
				intent.putExtra("is_baoliao", type == 4);//来自爆料的新闻
				intent.putExtra("is_iamges", "图集".equals(news.getLabel()));
				activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * 根据实际情况，构建主导航请求url
	 * 
	 * @param ctx
	 * @param url
	 * @return
	 */
	public static String buildTabUrl(BaseActivity ctx, String url) {

		// Decorates the URL the same way HttpAPI.get does, but forces network=1 for flash_news
		// instead of for the poster request.
		int width = AppUtils.getWidth(ctx);
		if (TextUtils.indexOf(url, "?") == -1) {
			url += "?";
		} else {
			url += "&";
		}
		// The separator is already appended here, which does not affect the contains test.
		String sourceUrl = url;
		if (sourceUrl.contains("act=flash_news")) {
			url += "huaxiwin=huaxiwin&client_version=" + Const.VERSION + "&network=" + 1 + "&width="
					+ width;
		} else {
			url += "huaxiwin=huaxiwin&client_version=" + Const.VERSION + "&network="
					+ ((YBApplication.AUTO_MODE) ? HttpAPI.getNetworkType1(ctx) : 1) + "&width=" + width;
		}
		return url;
	}
	
	/**
	 * 判断是否登录
	 * @param ctx
	 * @return
	 */
	public static boolean isLogin(BaseActivity ctx) {
		// Logged in while a user is stored (login and registration store it, log out deletes it).
		try {
			// Any database error, such as a failure to open it, is treated as logged out.
			return !isEmpty(getDb(ctx).findAll(UserInfo.class));
		} catch (Exception e) {
			return false;
		}
	}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 1f;

		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent, so pixels outside the mask stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		// The radii equal the full width and height; drawing clamps them to half of each side, so
		// the mask is an oval, and a 100x100 bitmap gives a circle.
		canvas.drawRoundRect(rectF, bitmap.getWidth() / roundPx, bitmap.getHeight() / roundPx, paint);
		
		// SRC_IN keeps the source pixels only where the mask was drawn, which is why the mask must
		// be drawn before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	private static final BitmapDisplayConfig getConfig(Context ctx) {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		// RGB_565 has no alpha channel and uses half the memory of ARGB_8888.
		config.setBitmapConfig(android.graphics.Bitmap.Config.RGB_565);
		config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(ctx));
		config.setAutoRotation(true);
		return config;
	}

	public final static BitmapUtils getBitmap(Context ctx, int status) {
		// A new loader is built on every call; it caches images on disk under the app image cache
		// path.
		BitmapUtils util = new BitmapUtils(ctx, InitUtil.getImageCachePath(ctx));
		util.configDefaultDisplayConfig(getConfig(ctx));
		// Status 0 selects the grid placeholders, and any other value selects the default ones.
		if (status == 0) {
			util.configDefaultLoadingImage(R.drawable.grid_loading);
			util.configDefaultLoadFailedImage(R.drawable.grid_failed);
		} else {
			util.configDefaultLoadingImage(R.drawable.loadding_default_bg);
			util.configDefaultLoadFailedImage(R.drawable.loadding_failed);
		}
		util.configDiskCacheEnabled(true);
		return util;
	}

	public final static HttpUtils getHttpUtil() {
		// Creates a new HttpUtils with a 10000 ms timeout on every call.
		return new HttpUtils(10000);
	}

	/**
	 * @Title: checkEmail
	 * @Description: 验证邮箱是否合法
	 * @param @param email
	 * @param @return
	 * @return boolean
	 * @throws
	 */
	public static boolean checkEmail(String email) {
		boolean flag = false;
		// Null, blank and "null" inputs are rejected before the regex runs.
		if (isEmpty(email))
			flag = false;
		else
			try {
				// The local part is runs of letters and digits, optionally joined by a single '-',
				// '|' or '.', two characters at least. For example, "a.b@c-d.com" matches. The last
				// domain label needs two or more letters. Each repeat of the local part takes one
				// letter or digit, so a long run without '@' fails at once, not after trying every
				// way to split it.
				String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(email);
				flag = matcher.matches();
			} catch (Exception e) {
				flag = false;
			}
		return flag;
	}
	
	public static DbUtils getDb(Context ctx) {
		// Opens the database named by Const.DB_NAME in the folder given by InitUtil.
		return DbUtils.create(ctx, InitUtil.getDbFolderPath(ctx), Const.DB_NAME);
	}
	
	public static String md5(String string) {
		byte[] hash;
		try {
			// Hashes the UTF-8 bytes and turns the checked exceptions into unchecked ones.
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads small bytes so that each byte yields two digits. For example, 0x0A gives "0a",
			// and the result is always 32 characters.
			if ((b & 0xFF) < 0x10) {
				hex.append("0");
			}
			// Masking with 0xFF stops sign extension; without it, byte -1 would print as
			// "ffffffff".
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
	
	public static void hideKeyboard(BaseActivity ctx) {
		try {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If nothing has focus, getCurrentFocus returns null, and the exception is swallowed,
			// so the call does nothing.
			imm.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}
	
	public static File saveBitmapFile(Context context, Bitmap bitmap) {
		UUID uuid = UUID.randomUUID();
		// The cache path is joined directly to the file name, with no separator added.
		File file = new File(InitUtil.getImageCachePath(context) + uuid + ".png");
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The File is returned even if writing failed, so it may be missing or incomplete.
		return file;

	}
}
