/*
 * Shows one law article: the title comes from the launching intent, and the body text plus four
 * availability flags come from a signed POST that sends the "parentId" extra as "id". onCreate
 * stores the extras, shows a loading prompt and starts the request, then applies the saved font
 * size and wires the drop-down menu. The response handler decrypts and parses the reply, fills the
 * text view and greys out bottom-bar buttons whose flag is "0". The four bar buttons open linked
 * pages, passing the same id plus a "type" string that LawsRelatedActivity reads to choose which
 * field to show.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 法条详情页面
 */
public class LawsDetailActivity extends BaseActivity implements
		View.OnClickListener {
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.tv_laws_detail_title)
	private TextView tv_laws_title;
	@InjectView(id = R.id.tv_laws_detail)
	private TextView tv_laws_detail;
	@InjectView(id = R.id.view_menu_bar)
	private ViewGroup view_menu_bar;
	@InjectView(id = R.id.cb_menu_open_close)
	private CheckBox cb_menu_open_close;

	@InjectView(id = R.id.btn_laws_mingtijiaodu)
	private Button btn_laws_mingtijiaodu;
	@InjectView(id = R.id.btn_laws_zhentilianjie)
	private Button btn_laws_zhentilianjie;
	@InjectView(id = R.id.btn_laws_niudaoxiaoshi)
	private Button btn_laws_niudaoxiaoshi;
	@InjectView(id = R.id.btn_laws_xiangguanfatiao)
	private Button btn_laws_xiangguanfatiao;

	// 配置信息，读取保存的字体大小
	private TAIConfig config;
	/**
	 * Request and navigation key; the "0" default is replaced in onCreate by the "parentId" extra,
	 * which LawsSearchListActivity sets from the chosen entry's id.
	 */
	private String id = "0";

	private AsyncHttpClient httpClient;
	private String title;
	private final String TAG = "LAWSDETAIL";

	/**
	 * Availability flags from the response; each starts as "1", so every bar button keeps its
	 * enabled look until a response sends "0" for it.
	 */
	private String is_analysis = "1";
	private String is_related_law = "1";
	private String is_exercise = "1";
	private String is_exam = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = this.getTAApplication().getPreferenceConfig();

		// getExtras returns null when the intent carries no extras, so launchers must supply a
		// bundle with "title" and "parentId".
		Bundle bundle = this.getIntent().getExtras();
		title = bundle.getString("title");
		id = bundle.getString("parentId");

		tv_laws_title.setText(title);

		// The reply is handled later through the async client's callback, so font size and menu
		// setup below are done before initData runs.
		this.getCacheOrNetWork();
		this.initFontSize();
		this.initMenu();
	}

	@Override
	public void initMenu() {
		super.initMenu();
		// Checking the menu box shows the shared popup under the menu bar; the dismiss listener
		// below unchecks the box so the next check opens the popup again.
		cb_menu_open_close
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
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

	@Override
	protected void onAfterSetContentView() {
		super.onAfterSetContentView();
	}

	/**
	 * 缓存或者网络数据处理
	 */
	private void getCacheOrNetWork() {
		SimplePrompt.getIntance().showLoadingMessage(this, "正在加载内容，请稍后", true);
		this.initRequest();
	}

	/**
	 * 设置字体大小
	 */
	private void initFontSize() {
		// Stored levels 1 to 4 map to small, middle, big and the largest size; a missing key reads
		// as 2 (middle), and any other value leaves the view's current size.
		int fontType = config.getInt(AppConfig.APP_FONT_SIZE_KEY, 2);
		switch (fontType) {
		case 1:
			tv_laws_detail.setTextSize(AppConfig.FONT_SIZE_SMALL);
			break;
		case 2:
			tv_laws_detail.setTextSize(AppConfig.FONT_SIZE_MIDDLE);
			break;
		case 3:
			tv_laws_detail.setTextSize(AppConfig.FONT_SIZE_BIG);
			break;
		case 4:
			tv_laws_detail.setTextSize(AppConfig.FONT_SIZE_BUGE);
			break;
		default:
			break;
		}
	}

	private void initRequest() {
		httpClient = this.getTAApplication().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("id", id);
		// The parameters are signed before posting; on a success callback initData is reached only
		// when the status equals NETSUCCESSCODE, otherwise the network error is shown.
		httpClient.post(AppConfig.EXAMLOWDETAILURL, HttpRequestSignUtil.signRequest(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode != AppConfig.NETSUCCESSCODE) {
							SimplePrompt.getIntance().showErrorMessage(
									LawsDetailActivity.this, AppConfig.NETERROR);
							return;
						}
						String sResult = TStringUtils.byteToString(responseBody);
						initData(sResult);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						TLogger.e(TAG, "请求网络错误，错误码：" + statusCode);
						SimplePrompt.getIntance().showErrorMessage(
								LawsDetailActivity.this, AppConfig.NETERROR);
					}

				});

	}

	private void initData(String sDetail) {
		// If decryption throws, the exception is only printed and parsing goes on with the
		// undecoded response text.
		try {
			sDetail = DESUtils.decryptDES(sDetail, AppConfig.DES_KEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject object = new JSONObject(sDetail);
			// A non-zero errorCode shows the message and returns before the text, the flags or the
			// bar state are touched.
			int error = object.getInt("errorCode");
			if (error != 0) {
				SimplePrompt.getIntance().showErrorMessage(this,
						AppConfig.NETERRORMSG);
				return;
			}
			JSONObject contentJsonObject = object.getJSONObject("content");
			// All five fields are read with getString, so a missing key throws JSONException
			// before setText and the detail view stays empty.
			String content = contentJsonObject.getString("law_content");
			this.is_analysis = contentJsonObject.getString("is_analysis");
			this.is_exam = contentJsonObject.getString("is_exam");
			this.is_exercise = contentJsonObject.getString("is_exercise");
			this.is_related_law = contentJsonObject.getString("is_related_law");
			tv_laws_detail.setText(content);

		} catch (JSONException e) {
			SimplePrompt.getIntance().showErrorMessage(this,
					AppConfig.NETERRORMSG);
			TLogger.e(TAG, "解析数据失败");
			return;
		}
		// Reached only after a successful parse, so a failed response leaves all four buttons in
		// their default enabled look.
		this.setBarState();
		SimplePrompt.getIntance().dismiss();
	}

	/**
	 * Flags map to buttons as is_analysis to mingtijiaodu, is_exam to zhentilianjie, is_exercise
	 * to niudaoxiaoshi and is_related_law to xiangguanfatiao; each "0" makes its button
	 * unclickable, turns its text gray and swaps its top drawable for the "_none" image, and
	 * nothing here ever re-enables a button.
	 */
	private void setBarState() {
		if (is_analysis.equals("0")) {
			btn_laws_mingtijiaodu.setClickable(false);
			btn_laws_mingtijiaodu.setTextColor(this.getResources().getColor(R.color.gray));
			btn_laws_mingtijiaodu.setCompoundDrawablesWithIntrinsicBounds(null,
					this.getResources().getDrawable(R.drawable.btn_tabbar_fx_none), null, null);
		}
		if (is_exam.equals("0")) {
			btn_laws_zhentilianjie.setClickable(false);
			btn_laws_zhentilianjie.setTextColor(this.getResources().getColor(R.color.gray));
			btn_laws_zhentilianjie.setCompoundDrawablesWithIntrinsicBounds(null,
					this.getResources().getDrawable(R.drawable.btn_tabbar_lj_none), null, null);
		}
		if (is_exercise.equals("0")) {
			btn_laws_niudaoxiaoshi.setClickable(false);
			btn_laws_niudaoxiaoshi.setTextColor(this.getResources().getColor(R.color.gray));
			btn_laws_niudaoxiaoshi.setCompoundDrawablesWithIntrinsicBounds(null,
					this.getResources().getDrawable(R.drawable.btn_tabbar_cs_none), null, null);
		}
		if (is_related_law.equals("0")) {
			btn_laws_xiangguanfatiao.setClickable(false);
			btn_laws_xiangguanfatiao.setTextColor(this.getResources().getColor(R.color.gray));
			btn_laws_xiangguanfatiao.setCompoundDrawablesWithIntrinsicBounds(null,
					this.getResources().getDrawable(R.drawable.btn_tabbar_xg_none), null, null);
		}
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		btn_laws_mingtijiaodu.setOnClickListener(this);
		btn_laws_zhentilianjie.setOnClickListener(this);
		btn_laws_niudaoxiaoshi.setOnClickListener(this);
		btn_laws_xiangguanfatiao.setOnClickListener(this);
		cb_menu_open_close
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							popupWindow.showAsDropDown(view_menu_bar);
							popupWindow.update();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Each bar button forwards the same id with a type string: "1" and "4" open
		// LawsRelatedActivity with a suffixed title, while "2" and "3" open their own activities
		// without a title.
		switch (v.getId()) {
		case R.id.btn_back:
			this.back();
			break;
		case R.id.btn_laws_mingtijiaodu:
			// 查看命题角度
			Bundle bundleJiaodu = new Bundle();
			// For example, title "X" becomes "X-命题角度分析" with type "1", which LawsRelatedActivity
			// answers with the analysis field.
			bundleJiaodu.putString("title", title + "-命题角度分析");
			bundleJiaodu.putString("type", "1");
			bundleJiaodu.putString("id", id);
			this.startActivity(this, LawsRelatedActivity.class, bundleJiaodu);
			break;
		case R.id.btn_laws_zhentilianjie:
			// 查看真题链接
			Bundle bundleZhenti = new Bundle();
			bundleZhenti.putString("id", id);
			bundleZhenti.putString("type", "2");
			this.startActivity(this, ZhentiRelatedActivity.class, bundleZhenti);
			break;
		case R.id.btn_laws_niudaoxiaoshi:
			// 查看小试牛刀练习
			Bundle bundleXiaoshi = new Bundle();
			bundleXiaoshi.putString("id", id);
			bundleXiaoshi.putString("type", "3");
			this.startActivity(this, XiaoshiNiudaoRelatedActivity.class,
					bundleXiaoshi);
			break;
		case R.id.btn_laws_xiangguanfatiao:
			// 查看相关法条
			Bundle bundle = new Bundle();
			bundle.putString("type", "4");
			bundle.putString("id", id);
			bundle.putString("title", title + "-相关法条");
			this.startActivity(this, LawsRelatedActivity.class, bundle);
			break;
		default:
			break;
		}
	}
}
