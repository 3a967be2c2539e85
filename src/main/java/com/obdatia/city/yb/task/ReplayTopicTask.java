/*
 * Posts a reply to a thread, first uploading any image files and then sending the reply fields
 * with attachment tags added to the message. doExecute sends each file as a multipart POST and
 * collects the returned attachment ids in aids. doResult builds the message from those ids and
 * posts to the reply endpoint. On success it sets a result code on the calling activity and
 * finishes it, and every outcome dismisses the dialog. doResult depends on aids that doExecute
 * filled, so the two must run in that order.
 */
package com.obdatia.city.yb.task;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.interaction.CustomMultiPartEntity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayTopicTask extends BaseTask<Handler, Void, Boolean> {
	private BaseActivity activity;
	Map<String, String> imageMap;
	List<File> paths;
	Map<String, String> content;
	List<String> aids = new ArrayList<String>();

	public ReplayTopicTask(BaseActivity activity,Map<String, String> imageMap, List<File> paths,Map<String, String> content) {
		super(activity);
		this.activity = activity;
		this.imageMap = imageMap;
		this.paths = paths;
		this.content = content;
	}

	@Override
	public Boolean doExecute(Handler mHandler) throws Exception {
		// The flag is local, so each doExecute call starts out true, and the first failed upload
		// skips every file after it.
		boolean flag = true;
		if (!Utils.isEmpty(paths)) {
			for (File file : paths) {
				if (flag) {
					// Files are sent one after another on the calling thread, each through a new
					// client in uploadFile2.
					String back = uploadFile2(file, imageMap,
							"https://bbs.cityportal.example/api/mobile/?version=1&module=ybforumupload&type=image&simple=1", mHandler);// 上传图片

					if (!Utils.isEmpty(back)) {
						try {
							JSONObject json = new JSONObject(back);
							String code = json.getJSONObject("Variables").getString(
									"code");
							// Only code "0" counts as success, so ids are added in the order of
							// paths; a reply with code "2" on the first of two files leaves aids
							// empty and returns false.
							if ("0".equals(code)) {
								flag = true;
								aids.add(json.getJSONObject("Variables")
										.getJSONObject("ret").getString("aId"));
							}else {
								flag = false;
							}
						} catch (Exception e) {
							// Malformed JSON or a missing Variables, ret or aId key counts as a
							// failed upload.
							flag = false;
						}

					} else {
						flag = false;
					}
				}
			}
		}

		return flag;
	}

	@Override
	public void doResult(Boolean flag) throws Exception {
		if (flag) {
			// With no uploaded ids, the message is sent unchanged.
			if (!Utils.isEmpty(aids)) {
				String message = content.get("message");
				for (String aid : aids) {

					// Each id appends one tag: "ok" with id "7" becomes
					// "ok[attachimg]7[/attachimg]", and an empty attachnew[7][description] field
					// is added.
					message = message + "[attachimg]" + aid
							+ "[/attachimg]";

					content.put("attachnew[" + aid + "][description]", "");
				}
				content.put("message", message);
			}
			String url = "https://bbs.cityportal.example/api/mobile/?version=1&module=ybsendreply&submodule=checkpost";
		
			HttpAPI.post(activity,url, content, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject back) {
					try {
						String str = back.getJSONObject("Message").getString("messageval");
						if("post_reply_succeed".equals(str)||"post_reply_mod_succeed".equals(str)){
							// A reply held for moderation shows the server's messagestr; a plain
							// success shows a fixed toast.
							if("post_reply_mod_succeed".equals(str)){
								toast(back.getJSONObject("Message")
										.getString("messagestr"));
							}else {
								toast("成功回帖");
							}
							Intent intent = new Intent();
							// The result is set before finish so that it is delivered to the
							// activity that started this one; the intent carries no extras.
							activity.setResult(10086, intent);
							MobclickAgent.onEvent(activity, "reply_post_succeed");
							activity.finish();
						}else{
							toast("回帖失败:"+back.getJSONObject("Message")
									.getString("messagestr"));
						}
					} catch (JSONException e) {
						// A reply without a Message object gets a retry toast; the top-level error
						// field is not checked here.
						toast("回帖失败,请重试");
					}
					// Placed after the try, so the dialog closes whether parsing succeeds or
					// fails.
					activity.dismissDialog();

				}
				public void onFailure(Throwable e, String s) {
					toast("回帖失败");
					activity.dismissDialog();
				}
				// These two overrides only call super and leave the handler's default behaviour
				// unchanged.
				@Override
				protected Object parseResponse(String responseBody)
						throws JSONException {
					return super.parseResponse(responseBody);
				}

				@Override
				protected void handleFailureMessage(Throwable e, String responseBody) {
					super.handleFailureMessage(e, responseBody);
				}
			});

		} else {
			toast("上传图片失败");
			activity.dismissDialog();
		}
	}
	
	
	/**
	 * Sends params as text parts plus the file as Filedata in one multipart POST and returns the
	 * body as text. Any exception is printed and turns into null, which doExecute counts as a
	 * failed upload.
	 */
	public String uploadFile2(File file, Map<String, String> params,
			String reqUrl, final Handler mHandler) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpContext context = new BasicHttpContext();
		HttpPost post = new HttpPost(reqUrl);
		try {

			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
					new CustomMultiPartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {

							// Every progress callback posts a message with what 123 to mHandler;
							// num itself is not passed on.
							Message msg = mHandler.obtainMessage();
							msg.what = 123;// 传递图片上传进度
							mHandler.sendMessage(msg);
						}
					});
			Iterator<Entry<String, String>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				String inputName = entry.getKey();
				String inputValue = entry.getValue();
				multipartContent.addPart(inputName, new StringBody(inputValue,
						Charset.defaultCharset()));
			}

			multipartContent.addPart("Filedata", new FileBody(file));

			post.setEntity(multipartContent);

			HttpResponse response = client.execute(post, context);
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			System.out.println(e);
			return null;
		} finally {
			// Shutting down in finally releases this call's connections whether execute succeeded
			// or threw.
			client.getConnectionManager().shutdown();
		}
	}

}
