/*
 * Lets a logged-in user change their password. When sure is tapped, the three fields are read with
 * delSpace applied, and they must pass a fixed chain of checks before changePass posts a signed
 * request. The reply's errorCode decides between showing the server's message and a non-cancelable
 * success dialog. Confirming that dialog logs the user out and sends them to the login screen.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.utils.SaveLoginStateUtils;
import com.minovex.app.widget.AlertDialog;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.extend.app.EncryptionUtils;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePassActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "ChangePassActivity";

	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.btn_sure)
	private Button btn_sure;

	@InjectView(id = R.id.et_pass)
	private EditText et_pass;
	@InjectView(id = R.id.et_new_pass)
	private EditText et_new_pass;
	@InjectView(id = R.id.et_new_pass_repeat)
	private EditText et_new_pass_repeat;

	/**
	 * Shared client from the application; set in onCreate before any click can call changePass.
	 */
	private AsyncHttpClient httpClient;

	/**
	 * Filled in onClick just before validation; changePass reads previous_pass and new_pass from
	 * here.
	 */
	private String previous_pass, new_pass, new_pass_repeat;
	/**
	 * Kept in a field because the dialog's own button listener must dismiss it after it has been
	 * built.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpClient = getTAApplication().getHttpClient();

	}
	
	/**
	 * 修改密码的请求
	 */
	private void changePass(){
		SimplePrompt.getIntance().showLoadingMessage(this, "正在修改，请稍后", true);
		RequestParams params = new RequestParams();
		params.put("id", getTAApplication().getUserInfo().getLogin_name());//用户登陆名
		// The old password goes out as MD5 of its SHA1 hash joined with AppConfig.ENCRYPT_KEY,
		// while new_pass is sent as it was entered after delSpace.
		params.put("pwd", EncryptionUtils.MD5(EncryptionUtils.SHA1(previous_pass)+AppConfig.ENCRYPT_KEY));
		params.put("newpwd", new_pass);
		params.put("type", 2);
		// The parameters are signed through HttpRequestSignUtil before the POST.
		httpClient.post(AppConfig.CHANGEPASSURL,
				HttpRequestSignUtil.signRequest(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = TStringUtils.byteToString(responseBody);
						TLogger.d(TAG, json);
						try {
							JSONObject object = new JSONObject(json);
							int errorCode = object.getInt("errorCode");
							// Only errorCode 0 counts as success; any other code shows the
							// server's "msg" text.
							if (errorCode != 0) {
								String msg = object.getString("msg");
								SimplePrompt.getIntance().showErrorMessage(
										ChangePassActivity.this, msg);
							} else {
								dialog = new AlertDialog(ChangePassActivity.this)
										.builder().setTitle("修改密码")
										.setMsg("密码修改成功").setCancelable(false)
										.setPositiveButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Logging out mirrors the side menu logout: it
												// clears the login state, resets the login flag and
												// removes the stored "user_pass", so the old
												// password is not kept.
												dialog.dismiss();
												//像侧边菜单的注销一样退出登录，不再留着旧密码
												getTAApplication().clearLogin();
												SaveLoginStateUtils.isLogin = false;
												getTAApplication().getPreferenceConfig().remove("user_pass");
												startActivity(
														ChangePassActivity.this,
														UserLoginActivity.class);//进入到登陆页面
												// Closes the edit profile and desktop screens under
												// this one, so the login screen is not left on top
												// of old screens.
												finishActivity(EditProfileActivity.class);//关闭修改窗口
												finishActivity(MainDesktopActivity.class);
												back();
											}
										});
								// The loading prompt is dismissed before the success dialog shows.
								SimplePrompt.getIntance().dismiss();
								dialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							SimplePrompt.getIntance().showErrorMessage(
									ChangePassActivity.this, "修改失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network or HTTP failure shows the same failure prompt as a malformed
						// reply.
						TLogger.e(TAG, "修改失败，连接错误");
						SimplePrompt.getIntance().showErrorMessage(
								ChangePassActivity.this, "修改失败");
					}
				});
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
			
		case R.id.btn_sure://修改密码
			// All three fields are read with delSpace applied, so the lengths checked below are
			// those after delSpace.
			previous_pass=TStringUtils.delSpace(et_pass.getText().toString());
			new_pass=TStringUtils.delSpace(et_new_pass.getText().toString());
			new_pass_repeat=TStringUtils.delSpace(et_new_pass_repeat.getText().toString());
			// Checks run in order and only the first one that fails is reported. For example, an
			// old password plus a 5-character new one stops at the 6 to 10 length rule, before any
			// repeat check.
			if(previous_pass.length()==0){
				SimplePrompt.getIntance().showErrorMessage(ChangePassActivity.this, "请输入原密码");
			}else if(new_pass.length()==0){
				SimplePrompt.getIntance().showErrorMessage(ChangePassActivity.this, "请输入新密码");
			}else if(new_pass.length()>10||new_pass.length()<6){
				SimplePrompt.getIntance().showErrorMessage(ChangePassActivity.this, "请输入6到10位新密码");
			}else if(new_pass_repeat.length()==0){
				SimplePrompt.getIntance().showErrorMessage(ChangePassActivity.this, "请重复输入新密码");
			}else if(!new_pass.equals(new_pass_repeat)){
				SimplePrompt.getIntance().showErrorMessage(ChangePassActivity.this, "两次输入新密码不一致，请重新输入");
			}else if(new_pass.equals(previous_pass)){
				SimplePrompt.getIntance().showErrorMessage(ChangePassActivity.this, "新密码和原来密码一直，请重新填写");
			}else{
				//校验通过，提交修改密码
				changePass();
			}
		}
	}

}
