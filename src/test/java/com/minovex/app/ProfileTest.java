/*
 * Covers the profile editor reached from the home side menu header: avatar from camera or gallery
 * with crop and upload, nickname and signature edits, and password change. Before each test a
 * fresh phone account is registered and logged in, and the static login flag is cleared
 * afterwards. Results from child screens are handed back explicitly through answer or
 * receiveResult, as the system would. Gallery is registered under the media authority so picked
 * image URIs resolve to a configurable path. Server state is then confirmed by fetching the
 * uploaded icon or posting a fresh login.
 */
package com.minovex.app;

import static com.minovex.app.AccountTest.click;
import static com.minovex.app.AccountTest.confirm;
import static com.minovex.app.AccountTest.hash;
import static com.minovex.app.AccountTest.login;
import static com.minovex.app.AccountTest.openLogin;
import static com.minovex.app.AccountTest.post;
import static com.minovex.app.AccountTest.prompt;
import static com.minovex.app.AccountTest.register;
import static com.minovex.app.AccountTest.shown;
import static com.minovex.app.AccountTest.sheet;
import static com.minovex.app.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import com.minovex.app.activity.ChangePassActivity;
import com.minovex.app.activity.EditNichengActivity;
import com.minovex.app.activity.EditProfileActivity;
import com.minovex.app.activity.EditSignatureActivity;
import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.activity.UserLoginActivity;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.utils.SaveLoginStateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityThread;

import java.io.File;
import java.net.URL;

/**
 * 个人资料：头像、昵称、签名、密码，都从首页侧边菜单的头部进入
 */
public class ProfileTest extends AppTestBase {

	/**
	 * Phone number of the account registered for this test, reused to log in again and to query
	 * the server.
	 */
	private String phone;
	/**
	 * Home screen after login. Its nickname header opens the profile editor.
	 */
	private MainDesktopActivity home;

	@Before
	public void loggedIn() throws Exception {
		SaveLoginStateUtils.isLogin = false;
		// A new account per test keeps a changed password from affecting other tests.
		phone = register("mypass1");
		home = login(openLogin(startApp()), phone, "mypass1");
	}

	@After
	public void loggedOut() {
		SaveLoginStateUtils.isLogin = false;
	}

	private EditProfileActivity openProfile() {
		click(home, R.id.tv_nicname);
		return next(EditProfileActivity.class);
	}

	/** 像系统一样把下一个界面的结果交回给 from */
	private static void answer(Activity from, Activity child) {
		// Passes the child's result code and intent back to from, as the system does when a screen
		// started for result finishes.
		ShadowActivity s = shadowOf(child);
		shadowOf(from).receiveResult(new Intent(from, child.getClass()), s.getResultCode(), s.getResultIntent());
	}

