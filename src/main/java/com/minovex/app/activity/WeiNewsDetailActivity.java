/*
 * Shows one news item. It takes the "id" extra from the starting intent and posts a signed request
 * for that item. On success it parses the JSON envelope into a WeiNews and fills the title, the
 * date and a WebView with the item's HTML content. Parsing and display run inside the HTTP success
 * callback, after onCreate has returned.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.WeiNews;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiNewsDetailActivity extends BaseActivity {

	@InjectView(id = R.id.tv_news_detail_date)
	private TextView tv_news_detail_date;
	@InjectView(id = R.id.tv_news_detail_title)
	private TextView tv_news_detail_title;
	@InjectView(id = R.id.wv_info)
	private WebView wv_info;
	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	private AsyncHttpClient httpClient;
	private String newsId;
	private WeiNews news;
	private static final String TAG = "NewsDetail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() must be non-null, so the caller has to start this screen with a bundle; the
		// list screen puts the story id under "id".
		newsId = this.getIntent().getExtras().getString("id");
		httpClient = this.getTAApplication().getHttpClient();
		Log.d("mj", "newsId=" + newsId);
		initRequest();
	}

	@Override
	protected void registerListener() {
		super.registerListener();
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
	}

	private void initRequest() {
		SimplePrompt.getIntance().showLoadingMessage(this, "正在加载，请稍后", true);
		RequestParams params = new RequestParams();
		params.put("id", newsId);
		httpClient.post(AppConfig.WEINEWSDETAIL,
				HttpRequestSignUtil.signRequest(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = TStringUtils.byteToString(responseBody);
						try {
							initData(json);
						} catch (JSONException e) {
							TLogger.e(TAG, "解析新闻详细json出错");
							SimplePrompt.getIntance().showErrorMessage(
									WeiNewsDetailActivity.this,
									AppConfig.NETERRORMSG);
						}
					}


					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						TLogger.e(TAG, "网络连接错误");
						SimplePrompt.getIntance().showErrorMessage(
								WeiNewsDetailActivity.this,
								AppConfig.NETERROR);
					}
				});
	}

	private void initData(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		int error = object.getInt("errorCode");
		// A missing key throws JSONException, which onSuccess catches, and a non-zero errorCode
		// shows a message; in both cases initView is not reached.
		if (error == 0) {
			JSONObject content = object.getJSONObject("content");
			news = new WeiNews();
			news.setId(content.getString("id"));
			news.setTitle(content.getString("title"));
			news.setTime(content.getString("time"));
			news.setContent(content.getString("content"));
			// Stored as returned, without the base URL the list screen prepends.
			news.setImg(content.getString("img"));
			news.setOntop(content.getString("ontop"));
			news.setOrder(content.getString("order"));
			news.setValid(content.getString("valid"));
			initView();
		} else {
			SimplePrompt.getIntance().showErrorMessage(this,
					AppConfig.NETERRORMSG);
			TLogger.e(TAG, "参数错误");
		}

	}

	private void initView() {
		tv_news_detail_title.setText(news.getTitle());
		tv_news_detail_date.setText(news.getTime());
		
		// The style block is prepended ahead of the doctype and html, so it sits before the html
		// element rather than inside head.
		String CSS_STYLE = "<style>* {font-size:18px;line-height:20px;}p {color:#575757;}</style>";
		String html = "<!DOCTYPE html PUBLIC -//W3C//DTD XHTML 1.0 Transitional//ENhttp://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd>"
				+ "<html xmlns=http://www.w3.org/1999/xhtml>"
				+ "<head>"
				+ "<meta http-equiv=Content-Type content=text/html; charset=utf-8/>"
				+ "<body>" + news.getContent() + "</body></html>";
		wv_info.getSettings().setDefaultTextEncodingName("utf-8");
	    wv_info.getSettings().setDisplayZoomControls(false);
		// A null base URL loads the page with no origin. loadDataWithBaseURL takes the html as it
		// is (no URL decoding), so '#', '%' and ' are not escaped.
		wv_info.loadDataWithBaseURL(
		           null,
		           CSS_STYLE
		           + html, "text/html", "utf-8",
		           null);
		wv_info.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The loading prompt is dismissed only here, on the path that displayed content.
		SimplePrompt.getIntance().dismiss();
	}
}
