/*
 * Runs the second step of phone-number registration. It takes the account passed in by the
 * previous screen and checks the password, the repeated password and the SMS code typed here. It
 * then asks the server to validate the code, and sends the registration request only if that code
 * comes back valid. Both requests go through HttpClientUtil with this activity as delegate, and
 * reciveHttpRespondInfo tells them apart by request type. The fields pass and smsCode are set on
 * each register click and read later when the requests are built.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.widget.AlertDialog;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.extend.app.HttpRequestSignUtil;
import com.minovex.util.http.BaseRequest;
import com.minovex.util.http.BaseResponse;
import com.minovex.util.http.HttpClientUtil;
import com.minovex.util.http.HttpRequestDelegate;
import com.minovex.util.http.RequestType;

import org.json.JSONException;
import org.json.JSONObject;

public class TelRegisterNextActivity extends BaseActivity implements
		HttpRequestDelegate {

	private static String TAG = TelRegisterNextActivity.class.getSimpleName();

	/**
	 * Filled in onCreate from the "account" extra. It is sent as "mobile" in the code check and as
	 * "account" in registration.
	 */
	private String account = "";

	private AsyncHttpClient httpClient;

	@InjectView(id = R.id.et_pass)
	private EditText et_pass;

	@InjectView(id = R.id.et_pass_repeat)
	private EditText et_pass_repeat;

	@InjectView(id = R.id.et_sms_code)
	private EditText et_sms_code;

	@InjectView(id = R.id.btn_back)
	private Button btn_back;

	@InjectView(id = R.id.btn_register)
	private Button btn_register;

	private String pass, smsCode;

	private AlertDialog dialog = null;

	/**
	 * The value that the code-check response's "content" field must equal for the code to count as
	 * unexpired.
	 */
	private static int VALID = 1;// 验证码未过期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpClient = getTAApplication().getHttpClient();
		// getExtras() returns null when the intent carries no extras, so the starting screen must
		// put an "account" extra on it.
		account = getIntent().getExtras().getString("account");
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pass = TStringUtils.delSpace(et_pass.getText().toString());
				String pass_repeat = TStringUtils.delSpace(et_pass_repeat
						.getText().toString());

				smsCode = TStringUtils.delSpace(et_sms_code.getText()
						.toString());
				// The checks run in order and only the first failing one is shown. Length is
				// measured on the value after TStringUtils.delSpace, and 6 and 10 characters are
				// both accepted.
				if (pass.length() > 10 || pass.length() < 6) {
					SimplePrompt.getIntance().showErrorMessage(
							TelRegisterNextActivity.this, "请输入6到10位的有效密码");
				} else if (pass_repeat.length() == 0) {
					SimplePrompt.getIntance().showErrorMessage(
							TelRegisterNextActivity.this, "请重复输入密码");
				} else if (smsCode.length() == 0) {
					SimplePrompt.getIntance().showErrorMessage(
							TelRegisterNextActivity.this, "短信验证码不能为空");
				} else if (!pass.equals(pass_repeat)) {
					SimplePrompt.getIntance().showErrorMessage(
							TelRegisterNextActivity.this, "重复密码不一致");
				} else {
					// No request is sent unless all four checks pass.
					validSMSCode();
				}
			}
		});
	}

	/**
	 * 验证短信
	 * 
	 */
	private void validSMSCode() {

		BaseRequest request = new BaseRequest();
		request.requestURL = AppConfig.SMSCODEVALIDURL;
		request.delegate = this;
		request.type = RequestType.REQUEST_SMS_CODE;
		RequestParams params = new RequestParams();
		params.put("code", smsCode);
		params.put("mobile", account);
		// The params stored on the request are the ones returned by signRequest, not the plain
		// ones built above.
		request.params = HttpRequestSignUtil.signRequest(params);
		HttpClientUtil.getIntance().request(request, httpClient);
	}

	/**
	 * 初始化请求
	 */
	private void initRequest() {
		// Only the register request shows a loading prompt; the code check does not.
		SimplePrompt.getIntance().showLoadingMessage(
				TelRegisterNextActivity.this, "正在请求，请稍后", true);
		BaseRequest request = new BaseRequest();
		request.requestURL = AppConfig.USERREGISTERURL;
		request.delegate = this;
		request.type = RequestType.REQUEST_REGISTER;
		RequestParams params = new RequestParams();
		params.put("type", AppConfig.TEL_TYPE);
		params.put("account", account);
		params.put("password", pass);
		params.put("code", smsCode);
		request.params = HttpRequestSignUtil.signRequest(params);
		HttpClientUtil.getIntance().request(request, httpClient);
	}

	@Override
	public void reciveHttpRespondInfo(BaseResponse res) {
		// For either request type, any result code other than the success code stops handling here
		// with a generic network error.
		if (res.resultCode != AppConfig.NETSUCCESSCODE) {
			SimplePrompt.getIntance().showErrorMessage(this, "网络请求错误");
			return;
		}
		String result = res.resultMessage;
		switch (res.type) {
		case REQUEST_SMS_CODE:
			try {
				JSONObject jsonObject = new JSONObject(result);
				int errorCode = jsonObject.getInt("errorCode");
				// An errorCode of 0 means the server accepted the code. If "content" is missing, a
				// JSONException is raised and the catch below shows a failure message.
				if (errorCode == 0) {
					int content = jsonObject.getInt("content");
					// Only a content value equal to VALID lets registration go ahead; any other
					// value is shown as an expired code.
					if (content != VALID) {
						SimplePrompt.getIntance().showErrorMessage(
								TelRegisterNextActivity.this, "验证码已过期，请重新获取验证码");
					} else {
						initRequest();
					}
				} else {
					SimplePrompt.getIntance().showErrorMessage(
							TelRegisterNextActivity.this, "验证码错误");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				TLogger.e(TAG, "验证码验证解析json出错");
				SimplePrompt.getIntance().showErrorMessage(this, "验证码验证失败");
			}
			break;
		case REQUEST_REGISTER:
			try {
				JSONObject jsonObject = new JSONObject(result);
				int errorCode = jsonObject.getInt("errorCode");
				// The dialog cannot be cancelled, so only its button closes it. The button
				// finishes the first registration screen, then leaves this one.
				if (errorCode == 0) {
					dialog = new AlertDialog(TelRegisterNextActivity.this)
							.builder().setTitle("注册成功")
							.setMsg("注册成功，请登录").setCancelable(false)
							.setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finishActivity(TelRegisterActivity.class);
									back();
									dialog.dismiss();
								}
							});
					dialog.show();
				} else {
					// On failure the server's "msg" text is shown as it stands.
					String msg = jsonObject.getString("msg");
					SimplePrompt.getIntance().showErrorMessage(
							TelRegisterNextActivity.this, msg);
				}
			} catch (JSONException e) {
				TLogger.e(TAG, "注册解析json出错");
				SimplePrompt.getIntance().showErrorMessage(this, "注册失败");
			}
			break;
		}
	}

}
