/*
 * Second step of phone password recovery: takes the new password twice plus the SMS code, checks
 * them locally, then makes two signed server calls in sequence. The first call checks the code
 * against the "account" number handed over by the previous screen. The second call, which resets
 * the password, starts from reciveHttpRespondInfo only when the first reply has errorCode 0 and
 * content equal to VALID. Both calls go through HttpClientUtil with this activity as delegate, and
 * the response type tells which step answered. The pass and smsCode fields are set at click time
 * and reused by the second call.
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

public class TelFindpwdNextActivity extends BaseActivity implements HttpRequestDelegate{
	private static String TAG = "TelRegisterNextActivity";
	private static int VALID = 1;
	//返回
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	//完成
	@InjectView(id = R.id.btn_register)
	private Button btn_register;
	//新密码
	@InjectView(id = R.id.et_pass)
	private EditText et_pass;
	//重新输入密码
	@InjectView(id = R.id.et_pass_repeat)
	private EditText et_pass_repeat;
	//短信验证码
	@InjectView(id = R.id.et_sms_code)
	private EditText et_sms_code;

	//手机号码
	private String account = "";
	
	//密码
	private String pass;
	private AsyncHttpClient httpClient;
	
	//短信验证码
	private String smsCode;
	
	//弹框
	private AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpClient = getTAApplication().getHttpClient();
		// getExtras() is used without a null check, so this screen expects to be started with a
		// Bundle holding "account", as TelFindpwdActivity does.
		account = getIntent().getExtras().getString("account");
	}

	@Override
	protected void registerListener() {
		/** 返回事件 **/
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});

		/** 完成事件 **/
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Spaces are stripped from all three inputs, so "ab c123" becomes "abc123" and
				// counts as six characters.
				pass = TStringUtils.delSpace(et_pass.getText().toString());
				String pass_repeat = TStringUtils.delSpace(et_pass_repeat.getText().toString());
				smsCode = TStringUtils.delSpace(et_sms_code.getText().toString());

				// The checks run in order and only the first failure is shown. A 5-character
				// password reports the length error even if the repeat field is empty. Lengths 6
				// and 10 pass, and 11 fails.
				if (pass.length() > 10 || pass.length() < 6) { //密码检验
					SimplePrompt.getIntance().showErrorMessage(TelFindpwdNextActivity.this, "请输入6到10位的有效密码");
				} else if(pass_repeat.length() == 0) {
					SimplePrompt.getIntance().showErrorMessage(TelFindpwdNextActivity.this, "请重复输入密码");
				} else if(smsCode.length() == 0) {    //短信验证码
					SimplePrompt.getIntance().showErrorMessage(TelFindpwdNextActivity.this, "短信验证码不能为空");
				}else if(!pass.equals(pass_repeat)) {	//密码是否一致
					SimplePrompt.getIntance().showErrorMessage(TelFindpwdNextActivity.this, "重复密码不一致");
				} else {
					validSMSCode();
				}
			}
		});
	}
	
	/**验证短信验证码*/
	private void validSMSCode () {
		// No loading prompt is shown for this step; initRequest shows one only after the code has
		// been accepted.
		BaseRequest request = new BaseRequest();
		request.requestURL = AppConfig.SMSCODEVALIDURL;
		request.delegate = this;
		// reciveHttpRespondInfo switches on the response type, and this value selects its
		// SMS-check branch.
		request.type = RequestType.REQUEST_SMS_CODE;
		
		RequestParams params = new RequestParams();
		params.put("code", smsCode);
		params.put("mobile", account);
		
		request.params = HttpRequestSignUtil.signRequest(params);
		
		HttpClientUtil.getIntance().request(request,httpClient);
	}
	
	/** 发送请求到服务器*/
	private void initRequest() {
		SimplePrompt.getIntance().showLoadingMessage(this, "正在请求，请稍后", true);
		BaseRequest request = new BaseRequest();
		request.requestURL = AppConfig.TEL_RESET_PWD;
		request.delegate = this;
		request.type = RequestType.REQUEST_TEL_FIND_PWD;
		
		RequestParams params = new RequestParams();
		// The account number is sent as "id" and the type as AppConfig.TEL_TYPE, and the SMS code
		// that was already checked is sent again.
		params.put("type", AppConfig.TEL_TYPE);
		params.put("id", account);
		params.put("newpwd", pass);
		params.put("code", smsCode);
		
		request.params = HttpRequestSignUtil.signRequest(params);
		
		HttpClientUtil.getIntance().request(request,httpClient);
		
	}
	
	/** 处理服务器返回数据*/
	@Override
	public void reciveHttpRespondInfo(BaseResponse res) {
		// Any result code other than NETSUCCESSCODE shows a generic network error and skips
		// parsing for both request types.
		if(res.resultCode != AppConfig.NETSUCCESSCODE) {
			SimplePrompt.getIntance().showErrorMessage(this, "网络请求错误");
		} else {
			String result = res.resultMessage;
			switch (res.type) {
				/**短信验证结果*/
				case REQUEST_SMS_CODE:
					try {
						JSONObject jsonObject = new JSONObject(result);
						int errorCode = jsonObject.getInt("errorCode");
						if (errorCode != 0){
							String message = jsonObject.getString("msg");
							SimplePrompt.getIntance().showErrorMessage(this,message);
						}else {

							int content = jsonObject.getInt("content");
							// The reset goes ahead only when "content" equals VALID (1). Any
							// other value shows the expired-code message and sends nothing.
							if(content != VALID)
							{
								SimplePrompt.getIntance().showErrorMessage(this,"验证码已过期，请重新获取验证码");
								return;
							}
							//发送找回密码请求
							initRequest();
						}
					} catch (JSONException e) {
						// A parse failure here is only logged, so no message reaches the user and
						// the reset request is not sent.
						e.printStackTrace();
						TLogger.e(TAG, "验证码验证解析json出错");
					}
					break;
				/**找回密码请求*/
				case REQUEST_TEL_FIND_PWD:
					try {
						JSONObject jsonObject = new JSONObject(result);
						int errorCode = jsonObject.getInt("errorCode");
						if (errorCode != 0){
							String msg = jsonObject.getString("msg");
							SimplePrompt.getIntance().showErrorMessage(this,msg);
						}else {
							// The dialog is kept in a field so the button's listener can dismiss
							// it. setCancelable(false) leaves that button as the only way to close
							// it.
							dialog = new AlertDialog(TelFindpwdNextActivity.this)
									.builder()
									.setTitle("重置密码")
									.setMsg("重置密码成功")
									.setCancelable(false)
									.setPositiveButton("确定", new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											//关闭之前的找回密码页面
											finishActivity(TelFindpwdActivity.class);
											// finishActivity above closes the earlier
											// TelFindpwdActivity, and back() is then called for
											// this screen before the dialog is dismissed.
											back();
											dialog.dismiss();
										}
									});
							dialog.show();
							
						}
					} catch (JSONException e) {
						TLogger.e(TAG, "找回密码解析json出错");
					}
					
					break;

				default:
					break;
			}
		}
	}
 
}
