/*
 * Shows one kind of content linked to a law article, chosen by the "type" extra. onCreate reads
 * "id", "type" and "title" from the intent, shows the title, and posts a signed request carrying
 * type and id. The callback decrypts and parses the reply and puts a single text field into the
 * content view. Font size follows the same stored preference as the detail page, and the menu
 * check box drives the shared popup.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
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
import com.minovex.util.config.TAIConfig;
import com.minovex.util.extend.app.DESUtils;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 法条关联内容页面
 */
public class LawsRelatedActivity extends BaseActivity {
	private static final String TAG = "RelateLaws";
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.tv_laws_title)
	private TextView tv_laws_title;
	@InjectView(id = R.id.tv_content)
	private TextView tv_content;

	@InjectView(id = R.id.view_menu_bar)
	private ViewGroup view_menu_bar;
	@InjectView(id = R.id.cb_menu_open_close)
	private CheckBox cb_menu_open_close;

	private TAIConfig config;
	private AsyncHttpClient httpClient;
	/**
	 * Defaults are overwritten by the intent extras in onCreate; type must arrive non-null because
	 * initData calls equals on it.
	 */
	private String id = "";
	private String type = "1";
	private String title = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = LawsRelatedActivity.this.getIntent().getExtras();
		config = this.getTAApplication().getPreferenceConfig();
		
		id = bundle.getString("id");
		type = bundle.getString("type");
		title = bundle.getString("title");
		
		tv_laws_title.setText(title);
		
		// Starts before font and menu setup, but the reply is handled later through the callback,
		// after onCreate has returned.
		this.initRequest();
		
		this.initFontSize();
		this.initMenu();
	}

	@Override
	public void initMenu() {
		super.initMenu();
		cb_menu_open_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					popupWindow.showAsDropDown(view_menu_bar);
					popupWindow.update();
				}
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				cb_menu_open_close.setChecked(false);
			}
		});
	}
	
	/**
	 * 设置字体大小
	 */
	private void initFontSize() {
		// Levels 1 to 4 select small through largest size; a missing key defaults to 2 (middle),
		// and other values keep the current size.
		int fontType = config.getInt(
				AppConfig.APP_FONT_SIZE_KEY, 2);
		switch (fontType) {
		case 1:
			tv_content.setTextSize(AppConfig.FONT_SIZE_SMALL);
			break;
		case 2:
			tv_content.setTextSize(AppConfig.FONT_SIZE_MIDDLE);
			break;
		case 3:
			tv_content.setTextSize(AppConfig.FONT_SIZE_BIG);
			break;
		case 4:
			tv_content.setTextSize(AppConfig.FONT_SIZE_BUGE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void registerListener() {
		super.registerListener();
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LawsRelatedActivity.this.back();
			}
		});
	}

	/**
	 * 根据不同Type请求不同页面的请求
	 */
	private void initRequest() {
		httpClient = this.getTAApplication().getHttpClient();
		SimplePrompt.getIntance().showLoadingMessage(this, "正在加载，请稍后", true);
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("id", id);
		// The status code is not checked here: every success callback goes to initData, and any
		// JSONException it throws is shown as the parse error, while HTTP failures show the
		// network error.
		httpClient.post(AppConfig.XIANGGUANFATIAOURL,HttpRequestSignUtil.signRequest(params), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = TStringUtils.byteToString(responseBody);
				try {
					LawsRelatedActivity.this.initData(json);
				} catch (JSONException e) {
					SimplePrompt.getIntance().showErrorMessage(LawsRelatedActivity.this, AppConfig.NETERRORMSG);
					TLogger.e(TAG, "解析数据错误");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				SimplePrompt.getIntance().showErrorMessage(LawsRelatedActivity.this, AppConfig.NETERROR);
				TLogger.e(TAG, "请求网络错误");
			}
		});
	}
	
	/**
	 * 判断当前是哪个页面，如果type=1，查看命题角度分析；否则查看相关法条
	 * @param json
	 * @throws JSONException
	 */
	private void initData(String json) throws JSONException {
		// A failed decryption is only logged, and the undecoded text goes on to the JSON parser.
		try {
			json =  DESUtils.decryptDES(json, AppConfig.DES_KEY);
		} catch (Exception e) {
			TLogger.e(TAG, "解密数据失败");
		}
		JSONObject jsonObject = new JSONObject(json);
		int error = jsonObject.getInt("errorCode");
		// A non-zero errorCode shows the message and stops, leaving the content view unchanged.
		if (error != 0) {
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
			return;
		} else {
			JSONArray array = jsonObject.getJSONArray("content");
			// Only the first element of the content array is used; getJSONObject(0) throws
			// JSONException on an empty array, which the caller reports.
			JSONObject object = array.getJSONObject(0);
			String law_content = "";
			// Type "1" reads law_content_analysis_content; any other type, such as "4" from the
			// detail page, reads law_related_law_content.
			if (type.equals("1")) {
				law_content = object.getString("law_content_analysis_content");
			} else {
				law_content = object.getString("law_related_law_content");
			}
			tv_content.setText(law_content);
			// The loading prompt is dismissed only on this success path.
			SimplePrompt.getIntance().dismiss();
		}
	}
}
