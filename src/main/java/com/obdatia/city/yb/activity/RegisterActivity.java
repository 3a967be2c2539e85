/*
 * Registers a new forum account in two requests and signs the user in when it succeeds. A tap on
 * the submit button checks the name, e-mail and password on the device first. It then makes a GET
 * that returns a form hash, the agreement flag and the field names the server expects. A POST
 * follows that sends the typed values under those field names. On success the reply's "Variables"
 * become a UserInfo, which is broadcast with LOGIN_SUCCESS_ACTION and saved to the local database.
 */
package com.obdatia.city.yb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.GsonTools;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.UserInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.gBackBtn)
	private Button back;
	@ViewInject(R.id.login_name)
	private EditText login_name;
	@ViewInject(R.id.login_email)
	private EditText login_email;
	@ViewInject(R.id.login_pass)
	private EditText login_pass;
	@ViewInject(R.id.login_btn)
	private Button login_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Must run after setContentView so the @ViewInject fields resolve against the inflated
		// layout; until then back and login_btn are null and the listener setup below would fail.
		ViewUtils.inject(activity);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order and only the first failure is reported; for example a valid
				// name and e-mail with password "abc12" (length 5) stops at the length check.
				if (Utils.isEmpty(login_name.getText().toString())) {
					toast("请入账号");
				} else if (!Utils.checkEmail(login_email.getText().toString())) {
					toast("请入正确邮箱格式");
				} else if (login_pass.getText().toString().length() < 6) {
					toast("密码长度不足6位");
				} else {

					showDialog("正在努力中……");
					// Stored cookies are cleared before the form request, so both requests below
					// start from no earlier cookies.
					HttpAPI.clearCookie();
					// 先获取注册表单字段，再提交注册信息
					AsyncHttpClient client = HttpAPI.getAsyncHttpClient(activity);
					client.get(activity, "https://bbs.forum.example/api/mobile/index.php?version=1&module=ybregister&mod=register", new JsonHttpResponseHandler() {
						public void onSuccess(JSONObject response) {
							if (response != null) {
								try {
									String formhash = response.getString("formhash");
									String agreebbrule = response.getString("agreebbrule");

									Map<String, String> parames = new HashMap<String, String>();
									parames.put("formhash", formhash);
									parames.put("regsubmit", "yes");
									parames.put("agreebbrule", agreebbrule);
									// The keys here are not fixed: each value is put under the
									// field name the GET response returned for "username",
									// "email", "password" or "password2". The password is sent
									// twice for the confirmation field, and "ybname" carries the
									// username field's name itself.
									parames.put(response.getString("username"), login_name.getText().toString());
									parames.put(response.getString("email"), login_email.getText().toString());
									parames.put(response.getString("password"), login_pass.getText().toString());
									parames.put(response.getString("password2"), login_pass.getText().toString());
									parames.put("ybname", response.getString("username"));

									HttpAPI.post(getApplicationContext(), "https://bbs.forum.example/api/mobile/index.php?mobile=no&version=1&module=ybybregister&mod=register", parames,
											new JsonHttpResponseHandler() {
												public void onSuccess(JSONObject response) {
													dismissDialog();

													if (response != null) {
														UserInfo vo;
														try {
															String messageval = response.getJSONObject("Message").getString("messageval");
															// "Message.messageval" picks the outcome: a
															// duplicate name and success have their own toasts,
															// and any other value shows the server's
															// "messagestr".
															if (messageval.equals(
																	"profile_username_duplicate")) {
																toast("注册的账号已经存在");
															} else if (
																	messageval.equals("register_succeed")) {
																toast("注册成功");
																// The user fields come from "Variables", and the
																// "hash" from the same object is then set on the vo
																// explicitly.
																vo = GsonTools
																		.getVo(
																				response.getJSONObject("Variables")
																						.toString(),
																				UserInfo.class);
																String hash =
																		response.getJSONObject("Variables")
																				.getString("hash");
																vo.setHash(hash);
																Intent intent = new Intent();
																Bundle bundle = new Bundle();
																// Receivers of LOGIN_SUCCESS_ACTION find the
																// UserInfo in the extras under key "0".
																bundle.putSerializable("0", vo);
																intent.putExtras(bundle);
																intent.setAction(Const.LOGIN_SUCCESS_ACTION);
																sendBroadcast(intent);
																finish();
																// finish() does not stop this method, so the save
																// still runs. The table is created first so the save
																// does not hit a missing table. This is the row that
																// findAll(UserInfo.class) returns on later screens.
																try {
																	Utils.getDb(activity)
																			.createTableIfNotExist(UserInfo.class);
																	Utils.getDb(activity).save(vo);
																} catch (DbException e) {
																	e.printStackTrace();
																}
															} else {
																toast("注册失败:" + response.getJSONObject("Message")
																		.getString("messagestr"));
															}
														} catch (JSONException e) {
															e.printStackTrace();
															toast("注册失败,请稍后重试 0");
														}
													} else {
														toast("注册失败,请稍后重试1");
													}
												}

												public void onFailure(
														Throwable e, String response
												) {
													dismissDialog();
													toast("注册失败,请稍后重试2");
												};
											});

								} catch (JSONException e) {
									// A field missing from the form response ends here before any
									// POST. The trailing numbers in the failure toasts tell which
									// stage failed.
									e.printStackTrace();

									dismissDialog();
									toast("注册失败,请稍后重试3");
								}
							}
						}

						public void onFailure(Throwable e, String response) {
							dismissDialog();
							toast("注册失败,请稍后重试");
						};
					});
				}
			}
		});
	}

}
