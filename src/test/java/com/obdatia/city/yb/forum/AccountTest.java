/*
 * Tests the account flows against the server's users: logging in, being refused, registering,
 * logging out and opening the account page. Each test checks what the user sees (toasts, the
 * drawer's login row and avatar) and what the UserInfo table holds afterwards. The stored row and
 * the drawer are expected to change together.
 */
package com.obdatia.city.yb.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.LoginActivity;
import com.obdatia.city.yb.activity.RegisterActivity;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.activity.UserInfoActivity;
import com.obdatia.city.yb.utils.GsonTools;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.UserInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ForumTestCase {

	@Test
	public void loginStoresTheUserAndUpdatesTheDrawer() throws Exception {
		final TestActivity main = startMain();
		// Kept to compare by identity: the avatar counts as loaded once the ImageView holds a
		// different drawable.
		final Drawable loggedOut = ((ImageView) main.findViewById(R.id.user_pic)).getDrawable();
		logIn(main, "江北老王", "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		List<UserInfo> users = Utils.getDb(main).findAll(UserInfo.class);
		assertEquals(1, users.size());
		// Exactly one row, holding the uid the server gives this user.
		assertEquals("2", users.get(0).getMember_uid());
		// the avatar from the forum replaces the placeholder
		waitFor(new Condition() {
			public boolean holds() {
				return ((ImageView) main.findViewById(R.id.user_pic)).getDrawable() != loggedOut;
			}
		});
		assertNotSame(loggedOut, ((ImageView) main.findViewById(R.id.user_pic)).getDrawable());

		// the next start shows the stored user at once
		final TestActivity again = startMain();
		assertEquals("江北老王", ((TextView) again.findViewById(R.id.tv_login)).getText().toString());
		waitFor(new Condition() {
			public boolean holds() {
				return ((ImageView) again.findViewById(R.id.user_pic)).getDrawable() != loggedOut;
			}
		});
	}

	@Test
	public void loginRefusedByTheServer() throws Exception {
		TestActivity main = startMain();
		main.findViewById(R.id.rl_login).performClick();
		LoginActivity login = next(LoginActivity.class);
		// Pressed with no name typed, it is refused at once, before any request is sent.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请先输入账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_name, "江北老王");
		type(login, R.id.login_pass, "654321");
		login.findViewById(R.id.login_btn).performClick();
		// The server's refusal text follows the app's own prefix, and nothing is stored.
		waitForToast("登录失败:登录失败，用户名或密码错误");
		assertTrue(Utils.getDb(main).findAll(UserInfo.class).isEmpty());
		assertEquals("立即登录", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());

		// WeChat is not on this machine: the button ends in the code's message
		login.findViewById(R.id.login_wx).performClick();
		assertEquals("用户没安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registrationLogsTheNewUserIn() throws Exception {
		final TestActivity main = startMain();
		RegisterActivity register = openRegister(main);
		type(register, R.id.login_name, "三江小李");
		type(register, R.id.login_email, "li@mail.example");
		type(register, R.id.login_pass, "lixiao2024");
		register.findViewById(R.id.login_btn).performClick();
		// waitForToast is used because the answer arrives on another thread. The register screen
		// then finishes, and the main screen's drawer already shows the new name.
		waitForToast("注册成功");
		assertTrue(register.isFinishing());
		assertEquals("三江小李", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
		assertEquals("三江小李", Utils.getDb(main).findAll(UserInfo.class).get(0).getMember_username());
	}

	@Test
	public void registrationRefused() throws Exception {
		TestActivity main = startMain();
		RegisterActivity register = openRegister(main);
		// checked before anything is sent
		type(register, R.id.login_name, "admin");
		// The address has no @, so it is refused locally.
		type(register, R.id.login_email, "admin.mail.example");
		type(register, R.id.login_pass, "admin999");
		register.findViewById(R.id.login_btn).performClick();
		assertEquals("请入正确邮箱格式", ShadowToast.getTextOfLatestToast());
		type(register, R.id.login_email, "admin@mail.example");
		// Five characters, one short of the six required.
		type(register, R.id.login_pass, "adm99");
		register.findViewById(R.id.login_btn).performClick();
		assertEquals("密码长度不足6位", ShadowToast.getTextOfLatestToast());
		// the name the forum already has
		type(register, R.id.login_pass, "admin999");
		register.findViewById(R.id.login_btn).performClick();
		// Valid input now reaches the server, which answers that the name is taken, and no row is
		// stored.
		waitForToast("注册的账号已经存在");
		assertTrue(Utils.getDb(main).findAll(UserInfo.class).isEmpty());
	}

	@Test
	public void logoutRestoresTheDrawer() throws Exception {
		TestActivity main = startMain();
		logIn(main, "竹海清风", "123456");
		// logged in, the drawer's login row leads to the account page
		main.findViewById(R.id.rl_login).performClick();
		// With a user stored, LoginActivity finishes itself and starts UserInfoActivity, so both
		// are taken in that order.
		LoginActivity login = next(LoginActivity.class);
		assertTrue(login.isFinishing());
		UserInfoActivity account = next(UserInfoActivity.class);
		assertEquals("竹海清风", ((TextView) account.findViewById(R.id.user_account)).getText().toString());
		account.findViewById(R.id.exit_btn).performClick();
		waitForToast("注销成功");
		assertTrue(account.isFinishing());
		assertEquals("立即登录", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
		assertTrue(Utils.getDb(main).findAll(UserInfo.class).isEmpty());
	}

	@Test
	public void accountPageOfAUserWithoutAvatar() throws Exception {
		// as a sign-in without a picture stores it
		UserInfo user = GsonTools.getVo("{\"member_uid\":\"3\",\"member_username\":\"竹海清风\"}", UserInfo.class);
		// The table may not exist yet in a fresh database, so it is made before saving.
		Utils.getDb(RuntimeEnvironment.getApplication()).createTableIfNotExist(UserInfo.class);
		Utils.getDb(RuntimeEnvironment.getApplication()).save(user);
		// Opened directly with no intent; the name being shown proves the page copes with the null
		// avatar.
		UserInfoActivity account = start(UserInfoActivity.class, null);
		assertEquals("竹海清风", ((TextView) account.findViewById(R.id.user_account)).getText().toString());
	}

	/**
	 * Reaches the register screen the way a user does: through the drawer's login row, then the
	 * login screen's register link.
	 */
	private RegisterActivity openRegister(TestActivity main) {
		main.findViewById(R.id.rl_login).performClick();
		LoginActivity login = next(LoginActivity.class);
		login.findViewById(R.id.login_register).performClick();
		return next(RegisterActivity.class);
	}
}
