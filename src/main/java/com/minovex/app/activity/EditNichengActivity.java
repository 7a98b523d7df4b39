/*
 * Lets the user change their nickname. onCreate shows the current nickname passed in the extras.
 * The edit button strips spaces, accepts 1 to 10 characters and then calls edit. edit posts the
 * new name with the uuid and a hashed password to the profile-update endpoint. On errorCode 0 it
 * updates the stored user info, returns the name to the caller with RESULT_OK and closes; any
 * other outcome shows an error and stays on the screen.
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

public class EditNichengActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(id = R.id.btn_back)
	private Button btn_back;

	@InjectView(id = R.id.btn_edit)
	private Button btn_edit;

	@InjectView(id = R.id.tv_nicheng)
	private EditTextWithDel tv_nicheng;

	private String nicheng;

	private AsyncHttpClient httpClient;

	/**
	 * Read from the application's user info when the activity object is constructed, not in
	 * onCreate.
	 */
	private String uuid = getTAApplication().getUserInfo().getUuid();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nicheng = getIntent().getExtras().getString("nicheng");

		httpClient = getTAApplication().getHttpClient();

		initView();
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
	}

	private void initView() {
		tv_nicheng.setText(nicheng);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_edit:
			nicheng = TStringUtils.delSpace(tv_nicheng.getText().toString());
			// Length is counted in Java chars after spaces are removed, so an 11-character name is
			// rejected and an all-space entry counts as empty.
			if (nicheng.length() == 0) {
				SimplePrompt.getIntance().showErrorMessage(this, "请输入昵称");
			} else if (nicheng.length() > 10) {
				SimplePrompt.getIntance().showErrorMessage(this,
						"输入太长咯，请输入10字以内");
			} else {
				edit();
			}

			break;
		}

	}

	private void edit() {
		SimplePrompt.getIntance().showLoadingMessage(this, "正在修改", true);
		RequestParams params = new RequestParams();

		// JSONObject.quote escapes quotes and backslashes, so a name like a"b becomes "a\"b" and
		// cannot break the JSON body.
		params.put("data", "{\"nickname\":" + JSONObject.quote(nicheng) + "}");

		params.put("uuid", uuid);

		String pass = null;

		// Third-party accounts hash SHA1 of the uuid plus ENCRYPT_KEY through MD5; other accounts
		// apply the same steps to the stored user password.
		if (getTAApplication().getConfig().isThirdPart()) {
			pass = EncryptionUtils.MD5(EncryptionUtils
					.SHA1(uuid)
					+ AppConfig.ENCRYPT_KEY);
		} else {
			pass = EncryptionUtils.MD5(EncryptionUtils.SHA1(getTAApplication()
					.getUserInfo().getPass())
					+ AppConfig.ENCRYPT_KEY);
		}

		params.put("password", pass);
		// The parameters go through signRequest before the post; the response handler runs once
		// the request finishes.
		httpClient.post(AppConfig.UPDATEPROFILE,
				HttpRequestSignUtil.signRequest(params),
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject object = new JSONObject(
									TStringUtils.byteToString(responseBody));
							final int errorCode = object.getInt("errorCode");

							// A nonzero errorCode shows the server's msg and leaves the nickname
							// unsaved locally.
							if (errorCode != 0) {
								final String msg = object.getString("msg");

								SimplePrompt.getIntance().showErrorMessage(
										EditNichengActivity.this, msg);
							} else {

								// Updates the in-memory user info first, so other screens reading
								// it see the new name.
								getTAApplication().getUserInfo().setNickname(
										nicheng);

								SimplePrompt.getIntance().dismiss();

								Intent data = new Intent();
								data.putExtra("nicheng", nicheng);
								// setResult must come before back so the caller receives the new
								// name under the "nicheng" key.
								setResult(RESULT_OK, data);
								
								back();
								
							}

						} catch (JSONException e) {
							// A response body that isn't the expected JSON, or lacks errorCode,
							// ends here with the generic failure message.
							e.printStackTrace();
							SimplePrompt.getIntance().showErrorMessage(
									EditNichengActivity.this, "修改失败");
						}

					};

					// HTTP or network failures show the same generic message; neither the field
					// nor the user info is changed.
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						SimplePrompt.getIntance().showErrorMessage(
								EditNichengActivity.this, "修改失败");
					};
				});
	}

}
