/*
 * Second step of email registration. It takes the address from the "account" extra, checks the
 * password and its repeat, then posts type, account and password to the registration URL through
 * the application's shared AsyncHttpClient with signed parameters. onClick stores the processed
 * password in the pass field, which register() reads, so register() depends on onClick running
 * first. A success reply opens a non-cancelable confirmation dialog, while error replies and
 * request failures show an error prompt.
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
import com.minovex.app.widget.AlertDialog;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MailRegisterNextActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(id = R.id.et_pass)
	private EditText et_pass;

	@InjectView(id = R.id.et_pass_repeat)
	private EditText et_pass_repeat;

	@InjectView(id = R.id.btn_register)
	private Button btn_register;

	@InjectView(id = R.id.btn_back)
	private Button btn_back;

	/**
	 * Assigned in onClick before any check runs, and read by register() when the request is built.
	 */
	private String pass;

	private String account = "";

	private AsyncHttpClient httpClient;
	
	/**
	 * Kept as a field so the dialog's own button listener can reach it and dismiss it after it is
	 * shown.
	 */
	private AlertDialog dialog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		httpClient = getTAApplication().getHttpClient();

		// Requires the starting intent to carry extras; MailRegisterActivity puts the address
		// under "account".
		account = getIntent().getExtras().getString("account");
	}

	protected void registerListener() {
		this.btn_register.setOnClickListener(this);
		this.btn_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_register:
			pass = TStringUtils.delSpace(et_pass.getText().toString());
			String pass_repeat = TStringUtils.delSpace(et_pass_repeat.getText()
					.toString());
			// Length is measured after delSpace. Five characters ("12345") or eleven are rejected,
			// and 6 through 10 pass.
			if (pass.length() > 10 || pass.length() < 6) {
				SimplePrompt.getIntance()
						.showErrorMessage(this, "请输入6到10位的有效密码");
				return;
			}
			// Checked after the length test, so an empty repeat field gets its own message instead
			// of the mismatch one.
			if (pass_repeat.length() == 0) {
				SimplePrompt.getIntance().showErrorMessage(this, "请重复输入密码");
				return;
			}
			if (!pass.equals(pass_repeat)) {
				SimplePrompt.getIntance().showErrorMessage(this, "重复密码不一致");
				return;
			}
			register();
			break;
		default:
			break;
		}
	}

	private void register() {
		RequestParams params = new RequestParams();
		params.put("type", AppConfig.MAIL_TYPE);
		params.put("account", account);
		params.put("password", pass);
		httpClient.post(AppConfig.USERREGISTERURL,
				HttpRequestSignUtil.signRequest(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						String json = TStringUtils.byteToString(response);
						try {
							JSONObject object = new JSONObject(json);
							// errorCode 0 means success, and any other value shows the server's
							// "msg". A reply that is not valid JSON or lacks these keys shows
							// "注册失败".
							int errorCode = object.getInt("errorCode");
							if (errorCode != 0) {
								String msg = object.getString("msg");
								SimplePrompt.getIntance().showErrorMessage(
										MailRegisterNextActivity.this, msg);
							} else {
								// Built with setCancelable(false), so the positive button's
								// listener is what dismisses it and leaves the screen.
								dialog=new AlertDialog(MailRegisterNextActivity.this).builder()
								.setMsg("注册成功，请前往邮箱激活账户")
								.setTitle("注册成功")
								.setCancelable(false)
								.setPositiveButton("确定", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										finishActivity(MailRegisterActivity.class);
										back();
									}
								});
								dialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							SimplePrompt.getIntance().showErrorMessage(
									MailRegisterNextActivity.this, "注册失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] response, Throwable error) {
						// The handler takes this path for non-2xx responses as well as connection
						// errors, and the same network-error message is shown for both.
						SimplePrompt.getIntance().showErrorMessage(
								MailRegisterNextActivity.this, "注册失败，网络连接错误");
					}
				});
	}
}
