/*
 * Collects free-text feedback of up to 500 characters and posts it with the user's uuid. A text
 * watcher keeps a running "count/limit" label and trims anything past the limit. On submit, the
 * text passes through TStringUtils.delSpace and an empty result is refused; otherwise postFeedback
 * sends it, and its async handler reports success only when the reply's errorCode is 0.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.et_my_view)
	private EditText et_my_view;
	@InjectView(id = R.id.btn_submit)
	private Button btn_submit;
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.tv_all_text_count)
	private TextView tv_all_text_count;
	private AsyncHttpClient httpClient;
	private static String TAG = "FeedbackActivity";
	/**
	 * Character limit used both for the counter label and for trimming; onCreate shows the counter
	 * at 0 before any typing.
	 */
	private static int ALL_TEXT_COUNT=500;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpClient = getTAApplication().getHttpClient();
		tv_all_text_count.setText("0/"+ALL_TEXT_COUNT);
		
	}

	@Override
	protected void registerListener() {
		btn_submit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		et_my_view.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: a paste that reaches 520 characters first shows 520/500. The delete
				// then keeps indices 0 to 499, and that change to the Editable runs
				// afterTextChanged again with length 500, which shows 500/500 and skips the trim.
				tv_all_text_count.setText(s.length()+"/"+ALL_TEXT_COUNT);
				if(s.length()>ALL_TEXT_COUNT){
					SimplePrompt.getIntance().showErrorMessage(FeedbackActivity.this, "您输入的字数超过限制");
					s.delete(ALL_TEXT_COUNT, s.length());
				}
			}
		});
	}

	/**
	 * data is the delSpace-processed, non-empty text from onClick. The uuid is read from the
	 * application's user info, which must be set before the user submits.
	 */
	private void postFeedback(String data) {
		SimplePrompt.getIntance().showLoadingMessage(FeedbackActivity.this,
				"正在提交，请稍后", true);
		RequestParams params = new RequestParams();
		params.put("suggest", data);
		params.put("uuid", getTAApplication().getUserInfo().getUuid());
		// Only the object returned by signing is posted, so the suggest and uuid fields must be
		// added before this call.
		params = HttpRequestSignUtil.signRequest(params);
		httpClient.post(AppConfig.FEEDBACKURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						String json = TStringUtils.byteToString(responseBody);
						try {
							JSONObject object = new JSONObject(json);
							int error = object.getInt("errorCode");
							// A non-zero code, an unparseable body and a network failure all show
							// the same 提交失败 message; only the logged text tells them apart.
							if (error == 0) {
								SimplePrompt.getIntance().showSuccessMessage(
										FeedbackActivity.this, "提交成功");
							} else {
								SimplePrompt.getIntance().showErrorMessage(
										FeedbackActivity.this, "提交失败");
								TLogger.e(TAG, "提交失败，error不是o");
							}
						} catch (JSONException e) {
							SimplePrompt.getIntance().showErrorMessage(
									FeedbackActivity.this, "提交失败");
							TLogger.e(TAG, "提交失败，解析返回json错误");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						SimplePrompt.getIntance().showErrorMessage(
								FeedbackActivity.this, "提交失败");
						TLogger.e(TAG, "提交失败，网络连接错误");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			String feedback = TStringUtils.delSpace(et_my_view.getText()
					.toString());
			// When delSpace leaves an empty string, a prompt asks for input and no request is
			// sent.
			if (feedback.equals("")) {
				SimplePrompt.getIntance().showErrorMessage(this, "亲，请输入您的意见");
				break;
			}
			postFeedback(feedback);
			break;
		case R.id.btn_back:
			back();
			break;
		}
	}
}
