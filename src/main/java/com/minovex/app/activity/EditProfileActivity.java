/*
 * Shows the signed-in user's avatar, nickname and signature, and lets the user replace each one.
 * Tapping the avatar row opens a sheet that starts either the gallery picker or the camera. Either
 * result goes to the system crop screen. The cropped bitmap is then halved, written as a JPEG of
 * about 40 KB or less next to filePath, shown, and uploaded on a background thread. The upload
 * reports back through postImageHandler, which shows the outcome on the UI thread and deletes the
 * temporary file. Nickname and signature are edited in other activities, and their results are
 * copied into the text views here.
 */
package com.minovex.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.config.UserInfo;
import com.minovex.app.widget.ActionSheet;
import com.minovex.app.widget.CircleImageView;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.util.extend.app.HttpRequestSignUtil;
import com.minovex.util.extend.draw.ImageUtils;
import com.minovex.util.http.HttpClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.btn_back)
	private Button btn_back;
	@InjectView(id = R.id.ll_change_pass)
	private ViewGroup ll_change_pass;
	@InjectView(id = R.id.ll_head_image)
	private ViewGroup ll_head_image;
	@InjectView(id = R.id.ll_edit_nicheng)
	private ViewGroup ll_edit_nicheng;
	@InjectView(id = R.id.ll_signature)
	private ViewGroup ll_signature;
	@InjectView(id = R.id.tv_gexing)
	private TextView tv_gexing;
	@InjectView(id = R.id.tv_nicheng)
	private TextView tv_nicheng;
	/** 从本地选取照片请求码 */
	private static final int REQUEST_CODE_CHOOSE = 1;
	/** 拍照请求码 */
	private static final int REQUEST_CODE_TAKE = 2;
	/** 裁剪照片请求码 */
	private static final int REQUEST_CODE_CROP = 3;
	/** 修改昵称请求码 */
	private static final int REQUEST_CODE_NICHENG = 4;
	/** 修改个性签名请求码 */
	private static final int REQUEST_CODE_SIGNATURE = 5;

	/**
	 * Divides each side of the cropped bitmap, so the requested 150×150 crop becomes 75×75.
	 */
	private static final int SCALE = 2;// 照片缩小比例

	/**
	 * Set before the camera or crop step starts and read when its result arrives, so it is saved
	 * across recreation; compressBmpToFile also derives tempFile's name from it.
	 */
	private String filePath;// 拍照图片路径
	private Bitmap smallBitmap;
	/**
	 * Compressed avatar written by compressBmpToFile, uploaded by postImage and deleted by
	 * postImageHandler.
	 */
	private File tempFile;
	private String uuid = "";
	@InjectView(id = R.id.iv_head_image)
	private CircleImageView iv_head_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {// 拍照时界面被系统回收，恢复拍照图片路径
			filePath = savedInstanceState.getString("filePath");
		}
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; without it, a camera result arriving after
		// recreation would find filePath null.
		outState.putString("filePath", filePath);
	}

	private void initView() {
		UserInfo info = getTAApplication().getUserInfo();
		uuid = getTAApplication().getUserInfo().getUuid();
		iv_head_image.setImageBitmap(info.getUserBitmap());
		tv_gexing.setText(info.getSignature());
		tv_nicheng.setText(info.getNickname());
	}

	@Override
	protected void registerListener() {
		btn_back.setOnClickListener(this);
		ll_head_image.setOnClickListener(this);
		ll_edit_nicheng.setOnClickListener(this);
		ll_change_pass.setOnClickListener(this);
		ll_signature.setOnClickListener(this);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.ll_head_image:
			setTheme(R.style.ActionSheetStyle);
			ActionSheet.createBuilder(getApplicationContext(), getSupportFragmentManager()).setCancelButtonTitle("取消")
					.setOtherButtonTitles("本地上传", "拍照").setCancelableOnTouchOutside(true)
					.setListener(actionSheetItemClick).show();

			break;
		case R.id.ll_edit_nicheng:
			Bundle bundle = new Bundle();
			bundle.putString("nicheng", tv_nicheng.getText().toString());
			// The current text is passed so the editor starts with it; the new value comes back
			// under the same key in onActivityResult.
			startActivityForResult(this, EditNichengActivity.class, bundle, REQUEST_CODE_NICHENG);
			break;
		case R.id.ll_signature:
			Bundle bundleSign = new Bundle();
			bundleSign.putString("signature", tv_gexing.getText().toString());
			startActivityForResult(this, EditSignatureActivity.class, bundleSign, REQUEST_CODE_SIGNATURE);
			break;
		case R.id.ll_change_pass:
			startActivity(this, ChangePassActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * ActionSheet点击事件
	 */
	@SuppressLint("SimpleDateFormat")
	ActionSheet.ActionSheetListener actionSheetItemClick = new ActionSheet.ActionSheetListener() {

		@Override
		public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

		}

		@Override
		public void onItemClick(ActionSheet actionSheet, int index) {
			// Index 1 is the second other-button, 拍照; any other index, including 0 for 本地上传, opens
			// the gallery.
			if (index == 1) {// 拍照
				Date date = new Date(System.currentTimeMillis());
				// The quoted IMG is literal text, so the name is IMG_ followed by 14 digits, and
				// two captures in the same second get the same name.
				SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
				String imageName = dateFormat.format(date);
				// The directory must exist before the camera app writes to EXTRA_OUTPUT; it is
				// created only when external storage is mounted.
				createSDCardDir();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConfig.CAMERAPATH, imageName + ".jpg")));
				// Remembered because the REQUEST_CODE_TAKE branch ignores the returned intent and
				// rebuilds the URI from this path.
				filePath = AppConfig.CAMERAPATH + imageName + ".jpg";
				startActivityForResult(intent, REQUEST_CODE_TAKE);
			} else {// 本地上传
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_CODE_CHOOSE);
			}
		}
	};

	/**
	 * sdcard已挂载时创建拍照目录
	 */
	public void createSDCardDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String path = AppConfig.CAMERAPATH;
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_CHOOSE:
			if (data != null) {
				// Crop is launched first, but the path lookup below still finishes before the crop
				// result can arrive, because results are delivered later on this same thread.
				startPhotoZoom(data.getData());

				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				// The DATA column gives the picture's file path, which is used only to name the
				// compressed copy; it can be null for images without a local file.
				filePath = cursor.getString(column_index);
				cursor.close();
				if (filePath == null) {// 图片没有文件路径时，压缩的头像放到缓存目录
					filePath = new File(getCacheDir(), "IMG_pick.jpg").getPath();
				}
			}
			break;
		case REQUEST_CODE_TAKE:
			if (resultCode == RESULT_OK) {
				// Relies on filePath from the camera branch, or on the value restored in onCreate.
				startPhotoZoom(Uri.fromFile(new File(filePath)));
			}
			break;
		case REQUEST_CODE_CROP:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					// The crop returns a bitmap under "data" because return-data was requested; a
					// 150×150 crop is halved here to 75×75.
					smallBitmap = ImageUtils.zoomBitmap(photo, photo.getWidth() / SCALE, photo.getHeight() / SCALE);
					// Writes the compressed JPEG to tempFile; the bitmap it returns is the one
					// passed in, so the view and UserInfo get these 75×75 pixels.
					smallBitmap = compressBmpToFile(smallBitmap);
					// Only the full crop is recycled; smallBitmap stays in use by the view and by
					// UserInfo.
					photo.recycle();
					getTAApplication().getUserInfo().setUserBitmap(smallBitmap);
					iv_head_image.setImageBitmap(smallBitmap);
					SimplePrompt.getIntance().showLoadingMessage(this, "正在上传图像", true);
					// The upload runs off the UI thread, and the loading prompt stays until
					// postImageHandler replaces it.
					new PostImageThread().start();
				}
			}
			break;
		case REQUEST_CODE_NICHENG:
			if (data != null) {
				tv_nicheng.setText(data.getStringExtra("nicheng"));
			}
			break;
		case REQUEST_CODE_SIGNATURE:
			if (data != null) {
				tv_gexing.setText(data.getStringExtra("signature"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 压缩图片
	 */
	public Bitmap compressBmpToFile(Bitmap bmp) {
		// 根据路径得到File对象

		String dir = filePath.substring(0, filePath.lastIndexOf("."));
		// lastIndexOf(".", length) searches the whole string, so for IMG_a.jpg, dir is IMG_a,
		// extend is .jpg and tempFile is IMG_av1.jpg in the same folder; a path with no dot makes
		// substring throw.
		String extend = filePath.substring(filePath.lastIndexOf(".", filePath.length()));
		tempFile = new File(dir + "v1" + extend);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int per = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, per, baos);
		// Lowers JPEG quality in steps of 10 until the size in whole KB is at most 40, so up to
		// 41,983 bytes passes; for example, 90 KB at 100, 60 KB at 90 and 38 KB at 80 stops at
		// quality 80.
		while (baos.toByteArray().length / 1024 > 40) {
			baos.reset();
			per -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, per, baos);
		}
		try {
			FileOutputStream fos = new FileOutputStream(tempFile);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/*
	 * 上传文件至Server，actionUrl：接收文件的处理页面
	 */
	public void postImage(final String actionUrl, final Map<String, String> params, final String imagepath) {
		String result = "";
		HttpParams httpParameters = new BasicHttpParams();
		// The same value limits both connecting and waiting for data.
		HttpConnectionParams.setConnectionTimeout(httpParameters, HttpClientUtil.CONNECT_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, HttpClientUtil.CONNECT_TIME_OUT);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(actionUrl);
		MultipartEntity mpEntity = new MultipartEntity();
		try {
			if (!tempFile.exists()) {
				result = "file not exist";
			}
			// Each signed parameter is sent as a text part, followed by the compressed image as
			// the part named "data".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				mpEntity.addPart(key, new StringBody(value));
			}
			mpEntity.addPart("data", new FileBody(tempFile));
			httppost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httppost);
			// Any other status leaves result empty, yet MSG_SUCCESS is still sent; the handler
			// then fails to parse "" and shows 未知错误.
			if (response.getStatusLine().getStatusCode() == AppConfig.NETSUCCESSCODE) {
				result = EntityUtils.toString(response.getEntity());
			}
			Message msg = new Message();
			msg.what = MSG_SUCCESS;
			msg.obj = result;
			postImageHandler.sendMessage(msg);
		} catch (final Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = MSG_ERROR;
			msg.obj = result;
			postImageHandler.sendMessage(msg);
		}
	}

	/**
	 * 上传头像的线程
	 */
	class PostImageThread extends Thread {
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uuid", uuid);
			// Only uuid is supplied here, and the map returned by signRequestMap is what gets
			// sent.
			postImage(AppConfig.UPLOADUSERICONURL, HttpRequestSignUtil.signRequestMap(params), filePath);
		}
	}

	private static final int MSG_SUCCESS = 1;
	private static final int MSG_ERROR = 2;

	@SuppressLint("HandlerLeak")
	Handler postImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				String json = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(json);
					int errorCode = jsonObject.getInt("errorCode");
					if (errorCode != 0) {// 不等于0说明发生错误
						String errorMsg = jsonObject.getString("msg");
						SimplePrompt.getIntance().showErrorMessage(EditProfileActivity.this, errorMsg);
					} else {
						SimplePrompt.getIntance().showSuccessMessage(EditProfileActivity.this, "上传成功");
						// tempFile is deleted after success and on both failure paths, but kept
						// when the server returns a nonzero errorCode.
						tempFile.delete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SimplePrompt.getIntance().showErrorMessage(EditProfileActivity.this, "未知错误");
					tempFile.delete();
				}
				break;
			case MSG_ERROR:
				SimplePrompt.getIntance().showErrorMessage(EditProfileActivity.this, "上传失败");
				tempFile.delete();
				break;
			}
		}
	};

	/**
	 * 调用系统裁剪画面
	 */
	public void startPhotoZoom(Uri uri) {
		// Uses the camera app's crop action with a 1:1 aspect and a 150×150 output; return-data
		// makes the result arrive as a bitmap extra, which is read in the REQUEST_CODE_CROP
		// branch.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
