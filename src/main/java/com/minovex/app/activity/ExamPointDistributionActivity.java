/*
 * Loads and lists the exam-point distribution for one record whose id arrives in the launching
 * intent. onCreate reads that id and posts a signed request. The async handler passes the body to
 * initData, which DES-decrypts it and checks errorCode; when the code is 0 it fills an
 * ExamPointDistributeAdapter for the list view. A title-bar checkbox and the inherited popupWindow
 * are tied together, so checking the box shows the menu and dismissing the menu clears the check.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.adapter.ExamPointDistributeAdapter;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.ExamPointDistribute;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.extend.app.DESUtils;
import com.minovex.util.extend.app.HttpRequestSignUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamPointDistributionActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.lv_point_distribute)
	private ListView lv_point_distribute;
	@InjectView(id = R.id.cb_menu_open_close)
	private CheckBox cb_menu_open_close;//全盘考点菜单按钮折叠开关
	@InjectView(id=R.id.view_menu_bar)
	private ViewGroup view_menu_bar;
	
	private AsyncHttpClient httpClient;
	/**
	 * Rebuilt on every initData call before errorCode is checked, so a failed response leaves it
	 * empty while the list view keeps whatever adapter it already had.
	 */
	private ArrayList<ExamPointDistribute> list;
	private ExamPointDistributeAdapter adapter;
	private static String TAG = "ExamPointDistributionActivity";
	/**
	 * Record id read from the intent extra "id"; it is the only field the request sends before
	 * signing.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initMenu();
	}
	
	@Override
	public void initMenu() {
		super.initMenu();
		// Only the checked state opens the popup, so unchecking by hand does nothing here. The
		// popup closes through its own dismissal, whose listener then resets the box.
		cb_menu_open_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					popupWindow.showAsDropDown(view_menu_bar);
			        popupWindow.update();
				}
			}
		});
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Keeps the toggle in step with the popup. The resulting false callback fails the
				// isChecked test, so no show-dismiss loop starts.
				cb_menu_open_close.setChecked(false);
			}
		});// 设置消失事件
	}

	private void initView() {
		httpClient = getTAApplication().getHttpClient();
		// Precondition: the launching intent must carry extras holding an "id" string, because
		// getExtras() returns null for an intent without extras.
		id=this.getIntent().getExtras().getString("id");
		initRequest();
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);

	}

	private void initRequest() {
		// The loading prompt stays up until initData dismisses it on errorCode 0; every other path
		// calls showErrorMessage instead.
		SimplePrompt.getIntance().showLoadingMessage(this, "正在加载，请稍后", true);
		RequestParams params = new RequestParams();
		params.put("id", id);
		// The signed object returned here is the one posted, so the reassignment must come before
		// the post.
		params = HttpRequestSignUtil.signRequest(params);
		httpClient.post(AppConfig.EXAMPOINTDISTRIBUTEURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = TStringUtils.byteToString(responseBody);
						try {
							initData(json);
						} catch (JSONException e) {
							SimplePrompt.getIntance().showErrorMessage(
									ExamPointDistributionActivity.this,
									"获取数据失败");
							TLogger.e(TAG, "解析json出错");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						SimplePrompt.getIntance().showErrorMessage(
								ExamPointDistributionActivity.this,
								AppConfig.NETERROR);
						TLogger.e(TAG, "网络连接失败");

					}

				});

	}

	private void initData(String json) throws JSONException {
		try {
			// If decryption throws, the trace is printed and the undecrypted text is parsed as it
			// is.
			json = DESUtils.decryptDES(json, AppConfig.DES_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject object = new JSONObject(json);
		list = new ArrayList<ExamPointDistribute>();
		// getInt throws JSONException when errorCode is absent, and onSuccess reports that as
		// 获取数据失败.
		int errorCode = object.getInt("errorCode");
		if (errorCode == 0) {
			JSONArray content = object.getJSONArray("content");
			for (int i = 0; i < content.length(); i++) {
				JSONObject entityJsonObject = content.getJSONObject(i);
				ExamPointDistribute entity = new ExamPointDistribute();
				// Each of the five fields is read with getString, so every element must carry all
				// five keys or the whole load fails.
				entity.setCatalog_id(entityJsonObject.getString("catalog_id"));
				entity.setExamed_law(entityJsonObject.getString("examed_law"));
				entity.setExamed_point(entityJsonObject
						.getString("examed_point"));
				entity.setExamed_times(entityJsonObject
						.getString("examed_times"));
				entity.setId(entityJsonObject.getString("id"));
				list.add(entity);
			}
			adapter = new ExamPointDistributeAdapter(
					ExamPointDistributionActivity.this, list);
			lv_point_distribute.setAdapter(adapter);
			SimplePrompt.getIntance().dismiss();
		} else {
			// For a non-zero code the server's msg text is shown; if msg is missing, getString
			// throws instead.
			String msg = object.getString("msg");
			SimplePrompt.getIntance().showErrorMessage(
					ExamPointDistributionActivity.this, msg);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		popupWindow.dismiss();	//当活动销毁后，要隐藏掉这个window，否则要报异常的
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		}

	}

}
