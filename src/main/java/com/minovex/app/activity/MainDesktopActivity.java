/*
 * Runs the app's home screen: a sliding side menu, an auto-playing banner carousel, two six-item
 * icon grids and a day countdown built from server settings. onCreate sends a signed settings
 * request whose reply returns through reciveHttpRespondInfo to initConfig, fetches the banner list
 * into bannerList before building the carousel, and refreshes the cached welcome image when
 * needed. Banner taps and the carousel pages share positions in bannerList. User-data sync goes
 * from downLoadUserData through DataSyncManager's listener callbacks to receiveData, which uploads
 * the result. The static SaveLoginStateUtils.isLogin flag decides whether many menu entries open
 * their screen or the login screen.
 */
package com.minovex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.config.WSKConfig;
import com.minovex.app.dmm.adapter.DeskTopSortAdapter;
import com.minovex.app.dmm.in.JsonRequestCallback;
import com.minovex.app.dmm.in.OnPagerClick;
import com.minovex.app.dmm.info.BannerEntity;
import com.minovex.app.dmm.info.BannerParentEntity;
import com.minovex.app.dmm.info.DeskTopGvInfo;
import com.minovex.app.dmm.ui.BannerUriActivity;
import com.minovex.app.dmm.ui.BoxActivityDetails;
import com.minovex.app.dmm.ui.DataCachingActivity;
import com.minovex.app.dmm.ui.DownloadListActivity;
import com.minovex.app.dmm.ui.MediaSearchActivity;
import com.minovex.app.dmm.ui.VideoPlayActivity;
import com.minovex.app.dmm.ui.WatchHistoryActivity;
import com.minovex.app.dmm.utils.BannersDmm;
import com.minovex.app.dmm.utils.Formate;
import com.minovex.app.dmm.utils.JsonRequestUtils;
import com.minovex.app.dmm.utils.Mj_Util_Screen;
import com.minovex.app.dmm.utils.PopUtils;
import com.minovex.app.dmm.utils.SaveLoginStateUtils;
import com.minovex.app.dmm.utils.UILLoadingImage;
import com.minovex.app.model.DataSyncManager;
import com.minovex.app.widget.AlertDialog;
import com.minovex.app.widget.CircleImageView;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.app.widget.SlidingMenu;
import com.minovex.common.AndroidVersionCheckUtils;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.cache.CacheUtil;
import com.minovex.util.db.TSQLiteDatabase;
import com.minovex.util.extend.app.HttpRequestSignUtil;
import com.minovex.util.http.BaseRequest;
import com.minovex.util.http.BaseResponse;
import com.minovex.util.http.HttpClientUtil;
import com.minovex.util.http.HttpRequestDelegate;
import com.minovex.util.http.RequestType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainDesktopActivity extends BaseActivity implements View.OnClickListener,
        HttpRequestDelegate, DataSyncManager.DataSyncListener {


    /**
     * Comma-separated keys sent as the "config" parameter. Of the response, initConfig reads
     * APP_COUNTDOWN_TIME and hands the version, update address and image server on to WSKConfig.
     */
    private static final String CONFIG_KEY = "APP_CURRENT_TIMES,APP_EXAME_TIME,APP_SESSION_TIME," +
            "APP_COUNTDOWN_TIME,APP_ANDROID_UPDATE_ADDRESS,APP_ANDROID_VERSION_NUMBER," +
            "APP_WELCOME_IMAGE_ANDROID," +
            "APP_WELCOME_START_TIME,APP_WELCOME_END_TIME,APP_QINIU_URL";
    /**
     * Log tag for the banner and view messages; initConfig logs under its own "mj" tag instead.
     */
    private static final String tag = "MainDesktopActivity";
    /**
     * Carousel built by initBanners once the banner reply parses; it stays null until then, which
     * is why onDestroy checks it.
     */
    BannersDmm banners;
    @InjectView(id = R.id.btn_menu_logout)
    private Button btn_menu_logout;
    @InjectView(id = R.id.menu_desktop)
    private SlidingMenu menu;
    @InjectView(id = R.id.iv_circle_people)
    private ImageView iv_people;
    @InjectView(id = R.id.ll_my_result)
    private ViewGroup ll_my_result;
    @InjectView(id = R.id.ll_my_ct)
    private ViewGroup ll_my_ct;
    @InjectView(id = R.id.ll_my_record)
    private ViewGroup ll_my_record;
    @InjectView(id = R.id.ll_my_fav)
    private ViewGroup ll_my_fav;
    @InjectView(id = R.id.ll_my_video_collect)
    private ViewGroup ll_my_video_collect;
    @InjectView(id = R.id.ll_my_setting_wsk)
    private RelativeLayout btn_app_setting;
    @InjectView(id = R.id.ll_download_list_wsk)
    private RelativeLayout re_download_list;
    @InjectView(id = R.id.ll_play_record_wsk)
    private RelativeLayout re_play_record;
    @InjectView(id = R.id.ll_my_cache_wsk)
    private RelativeLayout re_my_cache;
    @InjectView(id = R.id.dmm_ll_banner)
    private LinearLayout dmm_ll_banner;
    @InjectView(id = R.id.desk_top_connect)
    private TextView desk_top_connect;
    @InjectView(id = R.id.desk_top_my_class)
    private TextView desk_top_my_class;
    @InjectView(id = R.id.desk_top_content_search)
    private TextView desk_top_content_search;
    @InjectView(id = R.id.desktop_top_gridview)
    private GridView gv_top;
    @InjectView(id = R.id.desk_top_MBA_search)
    private TextView desk_top_MBA_search;
    @InjectView(id = R.id.desktop_bottom_gridview)
    private GridView gv_bottom;
    @InjectView(id = R.id.iv_head_image)
    private CircleImageView iv_head_image;
    @InjectView(id = R.id.tv_nicname)
    private TextView tv_nicname;
    @InjectView(id = R.id.tv_signature)
    private TextView tv_signature;
    @InjectView(id = R.id.tv_desktop_residue_one)
    private TextView tv_residue_one;
    @InjectView(id = R.id.tv_desktop_residue_two)
    private TextView tv_residue_two;
    @InjectView(id = R.id.tv_desktop_residue_three)
    private TextView tv_residue_three;
    @InjectView(id= R.id.tv_desktop_date)
    private TextView tv_desktop_date;
    @InjectView(id = R.id.ll_gone_time)
    private LinearLayout ll_gone_time;
    //头部gridview的数据
    private List<DeskTopGvInfo> gv_top_data;
    /**
     * Items for the lower grid, built from gv_bottom_d and gv_bottomResourceId in addGridViewData.
     */
    private List<DeskTopGvInfo> gv_bottom_data;
    private DeskTopSortAdapter deskTopAdapter;
    Context context;
    private PopupWindow mPop;
    private AsyncHttpClient httpClient;
    private WSKConfig config;
    private CacheUtil cacheUtil;
    private DataSyncManager dataSyncManager;
    private TSQLiteDatabase sqLiteDatabase;
    private AlertDialog dialog;
    /**
     * Read from the application's user info when the activity object is constructed, then sent as
     * the user key in every sync request.
     */
    private String uuid = getTAApplication().getUserInfo().getUuid();
    /**
     * Filled in onCreate and passed with uuid to DataSyncManager when user data is assembled or
     * resolved.
     */
    private String androidId = "";
    /**
     * Labels for the drop-down popup that the contact text opens.
     */
    private String[] mContent = {"司法考试", "法律考研", "律师服务"};
    /**
     * Names and icons for the upper grid; addGridViewData pairs the two arrays by index, so they
     * must stay the same length.
     */
    String[] gv_d = {"司考视频", "司考音频", "司考BOX", "真题模考", "分类解析", "法律法规"};
    int[] gv_resourceId = {R.drawable.desk_top_video, R.drawable.desk_top_audio, R.drawable.desk_top_box
            , R.drawable.desk_top_rela, R.drawable.desk_top_sort, R.drawable.desk_top_law};

    /**
     * The lower grid loop runs gv_d.length times, so these two arrays need at least that many
     * entries.
     */
    String[] gv_bottom_d = {"法律硕士", "法学硕士", "法学博士", "考研英语", "考研政治", "考研复试"};
    int[] gv_bottomResourceId = {R.drawable.sk_break, R.drawable.sk_law, R.drawable.sk_strategy, R.drawable.sk_read,
            R.drawable.sk_rela_paper, R.drawable.sk_spot};
    /**
     * Created only when openMenu schedules the delayed menu toggle.
     */
    private Handler handler;
    /**
     * Filled by parseBannerJson; getBannerView builds one page per entry in the same order, so a
     * carousel position is also an index here.
     */
    private List<BannerEntity> bannerList = new ArrayList<BannerEntity>();
    /**
     * Date string from the APP_COUNTDOWN_TIME setting, kept with the day count derived from it in
     * initConfig.
     */
    String countDownDate = "";
    int toTodayTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The settings request goes out first; its reply lands in initConfig, which shows the
        // countdown and writes into config.
        super.onCreate(savedInstanceState);
        httpClient = getTAApplication().getHttpClient();
        getConfigInfo();
        // initView assigns context and config; the popup, grid adapters and banner request below
        // use context, and downLoadAppImage reads config, so this must come before them.
        initView();
        mPop = PopUtils.getInstance().initPop(context, mContent, this);
        // Banner data arrives asynchronously; the carousel is built only in parseBannerJson.
        getViewData();
        addGridViewData();
        // cacheUtil and config must both be set before downLoadAppImage reads them two lines
        // below.
        cacheUtil = CacheUtil.get(this);
        sqLiteDatabase = getTAApplication().getSQLiteDatabasePool().getSQLiteDatabase();
        androidId = TStringUtils.getAndroidId(this);
        dataSyncManager = new DataSyncManager(this, sqLiteDatabase);
        downLoadAppImage();
        // The countdown block starts hidden.
        ll_gone_time.setVisibility(View.GONE);
    }
    /**
     * 添加GridView的数据
     */
    private void addGridViewData() {
        // Each grid item pairs a label with an icon id by the same index.
        gv_top_data = new ArrayList<DeskTopGvInfo>();
        for (int i = 0; i < gv_d.length; i++) {
            DeskTopGvInfo deskTopGvInfo = new DeskTopGvInfo();
            deskTopGvInfo.setResourceName(gv_d[i]);
            deskTopGvInfo.setResourceId(gv_resourceId[i]);
            gv_top_data.add(deskTopGvInfo);
        }
        // The "top" tag and this activity go to the adapter with the list; the deskTopAdapter
        // field ends up holding the lower grid's adapter.
        deskTopAdapter = new DeskTopSortAdapter(context, gv_top_data, "top",this);
        gv_top.setAdapter(deskTopAdapter);
        // A transparent selector removes the default highlight drawn behind a pressed grid item.
        gv_top.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv_bottom_data = new ArrayList<DeskTopGvInfo>();
        for (int i = 0; i < gv_d.length; i++) {
            DeskTopGvInfo deskTopGvInfo = new DeskTopGvInfo();
            deskTopGvInfo.setResourceName(gv_bottom_d[i]);
            deskTopGvInfo.setResourceId(gv_bottomResourceId[i]);
            gv_bottom_data.add(deskTopGvInfo);
        }
        deskTopAdapter = new DeskTopSortAdapter(context, gv_bottom_data, "bottom",this);
        gv_bottom.setAdapter(deskTopAdapter);
        gv_bottom.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 初始化banner
     */
    private void initBanners() {
        // Keeps the banner at a 16:7 ratio of the screen width, e.g. 1080 px wide gives 1080 * 7 /
        // 16 = 472 px high after integer division.
        int deviceWidth = Mj_Util_Screen.getInstence(this).getDisPlayWidthInt();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(deviceWidth, deviceWidth * 7 / 16);
        dmm_ll_banner.setLayoutParams(params);
        // Pages are built from bannerList as it stands now, so this must run after the list is
        // filled.
        banners = new BannersDmm(context, getBannerView());
        banners.setAuto(true);
        banners.setPointColor(R.drawable.app_point_focus, R.drawable.app_point_normal);
        // Both indicator dots are 5 dp, converted to pixels for this screen.
        banners.setPointSize(Mj_Util_Screen.dip2px(context, 5), Mj_Util_Screen.dip2px(context, 5));
        banners.setPageClick(new OnPagerClick() {

            @Override
            public void clickCall(View v, int currentItem) {

                try {
                    // Type "1" plays a video using the first child entry; any other type opens the
                    // entry's URL in BannerUriActivity.
                    if (bannerList.get(currentItem).getType().equals("1")) {
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        // A type "1" banner with no child entries does nothing on tap.
                        if (bannerList.get(currentItem).getChildEntity().size() > 0) {
                            intent.putExtra("id", bannerList.get(currentItem).getChildEntity().get(0).getGroupid());
                            intent.putExtra("tovideo", "tovideo");
                            intent.putExtra("title", bannerList.get(currentItem).getChildEntity().get(0).cname);
                            intent.putExtra("from_type", "list");
                            intent.putExtra("vu", bannerList.get(currentItem).getChildEntity().get(0).getVu());
                            startActivity(intent);
                        }

                    } else {
                        BannerEntity entity = bannerList.get(currentItem);
                        Intent intent = new Intent(MainDesktopActivity.this, BannerUriActivity.class);
                        intent.putExtra("uri_parse", entity.getUrl());
                        startActivity(intent);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        dmm_ll_banner.addView(banners.getResource());
        // The side menu header shows the login prompt and hides the logout button when no user is
        // logged in.
        if (!SaveLoginStateUtils.isLogin) {
            tv_nicname.setText(R.string.str_login);
            btn_menu_logout.setVisibility(View.GONE);
        } else {
            tv_nicname.setText(getTAApplication().getUserInfo().getNickname());
            btn_menu_logout.setVisibility(View.VISIBLE);

        }
    }

    private void getViewData() {
        try {
            // The reply string goes to parseBannerJson; on a network error nothing happens, so
            // bannerList stays empty and no carousel is added.
            JsonRequestUtils.getInstance().getJsonData(context, AppConfig.BANNER_LIST, new JsonRequestCallback() {

                @Override
                public void onResponse(String response) {
                    parseBannerJson(response);
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBannerJson(String jsonInfo) {
        try {
            // Gson maps the whole reply; a malformed body throws and is caught below, leaving the
            // screen without a banner.
            BannerParentEntity response = new Gson().fromJson(jsonInfo, BannerParentEntity.class);
            if (response.errorCode == 0) {
                // Only errorCode 0 fills the list and builds the carousel; any other code just
                // logs.
                bannerList.addAll(response.content);
                Log.d(tag, response.content.toString());
                initBanners();
            } else {
                Log.d(tag, "请求json 出错");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private List<View> getBannerView() {
        List<View> view_data = new ArrayList<View>();
        // One full-stretch image per banner, loaded from the server root joined with the entry's
        // relative image path.
        for (int i = 0; i < bannerList.size(); i++) {
            BannerEntity entity = bannerList.get(i);
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            UILLoadingImage.displayImage(iv, AppConfig.SERVER + "/" + entity.getImg_url());
            view_data.add(iv);
        }
        return view_data;
    }


    /**
     * Opens or closes the side menu; a failure in the toggle is printed and ignored.
     */
    public void openSideMenu() {
        try {
            menu.toggle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When the launching intent carries openMenu set to true, the side menu toggles 500 ms later;
     * missing extras or a false value leave it closed.
     */
    private void openMenu() {
        if (this.getIntent() != null) {
            Bundle b = this.getIntent().getExtras();
            if (b != null) {
                if (b.containsKey("openMenu")) {
                    boolean openMenu = b.getBoolean("openMenu", false);
                    if (openMenu) {
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                menu.toggle();
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    // 获取服务端的配置
    private void getConfigInfo() {
        // The "config" parameter lists the wanted keys; the params are signed before sending, and
        // the reply comes back to reciveHttpRespondInfo tagged REQUEST_CONFIG.
        RequestParams params = new RequestParams();
        params.put("config", CONFIG_KEY);
        BaseRequest request = new BaseRequest();
        request.requestURL = AppConfig.APPCONFIGURL;
        request.delegate = this;
        request.params = HttpRequestSignUtil.signRequest(params);
        request.type = RequestType.REQUEST_CONFIG;
        HttpClientUtil.getIntance().request(request, httpClient);
    }

    private void initView() {
        try {
            context = this;
            config = getTAApplication().getConfig();
            // When the config marks a third-party build, the avatar, signature and nickname are
            // made unclickable.
            if (config.isThirdPart()) {
                iv_head_image.setClickable(false);
                tv_signature.setClickable(false);
                tv_nicname.setClickable(false);
            }
            Log.d(tag, "currentVersionName=" + AndroidVersionCheckUtils.getVersionName(this) + "-=-=config.getAndroidVersion()=" + config.getAndroidVersion());
            // Fills the date label from Formate.StringData.
            tv_desktop_date.setText(Formate.StringData());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        // Runs each time the screen comes back, so avatar, signature and nickname reflect a login
        // or profile edit made on another screen.
        super.onResume();
        //设置头像
        iv_head_image.setImageBitmap(getTAApplication().getUserInfo().getUserBitmap());
        // 设置用户简介
        tv_signature.setText(getTAApplication().getUserInfo().getSignature());
        if (!SaveLoginStateUtils.isLogin) {
            tv_nicname.setText(R.string.str_login);

        } else {
            tv_nicname.setText(getTAApplication().getUserInfo()
                    .getNickname());
        }
    }

    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();
    }

    @Override
    protected void registerListener() {
        btn_app_setting.setOnClickListener(this);
        btn_menu_logout.setOnClickListener(this);
        ll_my_record.setOnClickListener(this);
        ll_my_fav.setOnClickListener(this);
        ll_my_video_collect.setOnClickListener(this);
        ll_my_ct.setOnClickListener(this);
        ll_my_result.setOnClickListener(this);
        iv_head_image.setOnClickListener(this);
        tv_signature.setOnClickListener(this);
        tv_nicname.setOnClickListener(this);
        re_download_list.setOnClickListener(this);
        re_play_record.setOnClickListener(this);
        re_my_cache.setOnClickListener(this);
        iv_people.setOnClickListener(this);
        desk_top_connect.setOnClickListener(this);
        desk_top_my_class.setOnClickListener(this);
        desk_top_content_search.setOnClickListener(this);
        desk_top_MBA_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Many entries are gated by the login flag: logged-out users are sent to UserLoginActivity
        // instead of the target screen.
        switch (v.getId()) {
            case R.id.iv_head_image:
                if (!SaveLoginStateUtils.isLogin) {
                    startActivity(this, UserLoginActivity.class);
                } else {
                    startActivity(this, EditProfileActivity.class);
                }
                break;
            case R.id.iv_circle_people:
                menu.toggle();
                break;
            case R.id.desk_top_connect://点击联系 选择站点的pop
                // Shows the site-choice popup 3 px below the contact text.
                mPop.showAsDropDown(desk_top_connect, 0, 3);
                break;
            case R.id.desk_top_my_class:
                // Opens the cache screen with fromwhere set to collect, the same request made by
                // the video-collect entry.
                Bundle bundle_my_class = new Bundle();
                bundle_my_class.putString("fromwhere", "collect");
                startActivity(this, DataCachingActivity.class, bundle_my_class);
                break;
            case R.id.desk_top_content_search:
                Intent intent_content= new Intent(this,MediaSearchActivity.class);
                intent_content.putExtra("tovideo","tovideo");
                startActivity(intent_content);
                break;
            case R.id.desk_top_MBA_search:
                Intent box_intent = new Intent(context, BoxActivityDetails.class);
                // BoxActivityDetails receives box type 1.
                box_intent.putExtra("BOX_TYPE",1);//传入box类型
                startActivity(box_intent);
                break;
            case R.id.tv_nicname:
                if (!SaveLoginStateUtils.isLogin) {
                    startActivity(this, UserLoginActivity.class);
                } else {
                    startActivity(this, EditProfileActivity.class);
                }
                break;
            case R.id.tv_signature:
                if (!SaveLoginStateUtils.isLogin) {
                    startActivity(this, UserLoginActivity.class);
                } else {
                    startActivity(this, EditProfileActivity.class);
                }
                break;
            case R.id.ll_my_ct:
                if (!SaveLoginStateUtils.isLogin) {
                    startActivity(this, UserLoginActivity.class);
                } else {
                    startActivity(this, MyExamFaultActivity.class);
                }
                break;
            case R.id.ll_my_fav:
                if (!SaveLoginStateUtils.isLogin) {
                    startActivity(this, UserLoginActivity.class);
                } else {
                    startActivity(this, MyCollectionActivity.class);
                }
                break;
            case R.id.ll_my_video_collect:
                Bundle bundle = new Bundle();
                bundle.putString("fromwhere", "collect");
                startActivity(this, DataCachingActivity.class, bundle);
                break;
            case R.id.ll_my_result:
                if (!SaveLoginStateUtils.isLogin) {
                    startActivity(this, UserLoginActivity.class);
                } else {
                    startActivity(this, MyResultActivity.class);
                }
                break;
            case R.id.ll_my_record:
                if (!SaveLoginStateUtils.isLogin) {
                    startActivity(this, UserLoginActivity.class);
                } else {
                    startActivity(this, MyExamRecordActivity.class);
                }
                break;
            case R.id.ll_download_list_wsk:// 已下载
                // The downloaded entry opens the same cache screen but with fromwhere set to
                // caching.
                Bundle bundle_data = new Bundle();
                bundle_data.putString("fromwhere", "caching");
                startActivity(this, DataCachingActivity.class, bundle_data);
                break;
            case R.id.ll_play_record_wsk:// 播放记录
                startActivity(new Intent(this,WatchHistoryActivity.class));
                break;
            case R.id.ll_my_cache_wsk:// 下载列表
                startActivity(new Intent(this, DownloadListActivity.class));

                break;
            case R.id.ll_my_setting_wsk:
                startActivity(this, AppSettingActivity.class);
                break;
            case R.id.tv_news_title:// 微资讯
                startActivity(this, WeiNewsActivity.class);
                break;
            case R.id.ll_about_us:// 关于我们
                startActivity(this, ContactMeActivity.class);
                break;
            case R.id.btn_menu_logout:
                // The confirm button calls logout(0), which keeps the app running; the dialog can
                // be cancelled by back or outside taps.
                dialog = new AlertDialog(this)
                        .builder()
                        .setTitle("退出登陆")
                        .setMsg("是否确认退出登陆？")
                        .setCancelable(true)
                        .setPositiveButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                logout(0);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });
                dialog.show();
                break;
            default:
                break;
        }
    }

    // 上传数据
    private void uploadUserData() {
        // Builds the upload JSON from local data for this user and device.
        dataSyncManager.assembleJson(uuid, androidId);

    }

    // 下载图片，设置单独的缓存启动图
    private void downLoadAppImage() {
        // A missing configured start or end time becomes an empty string so the comparisons below
        // never call equals on null.
        String currentStartTime;
        if (config.getAppWelComeStartTime() == null) {
            currentStartTime = "";
        } else {
            currentStartTime = config.getAppWelComeStartTime();
        }
        String currentEndTime;
        if (config.getAppWelComeEndTime() == null) {
            currentEndTime = "";
        } else {
            currentEndTime = config.getAppWelComeEndTime();
        }

        String oldStartTime = cacheUtil.getAsString(AppConfig.APP_WELCOME_START_TIME_KEY);
        String oldEndTime = cacheUtil.getAsString(AppConfig.APP_WELCOME_END_TIME_KEY);

        boolean isDownLoad = false;
        // Downloads when no welcome bitmap is cached, or when either configured time differs from
        // the cached one; e.g. a configured start of "" against no cached start counts as a
        // change.
        if (cacheUtil.getAsBitmap(AppConfig.APP_WELCOME_IMAGE_KEY) == null) {
            isDownLoad = true;
        } else {
            if (!currentEndTime.equals(oldEndTime) || !currentStartTime.equals(oldStartTime)) {
                isDownLoad = true;
            }
        }
        if (isDownLoad) {
            String url = "";
            // The image address comes from the cache, not from config; with none cached, an empty
            // URL is requested.
            if (cacheUtil.getAsString(AppConfig.APP_WELCOME_IMAGE_URL_KEY) == null) {
                url = "";
            } else {
                url = cacheUtil.getAsString(AppConfig.APP_WELCOME_IMAGE_URL_KEY);
            }

            httpClient.get(url, new AsyncHttpResponseHandler() {
                // 当以下方法提供异步http请求的回调方法。
                @Override
                // 当http请求成功时，该方法会被调用，同时返回服务端的状态码和服务端返回的数据
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // An empty or missing body is skipped; otherwise decoding and caching move to
                    // a background task.
                    if (responseBody != null && responseBody.length != 0) {
                        new CacheImageTask().execute(responseBody);
                    }
                }

                @Override
                // 当http请求失败时，该方法会被调用，同时返回错误码和错误信息。
                public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable error) {
                    TLogger.e(MainDesktopActivity.this, "下载图片失败，网络连接失败");
                }
            });
        }
    }


    @Override
    public void receiveData(String dataJson) {
        RequestParams params = new RequestParams();
        params.put("uuid", uuid);
        params.put("data", dataJson);
        BaseRequest request = new BaseRequest();
        request.requestURL = AppConfig.USERDATAUPLOADURL;
        request.delegate = this;
        request.params = HttpRequestSignUtil.signRequest(params);
        request.type = RequestType.REQUEST_UPLOAD_USER_DATA;
        HttpClientUtil.getIntance().request(request, httpClient);
    }

    // 数据解析完成的回调方法
    @Override
    public void noticeSynchroned(boolean isParseSuccess) {
        // Listener callback after downloaded data is parsed: success starts the upload half of the
        // sync, failure shows an error prompt.
        if (isParseSuccess) {
            uploadUserData();
        } else {
            TLogger.e(this, "下载用户数据解析服务器json出错");
            SimplePrompt.getIntance().showErrorMessage(this, "很遗憾，同步数据失败");
        }

    }


    /**
     * Shows a loading prompt, then requests this user's stored data; the reply goes to
     * reciveHttpRespondInfo as REQUEST_DOWNLOAD_USER_DATA.
     */
    private void downLoadUserData() {
        SimplePrompt.getIntance().showLoadingMessage(this, "正在同步，请稍后", true);
        RequestParams params = new RequestParams();
        params.put("uuid", uuid);
        BaseRequest request = new BaseRequest();
        request.requestURL = AppConfig.USERDATADOWNLOADURL;
        request.delegate = this;
        request.params = HttpRequestSignUtil.signRequest(params);
        request.type = RequestType.REQUEST_DOWNLOAD_USER_DATA;
        HttpClientUtil.getIntance().request(request, httpClient);
    }

    // 退出登录  FLAG 非0 时退出应用
    private void logout(int FLAG) {

        // Login data is cleared in both modes; 0 resets the login flag and starts this screen
        // again, any other value finishes this screen and exits the app.
        try {
            getTAApplication().clearLogin();
            if (FLAG == 0) {
                SaveLoginStateUtils.isLogin = false;
                startActivity(this, MainDesktopActivity.class);
            } else {
                finishActivity(MainDesktopActivity.class);
                exitApp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the downloaded welcome image off the main thread and stores the bitmap under the
     * welcome image cache key; the result is always null.
     */
    class CacheImageTask extends AsyncTask<byte[], String, byte[]> {

        @Override
        protected byte[] doInBackground(byte[]... params) {
            final Bitmap imageBitmap = BitmapFactory.decodeByteArray(params[0], 0, params[0].length);
            cacheUtil.put(AppConfig.APP_WELCOME_IMAGE_KEY, imageBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Swaps a view's background to the pressed drawable on touch down and back on touch up;
     * returning false leaves the event for the view's other handlers.
     */
    class myOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.navbar_selector);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.navbar_selector_normal);
            }
            return false;
        }

    }

    /**
     * Counts from the first argument down to the second, publishing each step with a 10 ms pause;
     * e.g. 5 and 2 publish 4, 3 and 2.
     */
    class CountDownTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            int mytoToday = params[0];
            int mToday = params[1];
            for (int i = mytoToday; i > mToday; i--) {
                mytoToday--;
                publishProgress(mytoToday);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int mytoToday = values[0];
        }

    }

    @Override
    public void onBackPressed() {

        // Back first closes an open side menu; otherwise a dialog that cannot be cancelled asks
        // for confirmation, and confirming calls logout(1) to exit the app.
        if (menu.isOpen()) {
            menu.closeMenu();
        } else {

            dialog = new AlertDialog(this)
                    .builder()
                    .setTitle("退出软件")
                    .setMsg("是否确认退出软件？")
                    .setCancelable(false)
                    .setPositiveButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            logout(1);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Each setting is an object whose value sits under cfg_val; a missing key throws and skips
     * every step after it, so the countdown can show while the version, update address and image
     * server stay unset.
     */
    private void initConfig(String result) {
        try {
            JSONObject bean = new JSONObject(result);
            int errorCode = bean.getInt("errorCode");
            if (errorCode == 0) {
                JSONObject content = bean.getJSONObject("content");
                countDownDate = content.getJSONObject("APP_COUNTDOWN_TIME").getString("cfg_val");
                // The day count is turned into a string so setWskTime can split it into single
                // digits.
                toTodayTime = TStringUtils.getDaysFromToday(countDownDate);
                setWskTime(toTodayTime+"");
                config.setAndroidVersion(content.getJSONObject("APP_ANDROID_VERSION_NUMBER").getString("cfg_val"));
                config.setAppUpdateURL(content.getJSONObject("APP_ANDROID_UPDATE_ADDRESS").getString("cfg_val"));
                config.setQiniuURL(content.getJSONObject("APP_QINIU_URL").getString("cfg_val"));
                Log.d("mj", "countDownDate=" + countDownDate + "toTodayTime" + toTodayTime);
            } else {
                String msg = bean.getString("msg");
                Log.d("mj", "msg=" + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Spreads the day count over three digit views, hiding unused leading ones: "7" shows only 7,
     * "42" shows 4 and 2, "123" shows 1, 2 and 3, and any longer string shows 3, 6 and 5.
     */
    private void setWskTime(String toToDay) {
        if (toToDay.length() == 1) {
            tv_residue_one.setVisibility(View.GONE);
            tv_residue_two.setVisibility(View.GONE);
            tv_residue_three.setText(toToDay);
        } else {
            if (toToDay.length() == 2) {
                String one = toToDay.substring(0, 1);
                String two = toToDay.substring(1, 2);
                tv_residue_one.setVisibility(View.GONE);
                tv_residue_two.setText(one);
                tv_residue_three.setText(two);
            } else {
                if (toToDay.length() == 3) {
                    String one = toToDay.substring(0, 1);
                    String two = toToDay.substring(1, 2);
                    String three = toToDay.substring(2, 3);
                    tv_residue_one.setText(one);
                    tv_residue_two.setText(two);
                    tv_residue_three.setText(three);
                } else {
                    tv_residue_one.setText("3");
                    tv_residue_two.setText("6");
                    tv_residue_three.setText("5");
                }
            }
        }
    }

    @Override
    public void reciveHttpRespondInfo(BaseResponse res) {
        // Any non-success network code shows the sync failure prompt, whatever the request type,
        // including the settings request.
        if (res.resultCode != AppConfig.NETSUCCESSCODE) {
            TLogger.e(this, "网络连接失败");
            SimplePrompt.getIntance().showErrorMessage(this, "同步失败");
        } else {
            String result = res.resultMessage;
            switch (res.type) {
                // Dispatch is by the type set on each outgoing request: settings, upload reply or
                // downloaded user data.
                case REQUEST_CONFIG:
                    initConfig(result);
                    break;
                case REQUEST_UPLOAD_USER_DATA:
                    try {
                        JSONObject bean = new JSONObject(result);
                        int errorCode = bean.getInt("errorCode");
                        // errorCode 0 means the upload was accepted; otherwise the server's msg
                        // text is shown as the error.
                        if (errorCode == 0) {
                            SimplePrompt.getIntance().showSuccessMessage(this, "恭喜您，同步成功");
                        } else {
                            String msg = bean.getString("msg");
                            SimplePrompt.getIntance().showErrorMessage(this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_DOWNLOAD_USER_DATA:
                    // Hands the downloaded data to DataSyncManager, whose result returns through
                    // noticeSynchroned.
                    dataSyncManager.resolveUserData(result, androidId, uuid);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Returns the database taken from the pool in onCreate. getSQLiteDatabase and this release
        // must stay paired. The banner's auto-play stops with the screen.
        super.onDestroy();
        if (banners != null) {
            banners.setStopPlay();
        }
        getTAApplication().getSQLiteDatabasePool()
                .releaseSQLiteDatabase(sqLiteDatabase);
    }

}
