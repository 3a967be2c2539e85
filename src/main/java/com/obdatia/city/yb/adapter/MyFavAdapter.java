/*
 * Shows the user's favourite news titles, each with a delete button. Tapping delete opens a
 * confirmation dialog, and confirming calls del_fav. del_fav sends a GET request with the item's
 * title, URL, model id and device id. The item is removed from the list only when the JSON reply
 * has result 1.
 */
package com.obdatia.city.yb.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.News;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class MyFavAdapter extends SimpleAdapter<News> {
	public MyFavAdapter(List<News> data, BaseActivity activity, int layoutId) {
		super(data, activity, layoutId, ViewHolder.class);
	}

	private void del_fav(final News news) {
		if (news == null) {
			return;
		}
		// Title and URL are URL-encoded. rnd is the current time in milliseconds, so no two
		// requests share the same URL.
		String params = "&title=" + URLEncoder.encode(news.getTitle())
				+ "&url=" + URLEncoder.encode(news.getUrl()) + "&modelid="
				+ news.getModelid() + "&uid=" + Utils.getDeviceUUID(activity)
				+ "&rnd=" + System.currentTimeMillis();
		HttpAPI.get(activity, Const.uri2url(Const.ADD_FAV) + params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							// A "msg" in the reply wins the toast even on success. Removal is
							// decided separately, so {"msg":"x","result":1} toasts "x" and still
							// removes the item.
							if (response.has("msg")) {
								activity.toast(response.getString("msg"));
							} else if (response.has("result")
									&& response.getInt("result") == 1) {
								activity.toast("取消成功!");
							} else {
								activity.toast("取消失败！");
							}
							// If "result" is present but not an int, getInt throws, and the catch
							// below ends the handler without removing the item.
							if (response.has("result")
									&& response.getInt("result") == 1) {
								remove(news);
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						activity.toast("取消失败！");
					}
				});
	}

	@Override
	public void doExtra(View convertView, final News news) {
		ViewHolder h = (ViewHolder) holder;
		h.news_title.setText(Html.fromHtml(news.getTitle()),
				TextView.BufferType.SPANNABLE);
		h.del_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder adb = new AlertDialog.Builder(activity);
				adb.setTitle(R.string.app_name);
				adb.setMessage("确认取消收藏？");
				adb.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The request is sent only after the positive button is pressed;
								// the negative button just closes the dialog.
								del_fav(news);
							}
						});
				adb.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				adb.create().show();
			}
		});
	}

	public static class ViewHolder {
		TextView news_title;
		Button del_fav;
	}
}
