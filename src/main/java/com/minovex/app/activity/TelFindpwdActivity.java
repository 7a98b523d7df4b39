/*
 * Collects a phone number for password recovery, checks that it is 11 digits after spaces are
 * removed, and posts a signed SMS-code request with action "findpwd". The HTTP client comes from
 * the application in onCreate, and the Next button's handler relies on it already being set. When
 * the reply has errorCode 0, the number goes to TelFindpwdNextActivity under the key "account".
 * Any other errorCode shows the server's "msg" in the prompt.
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
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TelFindpwdActivity extends BaseActivity {
	private static final String TAG = "TelFindpwdActivity";
	//返回
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	//下一步
	@InjectView(id = R.id.btn_next)
	private Button btn_next;
	//手机号码框
	@InjectView(id = R.id.tv_tele)
	private EditText tv_tele;
	
	//手机号码
	private String tel;
	
	private AsyncHttpClient httpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initRequest uses this field, so it must be set before any click reaches the Next button.
		httpClient = getTAApplication().getHttpClient();
		
		
	}
	
	@Override
	protected void registerListener() {
		super.registerListener();
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Spaces are removed before checking, so "138 0000 0000" becomes "13800000000" (11
				// digits) and passes; the cleaned value is kept in tel because the success handler
				// reads it later.
				tel = TStringUtils.delSpace(tv_tele.getText().toString());
				
				// A non-digit or any length other than 11 stops here, so no request is sent; a 10-
				// or 12-digit number fails on length alone.
				if (!TStringUtils.isNumeric(tel) || tel.length() != 11) {
					SimplePrompt.getIntance().showErrorMessage(TelFindpwdActivity.this, "请输入正确的11位手机号");
					return;
				}
				initRequest(tel);
			}

			
		});
		
	}

	/**
	 * 初始化网络请求
     * @param mobile
     */
	private void initRequest(String mobile) {
		SimplePrompt.getIntance().showLoadingMessage(this, "正在请求验证码，请稍后", true);
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("action", "findpwd");
		// The params are signed before posting; the loading prompt shown above stays until a
		// handler below dismisses it or shows an error in its place.
		httpClient.post(AppConfig.GETSMSURL, HttpRequestSignUtil.signRequest(params), new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(TStringUtils.byteToString(responseBody));
					// getInt throws JSONException if errorCode is missing, which lands in the
					// catch and shows the generic failure message.
					int errorCode = jsonObject.getInt("errorCode");
					if (errorCode != 0){
						String msg = jsonObject.getString("msg");
						SimplePrompt.getIntance().showErrorMessage(TelFindpwdActivity.this, msg);
						TLogger.e(TAG, "errorCode不是0");
					}else {
						SimplePrompt.getIntance().dismiss();
						Bundle bundle = new Bundle();
						// The field tel is read here rather than the mobile argument; the next
						// screen reads the number under the key "account".
						bundle.putString("account", tel);
						startActivity(TelFindpwdActivity.this,TelFindpwdNextActivity.class,bundle);
						SimplePrompt.getIntance().dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SimplePrompt.getIntance().showErrorMessage(TelFindpwdActivity.this,"获取短信验证码失败");
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				SimplePrompt.getIntance().showErrorMessage(TelFindpwdActivity.this,"获取短信验证码失败");
				TLogger.e(TAG, "网络连接错误");
			}
		});
	}

}
