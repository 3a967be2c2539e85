/*
 * Signs a user in to the forum service by one of three routes and keeps the result as the single
 * stored UserInfo row. A password login posts the form fields directly. A QQ login runs the
 * Tencent login, then qqLogin hands the token and openid to getInfo, which fetches the nickname
 * and avatar and passes everything to doLogin for the server exchange. A WeChat tap only sends an
 * authorization request. Both server paths end the same way: they empty the UserInfo table, save
 * the new row, broadcast LOGIN_SUCCESS_ACTION with the user under key "0" and move to
 * TestActivity, while onCreate reads that same table to send an already saved user straight to
 * UserInfoActivity.
 */
package com.obdatia.city.yb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.GsonTools;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.UserInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity  {
    /**
     * The fields below are filled by ViewUtils.inject in onCreate, so they are null until that
     * call has run.
     */
    @ViewInject(R.id.gBackBtn)
    private Button back;
    @ViewInject(R.id.login_name)
    private EditText login_name;
    @ViewInject(R.id.login_pass)
    private EditText login_pass;
    @ViewInject(R.id.login_register)
    private TextView login_register;
    @ViewInject(R.id.login_forget_pass)
    private TextView login_forget_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Injection must come after setContentView, since it looks the annotated ids up in the
        // inflated layout; the @OnClick methods are bound by this same call.
        ViewUtils.inject(activity);
        DbUtils dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity), Const.DB_NAME);
        try {
            // Any stored UserInfo row counts as a signed-in user; the login paths below keep at
            // most one row by deleting all rows before saving.
            List<UserInfo> infos = dbUtil.findAll(UserInfo.class);
            if(!Utils.isEmpty(infos)){
                // The method does not return after finish, so the back button below is still set
                // up on the finishing activity.
                skip(UserInfoActivity.class);
                finish();
            }
        } catch (DbException e) {
            // A read failure is only printed, and the login form stays on screen.
            e.printStackTrace();
        }
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick(R.id.login_register)
    public void register(View v) {
        // Finishing here means leaving registration does not return to this screen.
        skip(RegisterActivity.class);
        finish();
    }

    @OnClick(R.id.login_wx)
    void Wxlogin(View view)
    {
        // This path only starts WeChat authorization; no account is saved by this class on it.
        wLogin();
    }

    @OnClick(R.id.qq_login)
    public void QQlogin(View v) {
        qqLogin();
    }


    @OnClick(R.id.login_btn)
    public void login(View v) {
        // The account is checked first, then the password, so only one toast shows; with both
        // filled in the form is posted and the reply handled on the callback.
        if (Utils.isEmpty(login_name.getText().toString())) {
            toast("请先输入账号");
        } else if (Utils.isEmpty(login_pass.getText().toString())) {
            toast("请输入密码");
        } else {
            showDialog("正在努力中……");
            // Cookies held by HttpAPI are cleared before the request, so the client carries no
            // earlier cookies into this login.
            HttpAPI.clearCookie();
            RequestParams params = new RequestParams();
            params.put("username", login_name.getText().toString());
            params.put("password", login_pass.getText().toString());
            HttpAPI.getAsyncHttpClient(activity).post(activity, "https://forum.example/api/mobile/?version=1&module=yblogin&loginsubmit=yes&loginfield=auto&submodule=checkpost&lssubmit=yes", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject obj = response;
                    try {
                        // Success is read from Message.messageval; any other value shows
                        // Message.messagestr, and a missing key lands in the JSONException branch.
                        String messageval = obj.getJSONObject("Message").getString("messageval");
                        if ("login_succeed".equals(messageval)) {
                            toast("登录成功");
                            // The user fields come from the Variables object via Gson, but hash is
                            // read separately and set by hand before saving.
                            UserInfo info = GsonTools.getVo(obj.getJSONObject("Variables").toString(), UserInfo.class);
                            String hash = obj.getJSONObject("Variables").getString("hash");
                            info.setHash(hash);
                            // The table is created if needed, emptied and then given the new row,
                            // which keeps the single-row rule that onCreate relies on.
                            Utils.getDb(LoginActivity.this.activity).createTableIfNotExist(UserInfo.class);
                            Utils.getDb(LoginActivity.this.activity).deleteAll(UserInfo.class);
                            Utils.getDb(LoginActivity.this.activity).save(info);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // Receivers of LOGIN_SUCCESS_ACTION find the saved user as a
                            // Serializable extra under the key "0".
                            bundle.putSerializable("0", info);
                            intent.putExtras(bundle);
                            intent.setAction(Const.LOGIN_SUCCESS_ACTION);
                            sendBroadcast(intent);
                            skip(TestActivity.class);
                            finish();
                        } else {
                            toast("登录失败:" + obj.getJSONObject("Message").getString("messagestr"));
                        }

                    } catch (JSONException e) {
                        toast("解析用户信息失败");
                    } catch (DbException e) {
                    }
                    // Reached after success, server rejection, a parse error and a swallowed
                    // DbException alike, so in each of these cases the progress dialog closes; a
                    // database error shows no toast.
                    dismissDialog();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // A network or HTTP failure closes the dialog and shows a generic failure
                    // without any server text.
                    dismissDialog();
                    toast("登录失败");
                }
            });

        }
    }


    /**
     * Works as a toggle: with no valid QQAuth session it starts the Tencent login, otherwise it
     * logs the existing session out and does nothing more.
     */
    private void qqLogin() {
        final QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",
                getApplicationContext());
        if (!mQQAuth.isSessionValid()) {
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
           IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // The login result is cast to JSONObject and its access_token and openid are
                    // passed on; a missing key is only printed, and errors or cancellation show
                    // nothing to the user.
                    JSONObject json = (JSONObject) o;
                    try {
                        String token = json.getString("access_token");
                        String openid = json.getString("openid");
                        getInfo(mQQAuth, token, openid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                }

                @Override
                public void onCancel() {
                }
            };
            mTencent.login(this, "all", listener);
        } else {
            mQQAuth.logout(activity);
        }


    }


    /**
     * Second QQ step: asks for the profile with the QQAuth token, then forwards the token and
     * openid from the login step together with the nickname and avatar to doLogin.
     */
    private void getInfo(QQAuth mQQAuth, final String token, final String openId) {
        final com.tencent.connect.UserInfo mInfo = new com.tencent.connect.UserInfo(
                activity, mQQAuth.getQQToken());
        IUiListener listener = new IUiListener() {

            @Override
            public void onError(UiError e) {
            }

            @Override
            public void onComplete(final Object response) {
                JSONObject json = (JSONObject) response;
                try {
                    String nikename = json.getString("nickname");
                    String figureurl_qq_1 = json.getString("figureurl_qq_1");
                    String figureurl_qq_2 = json.getString("figureurl_qq_2");
                    // The second avatar URL is preferred; if figureurl_qq_2 is empty and
                    // figureurl_qq_1 holds a URL, the first one is used instead.
                    String figureUrl = Utils.isEmpty(figureurl_qq_2) ? figureurl_qq_1 : figureurl_qq_2;
                    doLogin(token, openId, nikename, figureUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {
            }
        };
        mInfo.getUserInfo(listener);
    }



    /**
     * Stops with a toast when WeChat is not installed; otherwise registers the app id and sends a
     * SendAuth request for the snsapi_userinfo scope, and this method waits for no reply.
     */
    private void wLogin() {
        IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID", false);
        boolean installed = mWeixinAPI.isWXAppInstalled();
        if (!installed) {
            toast("用户没安装微信");
        } else {
            mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            mWeixinAPI.sendReq(req);
        }
    }

    /**
     * Final QQ step: exchanges the QQ credentials for a forum session with a GET request, then
     * saves and announces the user the same way login does.
     */
    private void doLogin(String access_token, String openid, String nickname, final String imageUrl) {
        showDialog("正在努力中……");
        HttpAPI.clearCookie();
        // Only the nickname is URI-encoded; the token and openid are appended to the query as
        // given.
        HttpAPI.getAsyncHttpClient(activity).get(activity, "https://forum.example/sso/qq/callback.php?access_token=" + access_token + "&openid=" + openid + "&nickname=" + Uri.encode(nickname) , new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject obj = response;
                try {
                    String error = obj.getJSONObject("Variables").getString("error");
                    // This endpoint reports success in Variables.error, where the string "0" means
                    // success, and its failure text in Variables.msg, unlike the Message object of
                    // the password login.
                    if ("0".equals(error)) {
                        toast("登录成功");
                        UserInfo info = GsonTools.getVo(obj.getJSONObject("Variables").toString(), UserInfo.class);
                        // The avatar picked in getInfo replaces whatever member_avatar Gson read
                        // from the reply.
                        info.setMember_avatar(imageUrl);
                        String hash = obj.getJSONObject("Variables").getString("hash");
                        info.setHash(hash);
                        Utils.getDb(LoginActivity.this.activity).createTableIfNotExist(UserInfo.class);

                        // Same empty-then-save order as in login, so only this user remains
                        // stored.
                        Utils.getDb(LoginActivity.this.activity).deleteAll(UserInfo.class);
                        Utils.getDb(LoginActivity.this.activity).save(info);

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("0",info);
                        intent.putExtras(bundle);
                        intent.setAction(Const.LOGIN_SUCCESS_ACTION);
                        sendBroadcast(intent);
                        skip(TestActivity.class);
                        finish();
                    } else {
                        toast("登录失败:" + obj.getJSONObject("Variables").getString("msg"));
                    }

                } catch (JSONException e) {
                    toast("解析用户信息失败");
                } catch (DbException e) {
                }
                // As in login, reached after success, rejection, a parse error and a swallowed
                // DbException, so the dialog closes in each case.
                dismissDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                dismissDialog();
                toast("登录失败");
            }
        });
    }

}
