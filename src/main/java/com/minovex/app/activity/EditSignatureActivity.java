/*
 * Edits the signature text passed in by the caller and saves it to the server. On confirm, the
 * input after TStringUtils.delSpace must be 1 to 20 characters long. edit then posts it as a
 * one-field JSON object, together with the user's uuid and a derived password value, signed by
 * HttpRequestSignUtil. A zero errorCode updates the stored UserInfo, returns the new text under
 * "signature" and closes the screen; any other outcome shows an error and keeps the screen open.
 */
package com.minovex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.widget.EditTextWithDel;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.extend.app.EncryptionUtils;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个性签名
 */
public class EditSignatureActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.btn_edit)
	private Button btn_edit;
	@InjectView(id = R.id.tv_nicheng)
	private EditTextWithDel tv_nicheng;
	private AsyncHttpClient httpClient;
	private String signature;
	private String uuid = getTAApplication().getUserInfo().getUuid();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the launching intent to carry extras with "signature", as EditProfileActivity
		// supplies; without extras this line throws.
		signature = this.getIntent().getExtras().getString("signature");
		httpClient = getTAApplication().getHttpClient();
		initView();
	}

	private void initView() {
		tv_nicheng.setText(signature);
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_edit:
			signature = TStringUtils.delSpace(tv_nicheng.getText().toString());
			// Length counts UTF-16 chars, so 20 Chinese characters pass and 21 are rejected.
			if (signature.length() == 0) {
				SimplePrompt.getIntance().showErrorMessage(this, "请输入个性签名");
			} else if (signature.length() > 20) {
				SimplePrompt.getIntance().showErrorMessage(this, "输入太长咯，请输入20字以内");
			} else {
				edit();
			}
			break;
		default:
			break;
		}
	}

	private void edit() {
		SimplePrompt.getIntance().showLoadingMessage(this, "正在修改，请稍后", true);
		RequestParams params = new RequestParams();
		// 签名需转义，避免破坏JSON结构
		params.put("data", "{\"sign\":" + JSONObject.quote(signature) + "}");
		params.put("uuid", uuid);
		String pass = "";
		if (getTAApplication().getConfig().isThirdPart()) {
			// Third-party accounts hash uuid instead of a stored password; both forms are MD5 of
			// SHA1(value) followed by ENCRYPT_KEY.
			pass = EncryptionUtils.MD5(EncryptionUtils.SHA1(uuid) + AppConfig.ENCRYPT_KEY);
		} else {
			pass = EncryptionUtils.MD5(EncryptionUtils.SHA1(getTAApplication().getUserInfo().getPass())
					+ AppConfig.ENCRYPT_KEY);
		}
		params.put("password", pass);
		httpClient.post(AppConfig.UPDATEPROFILE, HttpRequestSignUtil.signRequest(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject object = new JSONObject(TStringUtils.byteToString(responseBody));
							int errorCode = object.getInt("errorCode");
							if (errorCode != 0) {// 不等于0说明发生错误
								String msg = object.getString("msg");
								SimplePrompt.getIntance().showErrorMessage(EditSignatureActivity.this, msg);
							} else {
								SimplePrompt.getIntance().dismiss();

								Intent data = new Intent();
								data.putExtra("signature", signature);
								// Updating UserInfo keeps the cached profile in step with the
								// server, and the result intent lets EditProfileActivity update
								// its label.
								getTAApplication().getUserInfo().setSignature(signature);
								setResult(RESULT_OK, data);
								back();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							SimplePrompt.getIntance().showErrorMessage(EditSignatureActivity.this, "修改失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						SimplePrompt.getIntance().showErrorMessage(EditSignatureActivity.this, "修改失败");
					}
				});
	}
}
