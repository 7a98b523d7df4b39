/*
 * Shows a flippable, one-per-page review of saved wrong chapter-practice questions, fetched by id
 * from the server and answered again locally. initRequest sends one signed request per id from the
 * intent; each reply passes through reciveHttpRespondInfo into initData, which decrypts it and
 * appends parallel entries to list and records. Once every id has a reply, setView marks
 * favourites and adds the first page; the flipper then calls getNextView or getPreviousView, and
 * both rebuild the page for the updated currentPosition. Answers live in records until submit,
 * when resaveRecord writes the answer and record rows and submit updates the error table, all
 * under one result_id.
 */
package com.minovex.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.ExamRecord;
import com.minovex.app.entity.ZhentiExamItem;
import com.minovex.app.entity.db.ExamAnswerEntity;
import com.minovex.app.entity.db.ExamErrorEntity;
import com.minovex.app.entity.db.ExamFavouriteEntity;
import com.minovex.app.entity.db.ExamRecordEntity;
import com.minovex.app.model.ExamAnswerModel;
import com.minovex.app.model.ExamErrorModel;
import com.minovex.app.model.ExamFavModel;
import com.minovex.app.model.ExamRecordModel;
import com.minovex.app.widget.ExpandCollapseAnimation;
import com.minovex.app.widget.MyScrollView;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.app.widget.viewflipper.MyViewFlipper;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.config.TAIConfig;
import com.minovex.util.db.TSQLiteDatabase;
import com.minovex.util.extend.app.DESUtils;
import com.minovex.util.extend.app.HttpRequestSignUtil;
import com.minovex.util.http.BaseRequest;
import com.minovex.util.http.BaseResponse;
import com.minovex.util.http.HttpClientUtil;
import com.minovex.util.http.HttpRequestDelegate;
import com.minovex.util.http.RequestType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*****
 * 个人中心-章节模拟错题列表
 * 分类练习错题详解
 * 
 */
