/*
 * Drives account flows through the app's own screens under Robolectric, against the replacement
 * server that AppTestBase starts. Helpers read the text of the newest dialog, type into and click
 * views by id, pick ActionSheet buttons by label and open each screen the app starts. register and
 * post talk to the server directly over HTTP, both to prepare accounts and to check what a flow
 * stored there. Phone numbers and mail names are random so that repeated runs do not collide with
 * accounts the shared server already holds.
 */
package com.minovex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.app.activity.EmailFindpwdActivity;
import com.minovex.app.activity.MailRegisterActivity;
import com.minovex.app.activity.MailRegisterNextActivity;
import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.activity.MyResultActivity;
import com.minovex.app.activity.TelFindpwdActivity;
import com.minovex.app.activity.TelFindpwdNextActivity;
import com.minovex.app.activity.TelRegisterActivity;
import com.minovex.app.activity.TelRegisterNextActivity;
import com.minovex.app.activity.UserLoginActivity;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.utils.SaveLoginStateUtils;
import com.minovex.util.cache.CacheUtil;
import com.minovex.util.extend.app.EncryptionUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

/**
 * 账户：登录、QQ 登录、手机与邮箱注册、找回密码、退出，以及它们依赖的输入检查和错误路径
 */
public class AccountTest extends AppTestBase {

	/**
	 * Shared generator for phone numbers and mail names, because a fixed number would be refused
	 * as already registered once any test had used it.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Runs both before and after each test: isLogin is static, so a login in one test would
	 * otherwise carry over into the next.
	 */
	@Before
	@After
	public void loggedOut() {
		SaveLoginStateUtils.isLogin = false;
	}