	/** 系统的媒体库：按图片的 content 地址给出它的文件路径 */
	public static class Gallery extends ContentProvider {
		/**
		 * Returned for every query. Null models an image that has no file path.
		 */
		static String path;

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The row holds one value, so the requested projection must have exactly one column.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path });
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void avatarFromGalleryIsCroppedUploadedAndServedBack() throws Exception {
		Robolectric.buildContentProvider(Gallery.class).create("media");
		Gallery.path = new File(home.getCacheDir(), "IMG_1.jpg").getPath();
		EditProfileActivity profile = openProfile();
		// 拍照后取消：不裁剪
		click(profile, R.id.ll_head_image);
		sheet(profile, "拍照");
		ShadowActivity.IntentForResult take = shadowOf(profile).getNextStartedActivityForResult();
		// Cancelling the camera must not lead to a crop request.
		shadowOf(profile).receiveResult(take.intent, Activity.RESULT_CANCELED, null);
		assertNotEquals("com.android.camera.action.CROP", shadowOf(profile).peekNextStartedActivityForResult().intent.getAction());
		click(profile, R.id.ll_head_image);
		sheet(profile, "本地上传");
		// 图库：选中一张图片
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Returning the picked URI makes the screen request a crop of that same URI.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// 裁剪：返回 150×150 的图
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// Crop returns a 150×150 bitmap. The width checks below show the app stores and uploads it
		// at 75 pixels wide.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3366CC);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		waitUntil(() -> "上传成功".equals(prompt()));
		assertEquals(75, BaseApplication.getIntance().getUserInfo().getUserBitmap().getWidth());
		String uuid = BaseApplication.getIntance().getUserInfo().getUuid();
		// The server serves the uploaded icon by uuid, and decoding it confirms 75×75.
		byte[] icon = new URL(AppConfig.DOWNLOADUSERICON + "?uuid=" + uuid).openStream().readAllBytes();
		Bitmap served = BitmapFactory.decodeByteArray(icon, 0, icon.length);
		assertEquals(75, served.getWidth());
		assertEquals(75, served.getHeight());

		// 图库中没有文件路径的图片：同样裁剪上传
		Gallery.path = null;
		// With Gallery.path now null, the same pick and crop flow must still end in a successful
		// upload.
		click(profile, R.id.ll_head_image);
		sheet(profile, "本地上传");
		pick = shadowOf(profile).getNextStartedActivityForResult();
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(profile).getNextStartedActivityForResult();
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		waitUntil(() -> "上传成功".equals(prompt()));
		// 拍照时界面被系统回收：恢复后照片仍交去裁剪
		click(profile, R.id.ll_head_image);
		sheet(profile, "拍照");
		ShadowActivity.IntentForResult retake = shadowOf(profile).getNextStartedActivityForResult();
		// Saving state and building a new instance from it models the system reclaiming the screen
		// while the camera is open.
		Bundle state = new Bundle();
		((ActivityThread) ShadowActivityThread.currentActivityThread()).getInstrumentation().callActivityOnSaveInstanceState(profile, state);
		EditProfileActivity restored = Robolectric.buildActivity(EditProfileActivity.class, profile.getIntent()).setup(state).get();
		shadowOf(restored).receiveResult(retake.intent, Activity.RESULT_OK, null);
		// The crop targets the EXTRA_OUTPUT URI given to the camera, which shows the photo
		// location survived the restore.
		assertEquals(retake.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(restored).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void nicknameAndSignatureAreKeptByServerAndShownBack() throws Exception {
		EditProfileActivity profile = openProfile();
		click(profile, R.id.ll_edit_nicheng);
		EditNichengActivity nick = next(EditNichengActivity.class);
		// The nickname is typed with a space, and the checks below show it saved without one.
		type(nick, R.id.tv_nicheng, "小 明");
		click(nick, R.id.btn_edit);
		// The edit screen finishes once the change is accepted. Its result is then handed back to
		// profile.
		waitUntil(nick::isFinishing);
		answer(profile, nick);

		click(profile, R.id.ll_signature);
		EditSignatureActivity sign = next(EditSignatureActivity.class);
		type(sign, R.id.tv_nicheng, "天天向上");
		click(sign, R.id.btn_edit);
		waitUntil(sign::isFinishing);
		answer(profile, sign);

		assertEquals("小明", ((TextView) profile.findViewById(R.id.tv_nicheng)).getText().toString());
		assertEquals("天天向上", ((TextView) profile.findViewById(R.id.tv_gexing)).getText().toString());
		profile.finish();
		((ActivityThread) ShadowActivityThread.currentActivityThread()).getInstrumentation().callActivityOnResume(home);
		assertEquals("小明", ((TextView) home.findViewById(R.id.tv_nicname)).getText().toString());
		assertEquals("天天向上", ((TextView) home.findViewById(R.id.tv_signature)).getText().toString());
		// A fresh login reply carries the user record, confirming the server kept both fields.
		String reply = post(AppConfig.USERLOGINURL, "account=" + phone + "&type=2&password=" + hash("mypass1"));
		assertTrue(reply, reply.contains("\"nickname\":\"小明\"") && reply.contains("\"sign\":\"天天向上\""));
	}

	@Test
	public void changedPasswordLogsInAgain() throws Exception {
		EditProfileActivity profile = openProfile();
		click(profile, R.id.ll_change_pass);
		ChangePassActivity change = next(ChangePassActivity.class);
		type(change, R.id.et_pass, "wrongpw");
		type(change, R.id.et_new_pass, "newpass1");
		type(change, R.id.et_new_pass_repeat, "newpass1");
		click(change, R.id.btn_sure);
		// A wrong old password is rejected with a prompt, and the form stays open for another try.
		waitUntil(() -> "原密码错误".equals(prompt()));

		type(change, R.id.et_pass, "mypass1");
		click(change, R.id.btn_sure);
		// Success shows a dialog. Confirming it logs out and opens login, finishing the change,
		// profile and home screens.
		waitUntil(() -> "密码修改成功".equals(shown(R.id.txt_msg)));
		confirm();
		UserLoginActivity login = next(UserLoginActivity.class);
		assertTrue(change.isFinishing() && profile.isFinishing() && home.isFinishing());
		assertFalse(SaveLoginStateUtils.isLogin);
		// The login screen's password field starts empty.
		assertEquals("", ((TextView) login.findViewById(R.id.tv_userpass)).getText().toString());
		// Only the new password is accepted for the next login.
		login(login, phone, "newpass1");
		assertEquals(phone, BaseApplication.getIntance().getUserInfo().getLogin_name());
	}
}