public class MyChapterFaultDetailActivity extends BaseActivity implements
MyViewFlipper.OnViewFlipperListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener,HttpRequestDelegate{

	/*****
	 * 控件区域
	 */
	@InjectView(id=R.id.btn_back)
	private Button btn_back;
	@InjectView(id=R.id.tv_title)
	private TextView tv_title;
	@InjectView(id=R.id.tv_current_count)
	private TextView tv_current_count;
	@InjectView(id=R.id.tv_all_count)
	private TextView tv_all_count;
	@InjectView(id=R.id.vf_item_content)
	private MyViewFlipper vf_item_content;
	@InjectView(id=R.id.btn_fling_to_pre)
	private Button btn_fling_to_pre;
	@InjectView(id=R.id.btn_fling_to_next)
	private Button btn_fling_to_next;
	@InjectView(id=R.id.cb_add_fav)
	private CheckBox cb_add_fav;
	@InjectView(id=R.id.btn_submit)
	private Button btn_submit;
	@InjectView(id=R.id.btn_check_answer)
	private Button btn_check_answer;
	
	/**
	 * The option, title, answer, point and analysis views below are looked up again inside every
	 * page that createView inflates, so they always refer to the page built last.
	 */
	private TextView tv_item_title;//题干名称
	private CheckBox cb_a;//选项A
	private CheckBox cb_b;//选项B
	private CheckBox cb_c;//选项C
	private CheckBox cb_d;//选项D
	private TextView tv_correct_answer;//正确答案
	private CheckBox btn_point_open;//打开或关闭考点按钮
	private CheckBox btn_analysis_open;//打开或关闭解析按钮
	private TextView tv_point;//考点
	private TextView tv_analysis;//解析

	/*****
	 * 常量区域
	 */
	private static final String TAG="FenleiJiexiDentail";
	/**
	 * Written as the exam type of every favourite, error and record row this screen creates.
	 */
	private static final int EXAM_TYPE_FENLEI=2;
	
	/*****
	 * 成员区域
	 */
	private AsyncHttpClient httpClient;//网络访问
	private TSQLiteDatabase sqlLiteDatabase;//数据库
	private ExamAnswerModel examAnswerModel;//考试答案
	private ExamRecordModel examRecordModel;//考试记录
	private ExamErrorModel examErrorModel;//考试错误
	private ExamFavModel examFavModel;//收藏
	/**
	 * list and records are parallel: initData appends one entry to each per question, so the same
	 * currentPosition indexes both.
	 */
	private List<ZhentiExamItem> list;//考题集合
	/**
	 * Each entry holds the picked letters, the correct answer and the favourite flag for the
	 * question at the same index in list.
	 */
	private List<ExamRecord> records;//记录
	/**
	 * Ids passed in through the intent; one request is sent per id, and its size decides when
	 * loading is complete.
	 */
	private ArrayList<String> examIds;//试题id集合
	/**
	 * Index into list and records; it stays between 0 and allCount - 1 because the flip callbacks
	 * change it only inside those bounds.
	 */
	private int currentPosition=0;//当前位置  从0开始
	private int allCount=0;//总个数
	private int exam_type=EXAM_TYPE_FENLEI;//试题类型
	/**
	 * Read once when the activity is constructed; favourite, error and record rows are stored and
	 * looked up under this id.
	 */
	private String user_id=getTAApplication().getUserInfo().getUuid();//用户id
	/**
	 * A fresh random UUID for each activity instance, so all answer, record and error rows from
	 * one visit share the same result id.
	 */
	private String result_id;//考试返回值id
	private int animationDuration=400;//动画持续时间
	private TAIConfig config=getTAApplication().getPreferenceConfig();//配置文件
	/*
	 * (non-Javadoc)
	 * @see com.minovex.app.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {//重写onCreate方法
		super.onCreate(savedInstanceState);//调用父类的onCreate方法
		initViews();//调用initViews方法
		initRequest();//调用initRequest方法
	}

	/***
	 * 创建View
	 */
	private void initViews(){
		// The intent has to carry an "examIds" string list, because initRequest iterates over it.
		examIds=getIntent().getExtras().getStringArrayList("examIds");//获取扩展的examIds数据
		result_id=UUID.randomUUID().toString();//产生不重复的事件随机数并赋给result_id
		httpClient=getTAApplication().getHttpClient();//获取网络请求，实现网络访问
		// This database object is handed back to the pool in onDestroy.
		sqlLiteDatabase=getTAApplication().getSQLiteDatabasePool().getSQLiteDatabase();//抓取用于实现对数据库访问读取的对象
		records=new ArrayList<ExamRecord>();//记录集合
		list=new ArrayList<ZhentiExamItem>();//题目集合
		examAnswerModel=new ExamAnswerModel(sqlLiteDatabase);//产生一个考试答案model
		examRecordModel=new ExamRecordModel(sqlLiteDatabase);//产生考试记录model
		examFavModel=new ExamFavModel(sqlLiteDatabase);//产生收藏model
		examErrorModel=new ExamErrorModel(sqlLiteDatabase);//产生错题model
	}
	
	/***
	 * 发送请求
	 */
	private void initRequest(){
		// The loading prompt stays up until setView dismisses it once every question has arrived.
		SimplePrompt.getIntance().showLoadingMessage(this, "正在加载，请稍后", true);//显示加载信息
		// The requests are asynchronous, so replies can come back in any order, and questions are
		// shown in arrival order instead of the order of examIds.
		for(int i=0;i<examIds.size();i++){//每个试题id发送一次请求
			BaseRequest request=new BaseRequest();//产生一个请求
			request.requestURL=AppConfig.FENLEIJIEXIDETAILBYONE;//请求地址
			request.delegate=this;//当前的activity成为代理
			request.type=RequestType.REQUEST_FENLEI_FAULT;//请求类型
			RequestParams params=new RequestParams();//发送参数
			params.put("id", examIds.get(i));//向服务器发送请求id
			// The parameters are signed before sending; the reply comes back through
			// reciveHttpRespondInfo because this activity is the delegate.
			request.params=HttpRequestSignUtil.signRequest(params);//请求签名
			HttpClientUtil.getIntance().request(request, httpClient);//调用HttpClientUtil的request方法
		}
	}
	
	/***
	 * 接收数据
	 * @throws JSONException
	 */
	private void initData(String result) throws JSONException{//抛出JSON异常
		// If decryption throws, the exception is printed and res keeps the raw reply, which is
		// then parsed as JSON as is.
		String res=result;
		try {//进行异常处理
			res=DESUtils.decryptDES(result, AppConfig.DES_KEY);//根据DES_KEY解密result
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject object=new JSONObject(res);
		int error=object.getInt("errorCode");
		// Only errorCode 0 is parsed; any other code shows the network error prompt and nothing is
		// added.
		if(error==0){//错误码为0
			JSONArray contentArray=object.getJSONArray("content");//解析出的数据的内容
			for(int i=0;i<contentArray.length();i++){
				ZhentiExamItem item=new ZhentiExamItem();//产生新的ZhentiExamItem内容
				JSONObject content=contentArray.getJSONObject(i);//产生内容的JSONObject
				item.setId(content.getString("id"));//设置id
				ExamRecord record=new ExamRecord();//产生新的ExamRecord记录
				// exercise_id, not the item's own "id", becomes the record id, so favourites,
				// errors and saved answers are all keyed by exercise_id.
				item.setExam_catalog_id(content.getString("exercise_id"));//设置catalog的id
				item.setExam_title(content.getString("exercise_title"));//	试题标题
				item.setExam_choose1(content.getString("exercise_choose1"));//	选择题1
				item.setExam_choose2(content.getString("exercise_choose2"));//	选择题2
				item.setExam_choose3(content.getString("exercise_choose3"));//	选择题3
				item.setExam_choose4(content.getString("exercise_choose4"));//	选择题4
				item.setExam_answer(content.getString("exercise_answer"));//答案
				item.setExam_point(content.getString("exercise_point"));//考点
				item.setTag_name(content.getString("tag_name"));//分类章节
				item.setExam_analysis(content.getString("exercise_anaysis"));//解析
				item.setExam_type(content.getString("exercise_type"));//题型
				list.add(item);
				record.setCorrectAnswer(item.getExam_answer());//	设置正确答案
				record.setId(item.getExam_catalog_id());//设置id
				records.add(record);//记录集合
			}
			// Completion is counted in questions, not replies: with 3 ids and one item per reply,
			// the page is built after the third reply. A reply carrying zero or several items
			// shifts this count.
			if(list.size()==examIds.size()){//全部试题已返回
				setView();
			}
		}else{
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);//显示错误信息
			TLogger.e(TAG, "网络请求失败，错误码不是0");
		}
	}
	
	/***
	 * 设置内容
	 */
	private void setView(){
		// Runs before the first page is built, because createView reads the favourite flag of the
		// current record.
		setExamRecord();//设置收藏状态
		allCount=list.size();//考题数量
		tv_all_count.setText("/"+allCount);//显示
		// Only the first page is added here; later pages are built when the flipper asks for them.
		vf_item_content.addView(createView());//填充
		SimplePrompt.getIntance().dismiss();//取消显示
	}

	/*****
	 * 收藏与非收藏
	 */
	private void setExamRecord(){
		// Favourites are fetched for the category type and user, then matched against record ids;
		// records with no match keep their default flag.
		List<String> favourite=examFavModel.getFavList(EXAM_TYPE_FENLEI, user_id);
		for(int i=0;i<records.size();i++) {
			if(favourite.size()>0)
				for(String exam_id:favourite){
					if(records.get(i).getId().equals(exam_id))
						records.get(i).setFav(true);
				}
		}
	}
	
	/*****
	 * 创建View
	 */
	private View createView(){//创建view
		// Every call inflates a new page and rebinds the shared view fields, which is why both
		// flip callbacks go through this method.
		MyScrollView resultView=(MyScrollView) LayoutInflater.from
				(this).inflate(R.layout.view_fenleiresolve_detail, null);//从xml中填充指定view
		cb_a=(CheckBox) resultView.findViewById(R.id.cb_select_item_a);//选项a
		cb_b=(CheckBox) resultView.findViewById(R.id.cb_select_item_b);//选项b
		cb_c=(CheckBox) resultView.findViewById(R.id.cb_select_item_c);//选项c
		cb_d=(CheckBox) resultView.findViewById(R.id.cb_select_item_d);//选项d
		// If the favourite listener from registerListener is already attached, setting this box
		// fires it for the new currentPosition, which inserts the favourite when it is missing or
		// deletes it.
		cb_add_fav.setChecked(records.get(currentPosition).isFav());//是否加入为收藏
		btn_point_open=(CheckBox) resultView.findViewById(R.id.cb_close_open_point);//打开或关闭考点
		btn_analysis_open=(CheckBox) resultView.findViewById(R.id.cb_close_open_analysis);//打开或关闭解析
		tv_point=(TextView) resultView.findViewById(R.id.tv_point);//考点
		tv_analysis=(TextView) resultView.findViewById(R.id.tv_analysis);//解析
		tv_point.setText(TStringUtils.toDBC(list.get(currentPosition).getExam_point()));//设置考点
		tv_analysis.setText(TStringUtils.toDBC(list.get(currentPosition).getExam_analysis()));//设置解析
		cb_add_fav.setChecked(records.get(currentPosition).isFav());//是否为收藏
		String suffix="单项选择";//后缀名 单项选择
		// Type "1" is single choice, "2" multiple and "3" indefinite; any other type hides all
		// four options and keeps the plain suffix text.
		if(list.get(currentPosition).getExam_type().equals("1")){//等于1，则为单选
			suffix="<font color=\"#393cc5\">(单项选择)</font>";//设置字体颜色和内容
		}else if(list.get(currentPosition).getExam_type().equals("2")){
			suffix="<font color=\"#393cc5\">(多项选择)</font>";//否则是多选
		}else if(list.get(currentPosition).getExam_type().equals("3")){
			suffix="<font color=\"#393cc5\">(不定项选择)</font>";//否则是不定项选择
		}else{
			cb_a.setVisibility(View.GONE);//使不可见
			cb_b.setVisibility(View.GONE);
			cb_c.setVisibility(View.GONE);
			cb_d.setVisibility(View.GONE);
		}
		// The first two characters of the server title are dropped before the coloured type suffix
		// is added, then the result is rendered as HTML.
		String title=list.get(currentPosition).getExam_title().substring(2)+suffix;//截取字符串
		tv_item_title=(TextView) resultView.findViewById(R.id.tv_item_title);//找到题目
		tv_item_title.setText(Html.fromHtml(title));//显示
		btn_submit= (Button) resultView.findViewById(R.id.btn_submit);//提交
		btn_check_answer=(Button) resultView.findViewById(R.id.btn_check_answer);//检查答案
		tv_correct_answer=(TextView) resultView.findViewById(R.id.tv_correct_answer);//正确答案
		tv_current_count.setText((currentPosition+1)+"");//显示当前问题
		// Earlier picks are restored before the option listeners are attached at the end of this
		// method, so re-checking the boxes here does not append the same letters again.
		if(records.get(currentPosition).getMyAnswer().size()>0) {//已有作答
			List<String> answer=records.get(currentPosition).getMyAnswer();
			for(int i=0;i<answer.size();i++){
				if(answer.get(i).equals("A")){//选中A
					cb_a.setChecked(true);
				}else if(answer.get(i).equals("B")){//选中B
					cb_b.setChecked(true);
				}else if(answer.get(i).equals("C")){//选中C
					cb_c.setChecked(true);
				}else{//选中D
					cb_d.setChecked(true);
				}
			}
		}
		cb_a.setText(list.get(currentPosition).getExam_choose1());//设置选项
		cb_b.setText(list.get(currentPosition).getExam_choose2());
		cb_c.setText(list.get(currentPosition).getExam_choose3());
		cb_d.setText(list.get(currentPosition).getExam_choose4());
		cb_a.setOnCheckedChangeListener(this);//设置监听
		cb_b.setOnCheckedChangeListener(this);
		cb_c.setOnCheckedChangeListener(this);
		cb_d.setOnCheckedChangeListener(this);
		btn_submit.setOnClickListener(this);//监听点击事件
		btn_check_answer.setOnClickListener(this);
		// One listener serves both toggles and tells them apart by view id: checking a toggle
		// passes type 0 to animateView and unchecking passes type 1.
		CompoundButton.OnCheckedChangeListener openCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {//展开或收起
				switch (buttonView.getId()) {
				case R.id.cb_close_open_point://点击
					if(isChecked){//选中
						animateView(tv_point, 0);//开启动画
					}else{//没有选中
						animateView(tv_point, 1);//关闭动画
					}
					break;
				case R.id.cb_close_open_analysis:
					if(isChecked){
						animateView(tv_analysis, 0);//开启解析动画
					}else{
						animateView(tv_analysis, 1);//关闭解析动画
					}
					break;
				default:
					break;
				}
			}
		};
		btn_point_open.setOnCheckedChangeListener(openCheckedChangeListener);//设置监听
		btn_analysis_open.setOnCheckedChangeListener(openCheckedChangeListener);
		// Must run last, after every text view this method uses has been found in the new page.
		getFontSize();//获取大小
		return resultView;
	}

	/**
	 * 根据配置改变字体大小
	 */
	private void getFontSize(){//获取大小
		// With no saved setting the value 2 applies, which is the middle size; any value outside 1
		// to 4 leaves the layout's sizes unchanged.
		int fontType=config.getInt(AppConfig.APP_FONT_SIZE_KEY, 2);//获取APP_FONT_SIZE_KEY的大小
		switch (fontType) {
		case 1:
			changeFontSize(AppConfig.FONT_SIZE_SMALL);
			break;
		case 2:
			changeFontSize(AppConfig.FONT_SIZE_MIDDLE);
			break;
		case 3:
			changeFontSize(AppConfig.FONT_SIZE_BIG);
			break;
		case 4:
			changeFontSize(AppConfig.FONT_SIZE_BUGE);
			break;

		default:
			break;
		}
	}
	
	private void changeFontSize(int fontSize){//改变字体大小
		tv_item_title.setTextSize(fontSize);//设置字体大小
		cb_a.setTextSize(fontSize);
		cb_b.setTextSize(fontSize);
		cb_c.setTextSize(fontSize);
		cb_d.setTextSize(fontSize);
		tv_analysis.setTextSize(fontSize);
		tv_point.setTextSize(fontSize);
		tv_correct_answer.setTextSize(fontSize);
	}
	
	/**
	 * A new animation is created on each toggle and runs for animationDuration, 400 ms.
	 */
	private void animateView(View target,int type){//开启动画
		Animation anim=new ExpandCollapseAnimation(target, type);//动画
		anim.setDuration(animationDuration);//动画持续时间
		target.startAnimation(anim);//开启动画
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.minovex.app.BaseActivity#registerListener()
	 */
	@Override
	protected void registerListener() {//监听
		btn_back.setOnClickListener(this);//点击返回
		vf_item_content.setOnViewFlipperListener(this);//活动的监听
		btn_fling_to_next.setOnClickListener(this);//点击
		btn_fling_to_pre.setOnClickListener(this);
		// The favourite row is keyed by the current record id, so flipping pages changes which
		// question the box acts on.
		cb_add_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//当前试题是否收藏

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){//收藏
					ExamFavouriteEntity examFavouriteEntity=new ExamFavouriteEntity();//试题收藏
					examFavouriteEntity.setExam_id(records.get(currentPosition).getId());//问题id
					examFavouriteEntity.setExam_type(exam_type);//问题类型
					examFavouriteEntity.setUser_id(user_id);//用户id
					examFavouriteEntity.setTag_name(list.get(currentPosition).getTag_name());//章节标签
					// The existence check keeps a second tap from adding a duplicate favourite
					// row.
					if(!examFavModel.isExist(user_id, examFavouriteEntity.getExam_id())){//未收藏过则插入
						examFavModel.insert(examFavouriteEntity);//插入
					}
					records.get(currentPosition).setFav(true);//设置收藏
				}else{//取消收藏
					// Unchecking deletes by record id, type and user, and clears the in-memory
					// flag so the box matches when the page is rebuilt.
					examFavModel.delete(records.get(currentPosition).getId(), exam_type, user_id);
					records.get(currentPosition).setFav(false);
				}
			}
		});
	}
	
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回按钮
			back();
			break;
		case R.id.btn_submit://提交答案
			// Submitting requires at least one picked option; resaveRecord runs before submit, so
			// the answer and record rows are stored before the error table is updated.
			if(records.get(currentPosition).isDone()){//是否已作答
				resaveRecord();
				submit();
				if(records.get(currentPosition).isCorrect()){//是否答对
					SimplePrompt.getIntance().showSuccessMessage(this, "恭喜您，答对了！");
				}else{
					SimplePrompt.getIntance().showErrorMessage(this, "很遗憾，您答错了！");
				}
			}else{
				SimplePrompt.getIntance().showErrorMessage(this, "请先勾选答案！");
			}
			break;
		case R.id.btn_fling_to_pre:
			// The flip buttons drive the same flipper as a swipe, which then calls getPreviousView
			// or getNextView.
			vf_item_content.flingToPrevious();//上一个界面
			break;
		case R.id.btn_fling_to_next:
			vf_item_content.flingToNext();//下一个界面
			break;
		case R.id.btn_check_answer://查看答案
			showAnswer();
			break;
		default:
			break;
		}
	}
	
	private void submit(){//提交
		// A correct answer removes the question from the error table; a wrong one adds it only if
		// no row exists yet for this question and user.
		if(records.get(currentPosition).isCorrect()){//回答正确则删除错题
			examErrorModel.delete(records.get(currentPosition).getId(), exam_type, user_id);
		}else{//回答答案错误
			if(records.get(currentPosition).isDone()&&!records.get(currentPosition).isCorrect()&&
					!examErrorModel.isExist(records.get(currentPosition).getId(), user_id))
			{
				ExamErrorEntity errorEntity=new ExamErrorEntity();//实例化错题
				errorEntity.setExam_id(records.get(currentPosition).getId());//设置错题id
				errorEntity.setExam_type(exam_type);
				// The error row gets this visit's result_id.
				errorEntity.setResult_id(result_id);//结果
				errorEntity.setTag_name(list.get(currentPosition).getTag_name());//分类
				errorEntity.setUser_id(user_id);//用户
				examErrorModel.insertData(errorEntity);
			}
		}
	}
	
	/****
	 * 展示答案
	 */
	private void showAnswer(){
		// The correct answer is shown whether or not the user answered; the colour shows the
		// outcome.
		tv_correct_answer.setText("正确答案是："+list.get(currentPosition).getExam_answer());//答案
		// One colour marks a correct answer; a wrong answer and no answer get the other colour.
		if(records.get(currentPosition).isDone()){
			if(records.get(currentPosition).isCorrect()){//答案正确
				tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_zhentimokao));//设置文字的颜色
			}else{
				tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_fenleijiexi));
			}
		}else{
			tv_correct_answer.setTextColor(getResources().getColor(R.color.color_desktop_fenleijiexi));
		}
	}
	
	/***
	 * 取消勾选其它选项
	 */
	private void uncheckOther(int id){
		// Used only for single choice; each call to setChecked(false) below fires
		// onCheckedChanged, which removes that letter from the current record.
		switch (id) {
		case R.id.cb_select_item_a://点击
			cb_b.setChecked(false);//设置false 
			cb_c.setChecked(false);
			cb_d.setChecked(false);
			break;
		case R.id.cb_select_item_b:
			cb_a.setChecked(false);//设置false 
			cb_c.setChecked(false);
			cb_d.setChecked(false);
			break;
		case R.id.cb_select_item_c:
			cb_a.setChecked(false);//设置false 
			cb_b.setChecked(false);
			cb_d.setChecked(false);
			break;
		case R.id.cb_select_item_d:
			cb_a.setChecked(false);//设置false 
			cb_b.setChecked(false);
			cb_c.setChecked(false);
			break;
		default:
			break;
		}
	}
	
	/*****
	 * 保存答案
	 */
	private void resaveRecord(){
		// Answers are joined with semicolons, so picks A and C are saved as "A;C" and a single
		// pick B as "B".
		if(records.get(currentPosition).isDone()){//重新保存记录
			ExamAnswerEntity examAnswerEntity=new ExamAnswerEntity();
			List<String> answers =records.get(currentPosition).getMyAnswer();//获取答案
			StringBuilder sbAnswer=new StringBuilder();
			for(int i=0;i<answers.size();i++){//以分号拼接答案
				if(i!=answers.size()-1){
					sbAnswer.append(answers.get(i)+";");
				}else{
					sbAnswer.append(answers.get(i));
				}
			}
			try {
				examAnswerEntity.setAnswer(sbAnswer.toString());//设置答案
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			examAnswerEntity.setExam_id(list.get(currentPosition).getExam_catalog_id());
			examAnswerEntity.setResult_id(result_id);
			// The lookup uses user, result_id and exercise id, so answering the same question
			// again in one visit updates its rows rather than inserting new ones.
			if(examRecordModel.isRecordExist(user_id, result_id, list.get(currentPosition).getExam_catalog_id()))
			{//记录存在
				examAnswerModel.updateAnswer(examAnswerEntity);//更新
				examRecordModel.updateIsTrue(result_id, list.get(currentPosition).getExam_catalog_id(), records.get(currentPosition).isCorrect());//更新是否答对
			}else{
				ExamRecordEntity examRecordEntity=new ExamRecordEntity();//实例化记录
				examRecordEntity.setExam_id(list.get(currentPosition).getExam_catalog_id());
				examRecordEntity.setExam_type(exam_type);//问题类型
				examRecordEntity.setResult_id(result_id);
				examRecordEntity.setTag_name(list.get(currentPosition).getTag_name());//分类章节
				examRecordEntity.setUser_id(user_id);//用户
				// is_true is set only for a correct answer; a wrong answer leaves the entity's
				// default value.
				if(records.get(currentPosition).isCorrect()){//回答正确
					examRecordEntity.setIs_true(1);
				}
				// The timestamp is the current time in milliseconds, stored as a string.
				examRecordEntity.setTime(String.valueOf(System.currentTimeMillis()));//设置时间
				examAnswerModel.insertData(examAnswerEntity);//插入
				examRecordModel.insertData(examRecordEntity);
			}
		}else{//未作答则删除记录
			examRecordModel.deleteRecord(result_id, list.get(currentPosition).getExam_catalog_id());
		}
	}

	//选项勾选变化
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Clearing the other boxes comes first: in a single-choice question with A picked, tapping
		// B unchecks A, which calls back here and removes "A", and then "B" is appended, leaving
		// [B].
		if(list.get(currentPosition).getExam_type().equals("1")&&isChecked)
		{
			uncheckOther(buttonView.getId());
		}
		// Checking appends the box's letter and unchecking removes it, so the record's answer list
		// always matches the checked boxes.
		switch (buttonView.getId()) {
		case R.id.cb_select_item_a:
			if(isChecked){//选中
				records.get(currentPosition).apppendAnswer("A");
			}else{
				records.get(currentPosition).removeAnswer("A");
			}
			break;
		case R.id.cb_select_item_b:
			if(isChecked){
				records.get(currentPosition).apppendAnswer("B");
			}else{
				records.get(currentPosition).removeAnswer("B");
			}
			break;
		case R.id.cb_select_item_c:
			if(isChecked){
				records.get(currentPosition).apppendAnswer("C");
			}else{
				records.get(currentPosition).removeAnswer("C");
			}
			break;
		case R.id.cb_select_item_d:
			if(isChecked){
				records.get(currentPosition).apppendAnswer("D");
			}else{
				records.get(currentPosition).removeAnswer("D");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View getNextView() {//下一个view
		// At the last question the position stays put and the same question is rebuilt;
		// getPreviousView does the same at index 0.
		if(currentPosition<list.size()-1){
			currentPosition+=1;//当前位置加1
		}
		return createView();//创建新的view
	}

	@Override
	public View getPreviousView() {
		if(currentPosition>0){//上一个view
			currentPosition-=1;
		}
		return createView();//创建新的view
	}

	@Override
	public int[] getCurrentPostion() {//获取当前位置
		// Returns the zero-based current index and the total count, in that order.
		return new int[]{currentPosition, allCount};//当前位置，总个数
	}
	
	/*****
	 * 网络请求返回解析
	 */
	@Override
	public void reciveHttpRespondInfo(BaseResponse res) {
		// A failed network result shows the shared error message and parses nothing, so the
		// loading count for that id is never reached.
		if(res.resultCode!=AppConfig.NETSUCCESSCODE){
			TLogger.e(TAG, "网络连接失败");
			SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);//显示错误信息
		}else{
			String result=res.resultMessage;//返回的消息
			switch (res.type) {//根据response的类型判断
			case REQUEST_FENLEI_FAULT:
				try {
					// Malformed JSON, or a missing field in any item, goes to the catch below;
					// items already appended from that reply stay in list and records.
					initData(result);
				} catch (JSONException e) {
					TLogger.e(TAG, "解析数据失败");
					SimplePrompt.getIntance().showErrorMessage(this, AppConfig.NETERRORMSG);
				}
				break;

			default:
				break;
			}
		}
	}

	/*****
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returns the database taken from the pool in initViews; the model objects use it and must
		// not be called after this.
		getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(sqlLiteDatabase);
	}

	
}
