/*
 * Shows a news screen with a swipeable strip of top stories above a list that loads more rows on
 * demand. On start, each part is filled from a cached JSON string if one exists; otherwise it is
 * requested over HTTP. Responses come back through reciveHttpRespondInfo, which routes them by
 * request type to initTopNews or initNewsList. Both parse the same envelope, where errorCode 0
 * means success and content holds the data, and turn each item into a WeiNews via resolveNews.
 * newsList grows across pages and is shared by the list adapter and the item click handler, while
 * toplist feeds the pager adapter and the dot indicators.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.adapter.NewsListAdapter;
import com.minovex.app.config.AppConfig;
import com.minovex.app.config.WSKConfig;
import com.minovex.app.entity.WeiNews;
import com.minovex.app.widget.LoadMoreListView;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.cache.CacheUtil;
import com.minovex.util.extend.app.HttpRequestSignUtil;
import com.minovex.util.http.BaseRequest;
import com.minovex.util.http.BaseResponse;
import com.minovex.util.http.HttpClientUtil;
import com.minovex.util.http.HttpRequestDelegate;
import com.minovex.util.http.RequestType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiNewsActivity extends BaseActivity implements HttpRequestDelegate , LoadMoreListView.OnLoadListener {

	@InjectView(id=R.id.btn_back)
	private Button btn_back;
	@InjectView(id=R.id.lv_news_list)
	private LoadMoreListView lv_news_lists;
	private AsyncHttpClient httpClient;
	/**
	 * Holds every page received so far. Its size is sent as the next offset, and the adapter is
	 * built on this same list, so the list is only appended to and never replaced.
	 */
	private List<WeiNews> newsList;
	/**
	 * Rebuilt from scratch on each successful top-news parse and null until one arrives, which is
	 * what gates caching of the top-news JSON.
	 */
	private List<WeiNews> toplist;
	private WSKConfig wskConfig;
	private NewsListAdapter adapter;
	@InjectView(id = R.id.vp_feature)
	private ViewPager vp_feature = null;// 存放图片的滑动条
	private CacheUtil cacheUtil;
	private ImageView imageView = null; // 底部按钮
	private ImageView[] imageViews = null;// 放置底部按钮的数组，底部按钮即类似于小园点
	@InjectView(id = R.id.ll_feature)
	private ViewGroup ll_feature = null;// 放置底部按钮的容器
	/**
	 * Set by onLoad and never cleared in this class.
	 */
	private boolean isLoadMore=false;
	private static String topNewsKey="TopNewsKey";
	private static String listKey="WeiNewsList";
	private static final String TAG="News";
	/**
	 * Page length sent as "length" with every list request, both the first and each load-more.
	 */
	private int initialListSize=10;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because the cache lookup and the list request read cacheUtil
		// and newsList, which it creates.
		initView();
		//判断是否含有缓存
		getCacheOrNetWork();
	}

	private void initView() {
		newsList = new ArrayList<WeiNews>();
		httpClient=this.getTAApplication().getHttpClient();
		wskConfig=this.getTAApplication().getConfig();
		cacheUtil = CacheUtil.get(this);
		//初始化图片载入配置对象
	    initImageLoader();

	}
    /**
     * 判断是否有缓存
     */
	private void getCacheOrNetWork() {
		// One prompt covers both parts. It is dismissed from initNewsList on a parsed page or at
		// the end of a response, so a start with a cached list hides it when that list is parsed.
		SimplePrompt.getIntance().showLoadingMessage(this, "正在请求，请稍后", true);
		// Each part is checked separately, so one may come from the cache while the other goes to
		// the network. A cached string is parsed exactly like a fresh response.
		if(cacheUtil.getAsString(topNewsKey) == null) {
			requestTopNews();
		} else {
			String json=cacheUtil.getAsString(topNewsKey);
			try {
				initTopNews(json);
			} catch (JSONException e) {
				TLogger.e(TAG, "从缓存解析topnews出错");
				SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
			}
			
		}
		if(cacheUtil.getAsString(listKey)==null){
			requestNewsList();
		}else{
			String json=cacheUtil.getAsString(listKey);
			try {
				initNewsList(json);
			} catch (JSONException e) {
				TLogger.e(TAG, "从缓存解析newslist出错");
				SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
			}
		}
	}

	private void requestTopNews() {
		BaseRequest request=new BaseRequest();
		RequestParams params=new RequestParams();
		request.requestURL=AppConfig.WEINEWSTOPURL;
		request.delegate=this;
		request.type=RequestType.REQUEST_TYPE_TOPNEWS;
		request.params=HttpRequestSignUtil.signRequest(params);
		HttpClientUtil.getIntance().request(request, httpClient);
	}
	private void requestNewsList(){
		BaseRequest request=new BaseRequest();
		RequestParams params=new RequestParams();
		params.put("length", initialListSize);
		// The offset is the number of rows already held: 0 on the first request, 10 after one full
		// page of 10, and so on.
		params.put("offset", newsList.size());
		request.params=HttpRequestSignUtil.signRequest(params);
		request.requestURL=AppConfig.WEINEWSLISTURL;
		request.delegate=this;
		request.type=RequestType.REQUEST_TYPW_NEWSLIST;
		HttpClientUtil.getIntance().request(request, httpClient);
	}
	@Override
	public void reciveHttpRespondInfo(BaseResponse res) {
		// A non-success result calls setOnloadComplete, as a successful later page does, and skips
		// both parsing and caching.
		if(res.resultCode!=AppConfig.NETSUCCESSCODE){
			TLogger.e(TAG, "网络连接失败");
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
			lv_news_lists.setOnloadComplete();
			return;
		}
		String json= res.resultMessage;
		switch(res.type){
		case REQUEST_TYPE_TOPNEWS: //置顶新闻  会有缓存
			try {
				// The cache is written only after the response was parsed and shown, so a bad
				// response is fetched again on the next start.
				initTopNews(json);
				if (toplist != null) {
					cacheUtil.put(topNewsKey, json);
				}
			} catch (JSONException e) {
				TLogger.e(TAG, "解析置顶新闻json错误");
				SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERROR);
			}
			break;
		case REQUEST_TYPW_NEWSLIST: //新闻列表 同样存在缓存
			try {
				// Once onLoad has set isLoadMore, later list responses are not cached. The cached
				// list therefore holds only a page fetched before any load-more, and only once it
				// has been shown.
				initNewsList(json);
				if(!isLoadMore && adapter != null){
					cacheUtil.put(listKey, json);
				}
			} catch (JSONException e) {
				TLogger.e(TAG, "解析新闻列表json错误");
				SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERROR);
			}
			break;
		default:
			break;
		}
		SimplePrompt.getIntance().dismiss();
	}

	private void initTopNews(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		int error = object.getInt("errorCode");
		// A non-zero errorCode only shows a message and leaves toplist as it was (null on a first
		// start), so the caller does not cache that response.
		if (error == 0) {
			JSONArray contentArray=object.getJSONArray("content");
			toplist=new ArrayList<WeiNews>();
			for (int i=0;i<contentArray.length();i++){
				toplist.add(resolveNews(contentArray.getJSONObject(i)));
			}
			// The pager and dots are built only after toplist is complete, since the adapter's
			// count and the dot array size both read it.
			initPagerViews();
		} else {
			SimplePrompt.getIntance().showErrorMessage(this,AppConfig.NETERRORMSG);
			return;
		}
	}

	/**
	 * 初始化新闻列表
	 * @param json
	 * @throws JSONException 
	 */
	private void initNewsList(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		int error = object.getInt("errorCode");
		if (error == 0) {
			JSONObject content=object.getJSONObject("content");
			int count=TStringUtils.toInt(content.getString("count"));
			int offset=TStringUtils.toInt(content.getString("offset"));
			int length=TStringUtils.toInt(content.getString("length"));
			// This is true once this page reaches or passes count. For example, count 25, offset
			// 20, length 10 gives 25 <= 30, so setEnable is called; with offset 10 it is 25 <= 20,
			// which is false.
			if(count<=offset+length){
				lv_news_lists.setEnable();
			}
			JSONArray list=content.getJSONArray("list");
			// Rows are appended, so a load-more page follows the earlier ones in the same list.
			for(int i=0;i<list.length();i++){
				newsList.add(resolveNews(list.getJSONObject(i)));
			}
			// The first successful page creates and attaches the adapter; later pages only notify
			// it and end the list's load state. A null adapter therefore means no page has been
			// shown yet.
			if(adapter==null){
				adapter=new NewsListAdapter(this, newsList,options);
				lv_news_lists.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
				lv_news_lists.setOnloadComplete();
			}
			SimplePrompt.getIntance().dismiss();
		} else {
			TLogger.e(TAG, "获取新闻列表服务器错误");
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERROR);
			return;
		}
		
	}
	private void initPagerViews() {
		int size=toplist.size();
		vp_feature.setAdapter(new GuidePageAdapter());// 设置填充ViewPager页面的适配器
		vp_feature.setOnPageChangeListener(new GuidePageChangeListener());// 设置一个监听器，当ViewPager中的页面改变时调用
		vp_feature.setCurrentItem(0);
		/* 初始化底部小点 */
		imageViews = new ImageView[size];
		for (int i = 0; i < size; i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.dot_selected);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.dot_unselected);
			}
			ll_feature.addView(imageViews[i]);
		}
	}
	/**
	 * Every field is read with getString, so a missing key throws JSONException and aborts the
	 * page parse, leaving any rows already appended in newsList.
	 */
	private WeiNews resolveNews(JSONObject object) throws JSONException{
		WeiNews news=new WeiNews();
		news.setId(object.getString("id"));
		news.setTitle(object.getString("title"));
		news.setTime(object.getString("time"));
		// The image path from the feed is joined to the configured base with a slash, so the
		// stored value is the base, then "/", then the feed's img string.
		news.setImg(wskConfig.getQiniuURL()+"/"+object.getString("img"));
		news.setOntop(object.getString("ontop"));
		news.setOrder(object.getString("order"));
		news.setValid(object.getString("valid"));
		return news;
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		lv_news_lists.setOnloadListener(this);
		lv_news_lists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Bundle bundle=new Bundle();
				// The click position indexes newsList directly, the same list the adapter shows;
				// the detail screen reads this "id" extra.
				bundle.putString("id", newsList.get(position).getId());
				startActivity(WeiNewsActivity.this,
						WeiNewsDetailActivity.class, bundle);
			}
			
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class GuidePageAdapter extends PagerAdapter {
		private LayoutInflater inflater = getLayoutInflater();
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// The count follows toplist, which is set before this adapter is attached.
			return toplist.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
	        // Each page is inflated fresh and added to the container. The returned layout is the
	        // key object that destroyItem removes and isViewFromObject compares.
	        View imageLayout = inflater.inflate(R.layout.view_pager_image, view, false);
	        assert imageLayout != null;
	        TextView tv_top_title = (TextView) imageLayout.findViewById(R.id.tv_top_title);
	        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
	        ImageLoader.getInstance().displayImage(toplist.get(position).getImg(), imageView, options);
	        //将view加入到ViewPager
			tv_top_title.setText(toplist.get(position).getTitle());
			view.addView(imageLayout, 0);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//跳转到详细界面
					Bundle bundle=new Bundle();
					// position is captured as final, so each page's click opens its own story.
					bundle.putString("id", toplist.get(position).getId());
					startActivity(WeiNewsActivity.this,
							WeiNewsDetailActivity.class, bundle);
				}
			});
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved.
			return null;
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The selected dot is set on every pass and every other index is reset, so exactly one
			// dot ends up selected.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.dot_selected);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.dot_unselected);
				}
			}
		}
	}

	@Override
	public void onLoad() {
		// The flag is set before the request, so that response is not written to the cache.
		isLoadMore=true;
		requestNewsList();
	}
}
