/*
 * Shows the signed-in user's profile from the local database and handles logout. onCreate takes
 * the first stored user record and, if there is none, sends the user to the login screen and
 * closes. Otherwise it shows the avatar, then loads a larger variant into an off-screen view whose
 * callback replaces the shown picture with a rounded copy or a fallback. The exit button deletes
 * every stored user record, ends a valid QQ session, broadcasts the logout action and closes.
 */
package com.obdatia.city.yb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.UserInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.connect.auth.QQAuth;

import java.util.List;

public class UserInfoActivity extends BaseActivity {

	@ViewInject(R.id.gBackBtn)
	private Button back;
	@ViewInject(R.id.exit_btn)
	private Button exit_btn;
	@ViewInject(R.id.user_account)
	private TextView user_account;
	@SuppressWarnings("deprecation")
	@ViewInject(R.id.user_image)
	private ImageView user_image;

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// Injection must follow setContentView, because the annotated fields are found in the
		// inflated layout; before it they are still null.
		ViewUtils.inject(activity);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoActivity.this.finish();
			}
		});

		// Kept final so the exit listener below reuses the same database handle.
		final DbUtils dbUtil = DbUtils.create(activity, InitUtil
				.getDbFolderPath(activity), Const.DB_NAME);
		try {
			final List<UserInfo> infos = dbUtil.findAll(UserInfo.class);
			// The return also skips wiring the exit button, which does not matter because the
			// screen is closing.
			if (Utils.isEmpty(infos)) {
				skip(LoginActivity.class);
				finish();
				return;
			}
			// Only the first row is shown; any further rows are ignored.
			UserInfo userInfo = infos.get(0);
			bitmapUtils.display(user_image, userInfo.getMember_avatar());
			// This view is never added to the layout; it only receives the download so the
			// callback can set the result on user_image.
			ImageView imageView = new ImageView(activity);
			String url = userInfo.getMember_avatar();

			// load the larger avatar variant for the rounded image
			if (url != null && url.contains("small")) {
				// String.replace changes every occurrence, so ".../avatar_small.jpg" becomes
				// ".../avatar_middle.jpg".
				url = url.replace("small", "middle");
			}

			bitmapUtils.display(imageView, url,
					new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View arg0, String arg1,
								Bitmap bm, BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {
							user_image.setImageBitmap(Utils
									.getRoundedCornerBitmap(bm));
						}

						@Override
						public void onLoadFailed(View arg0, String arg1,
								Drawable arg2) {
							user_image.setImageResource(R.drawable.user_pic);
						}

					});

			// A null or whitespace-only name hides the label instead of leaving it blank.
			if (userInfo.getMember_username() == null
					|| userInfo.getMember_username().trim().length() == 0) {
				user_account.setVisibility(View.GONE);
			} else {
				user_account.setText(userInfo.getMember_username());
			}

		} catch (DbException e) {
			// A database error is only logged; the screen stays open and the exit button below is
			// still wired.
			e.printStackTrace();

		}

		exit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Removing the rows is what sends a later visit to this screen on to login.
					dbUtil.deleteAll(UserInfo.class);
					QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", activity);
					if (mQQAuth.isSessionValid()) {
						mQQAuth.logout(activity);
						toast("退出");
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				
				// The broadcast lies outside the try, so it is sent even when the delete fails.
				Intent intent = new Intent();
				intent.setAction(Const.LOGIN_EXIT_ACTION);
				activity.sendBroadcast(intent);
				
				finish();
			}
		});
	}

}