	/** 最新对话框中某个文字控件的内容（提示框 simplehud_message，对话框 txt_msg） */
	static String shown(int id) {
		// Returns null instead of failing when there is no dialog yet, when the newest one is
		// dismissed or when it lacks the id, so waitUntil can poll it. Callers put the literal
		// first, as in "x".equals(prompt()), so that null simply counts as not yet.
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : d.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	static String prompt() {
		return shown(R.id.simplehud_message);
	}

	/** 点最新对话框的“确定” */
	static void confirm() {
		// Clicks btn_pos on whichever dialog was shown last, so it must follow the wait for that
		// dialog's text.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 点底部选项菜单（ActionSheet）中的一项 */
	static void sheet(Activity a, String title) throws Exception {
		// The button may not be in the view tree right after the click, so the code waits until a
		// match exists and then searches again to click it.
		waitUntil(() -> find(a.getWindow().getDecorView(), title) != null);
		find(a.getWindow().getDecorView(), title).performClick();
	}

	private static View find(View v, String text) {
		// Depth-first search that returns the first Button whose text equals the label exactly;
		// other views with that text are not matched.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return v;
		}
		// Because instanceof is in the loop condition, a leaf view skips the loop and falls
		// through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** 等应用启动下一个界面后打开它 */
	static <T extends Activity> T await(Class<T> cls) throws Exception {
		// peek leaves the intent queued so next can still take it; polling with
		// getNextStartedActivity here would consume it, and next would then fail.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(cls);
	}

	/** 首页侧边菜单的头部：未登录时进入登录页 */
	static UserLoginActivity openLogin(MainDesktopActivity home) {
		// Opens the login page without waiting, so the click has to start it at once.
		click(home, R.id.tv_nicname);
		return next(UserLoginActivity.class);
	}

	/** 在登录页输入账号密码登录，等首页重新打开 */
	static MainDesktopActivity login(UserLoginActivity login, String account, String pass) throws Exception {
		type(login, R.id.tv_username, account);
		type(login, R.id.tv_userpass, pass);
		click(login, R.id.btn_login);
		// The login goes through the server, so the new home screen is awaited rather than taken
		// with next.
		return await(MainDesktopActivity.class);
	}

	static String newPhone() {
		// Padding to eight digits keeps every result at 11 digits: 42 gives 13900000042, which
		// passes the app's 11-digit phone check.
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** 直接向服务器注册一个手机账户（测试的准备） */
	static String register(String pass) throws Exception {
		String phone = newPhone();
		post(AppConfig.GETSMSURL, "mobile=" + phone + "&action=register");
		post(AppConfig.USERREGISTERURL, "type=2&account=" + phone + "&password=" + pass + "&code=" + server.lastSmsCode(phone));
		return phone;
	}

	/**
	 * Setting doOutput makes HttpURLConnection send a POST. The body goes out exactly as given, so
	 * callers URL-encode values themselves, and reading the input stream waits for the whole
	 * reply.
	 */
	static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void loginShowsProfileInMenuAndOpensGatedEntries() throws Exception {
		// Setup outside the app: register, log in directly to read the uuid from content.uuid,
		// then give the profile a nickname and a signature so the menu has known values to show.
		String phone = register("abc123");
		String uuid = new JSONObject(post(AppConfig.USERLOGINURL, "account=" + phone + "&password=" + hash("abc123")))
				.getJSONObject("content").getString("uuid");
		// The JSON is URL-encoded because its quotes, braces and non-ASCII text would otherwise
		// break the form body.
		post(AppConfig.UPDATEPROFILE, "uuid=" + uuid + "&password=" + hash("abc123") + "&data="
				+ URLEncoder.encode("{\"nickname\":\"法考学员\",\"sign\":\"坚持就是胜利\"}", "UTF-8"));

		MainDesktopActivity home = login(openLogin(startApp()), phone, "abc123");
		assertTrue(SaveLoginStateUtils.isLogin);
		// 只记住账号，密码不以明文存下
		assertEquals(phone, BaseApplication.getIntance().getPreferenceConfig().getString("user_name", ""));
		assertEquals("", BaseApplication.getIntance().getPreferenceConfig().getString("user_pass", ""));
		assertEquals("法考学员", ((TextView) home.findViewById(R.id.tv_nicname)).getText().toString());
		assertEquals("坚持就是胜利", ((TextView) home.findViewById(R.id.tv_signature)).getText().toString());
		// Checked by identity: the menu's head image must show the very Bitmap held in the user
		// info.
		assertNotNull(BaseApplication.getIntance().getUserInfo().getUserBitmap());
		assertSame(BaseApplication.getIntance().getUserInfo().getUserBitmap(),
				((BitmapDrawable) ((ImageView) home.findViewById(R.id.iv_head_image)).getDrawable()).getBitmap());
		// 配置已取到，本机数据已同步到服务器
		assertNotNull(CacheUtil.get(home).getAsString(AppConfig.APP_WELCOME_START_TIME_KEY));
		// The sync is checked on the server side, where the data download for this uuid must
		// contain data_json.
		assertTrue(post(AppConfig.USERDATADOWNLOADURL, "uuid=" + uuid).contains("data_json"));
		// A gated entry: while logged in, this row opens MyResultActivity at once, with no wait.
		click(home, R.id.ll_my_result);
		next(MyResultActivity.class);
	}

	@Test
	public void qqLoginFailsAgainstUnreachableServiceAndStays() throws Exception {
		UserLoginActivity login = openLogin(startApp());
		// The service behind this button is expected to be unreachable here, so the failure prompt
		// is awaited while the login page stays open and the flag stays false.
		click(login, R.id.btn_login_qq);
		waitUntil(() -> "QQ登录失败".equals(prompt()));
		assertFalse(login.isFinishing());
		assertFalse(SaveLoginStateUtils.isLogin);
	}

	@Test
	public void registerByPhoneWithSmsCode() throws Exception {
		UserLoginActivity login = openLogin(startApp());
		click(login, R.id.btn_register);
		sheet(login, "手机注册");
		TelRegisterActivity step1 = next(TelRegisterActivity.class);
		String phone = newPhone();
		type(step1, R.id.tv_tele, phone);
		// The second step opens only after the SMS request returns, hence await instead of next.
		click(step1, R.id.btn_next);
		TelRegisterNextActivity step2 = await(TelRegisterNextActivity.class);
		type(step2, R.id.et_pass, "qwerty1");
		type(step2, R.id.et_pass_repeat, "qwerty1");
		// The code is read from the server, which recorded the one it sent to this phone.
		type(step2, R.id.et_sms_code, server.lastSmsCode(phone));
		click(step2, R.id.btn_register);
		// Success appears in a txt_msg dialog rather than the simplehud prompt; confirming it
		// finishes both steps.
		waitUntil(() -> "注册成功，请登录".equals(shown(R.id.txt_msg)));
		confirm();
		assertTrue(step1.isFinishing() && step2.isFinishing());
		// Checks on the server that the new account accepts the hashed password; errorCode 0 in
		// the reply means success.
		assertTrue(post(AppConfig.USERLOGINURL, "account=" + phone + "&type=2&password=" + hash("qwerty1")).contains("\"errorCode\":0"));
	}

	@Test
	public void registerByMailFromSecondSheetOption() throws Exception {
		UserLoginActivity login = openLogin(startApp());
		click(login, R.id.btn_register);
		sheet(login, "邮箱注册");
		MailRegisterActivity step1 = next(MailRegisterActivity.class);
		// Fresh mail name; step 2 is opened with next, so btn_next has to start it at once.
		String mail = "u" + RANDOM.nextInt(100000000) + "@example.com";
		type(step1, R.id.tv_mail, mail);
		click(step1, R.id.btn_next);
		MailRegisterNextActivity step2 = next(MailRegisterNextActivity.class);
		type(step2, R.id.et_pass, "mailpw1");
		type(step2, R.id.et_pass_repeat, "mailpw1");
		// 服务器连不上：提示失败，可以再试
		whileServerDown(() -> {
			click(step2, R.id.btn_register);
			waitUntil(() -> "注册失败，网络连接错误".equals(prompt()));
			return null;
		});
		// whileServerDown has restarted the server on the same port, so this click is the retry
		// that succeeds.
		click(step2, R.id.btn_register);
		waitUntil(() -> "注册成功，请前往邮箱激活账户".equals(shown(R.id.txt_msg)));
		confirm();
		assertTrue(step1.isFinishing() && step2.isFinishing());
		// Mail accounts use type=1, where the phone checks send type=2.
		assertTrue(post(AppConfig.USERLOGINURL, "account=" + mail + "&type=1&password=" + hash("mailpw1")).contains("\"errorCode\":0"));
	}

	@Test
	public void resetByPhoneThenOnlyNewPasswordLogsIn() throws Exception {
		// Account with the old password, created directly on the server before the app opens.
		String phone = register("oldpw1");
		UserLoginActivity login = openLogin(startApp());
		click(login, R.id.btn_find_pass);
		sheet(login, "手机找回");
		TelFindpwdActivity step1 = next(TelFindpwdActivity.class);
		type(step1, R.id.tv_tele, phone);
		click(step1, R.id.btn_next);
		TelFindpwdNextActivity step2 = await(TelFindpwdNextActivity.class);
		type(step2, R.id.et_pass, "newpw1");
		type(step2, R.id.et_pass_repeat, "newpw1");
		type(step2, R.id.et_sms_code, server.lastSmsCode(phone));
		// The reset screen uses the btn_register id for its submit button.
		click(step2, R.id.btn_register);
		waitUntil(() -> "重置密码成功".equals(shown(R.id.txt_msg)));
		confirm();
		assertTrue(step1.isFinishing() && step2.isFinishing());

		// 旧密码：服务器的提示；新密码：进入首页
		type(login, R.id.tv_username, phone);
		type(login, R.id.tv_userpass, "oldpw1");
		click(login, R.id.btn_login);
		waitUntil(() -> "用户名或密码错误".equals(prompt()));
		// The same login activity stays open after the refused login and is reused for the
		// successful one.
		assertFalse(login.isFinishing());
		login(login, phone, "newpw1");
		assertTrue(SaveLoginStateUtils.isLogin);
	}

	@Test
	public void resetByMailShowsServersPage() throws Exception {
		UserLoginActivity login = openLogin(startApp());
		click(login, R.id.btn_find_pass);
		sheet(login, "邮箱找回");
		EmailFindpwdActivity page = next(EmailFindpwdActivity.class);
		WebView web = page.findViewById(R.id.wv_info);
		// The WebView only records the URL here, so the page is fetched over HTTP to check that it
		// serves a form with an email field.
		assertEquals(AppConfig.EMAIL_FIND_PWD, shadowOf(web).getLastLoadedUrl());
		HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.EMAIL_FIND_PWD).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("name=\"email\""));
	}

	@Test
	public void logoutThenExitFromHome() throws Exception {
		// Logs in with a freshly registered account so that the logout has a session to end.
		MainDesktopActivity home = login(openLogin(startApp()), register("abc123"), "abc123");
		click(home, R.id.btn_menu_logout);
		assertEquals("是否确认退出登陆？", shown(R.id.txt_msg));
		// Confirming clears the flag and the uuid and starts a new home screen, whose menu header
		// shows the login label.
		confirm();
		assertFalse(SaveLoginStateUtils.isLogin);
		assertEquals("", BaseApplication.getIntance().getUserInfo().getUuid());
		MainDesktopActivity again = next(MainDesktopActivity.class);
		assertEquals(again.getString(R.string.str_login), ((TextView) again.findViewById(R.id.tv_nicname)).getText().toString());

		// Back on the new home asks whether to exit; confirming finishes it and the earlier home
		// as well.
		again.onBackPressed();
		assertEquals("是否确认退出软件？", shown(R.id.txt_msg));
		confirm();
		assertTrue(again.isFinishing() && home.isFinishing());
	}

	@Test
	public void inputChecksStopBeforeTheServerThenWrongSmsCodeIsRefused() throws Exception {
		UserLoginActivity login = openLogin(startApp());
		// These checks are asserted at once, with no waiting, so they run in the app before any
		// request; their order decides which message shows first.
		click(login, R.id.btn_login);
		assertEquals("用户名不能为空", prompt());
		type(login, R.id.tv_username, "13800138000");
		click(login, R.id.btn_login);
		assertEquals("密码不能为空", prompt());

		click(login, R.id.btn_register);
		sheet(login, "手机注册");
		TelRegisterActivity step1 = next(TelRegisterActivity.class);
		// Ten digits, one short of a valid number.
		type(step1, R.id.tv_tele, "1380013800");
		click(step1, R.id.btn_next);
		assertEquals("请输入正确的11位手机号", prompt());
		String phone = newPhone();
		type(step1, R.id.tv_tele, phone);
		click(step1, R.id.btn_next);
		TelRegisterNextActivity step2 = await(TelRegisterNextActivity.class);
		// Five characters, below the 6-to-10 range named in the message.
		type(step2, R.id.et_pass, "12345");
		click(step2, R.id.btn_register);
		assertEquals("请输入6到10位的有效密码", prompt());
		type(step2, R.id.et_pass, "123456");
		// With the passwords differing and no code typed, the missing code is reported first; the
		// mismatch only shows once a code is present.
		type(step2, R.id.et_pass_repeat, "123457");
		click(step2, R.id.btn_register);
		assertEquals("短信验证码不能为空", prompt());
		// A code exists for this phone because btn_next has already asked the server to send one.
		String code = server.lastSmsCode(phone);
		type(step2, R.id.et_sms_code, code);
		click(step2, R.id.btn_register);
		assertEquals("重复密码不一致", prompt());

		type(step2, R.id.et_pass_repeat, "123456");
		// Picks a code sure to differ from the real one: 000000, or 111111 when 000000 is the code
		// that was sent.
		type(step2, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
		click(step2, R.id.btn_register);
		// The server rejects the wrong code, so this prompt has to be awaited, and step 2 stays
		// open for another try.
		waitUntil(() -> "验证码错误".equals(prompt()));
		assertFalse(step2.isFinishing());
	}

	@Test
	public void takenPhoneAndMailAreRefused() throws Exception {
		UserLoginActivity login = openLogin(startApp());
		click(login, R.id.btn_register);
		sheet(login, "手机注册");
		TelRegisterActivity tel = next(TelRegisterActivity.class);
		// The test expects the server to already hold this number, so step 1 is refused.
		type(tel, R.id.tv_tele, "13800138000");
		click(tel, R.id.btn_next);
		waitUntil(() -> "该手机号已注册".equals(prompt()));

		click(login, R.id.btn_register);
		sheet(login, "邮箱注册");
		MailRegisterActivity mail = next(MailRegisterActivity.class);
		// The mail check happens later: step 2 opens right away, and the server refuses the taken
		// account when the form is submitted.
		type(mail, R.id.tv_mail, "demo@example.com");
		click(mail, R.id.btn_next);
		MailRegisterNextActivity mail2 = next(MailRegisterNextActivity.class);
		type(mail2, R.id.et_pass, "mailpw1");
		type(mail2, R.id.et_pass_repeat, "mailpw1");
		click(mail2, R.id.btn_register);
		waitUntil(() -> "该账号已注册".equals(prompt()));
	}

	/**
	 * Password form sent by the direct server requests: the MD5 hex of the SHA-1 hex of the
	 * password followed by ENCRYPT_KEY.
	 */
	static String hash(String p) {
		return EncryptionUtils.MD5(EncryptionUtils.SHA1(p) + AppConfig.ENCRYPT_KEY);
	}
}
