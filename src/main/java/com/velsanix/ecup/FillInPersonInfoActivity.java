/*
 * Profile form used both to complete a new user's details and to edit an existing profile. It
 * gathers avatar, nickname, gender, area, birthday, hobby, sign, job, income and club, then posts
 * them to /user/profile/. Avatar pictures come from the camera, the album picker or a WeChat
 * head-image download, go through the system crop screen and the myHandler message, and are
 * uploaded under an MD5-named key with a token from /qiniu/token/. Public and private photos
 * follow parallel paths (request codes 1 and 8 for public, 10 and 9 for private); each file is
 * registered in mKeyFileMap under its key before its token request, so the shared pubHandler or
 * secHandler reply can find it. In edit mode ("goal" = "getinfo") the form is filled from
 * /user/info/ and then /user/space/. A successful save either finishes this screen or restarts the
 * main screen, and for WeChat logins it also fetches friends and an IM token.
 */
package com.velsanix.ecup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mobilereal.image.photo.ChoosePictureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.xcup.app.imageviewer.activity.ImageViewerActivity;
import com.velsanix.ecup.adapter.PhotoUploadAdapter;
import com.velsanix.ecup.bean.FirstRegionItem;
import com.velsanix.ecup.bean.FriendListDataVo;
import com.velsanix.ecup.bean.FriendListVo;
import com.velsanix.ecup.bean.RegionVo;
import com.velsanix.ecup.bean.RongTokenVo;
import com.velsanix.ecup.bean.SecondRegionItem;
import com.velsanix.ecup.bean.ThridRegionVo;
import com.velsanix.ecup.bean.UploadResultVo;
import com.velsanix.ecup.bean.UploadTokenVo;
import com.velsanix.ecup.bean.UserInfoVo;
import com.velsanix.ecup.bean.UserProfileVo;
import com.velsanix.ecup.bean.UserSpaceVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.common.LocalImageHelper;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.datepickers.DatePicker;
import com.velsanix.ecup.datepickers.WheelPicker;
import com.velsanix.ecup.fragment.TabMineFragment;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.rongrun.RongCloudEvent;
import com.velsanix.ecup.util.BitmapUtils;
import com.velsanix.ecup.util.FileManagerUtil;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.MD5File;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.NoScrollGridView;
import com.velsanix.ecup.view.RoundImageView;
import com.velsanix.ecup.view.dialog.AddHeadPhotoDialog;
import com.velsanix.ecup.view.dialog.AddPhotoDialog;
import com.velsanix.ecup.view.dialog.CommDialog;
import com.velsanix.ecup.view.dialog.DelPhotoDialog;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The activity is itself the listener for its grids, gender radio buttons, both wheel pickers and
 * the photo dialogs. positionTo, delPositionTo and zoomOutPositionTo are dialog callbacks that
 * arrive here because this instance is passed to each dialog it creates.
 */
public class FillInPersonInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener,AddPhotoDialog.AddPhotoListener,AddHeadPhotoDialog.AddPhotoListener2,
                                                                     CompoundButton.OnCheckedChangeListener,WheelPicker.WheelChangeListener,
                                                                     AdapterView.OnItemLongClickListener,DelPhotoDialog.DelPhotoListener{
	/**
	 * Tag passed to the LogTrace calls in the friend-list, IM-token and IM-connect callbacks.
	 */
	private static final String TAG =FillInPersonInfoActivity.class.getSimpleName();
	
	//1.主体部分
	private RelativeLayout userHeadIconContainer;
	/**
	 * Its tag doubles as the avatar-chosen marker. onCreate sets it to the default drawable's id.
	 * The crop result, the WeChat download and, in read-only mode, the save button itself set it
	 * to 1, and save refuses to continue unless the tag is 1.
	 */
	private RoundImageView myCircle;
	private TextView areaValueTv;
	private RelativeLayout regionLayout;
	private RelativeLayout individualHobbyLayout;
	private RelativeLayout individualSignLayout;
	private TextView signShowTv;
	private RelativeLayout individualClubLayout;
	private TextView barNameTv;
	private EditText nickNameInputTv;
    private RadioButton maleRb;  
    private RadioButton femaleRb; 
    /**
     * Looked up from the same view id as areaValueTv, so both fields point at one TextView. The
     * area text written by onNewIntent or createWidgetContent is what the save check reads through
     * this field.
     */
    private TextView regionShownTv;
    private TextView birthDayShownTv;
    private TextView incomeShowTv;
    private TextView jobShowTv;
	// One picker each, keeping its own wheel position; the second argument, 0 for job and 1 for
	// income, comes back as position in wheelValueChange.
	private WheelPicker jobPicker = new WheelPicker(this, 0), incomePicker = new WheelPicker(this, 1);
    private TextView hobbyShowTv;
    private RelativeLayout birthdayPickedLayout;
    private RelativeLayout individualIncomeLayout;
    private RelativeLayout individualJobLayout;
    private NoScrollGridView publicPhotoGridShowView;
    private NoScrollGridView privatePhotoGridShowView;
	
	/**
	 * Request codes for startActivityForResult. The other codes are literals: 1 and 10 are the
	 * camera for public and private photos, 2 the avatar camera, 3 the crop screen, 4 and 10086
	 * avatar album picks, and 8 and 9 album picks for public and private photos.
	 */
	private static final int REQUEST_HOBBY_CODE = 6;
	private static final int REQUEST_SIGN_CODE = 7;
	private static final int REQUEST_CLUB_CODE = 11;
	
	//2.其他部分
	private  File rootFile;
	/**
	 * Folders under external storage: rootFile holds avatar originals, mRootFile the crop output
	 * paths, and mPhotoPubFile and mPhotoPriFile public and private photo copies. All of them stay
	 * null when createSdFile finds no mounted storage.
	 */
	private  File mRootFile;
	/**
	 * The avatar file in progress. It is set by takePhoto, takeSystemAlbum or the WeChat download.
	 * The crop handler overwrites it with the cropped picture and then points it at the file
	 * derived for upload. The avatar token reply uploads whatever this field holds when the reply
	 * arrives.
	 */
	private File mFile;
	private File mThumbFile;
	private File mPhotoPubFile;
	private File mPhotoPriFile;
	/**
	 * Names every file this screen creates after the current time to the second; in its pattern hh
	 * is the 1–12 hour field. It is created in createSdFile, so it exists even without external
	 * storage.
	 */
	private SimpleDateFormat sdf;
	private File mTempFile;
	/**
	 * Overwritten by every token reply, avatar or photo. Each callback reads it right after
	 * parsing, in the same call.
	 */
	private UploadTokenVo uploadTokenVo;
	/**
	 * The most recent public photo file to upload. sendSubUploadTokenRequest reads it at call time
	 * to register it under the request key, so it must be set before that call.
	 */
	private File updatePubFile;
	/**
	 * The private counterpart of updatePubFile, read by sendSubUploadTokenRequest for type "sec".
	 */
	private File updateSecFile;
	
	/**
	 * Camera output paths, chosen in directToPhotoTakenActivity before the camera starts and read
	 * back in onActivityResult cases 1 and 10. They are kept in the saved state so the path
	 * survives a recreated activity.
	 */
	private String cameraPubPath;
	private String cameraPriPath;
	
	/**
	 * Read by onActivityResult case 1 to find the photo the camera wrote.
	 */
	public String getCameraPubPath() {
		return cameraPubPath;
	}

	public String getCameraPriPath() {
		return cameraPriPath;
	}
	
	private UserInfoVo userInfoVo;
	private UserProfileVo userProfileVo;
	private UserSpaceVo userSpaceVo;
	/**
	 * Taken from barNameTv at save time; REQUEST_CLUB_CODE results also write it.
	 */
	private String barParam="";
	/**
	 * The MD5 of the avatar file plus ".jpg", sent as the key of the "ava" token request. Two
	 * identical pictures therefore get the same key.
	 */
	private String mFileMD5Value;
	private AddPhotoDialog addPhotoDialog;//完善个人信息页面公开照片再次添加的对话框和私密照片添加的对话框 
	private AddHeadPhotoDialog addHeadPhotoDialog;
	/**
	 * Intent extra "login_way". The value "wechat" triggers the head-image download in
	 * getIntentData and the friend-list fetch after a successful save.
	 */
	private String loginWayParam;
	private List<File> mPubPhotoFileList;//待上传文件公开照片列表
	private List<File> mPriPhotoFileList;//待上传文件私密照片列表
	/**
	 * Written by the copy loop in outPutIntoFiles on a worker thread: the index of the photo being
	 * processed. secHandler's upload callbacks compare it with uploadLength - 1 to decide when to
	 * close the progress dialog.
	 */
	private int uploadIndex;
	/**
	 * The size of the album batch now being copied, set once at the start of outPutIntoFiles.
	 */
	private int uploadLength;
	private Map<Integer,File> mPubFileIndexMap;//公开照片文件定义的索引
	private Map<Integer,File> mPriFileIndexMap;//私密照片文件定义的索引
	private Map<Integer,String> mPubFileHaxiMap;//每张公开照片对应的哈希值
	private Map<Integer,String> mPriFileHaxiMap;//每张私密照片对应的哈希值
	/**
	 * Written from the AsyncTask worker in outPutIntoFiles and from the main thread, and read in
	 * the token reply callbacks, hence the concurrent map. Entries are keyed by the MD5 name, so a
	 * second identical picture replaces the first entry with the same content.
	 */
	private Map<String,File> mKeyFileMap=new ConcurrentHashMap<String, File>();//每个照片令牌的key对应的待上传文件
	private PhotoUploadAdapter publicPhotoAdapter;
	private PhotoUploadAdapter privatePhotoAdapter;
	private List<LocalImageHelper.LocalFile> publicPhotoList;
	private List<LocalImageHelper.LocalFile> privatePhotoList;
	/**
	 * One progress dialog slot shared by the avatar token request, secHandler and the private
	 * album task. secHandler creates a new dialog only while this is null and clears it after
	 * dismissal.
	 */
	private TipsDialog tipDialog;
	private TipsDialog mDelDialog;
	
	private String nickNameParam;
	private String tokenParam;//用户token
	private String genderParam;//用户性别
	/**
	 * Sent as "area" at save. It comes from the region screen through onNewIntent or from the
	 * loaded profile.
	 */
	private String areaCode;//用户省地区代码
	private String birthDayParam;//用户生日
	private String hobbyParam="";//用户爱好
	private String signParam="";//用户签名
	/**
	 * Set by wheelValueChange (position 0) or by the loaded profile, and sent as "career".
	 */
	private String careerParam="";//用户职业
	/**
	 * Set by wheelValueChange (position 1) or by the loaded profile, and sent as "revenue".
	 */
	private String revenueParam="";//用户收入
	private TipsDialog loginToastDialog;
	private TextView loginToastConfirmTv;
	private DelPhotoDialog mDelPhotoDialog;
	private UploadResultVo uploadResultVo;
	private CommDialog dialog;
	
	/**
	 * The three area names from the last region choice; onNewIntent combines the non-empty ones
	 * into the shown area text.
	 */
	private String areaValue1;
	private String areaValue2;
	private String areaValue3;
	
	/**
	 * Intent extra "isAccessModify", true by default. When it is false the gender buttons stop
	 * responding, the avatar check at save is skipped, and long-press deletion of public photos is
	 * turned on.
	 */
	private boolean isAccessModify=true;//只读or读写权限标识符
	
	/**
	 * Static, so other screens can read it. It is set to true after a successful save, and no code
	 * here sets it back to false.
	 */
	public static boolean doneFlag=false;//信息完善完成标识符
	
	Bitmap bitmap;
	
	/**
	 * Handler on the main thread. Message 4130, posted by onActivityResult case 3, carries the
	 * cropped avatar bitmap and starts its upload.
	 */
	private Handler myHandler=new Handler(){
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			if(null!=msg){
				switch (msg.what) {
				case 4130:
					System.out.println("位图="+msg.obj);
					// The bitmap is shown at once, before any upload, and the tag is set to 1 so
					// the save check passes even if the upload later fails.
					myCircle.setImageBitmap((Bitmap)msg.obj);
					myCircle.setTag(1);
					
					// The cropped picture, as shown, is written over mFile (which held the
					// uncropped original), so it is what gets uploaded.
					if(null!=msg.obj){
						try{
							FileOutputStream cropOut=new FileOutputStream(mFile);
							((Bitmap)msg.obj).compress(Bitmap.CompressFormat.JPEG, 100, cropOut);
							cropOut.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					// mFile is reassigned to the file BitmapUtils.getThumbUploadFile derives from
					// the crop, built from the window width and a time-stamped name inside
					// rootFile. That derived file is what gets hashed, uploaded and kept in the
					// saved state.
					mFile=BitmapUtils.getThumbUploadFile(mFile.getAbsolutePath(), XCupApplication.appContext.getWindowWidth(),sdf.format(new Date()),rootFile);
					mFileMD5Value=MD5File.getFileMD5(mFile)+".jpg";
					
					// Offline, only a toast is shown and nothing is retried; the avatar stays on
					// screen with tag 1.
					if(NetworkState.getNetworkState(getApplicationContext())){
						sendUpdatedTokenRequest(SPUtil.getDataFromLoacl(FillInPersonInfoActivity.this, "token"),mFileMD5Value,"ava");	
					}else{
						TipsUtil.toast(FillInPersonInfoActivity.this, "网络连接不可用,请稍后再试!");
					}
					break;

				default:
					break;
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// createSdFile must run first: it builds sdf and the folders that getIntentData's WeChat
		// download and all the picture paths rely on.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_in_personal_info);
		
		createSdFile();
		
		//初始化本地图片帮助类
		LocalImageHelper.init(XCupApplication.appContext);
		
		initPubPhotoList();
		initPriPhotoList();
		
		//获取token
		tokenParam=SPUtil.getDataFromLoacl(this,"token");
		SessionVo.getDefault().setToken(tokenParam);
		
		//2.初始化控件
		userHeadIconContainer=(RelativeLayout)findViewById(R.id.layout_user_icon_container);
		myCircle=(RoundImageView) findViewById(R.id.userinfo_header_icon_filled_iv);
		// The initial tag is the default drawable's id, any value other than 1, which the save
		// check treats as "no avatar chosen".
		myCircle.setTag(R.drawable.main_default_user_portiart);
		myCircle.setImageResource(R.drawable.main_default_user_portiart);//默认头像
		areaValueTv=(TextView)findViewById(R.id.region_area_value_tv);
		regionLayout=(RelativeLayout)findViewById(R.id.layout_userinfo_region_filled_container);
		individualSignLayout=(RelativeLayout)findViewById(R.id.layout_userinfo_signed_filled_container);
        birthdayPickedLayout=(RelativeLayout)findViewById(R.id.layout_userinfo_birthday_filled_container);
		signShowTv=(TextView) findViewById(R.id.user_profile_signed_value_tv);
		barNameTv=(TextView) findViewById(R.id.access_bar_edit_tv);
		individualIncomeLayout=(RelativeLayout)findViewById(R.id.layout_userinfo_income_filled_container);
		individualJobLayout=(RelativeLayout)findViewById(R.id.layout_userinfo_job_filled_container);
		publicPhotoGridShowView=(NoScrollGridView)findViewById(R.id.userinfo_public_photo_gridview);
		privatePhotoGridShowView=(NoScrollGridView)findViewById(R.id.userinfo_private_photo_gridview);
		individualHobbyLayout=(RelativeLayout)findViewById(R.id.layout_userinfo_hobby_filled_container);
		individualClubLayout=(RelativeLayout)findViewById(R.id.layout_access_bar_filled_container);
		nickNameInputTv=(EditText) findViewById(R.id.userinfo_nick_input_edit_tv);
		maleRb=(RadioButton) findViewById(R.id.group_gender_male_rb);
		femaleRb=(RadioButton) findViewById(R.id.group_gender_female_rb);
		// Listeners are attached before getIntentData, so the setChecked calls in
		// createWidgetContent reach onCheckedChanged and fill genderParam.
		maleRb.setOnCheckedChangeListener(this);
		femaleRb.setOnCheckedChangeListener(this);
		regionShownTv=(TextView) findViewById(R.id.region_area_value_tv);
		birthDayShownTv=(TextView) findViewById(R.id.userinfo_birthday_shown_tv);
        incomeShowTv=(TextView) findViewById(R.id.userinfo_income_shown_tv);
        jobShowTv=(TextView) findViewById(R.id.job_value_tv);
        hobbyShowTv=(TextView) findViewById(R.id.user_profile_hobby_value_tv);
													
		
		userHeadIconContainer.setOnClickListener(clickListener);		
		publicPhotoGridShowView.setOnItemClickListener(this);
		publicPhotoGridShowView.setOnItemLongClickListener(this);
		privatePhotoGridShowView.setOnItemClickListener(this);
		regionLayout.setOnClickListener(clickListener);
        individualHobbyLayout.setOnClickListener(clickListener);
        individualClubLayout.setOnClickListener(clickListener);
        individualIncomeLayout.setOnClickListener(clickListener);
        individualSignLayout.setOnClickListener(clickListener);
        individualJobLayout.setOnClickListener(clickListener);
        birthdayPickedLayout.setOnClickListener(clickListener);
		
		//初始化集合
		publicPhotoList=new ArrayList<LocalImageHelper.LocalFile>();
		privatePhotoList=new ArrayList<LocalImageHelper.LocalFile>();
		
		//3.获取Intent传来的值  
		getIntentData();
		
		//4.初始化top_bar
		initTopViews();
		setTopViews();
	}
	
	/**
	 * Creates the public photo collections; onCreate calls it before the views are set up.
	 */
	private void initPubPhotoList() {
		mPubPhotoFileList=new ArrayList<File>();
		mPubFileIndexMap=new HashMap<Integer, File>();
		mPubFileHaxiMap=new HashMap<Integer, String>();
	}
	
	/**
	 * Creates the private photo collections, in the same way as initPubPhotoList.
	 */
	private void initPriPhotoList() {
		mPriPhotoFileList=new ArrayList<File>();
		mPriFileIndexMap=new HashMap<Integer,File>();
		mPriFileHaxiMap=new HashMap<Integer, String>();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Area choices arrive as a new intent carrying first_area_name, second_area_name,
		// areaValue and areaCode. areaCode is taken as given, even when the intent lacks it.
		areaCode=intent.getStringExtra("areaCode");
		System.out.println("areaCode="+areaCode);
		// The four branches cover every combination of an empty or present second name and
		// areaValue, and all four store the same three names. For example, first "A", second empty
		// and areaValue "C" show "A/C", while all three present show "A/B/C".
		if(TextUtils.isEmpty(intent.getStringExtra("second_area_name"))&&TextUtils.isEmpty(intent.getStringExtra("areaValue"))){
			areaValue1=intent.getStringExtra("first_area_name");
			areaValue2=intent.getStringExtra("second_area_name");
			areaValue3=intent.getStringExtra("areaValue");
			
			areaValueTv.setText(areaValue1);
		}else if(TextUtils.isEmpty(intent.getStringExtra("second_area_name"))&&!TextUtils.isEmpty(intent.getStringExtra("areaValue"))){
			areaValue1=intent.getStringExtra("first_area_name");
			areaValue2=intent.getStringExtra("second_area_name");
			areaValue3=intent.getStringExtra("areaValue");
		
			areaValueTv.setText(areaValue1+"/"+areaValue3);
		}else if(!TextUtils.isEmpty(intent.getStringExtra("second_area_name"))&&TextUtils.isEmpty(intent.getStringExtra("areaValue"))){
			areaValue1=intent.getStringExtra("first_area_name");
			areaValue2=intent.getStringExtra("second_area_name");
			areaValue3=intent.getStringExtra("areaValue");
		
			areaValueTv.setText(areaValue1+"/"+areaValue2);
		}else if(!TextUtils.isEmpty(intent.getStringExtra("second_area_name"))&&!TextUtils.isEmpty(intent.getStringExtra("areaValue"))){
			areaValue1=intent.getStringExtra("first_area_name");
			areaValue2=intent.getStringExtra("second_area_name");
			areaValue3=intent.getStringExtra("areaValue");
		
			areaValueTv.setText(areaValue1+"/"+areaValue2+"/"+areaValue3);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera or crop screen may cause this activity to be recreated. Saving mFile,
		// updatePubFile and the camera paths keeps the pending avatar path, public photo file and
		// the photo the camera is taking across that.
		outState.putSerializable("fileLostValue", mFile);
		outState.putSerializable("pubFileValue",updatePubFile);
		outState.putString("cameraPubPath", cameraPubPath);
		outState.putString("cameraPriPath", cameraPriPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, only when saved state exists. The restored values replace those
		// onCreate set, including an mFile chosen by the WeChat download.
		super.onRestoreInstanceState(savedInstanceState);
		if(null!=savedInstanceState){
			mFile=(File) savedInstanceState.getSerializable("fileLostValue");
			updatePubFile=(File) savedInstanceState.getSerializable("pubFileValue");
			cameraPubPath=savedInstanceState.getString("cameraPubPath");
			cameraPriPath=savedInstanceState.getString("cameraPriPath");
		}
	}

	/**
	 * Shows the back arrow and the save text in the top bar and sends both to clickListener, whose
	 * cases top_left_btn and top_right_btn handle them.
	 */
	@SuppressLint("ResourceAsColor")
	private void setTopViews() {
		
		//1--设置右侧按钮的隐藏状态
		hideRightBtn(false);
		
		//2--设置左侧按钮的隐藏状态
		hideLeftBtn(false);
		
		//3--设置top bar 中间的标题
		setTopTitle(R.string.str_title_fill_info);
		
		//4--设置title左边的按钮
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		
		//5--设置title右边按钮
		setTopRightBtnText(R.string.btn_save);
		showView(top_right_btn_text);
		setTopRightTextColor(Color.rgb(99, 200, 212));
		
		
		//6--设置点击监听
		
		//左侧按钮
		top_left_btn.setOnClickListener(clickListener);
		
		//右侧按钮
		top_right_btn.setOnClickListener(clickListener);
	}
	
	/**
	 * Takes a packed colour value such as the one Color.rgb returns, not a resource id, and passes
	 * it straight to setTextColor.
	 */
	private void setTopRightTextColor(int colorId) {
		top_right_btn_text.setTextColor(colorId);
	}
	
	/**
	 * Reads the launch extras. In edit mode it starts the profile requests, and the grid adapters
	 * are made later in extractUserSpaceArray; otherwise it makes the adapters at once over the
	 * empty lists.
	 */
	private void getIntentData() {
		
		//获取只读or读写权限
		isAccessModify=getIntent().getBooleanExtra("isAccessModify", true);//默认拥有读写权限
		
		//获取微信第三方登陆的下载头像存入到file中实现自动上传头像
		loginWayParam=getIntent().getStringExtra("login_way");
		// Without external storage (no rootFile) the WeChat avatar is not downloaded.
		if("wechat".equals(loginWayParam)&&null!=rootFile){
			mFile=new File(rootFile.getAbsolutePath()+"/"+sdf.format(new Date()));
			// Downloads the URL stored under wechat_user_headimgurl into mFile. On success the
			// avatar view loads that same URL through ImageLoader, not the file. The nickname
			// comes from preferences, and the downloaded file's MD5 becomes the key of the avatar
			// token request, whose reply uploads mFile.
			HttpClientUtil.downLoadFile(FillInPersonInfoActivity.this, SPUtil.getDataFromLoacl(FillInPersonInfoActivity.this, "wechat_user_headimgurl"), new FileAsyncHttpResponseHandler(mFile) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
						System.out.println("微信用户下载的头像File="+file);
						  ImageLoader.getInstance().displayImage(SPUtil.getDataFromLoacl(getApplicationContext(), "wechat_user_headimgurl"), myCircle, ConfigUtil.getUserMainImgOptions());
						  myCircle.setTag(1);
						  String nickName=SPUtil.getDataFromLoacl(getApplicationContext(), "wechat_user_nickname");
						  nickNameInputTv.setText(nickName);
						  // Puts the cursor after the filled-in nickname.
						  nickNameInputTv.setSelection(nickName.length());//光标移动到最后
						  
						  mFileMD5Value=MD5File.getFileMD5(file)+".jpg";
							
					  	  if(NetworkState.getNetworkState(getApplicationContext())){
					  		sendUpdatedTokenRequest(SPUtil.getDataFromLoacl(FillInPersonInfoActivity.this, "token"),mFileMD5Value,"ava");
					  	}else{
							TipsUtil.toast(FillInPersonInfoActivity.this, "网络连接不可用,请稍后再试!");
						}
					 
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable mThrowable, File file) {
					   System.out.println("下载文件失败了="+statusCode);
				}
			});
		}
		
		// In read-only mode the gender stays as loaded; genderParam is still set by the setChecked
		// calls in createWidgetContent.
		if(!isAccessModify){
			maleRb.setClickable(false);
			femaleRb.setClickable(false);
		}
		
		//获取更多信息上来的用户信息
		if(!TextUtils.isEmpty(getIntent().getStringExtra("goal"))){
			if("getinfo".equals(getIntent().getStringExtra("goal"))){
				if(NetworkState.getNetworkState(getApplicationContext())){
					sendUserInfoRequest(getIntent().getStringExtra("tokenParam"), getIntent().getStringExtra("uidParam"));
				}else{
					TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
				}
			  }
		 }else{
			//初始化适配器
			publicPhotoAdapter=new PhotoUploadAdapter(this, publicPhotoList,0);
			privatePhotoAdapter=new PhotoUploadAdapter(this, privatePhotoList,1);
			
			privatePhotoGridShowView.setAdapter(privatePhotoAdapter);
			publicPhotoGridShowView.setAdapter(publicPhotoAdapter);
		 }
	}
	
	/**
	 * The parameter mFile hides the field of the same name. The bytes are written and flushed
	 * before a file is derived from them for its MD5 key; any exception is printed and stops the
	 * rest.
	 */
	private void writeImageToFile(File mFile,byte[] img){
		try{
			FileOutputStream fous=new FileOutputStream(mFile);
			fous.write(img);
			fous.flush();
			fous.close();
			System.out.println("用户的微信头像已经写入到文件中了!");
			
			File thumbUploadFile=BitmapUtils.getThumbUploadFile(mFile.getAbsolutePath(),XCupApplication.appContext.getWindowWidth(), sdf.format(new Date()),rootFile);
			mFileMD5Value=MD5File.getFileMD5(thumbUploadFile)+".jpg";
			if(NetworkState.getNetworkState(getApplicationContext())){
				sendUpdatedTokenRequest(SPUtil.getDataFromLoacl(this, "token"),mFileMD5Value,"ava");	
			}else{
				TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * 从网络上获取图片
	 * 
	 */
	private static byte[] getImageFromNetByUrl(String url) {
		byte[] bytes = null;
		try {
			URL mUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			InputStream inStream = conn.getInputStream(); 
			bytes = readInputStream(inStream);  
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * 从输入流中获取数据byte[]形式
	 */
	private static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}
	
	/**
	 * Loads the caller's profile for edit mode, using the token and uid from the launch intent
	 * rather than from preferences.
	 */
	private void sendUserInfoRequest(String tokenParam,String uidParam) {
		RequestParams params=new RequestParams();
		params.put("token", tokenParam);
		params.put("uid", uidParam);
		HttpClientUtil.post("/user/info/", params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
		    }
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("获取自己的信息:"+response);
				// Only code "0" counts as success. "4000001" opens the login-error dialog, whose
				// button is handled by clickListener's login_toast_btn case, and any other code is
				// toasted as msg[code].
				if("0".equals(response.optString("code"))){
					Gson gson=new Gson();
					userInfoVo=gson.fromJson(response.toString(), UserInfoVo.class);	
					
					//创建内容
                    createWidgetContent(userInfoVo);
                    // The space request (photos) is sent only after the info reply succeeded, with
                    // the same token and uid.
                    if(NetworkState.getNetworkState(getApplicationContext())){
    					sendUserSpaceRequest(tokenParam,uidParam);    					
                    }else{
                    	TipsUtil.toast(FillInPersonInfoActivity.this, "网络连接不可用,请稍后再试!");
                    }
				 }else if("4000001".equals(response.optString("code"))){
					 loginToastDialog=new TipsDialog(FillInPersonInfoActivity.this, false, null, R.layout.layout_dialog_login_error_toast);
					 loginToastDialog.show();
					 loginToastConfirmTv=(TextView)loginToastDialog.findViewById(R.id.login_toast_btn);
					 loginToastConfirmTv.setOnClickListener(clickListener);
				 }else{
					 TipsUtil.toast(FillInPersonInfoActivity.this, response.optString("msg")+"["+response.optString("code")+"]");
				 }
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("failed reason :"+responseString);
			}
		});
	}
	
	/**
	 * Fetches the user's public and private photos. The reply's code is not checked: the whole
	 * body is parsed as UserSpaceVo and handed to extractUserSpaceArray.
	 */
	private void sendUserSpaceRequest(String tokenParam,String uidParam){
		RequestParams params=new RequestParams();
		params.put("token", tokenParam);
		params.put("uid", uidParam);
		HttpClientUtil.post("/user/space/", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("result==="+response.toString());
				Gson gson=new Gson();
				userSpaceVo=gson.fromJson(response.toString(), UserSpaceVo.class);
				
				//处理照片
				extractUserSpaceArray(userSpaceVo);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("failed reason:"+responseString);
			}
		});
	}
	
	/**
	 * Appends the server photos to the existing lists, so photos already added from the camera
	 * stay in front. It then builds new adapters for both grids, which is the first time they
	 * exist in edit mode.
	 */
	private void extractUserSpaceArray(UserSpaceVo mUserSpaceVo) {
		if(null!=mUserSpaceVo){
			  ArrayList<UserSpaceVo.DataVo.PhotoItem> pubList=mUserSpaceVo.getData().getPub();
			  ArrayList<UserSpaceVo.DataVo.PhotoItem> secList=mUserSpaceVo.getData().getSec();	
			  LocalImageHelper.LocalFile localFile;
			  UserSpaceVo.DataVo.PhotoItem photoItem;
			  for(int i=0;i<pubList.size();i++){
				 photoItem=pubList.get(i);
				 localFile=new LocalImageHelper.LocalFile();
				 localFile.setOriginalUri(photoItem.getUrl());
				 localFile.setThumbnailUri(photoItem.getUrl_thumb());
				 localFile.setOrientation(BingoPhotoAlbumTakenActivity.getBitmapDegree(photoItem.getUrl()));//取出拍照旋转的角度
				 // The pid is what delPositionTo later needs to delete a photo; entries added
				 // locally from the camera or album have none.
				 localFile.setPid(photoItem.getPid());
				 publicPhotoList.add(localFile);
			  }
			  
			  System.out.println("publicPhotoList的长度="+publicPhotoList.size());
			  for(int j=0;j<secList.size();j++){
				 photoItem=secList.get(j);
				 localFile=new LocalImageHelper.LocalFile();
				 localFile.setOriginalUri(photoItem.getUrl());
				 localFile.setThumbnailUri(photoItem.getUrl_thumb());
				 localFile.setOrientation(BingoPhotoAlbumTakenActivity.getBitmapDegree(photoItem.getUrl()));
				 localFile.setPid(photoItem.getPid());
				 privatePhotoList.add(localFile);
			  }
			  
			//初始化适配器
	        publicPhotoAdapter=new PhotoUploadAdapter(this, publicPhotoList,0);
	        privatePhotoAdapter=new PhotoUploadAdapter(this, privatePhotoList,1);
	        privatePhotoGridShowView.setAdapter(privatePhotoAdapter);
	        publicPhotoGridShowView.setAdapter(publicPhotoAdapter);
	       } 
		
	}

	/**
	 * Fills the form from the loaded profile. Only the top object is null-checked, so getData and
	 * getInfo must both be present.
	 */
	private void createWidgetContent(UserInfoVo mUserinfoVo) {
		  if(null!=mUserinfoVo){
			  ImageLoader.getInstance().displayImage(mUserinfoVo.getData().getInfo().getAvatar_thumb(),new ImageViewAware(myCircle),ConfigUtil.getUserMainImgOptions());
			  nickNameInputTv.setText(mUserinfoVo.getData().getInfo().getNick());
				
			  nickNameInputTv.setSelection(mUserinfoVo.getData().getInfo().getNick().length());//光标移动到最后
			  // "f" checks female and any other value checks male. Either setChecked call reaches
			  // onCheckedChanged and sets genderParam.
			  if("f".equals(mUserinfoVo.getData().getInfo().getSex())){
				  femaleRb.setChecked(true);
			  }else{
				  maleRb.setChecked(true);
			  }
			  
			  // regionShownTv and areaValueTv are the same view, so this text is replaced a few
			  // lines below by the name resolved from areaCode.
			  regionShownTv.setText(SPUtil.getDataFromLoacl(this, "areaStr"));//加载用户个人真实的省份
			  areaCode=mUserinfoVo.getData().getInfo().getArea();
			  // The area code is resolved to names from the local region file. For example, a
			  // second-level code gives "Province/City".
			  // Without a cached region file (never fetched on this phone) the area is left empty.
			  RegionVo regionVo=new Gson().fromJson(readFromFile(), RegionVo.class);
			  areaValueTv.setText(regionVo==null?"":extractAreaDataToStr(regionVo,areaCode));
              
			  // The server's all-zero birthday is shown as empty, so save will ask for a birthday.
			  if(mUserinfoVo.getData().getInfo().getBirthday().equals("0000-00-00")){
				  birthDayShownTv.setText("");
			  }else{
				  birthDayShownTv.setText(mUserinfoVo.getData().getInfo().getBirthday());
			  }
			  
			  // The fields are set as well as the views, so saving an unchanged form sends back
			  // the loaded hobby, sign, career and revenue.
			  hobbyParam=mUserinfoVo.getData().getInfo().getHobby();
			  hobbyShowTv.setText(hobbyParam);
			  
			  signParam=mUserinfoVo.getData().getInfo().getSign();
			  signShowTv.setText(signParam);
			  
			  careerParam=mUserinfoVo.getData().getInfo().getCareer();
			  jobShowTv.setText(careerParam);
			  
			  revenueParam=mUserinfoVo.getData().getInfo().getRevenue();
		      incomeShowTv.setText(revenueParam);
				  
			  barNameTv.setText(mUserinfoVo.getData().getInfo().getBar());
		  }
	}

	/**
	 * type "ava" requests an avatar token. The progress dialog cannot be cancelled and is closed
	 * on any reply or failure, and when the upload ends.
	 */
	private void sendUpdatedTokenRequest(String token,String key,String type) {
		// The key is the MD5 file name. The reply's debug key is then used as the upload key and
		// its data token as the upload token.
		RequestParams params=new RequestParams();
		params.put("token", token);
		params.put("key", key);
		params.put("type", type);
		HttpClientUtil.post("/qiniu/token/", params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				// Each avatar token request replaces tipDialog with a new, non-cancellable dialog.
				tipDialog=new TipsDialog(FillInPersonInfoActivity.this, R.style.style_custom_no_touch_dialog,R.layout. activity_dialog_comm_tip);
				tipDialog.getWindow().setGravity(Gravity.CENTER);
				tipDialog.setCancelable(false);
				tipDialog.show();
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				   System.out.println("七牛的上传凭证="+response.toString());
					if("0".equals(response.optString("code"))){	
						Gson gson=new Gson();
						uploadTokenVo=gson.fromJson(response.toString(), UploadTokenVo.class);
						// Uploads the field mFile as it is when the reply arrives, not a file
						// captured when the request was made.
						XCupApplication.uploadManager.put(mFile, uploadTokenVo.getDebug().getKey(),uploadTokenVo.getData().getToken(), new UpCompletionHandler() {
						   
							@Override
						   public void complete(String key, ResponseInfo statusInfo, JSONObject JResponse) {
								// Any non-null upload reply counts as finished; its code is not
								// checked. A null reply closes the dialog and shows the network
								// toast.
								if(null!=JResponse){
									System.out.println("图片上传结果:"+JResponse.toString());
									if(null!=tipDialog&&tipDialog.isShowing()){
										tipDialog.dismiss();
									}
									//通知媒体库扫描该文件
									sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+mFile)));
								}else{
									if(null!=tipDialog&&tipDialog.isShowing()){
										tipDialog.dismiss();
									}
							    	TipsUtil.toast(FillInPersonInfoActivity.this, "头像上传失败,请检查网络设置!");
								}
						   }
					   }, null);
					}else if("4000001".equals(response.optString("code"))){
						if(null!=tipDialog&&tipDialog.isShowing()){
							tipDialog.dismiss();
						}
						 loginToastDialog=new TipsDialog(FillInPersonInfoActivity.this, false, null, R.layout.layout_dialog_login_error_toast);
						 loginToastDialog.show();
						 loginToastConfirmTv=(TextView)loginToastDialog.findViewById(R.id.login_toast_btn);
						 loginToastConfirmTv.setOnClickListener(clickListener);
					 }else if("4000601".equals(response.optString("code"))){	
						 if(null!=tipDialog&&tipDialog.isShowing()){
							 tipDialog.dismiss();
						 }
						 TipsUtil.toast(FillInPersonInfoActivity.this, "请上传文件的哈希值");
					 }else if("4000602".equals(response.optString("code"))){	
						 if(null!=tipDialog&&tipDialog.isShowing()){
							 tipDialog.dismiss();
						 }
						 TipsUtil.toast(FillInPersonInfoActivity.this, "系统忙,请稍后再试");
					 }else{
						 if(null!=tipDialog&&tipDialog.isShowing()){
							 tipDialog.dismiss();
						 }
						 TipsUtil.toast(FillInPersonInfoActivity.this, response.optString("msg")+"["+response.optString("code")+"]");
					 }
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				System.out.println("failed reason :"+responseString);
				if(null!=tipDialog&&tipDialog.isShowing()){
					tipDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// No answer (or an error status with a JSON body) closes the dialog the same way.
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}
		});
		
	}
	
	/**
	 * This shared handler serves every public photo token request. It uploads the file that was
	 * current when its key's token was requested.
	 */
	JsonHttpResponseHandler pubHandler=new JsonHttpResponseHandler(){
		// No progress dialog is shown for public photo token requests.
		@Override
		public void onStart() {
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
	    	   System.out.println("返回的七牛的子token:"+response.toString());
	    	   if("0".equals(response.optString("code"))){	
	    		    Gson gson=new Gson();
					uploadTokenVo=gson.fromJson(response.toString(), UploadTokenVo.class);
					// The file is found by the key echoed in the reply's debug field, so a reply
					// can only upload a file registered under exactly that key.
					File pubFile=mKeyFileMap.get(uploadTokenVo.getDebug().getKey());
					System.out.println("upload: file:"+pubFile);
					XCupApplication.uploadManager.put(pubFile, uploadTokenVo.getDebug().getKey(),uploadTokenVo.getData().getToken(), new UpCompletionHandler() {
					   
					   @Override
					   public void complete(String key, ResponseInfo statusInfo,JSONObject JResponse) {
							if(null!=JResponse){
								System.out.println("子图片上传结果:"+JResponse.toString());
								// A successful upload is only logged; a non-zero result code or a
								// null reply shows a toast.
								if("0".equals(JResponse.optString("code"))){	
									System.out.println("子图片的哈希文件名是:"+key);
								 }else{
									TipsUtil.toast(FillInPersonInfoActivity.this, "上传照片失败!");
							    }
						   }else{
						    TipsUtil.toast(FillInPersonInfoActivity.this, "照片上传失败,请检查网络设置!");
					       }
					   }
				   }, null);
	    	  }else if("4000001".equals(response.optString("code"))){
				   System.out.println("公开照片拍照 执行了----");
					 loginToastDialog=new TipsDialog(FillInPersonInfoActivity.this, false, null, R.layout.layout_dialog_login_error_toast);
					 loginToastDialog.show();
					 loginToastConfirmTv=(TextView)loginToastDialog.findViewById(R.id.login_toast_btn);
					 loginToastConfirmTv.setOnClickListener(clickListener);
				 }else if("4000601".equals(response.optString("code"))){	
					 TipsUtil.toast(FillInPersonInfoActivity.this, "请上传文件的哈希值");
				 }else if("4000602".equals(response.optString("code"))){	
					 TipsUtil.toast(FillInPersonInfoActivity.this, "系统忙,请稍后再试");
				 }
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
			System.out.println("failed reason:"+responseString);
		}
	   };
	   
	   /**
	    * Handles token replies for private photos. It uploads the file registered under the echoed
	    * key, as pubHandler does, and also manages the shared progress dialog.
	    */
	   JsonHttpResponseHandler secHandler=new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				// A cancellable dialog is made only when none exists, so an album batch shows a
				// single dialog. Because the slot is cleared on dismissal, the next batch gets a
				// new one.
				if(null==tipDialog){
					tipDialog=new TipsDialog(FillInPersonInfoActivity.this, R.style.style_custom_no_touch_dialog,R.layout. activity_dialog_comm_tip);
					tipDialog.getWindow().setGravity(Gravity.CENTER);
					tipDialog.setCancelable(true);
					tipDialog.show();
				}
			}
	
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				System.out.println("返回的七牛的子token:"+response.toString());
				if("0".equals(response.optString("code"))){	
					Gson gson= new Gson();
					uploadTokenVo=gson.fromJson(response.toString(), UploadTokenVo.class);
					File secFile=mKeyFileMap.get(uploadTokenVo.getDebug().getKey());
					System.out.println("upload: file:"+secFile);
					XCupApplication.uploadManager.put(secFile, uploadTokenVo.getDebug().getKey(),uploadTokenVo.getData().getToken(), new UpCompletionHandler() {
						
						@Override
						public void complete(String key, ResponseInfo statusInfo,JSONObject JResponse) {
							if(null!=JResponse){
								System.out.println("子图片上传结果:"+JResponse.toString());
								if("0".equals(JResponse.optString("code"))){	
									System.out.println("子图片的哈希文件名是:"+key);
									// Reads uploadIndex when this upload finishes, not the index
									// of its own photo. For a batch of 3 the loop ends with
									// uploadIndex 2 and uploadLength 3, so an upload that
									// completes after the loop reached the last photo closes the
									// dialog.
									if(uploadIndex==uploadLength-1){
										if(null!=tipDialog&&tipDialog.isShowing()){
											tipDialog.dismiss();
											tipDialog=null;
										}
									}
								}else{
									if(null!=tipDialog&&tipDialog.isShowing()){
										tipDialog.dismiss();
										tipDialog=null;
									}
									TipsUtil.toast(FillInPersonInfoActivity.this, "上传照片失败!");
								}
							}else{
								TipsUtil.toast(FillInPersonInfoActivity.this, "照片上传失败,请检查网络设置!");
							}
						}
					}, null);
			}else if("4000001".equals(response.optString("code"))){
					// An expired login (4000001) closes the dialog and shows the login-error
					// dialog, whose button returns to the WeChat entry screen.
					if(null!=tipDialog&&tipDialog.isShowing()){
						tipDialog.dismiss();
						tipDialog=null;
					}
					loginToastDialog=new TipsDialog(FillInPersonInfoActivity.this, false, null, R.layout.layout_dialog_login_error_toast);
					loginToastDialog.show();
					loginToastConfirmTv=(TextView)loginToastDialog.findViewById(R.id.login_toast_btn);
					loginToastConfirmTv.setOnClickListener(clickListener);
				}else if("4000601".equals(response.optString("code"))){	
					if(null!=tipDialog&&tipDialog.isShowing()){
						tipDialog.dismiss();
						tipDialog=null;
					}
					TipsUtil.toast(FillInPersonInfoActivity.this, "请上传文件的哈希值");
				}else if("4000602".equals(response.optString("code"))){	
					if(null!=tipDialog&&tipDialog.isShowing()){
						tipDialog.dismiss();
						tipDialog=null;
					}
					TipsUtil.toast(FillInPersonInfoActivity.this, "系统忙,请稍后再试");
				}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
			System.out.println("failed reason:"+responseString);
			if(null!=tipDialog&&tipDialog.isShowing()){
				tipDialog.dismiss();
				tipDialog=null;
			}
		}
	  };
	
	/**
	 * Only "pub" and "sec" send a request. Any other type does nothing. The file to upload under
	 * the key is the current updatePubFile or updateSecFile, kept by key for the reply.
	 */
	private void sendSubUploadTokenRequest(String token, String key,String type) {
		RequestParams params=new RequestParams();
		params.put("token", token);
		params.put("key", key);
		params.put("type", type);
		// The file is registered before the request is posted, so the reply can never arrive
		// before its entry exists. A type other than "pub" still registers updateSecFile, even
		// though no request follows.
		mKeyFileMap.put(key, "pub".equals(type)?updatePubFile:updateSecFile);
		if("pub".equals(type)){
			HttpClientUtil.post("/qiniu/token/", params, pubHandler);
		}else if("sec".equals(type)){
			HttpClientUtil.post("/qiniu/token/", params, secHandler);
		}
	}
	
	/**
	 * Posts every form field at once; empty strings are sent as they are. The progress dialog is
	 * non-cancellable and is closed by every reply or failure path.
	 */
	private void sendUserProfileRequest(final String tokenParam,String nickNameParam, String genderParam,String areaCode, String birthDayParam,String hobbyParam, String signParam,String careerParam,String revenueParam,String barParam) {
		RequestParams params=new RequestParams();
		params.put("token", tokenParam);
		params.put("nick", nickNameParam);
		params.put("sex", genderParam);
		params.put("area", areaCode);
		params.put("birthday", birthDayParam);
		params.put("hobby", hobbyParam);
		params.put("sign", signParam);
		params.put("career", careerParam);
		params.put("revenue", revenueParam);
		params.put("bar", barParam);
		HttpClientUtil.post("/user/profile/", params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				dialog=new CommDialog(FillInPersonInfoActivity.this, "正在保存信息...");
				dialog.setCancelable(false);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("保存的结果是="+response.toString());
				if("0".equals(response.optString("code"))){
					Gson gson=new Gson();
					userProfileVo=gson.fromJson(response.toString(), UserProfileVo.class);
					
					//存储一些个人信息
					SPUtil.insertDataToLoacl(FillInPersonInfoActivity.this,"nickName", userProfileVo.getDebug().getNick());
					SPUtil.insertDataToLoacl(FillInPersonInfoActivity.this,"gender", userProfileVo.getDebug().getSex());
					SPUtil.insertDataToLoacl(FillInPersonInfoActivity.this,"areaCode", userProfileVo.getDebug().getArea());
					SPUtil.insertDataToLoacl(FillInPersonInfoActivity.this,"birthday", userProfileVo.getDebug().getBirthday());
					
					//标注信息完善完成
					doneFlag=true;
					
					//当登录方式为微信第三方登录时获取好友列表信息,保存到本地
					if("wechat".equals(loginWayParam)){
						getFriendList(tokenParam);
					}
					 // The success toast is shown only if the dialog was still showing.
					 if(null!=dialog&&dialog.isShowing()){
						 dialog.dismiss();
						 TipsUtil.toast(FillInPersonInfoActivity.this, "保存成功");
					 }
					
					//查看自己的信息或编辑信息返回
				   if(!TextUtils.isEmpty(getIntent().getStringExtra("goal"))&&"getinfo".equals(getIntent().getStringExtra("goal"))){
						if(TextUtils.isEmpty(getIntent().getStringExtra("flag"))){
							updateNewUserInfo();
						}else{
						   Intent intent=new Intent(FillInPersonInfoActivity.this,XCupMainActivity.class);
						   AppManager.getAppManager().finishAllActivity();
						   startActivity(intent);
						}
						
					}else{
						//完善个人信息跳转
						Intent intent=new Intent(FillInPersonInfoActivity.this,XCupMainActivity.class);
						AppManager.getAppManager().finishAllActivity();
						startActivity(intent);
					  }
						
					}else if("4000001".equals(response.optString("code"))){
						if(null!=dialog&&dialog.isShowing()){
							dialog.dismiss();
						}
						 loginToastDialog=new TipsDialog(FillInPersonInfoActivity.this, false, null, R.layout.layout_dialog_login_error_toast);
						 loginToastDialog.show();
						 loginToastConfirmTv=(TextView)loginToastDialog.findViewById(R.id.login_toast_btn);
						 loginToastConfirmTv.setOnClickListener(clickListener);
					 }else if("4000405".equals(response.optString("code"))){	
						 if(null!=dialog&&dialog.isShowing()){
							 dialog.dismiss();
						 }
						 TipsUtil.toast(FillInPersonInfoActivity.this, "生日格式错误");
					}else if("4000503".equals(response.optString("code"))){	
						 if(null!=dialog&&dialog.isShowing()){
							 dialog.dismiss();
						 }
					    TipsUtil.toast(FillInPersonInfoActivity.this, "系统忙,请稍后再试!");
					}else{
						 if(null!=dialog&&dialog.isShowing()){
							 dialog.dismiss();
						 }
						TipsUtil.toast(FillInPersonInfoActivity.this, response.optString("msg")+"["+response.optString("code")+"]");
					}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("error="+responseString);
				if(null!=dialog&&dialog.isShowing()){
					dialog.dismiss();
					TipsUtil.toast(FillInPersonInfoActivity.this, "保存信息失败");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// No answer (or an error status with a JSON body) closes the dialog the same way.
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}
		});
	}

	/**
	 * Text handler with manual parsing. If Gson throws, fListVo stays null and the raw body is
	 * shown in the tips dialog.
	 */
	private void getFriendList(String tokenParam) {
		RequestParams params=new RequestParams();
		params.put("token", tokenParam);
		HttpClientUtil.post(this,"/friend/list/", params, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int code, Header[] headers, String content) {
				LogTrace.i(TAG, "get firend list", "onSuccess------content = "+content);
				Gson gson=new Gson();
				FriendListVo fListVo=null;
				try{
					fListVo=gson.fromJson(content, FriendListVo.class);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(null!=fListVo){
					// On code "0" the friends are stored first, then the IM token is requested;
					// the two steps are chained.
					if(fListVo.getCode().equals("0")){
						 initFriendDataToLocal(fListVo.getData());
						 
						 getRongyunToken(tokenParam);
					 }else{
					     showTipsDialog(fListVo.getMsg());
					 }
				}else{
					 showTipsDialog(content);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String error, Throwable throwable) {
				LogTrace.i(TAG,"get firend list", "onFailure------error = "+error);
			}
		});
	}
	
	/**
	 * Stores the friend data only when its old list is present: the whole data object goes to
	 * preferences as JSON under Friend_List_Data, and the old list goes into the session.
	 */
	private void initFriendDataToLocal(FriendListDataVo data) {
		if(null!=data){
			if(null!=data.getOld()){
				Gson gson=new Gson();
				String friendData=gson.toJson(data);
				//将好友数据流数据存到本地
				SPUtil.insertDataToLoacl(this, "Friend_List_Data", friendData);
				
				SessionVo.getDefault().setOldFriend(data.getOld());
			}
		}
	}
	
	/**
	 * On code "0" it connects to IM, marks the user as no longer new, opens the main screen and
	 * finishes this screen. Any other code, or an unparsable body, is shown in the tips dialog.
	 */
	private void getRongyunToken(String tokenParam) {
		RequestParams param = new RequestParams();
		param.put("token", tokenParam);
		HttpClientUtil.post(this, "/rongyun/token/", param, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int code, Header[] headers, String content) {
				LogTrace.i(TAG,	"getRongyunToken", "onSuccess------content = "+content);
				Gson gson=new Gson();
				RongTokenVo rongTokenVo=null;
				try{
					rongTokenVo=gson.fromJson(content, RongTokenVo.class);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(null!=rongTokenVo){
					if(rongTokenVo.getCode().equals("0")){
						String token=rongTokenVo.getData().getToken();
						connect(token);
						SPUtil.insertBooleanDataToLoacl(getApplicationContext(),"isNewer", false);
						startActivity(new Intent(getApplicationContext(), XCupMainActivity.class));
					    AppManager.getAppManager().finishActivity(FillInPersonInfoActivity.this);
					}else{
						showTipsDialog(rongTokenVo.getMsg());
					}
				}else{
					showTipsDialog(content);
				}
			}
			@Override
			public void onFailure(int code, Header[] headers, String error,Throwable throwable) {
				LogTrace.i(TAG,	"getRongyunToken","onFailure------error = "+error);
			}	
		});
	}
	
	/**
	 * Connects only when the current process name equals the package name, that is, in the app's
	 * main process.
	 */
	private void connect(String token) {
		if (getApplicationInfo().packageName.equals(XCupApplication
				.getCurProcessName(getApplicationContext()))) {
			   RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					LogTrace.d(TAG, "connect","--onTokenIncorrect");
				}

				@Override
				public void onSuccess(String userid) {
					LogTrace.d(TAG, "connect","--onSuccess" + userid);
					// After a successful connection the app's other IM listeners are installed.
					RongCloudEvent.getInstance().setOtherListener();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					LogTrace.d(TAG, "connect","--onError" + errorCode);
				}
			});
		}
	}
	
	/**
	 * Sets the static flag that TabMineFragment reads, then finishes this screen. The back button
	 * comes here too, so leaving without saving also sets the flag.
	 */
	private void updateNewUserInfo(){
		TabMineFragment.isSecondSave=true;
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * One listener routes the top bar buttons, the form rows, the avatar container and the
	 * login-error dialog button by view id.
	 */
	View.OnClickListener clickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				//更新新用户信息
				updateNewUserInfo();
				break;
			case R.id.top_right_btn:
				// The nickname and birthday are read from their views at save time; the other
				// fields were set as their editors returned.
				nickNameParam = nickNameInputTv.getText().toString().trim();
				birthDayParam = birthDayShownTv.getText().toString().trim();
			
				// In read-only mode the avatar check is bypassed by forcing the tag to 1.
				if (!isAccessModify) {
					myCircle.setTag(1);
				}
				// Checks run in order: avatar, nickname, gender, area, birthday. Only the first
				// failure is toasted; for example, with an avatar chosen but no nickname, only the
				// nickname toast appears.
				if ((Integer) myCircle.getTag() != 1) {
					TipsUtil.toast(FillInPersonInfoActivity.this, "请选择头像");
				} else if (TextUtils.isEmpty(nickNameParam)) {
					TipsUtil.toast(FillInPersonInfoActivity.this, "请设置昵称");
				} else if (TextUtils.isEmpty(genderParam)) {
					TipsUtil.toast(FillInPersonInfoActivity.this, "请设置性别");
				} else if (TextUtils.isEmpty(regionShownTv.getText().toString().trim())) {
					TipsUtil.toast(FillInPersonInfoActivity.this, "请选择地区");
				} else if (TextUtils.isEmpty(birthDayParam)) {
					TipsUtil.toast(FillInPersonInfoActivity.this, "请选择生日");
				} else {
					// The club is read from its view; hobby, sign, career and revenue come from
					// their fields.
					barParam = barNameTv.getText().toString().trim();
					if (NetworkState
							.getNetworkState(getApplicationContext())) {
						sendUserProfileRequest(SPUtil.getDataFromLoacl(FillInPersonInfoActivity.this, "token"), nickNameParam,
								genderParam, areaCode, birthDayParam,
								hobbyParam, signParam, careerParam,
								revenueParam, barParam);
					} else {
						TipsUtil.toast(FillInPersonInfoActivity.this,
								"网络连接不可用,请稍后再试!");
					}
				}
				break;
				
			case R.id.layout_user_icon_container:
				addHeadPhotoDialog=new AddHeadPhotoDialog(FillInPersonInfoActivity.this, FillInPersonInfoActivity.this);
				addHeadPhotoDialog.show();
				break;
				
			case R.id.layout_userinfo_region_filled_container:
				// The region screen is started without a result code; its choice comes back
				// through onNewIntent.
				startActivity(new Intent(FillInPersonInfoActivity.this,RegionFilterActivity.class));//直接找到地址
				break;
				
			case R.id.layout_userinfo_birthday_filled_container:
				// The picker writes the chosen date into birthDayShownTv, which is read again at
				// save. A fixed starting date is passed to the dialog.
				DatePicker birthDayPicker=new DatePicker(FillInPersonInfoActivity.this);
				birthDayPicker.selectDateDialog(birthDayShownTv,"1980-01-01");
				break;
			
			case R.id.layout_userinfo_hobby_filled_container:
				Intent intent2=new Intent(FillInPersonInfoActivity.this,IndividualHobbyActivity.class);
				// The current hobby text is passed along so the hobby screen can show it; the
				// answer comes back under REQUEST_HOBBY_CODE.
				intent2.putExtra("checked_str_value", hobbyShowTv.getText().toString().trim());
				startActivityForResult(intent2, REQUEST_HOBBY_CODE);
				break;
				
			case R.id.layout_userinfo_signed_filled_container:
				Intent intent3=new Intent(FillInPersonInfoActivity.this,IndividualSignActivity.class);
				intent3.putExtra("sign_str", signShowTv.getText().toString());
				startActivityForResult(intent3, REQUEST_SIGN_CODE);
				break;
				
			case R.id.layout_userinfo_job_filled_container:
				// The picker writes the chosen value into jobShowTv and reports it through
				// wheelValueChange with position 0.
				jobPicker.selectIncomeDialog(FillInPersonInfoActivity.this, jobShowTv, "选择职业", R.array.individual_job_array);
				break;
				
			case R.id.layout_userinfo_income_filled_container:
				// The income picker reports through wheelValueChange with position 1.
				incomePicker.selectIncomeDialog(FillInPersonInfoActivity.this, incomeShowTv, "选择收入",R.array.individual_income_array);
				break;
				
			case R.id.layout_access_bar_filled_container:
				Intent intent4=new Intent(FillInPersonInfoActivity.this,IndividualClubActivity.class);
				intent4.putExtra("club_str", barNameTv.getText().toString());
				startActivityForResult(intent4, REQUEST_CLUB_CODE);
				break;
				
			case R.id.login_toast_btn:
				// Used by every login-error dialog: it closes the dialog, finishes all activities
				// and opens WXEntryActivity.
				if(null!=loginToastDialog&&loginToastDialog.isShowing()){
					loginToastDialog.dismiss();
				}
				
			    //返回的提示框
				AppManager.getAppManager().finishAllActivity();
				startActivity(new Intent(FillInPersonInfoActivity.this,WXEntryActivity.class));
				break;
				
			default:
				break;
			}
		}
		
	};
    
	/**
	 * Only a click at the position equal to the list size, one past the last photo, opens the add
	 * dialog. Clicks on existing photos do nothing here.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch (adapterView.getId()) {
		case R.id.userinfo_public_photo_gridview:
			if(position==publicPhotoList.size()){
				addPhotoDialog=new AddPhotoDialog(this, this,0);
				addPhotoDialog.show();
			}
			break;
			
		case R.id.userinfo_private_photo_gridview:
		    if(position==privatePhotoList.size()){
				addPhotoDialog=new AddPhotoDialog(this, this,1);
				addPhotoDialog.show();
			}
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Codes from the photo dialogs: 0 and 1 are album and camera for public photos, 5 and 6 album
	 * and camera for private photos, and 2, 3 and 4 are album, camera and cancel for the avatar.
	 */
	@Override
	public void positionTo(int position) {
		switch (position) {
		case 0:	
			if(null!=addPhotoDialog&&addPhotoDialog.isShowing()){
				addPhotoDialog.dismiss();
				// The album screen gets type 0 for public photos, and its result returns under
				// request code 8.
				Intent photoIntent=new Intent(this,BingoPhotoAlbumTakenActivity.class);
				photoIntent.putExtra("type",0);
				startActivityForResult(photoIntent,8);		
			}
			break;
			
		case 1:
			if(null!=addPhotoDialog&&addPhotoDialog.isShowing()){
				addPhotoDialog.dismiss();
				directToPhotoTakenActivity(0);
			}
			break;
			
		case 2:
			// Cases 2–4 come from the avatar dialog, so addHeadPhotoDialog is assumed to exist. It is
			// created by a click on the avatar container.
			addHeadPhotoDialog.dismiss();
			takeSystemAlbum();
			break;
			
		case 3:
			// hasCamera already toasts when no camera exists, so that branch shows two toasts.
			if(hasCamera()){//有相机的情况
				//拍照存储在Sdcard中
				addHeadPhotoDialog.dismiss();
				takePhoto();
			}else{
			    addHeadPhotoDialog.dismiss();
			    TipsUtil.toast(this, "您的手机没有相机,无法拍照");
			}
			break;
			
		case 4:
			addHeadPhotoDialog.dismiss();
			break;
			
		case 5:
			if(null!=addPhotoDialog&&addPhotoDialog.isShowing()){
			   addPhotoDialog.dismiss();
			   Intent photoIntent=new Intent(this,BingoPhotoAlbumTakenActivity.class);
			   photoIntent.putExtra("type",1);
			   startActivityForResult(photoIntent,9);		
			}
			break;
		
		case 6:
			if(null!=addPhotoDialog&&addPhotoDialog.isShowing()){
			 addPhotoDialog.dismiss();
			 directToPhotoTakenActivity(1);
		   }
			break;
		
		default:
			break;
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled camera, album or crop just prints a
		// line.
		if (resultCode == Activity.RESULT_OK) {// 执行RESULT_OK返回码
			switch (requestCode) {
			case 1:// 对应公开照片拍照
				String cameraPath = getCameraPubPath();
				// An empty saved path shows a toast and clears the public photo folder.
				if (StringUtil.isEmpty(cameraPath)) {
					Toast.makeText(this, "图片获取失败,请稍后再试", Toast.LENGTH_SHORT).show();
					 // 图片获取失败时删除当前创建的缓存目录
		           FileManagerUtil.deleteFolderFile(mPhotoPubFile.getAbsolutePath(), false);
					return;
				}

				updatePubFile = new File(cameraPath);
				if (updatePubFile.exists()) {
					Uri uri = Uri.fromFile(updatePubFile);
					LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
					// The grid entry uses the camera's own file, while the upload below uses the
					// file derived from it.
					localFile.setThumbnailUri(uri.toString());
					localFile.setOriginalUri(uri.toString());
					localFile.setOrientation(BingoPhotoAlbumTakenActivity.getBitmapDegree(cameraPath));// 取出拍照旋转的角度
					publicPhotoList.add(localFile);
					// Recreated while the camera or album was open, the edit form has no grid adapters yet;
					// they are made, with these photos, once the profile's photos come in.
					if(null!=publicPhotoAdapter){
						publicPhotoAdapter.notifyDataSetChanged();
					}

					// updatePubFile is reassigned to the derived file before
					// sendSubUploadTokenRequest registers it under its MD5 key.
					updatePubFile = BitmapUtils.getThumbUploadFile(
							updatePubFile.getAbsolutePath(),
							XCupApplication.appContext.getWindowWidth(),
							sdf.format(new Date()), mPhotoPubFile);
					String md5Str = MD5File.getFileMD5(updatePubFile) + ".jpg";

					if (NetworkState.getNetworkState(getApplicationContext())) {
						sendSubUploadTokenRequest(
								SPUtil.getDataFromLoacl(this, "token"), md5Str,
								"pub");
					} else {
						TipsUtil.toast(FillInPersonInfoActivity.this,
								"网络连接不可用,请稍后再试!");
					}
					
					// The media scanner is told about the derived upload file.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri mUri=Uri.fromFile(updatePubFile);
				    intent.setData(mUri);
				    sendBroadcast(intent);
				    
					// 清理已选图片缓存
					LocalImageHelper.getInstance().getCheckedItems().clear();
				} else {
					Toast.makeText(this, "图片获取失败,请稍后再试", Toast.LENGTH_SHORT).show();
					 // 图片获取失败时删除当前创建的缓存目录
		           FileManagerUtil.deleteFolderFile(mPhotoPubFile.getAbsolutePath(), false);
					return;
				}
				break;
				
			case 2:// 对应头像拍照裁剪
				System.out.println("裁剪执行了吗");
				LogTrace.i(TAG, "onActivityResult", "mFile = " + mFile);
				String mCropFileName = sdf.format(new Date());
				// The crop output goes to a time-named path in mRootFile, but return-data true
				// also sends the bitmap back in the extras, and case 3 reads that.
				mThumbFile = new File(mRootFile.getAbsolutePath() + "/"+ mCropFileName + ".jpg");
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(mFile), "image/*");
				intent.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("output",Uri.fromFile(mThumbFile));
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 3);
				break;

			case 3:// 裁剪头像结果返回
				// Reads the cropped bitmap from the "data" extra. The message is handled on the
				// main thread after onActivityResult returns.
				Bundle bundle = data.getExtras();
				Bitmap selectedBitMap = (Bitmap) bundle.get("data");

				Message msg = myHandler.obtainMessage();
				msg.what = 4130;
				msg.obj = selectedBitMap;
				msg.sendToTarget();
				break;

			case 4:// 图库返回后进行裁剪
				String creteMFileName = sdf.format(new Date());
				File creteMThumbFile = new File(mRootFile.getAbsolutePath()+ "/" + creteMFileName + ".jpg");
				Intent creteIntentCut = new Intent("com.android.camera.action.CROP");
				// The picked image is copied into mFile on a background thread while the crop
				// screen opens. The handler later writes the cropped picture over mFile, then
				// shrinks and uploads it, so takeSystemAlbum must have set mFile first.
				outPutToFileSystem(data.getData());
				creteIntentCut.setDataAndType(data.getData(), "image/*");
				creteIntentCut.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				creteIntentCut.putExtra("aspectX", 1);
				creteIntentCut.putExtra("aspectY", 1);
				// outputX outputY 是裁剪图片宽高
				creteIntentCut.putExtra("outputX", 340);
				creteIntentCut.putExtra("outputY", 340);
				creteIntentCut.putExtra("output",Uri.fromFile(creteMThumbFile));
				creteIntentCut.putExtra("return-data", true);
				creteIntentCut.putExtra("noFaceDetection", true);
				startActivityForResult(creteIntentCut, 3);// 进入onactivityresult第二次返回
				break;

			case REQUEST_HOBBY_CODE:// 返回爱好界面数据
				String hobbyStr = data.getStringExtra("temp_hobby_value");
				hobbyShowTv.setText(hobbyStr);
				hobbyParam = hobbyShowTv.getText().toString().trim();
				break;

			case REQUEST_SIGN_CODE:// 返回签名界面数据
				String signStr = data.getStringExtra("sign_str");
				signShowTv.setText(signStr);
				signParam = signShowTv.getText().toString().trim();
				break;

			case 8:
			    //从相册循环取出照片进行上传,并向服务器发出上传七牛的子上传令牌的请求
			    final ArrayList<LocalImageHelper.LocalFile> dataPhotoList=data.getParcelableArrayListExtra("checked_items");
			    publicPhotoList.addAll(dataPhotoList);
				if(null!=publicPhotoAdapter){
					publicPhotoAdapter.notifyDataSetChanged();
				}
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {// 该方法在主线程中执行 ,用于任务执行前的初始化
						                          
					}

					@Override
					protected Void doInBackground(Void... params) {// 该方法在子线程中执行

							outPutIntoFiles(dataPhotoList,mPhotoPubFile,0);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {// 该方法在主线程中执行
					   // The picker's selection is cleared only after the whole copy loop
					   // finishes.
					   LocalImageHelper.getInstance().getCheckedItems().clear();
					}
				}.execute();
				
				break;

			case 9:
				//从相册循环取出照片进行上传,并向服务器发出上传七牛的子上传令牌的请求
				final ArrayList<LocalImageHelper.LocalFile> minDataPhotoList=data.getParcelableArrayListExtra("checked_items");
				privatePhotoList.addAll(minDataPhotoList);
				if(null!=privatePhotoAdapter){
					privatePhotoAdapter.notifyDataSetChanged();
				}
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {// 该方法在主线程中执行 ,用于任务执行前的初始化
					
					}
	
					@Override
					protected Void doInBackground(Void... params) {// 该方法在子线程中执行
						
						outPutIntoFiles(minDataPhotoList,mPhotoPriFile,1);
						
						return null;
					}
	
					@Override
					protected void onPostExecute(Void result) {// 该方法在主线程中执行
						// Closes the shared tipDialog when the copy loop ends, without clearing
						// the reference.
						if (null != tipDialog && tipDialog.isShowing()) {
							tipDialog.dismiss();
						}
						LocalImageHelper.getInstance().getCheckedItems().clear();
		
					}
				}.execute();
				
				break;
				
			case 10:// 对应私密照片拍照
				// Same as case 1 for a private photo, except that no media scan is sent.
				String minCameraPath = getCameraPriPath();
				if (StringUtil.isEmpty(minCameraPath)) {
					Toast.makeText(this, "图片获取失败,请稍后再试", Toast.LENGTH_SHORT).show();
					 // 图片获取失败时删除当前创建的缓存目录
		             FileManagerUtil.deleteFolderFile(mPhotoPriFile.getAbsolutePath(), false);
					return;
				}

				updateSecFile = new File(minCameraPath);
				if (updateSecFile.exists()) {
					Uri uri = Uri.fromFile(updateSecFile);
					LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
					localFile.setThumbnailUri(uri.toString());
					localFile.setOriginalUri(uri.toString());
					localFile.setOrientation(BingoPhotoAlbumTakenActivity.getBitmapDegree(minCameraPath));// 取出拍照旋转的角度
					privatePhotoList.add(localFile);
					if(null!=privatePhotoAdapter){
						privatePhotoAdapter.notifyDataSetChanged();
					}

					updateSecFile = BitmapUtils.getThumbUploadFile(
							updateSecFile.getAbsolutePath(),
							XCupApplication.appContext.getWindowWidth(),
							sdf.format(new Date()), mPhotoPriFile);
					String md5Str = MD5File.getFileMD5(updateSecFile) + ".jpg";

					if (NetworkState.getNetworkState(getApplicationContext())) {
						sendSubUploadTokenRequest(
								SPUtil.getDataFromLoacl(this, "token"), md5Str,
								"sec");
					} else {
						TipsUtil.toast(FillInPersonInfoActivity.this,
								"网络连接不可用,请稍后再试!");
					}
					// 清理已选图片缓存
					LocalImageHelper.getInstance().getCheckedItems().clear();
				} else {
					Toast.makeText(this, "图片获取失败,请稍后再试", Toast.LENGTH_SHORT).show();
					 // 图片获取失败时删除当前创建的缓存目录
		             FileManagerUtil.deleteFolderFile(mPhotoPriFile.getAbsolutePath(), false);
					return;
				}
				break;
				
			case REQUEST_CLUB_CODE:
				// The club name returned by the club screen goes into barParam as trimmed text.
				String clubStr=data.getStringExtra("club_str");
			    barNameTv.setText(clubStr);
				barParam=barNameTv.getText().toString().trim();
				break;
			
			case 10086://调用系统相册返回截头像的裁剪
					// The picker was started with max 1, so only the first path is used.
					ArrayList<String> pathList = data.getStringArrayListExtra("data");
					LogTrace.i(TAG,"onActivityResult", "GALLERY---" + pathList.toString());
					if (!StringUtil.isEmpty(pathList)) {
						String path = pathList.get(0);
						File file = new File(path);
						if (null != file && file.exists()) {
							Uri uri = Uri.fromFile(file);
							String cropFileName = sdf.format(new Date());
							File cropThumbFile = new File(mRootFile.getAbsolutePath()+ "/" + cropFileName + ".jpg");
							Intent cropIntent = new Intent("com.android.camera.action.CROP");
							// As in case 4, the chosen file is copied into mFile, which
							// takeSystemAlbum set just before; the cropped picture later
							// replaces it for the thumbnail and upload.
							outPutToFileSystem(uri);
							cropIntent.setDataAndType(uri, "image/*");
							cropIntent.putExtra("crop", "true");
							// aspectX aspectY 是宽高的比例
							cropIntent.putExtra("aspectX", 1);
							cropIntent.putExtra("aspectY", 1);
							// outputX outputY 是裁剪图片宽高
							cropIntent.putExtra("outputX", 340);
							cropIntent.putExtra("outputY", 340);
							cropIntent.putExtra("output",Uri.fromFile(cropThumbFile));
							cropIntent.putExtra("return-data", true);
							cropIntent.putExtra("noFaceDetection", true);
							startActivityForResult(cropIntent, 3);// 进入onactivityresult第二次返回
						}
					}
				  break;

			}
		}else{
			System.out.println("不能裁剪");
		}
	}
	
	/**
	 * Runs on an AsyncTask worker. For each picked photo it copies the content at the original URI
	 * into a time-named file, derives the upload file, hashes it and requests a token, then
	 * sleeps. Exceptions are caught per photo, so one failure does not stop the rest.
	 */
	private void outPutIntoFiles(ArrayList<LocalImageHelper.LocalFile> dataPhotoList, File fileDir, int type) {
		// Without external storage (no fileDir) nothing is copied or uploaded.
		if(null!=dataPhotoList&&dataPhotoList.size()!=0&&null!=fileDir){
			String originalUri;
			 FileInputStream fin = null;
		     FileOutputStream fout = null;
			// Set before the loop so secHandler can tell which photo is the last one.
			uploadLength=dataPhotoList.size();
			for(int i=0;i<dataPhotoList.size();i++){
				originalUri=dataPhotoList.get(i).getOriginalUri();
				uploadIndex=i;
				try {
					// The content resolver's stream is cast to FileInputStream.
					fin = (FileInputStream) getContentResolver().openInputStream(Uri.parse(originalUri));
					
					if(type==0){
						updatePubFile=new File(fileDir.getAbsolutePath()+"/"+sdf.format(new Date())+".jpg");
						if(!updatePubFile.exists()){
							updatePubFile.createNewFile();
						}
						fout=new FileOutputStream(updatePubFile);
						byte[] fileArrayBytes = new byte[1024];
						int len=-1;
						len = fin.read(fileArrayBytes);
						while (len != -1) {
							fout.write(fileArrayBytes, 0, len);
							len = fin.read(fileArrayBytes);
							fout.flush();
						}
						// The derived file replaces updatePubFile before the token request reads
						// it.
						updatePubFile=BitmapUtils.getThumbUploadFile(updatePubFile.getAbsolutePath(), XCupApplication.appContext.getWindowWidth(),sdf.format(new Date()),mPhotoPubFile);
						String md5Str=MD5File.getFileMD5(updatePubFile)+".jpg";
						if(NetworkState.getNetworkState(getApplicationContext())){
							sendSubUploadTokenRequest(SPUtil.getDataFromLoacl(this, "token"),md5Str,"pub");
						}else{
							// This is a worker thread: the toast is shown from the main thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									TipsUtil.toast(FillInPersonInfoActivity.this, "网络连接不可用,请稍后再试!");
								}
							});
						}
						System.out.println("图片写完了!");
					}else if(type==1){
						updateSecFile=new File(fileDir.getAbsolutePath()+"/"+sdf.format(new Date())+".jpg");
						if(!updateSecFile.exists()){
							updateSecFile.createNewFile();
						}
						fout=new FileOutputStream(updateSecFile);
						byte[] fileArrayBytes = new byte[1024];
						int len=-1;
						len = fin.read(fileArrayBytes);
						while (len != -1) {
							fout.write(fileArrayBytes, 0, len);
							len = fin.read(fileArrayBytes);
							fout.flush();
						}
						// For private photos the derived file is written into mPhotoPriFile.
						updateSecFile=BitmapUtils.getThumbUploadFile(updateSecFile.getAbsolutePath(), XCupApplication.appContext.getWindowWidth(),sdf.format(new Date()),mPhotoPriFile);
						String md5Str=MD5File.getFileMD5(updateSecFile)+".jpg";
						if(NetworkState.getNetworkState(getApplicationContext())){
							sendSubUploadTokenRequest(SPUtil.getDataFromLoacl(this, "token"),md5Str,"sec");
						}else{
							// This is a worker thread: the toast is shown from the main thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									TipsUtil.toast(FillInPersonInfoActivity.this, "网络连接不可用,请稍后再试!");
								}
							});
						}
						System.out.println("图片写完了!");
					}
					// 两次上传之间间隔一段时间
					try {
						// Each pass overwrites updatePubFile or updateSecFile; the token request
						// keeps the current file by its key, so a late reply still uploads its
						// own file. The 1.5 s gap guarantees a new second in sdf, whose file
						// names only resolve to whole seconds, so two photos do not get the same
						// name.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}catch(FileNotFoundException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}finally{
					try{
						if(fin!=null){
							fin.close();
						}
						if(fout!=null){
							fout.close();
						}
					}catch(IOException e){
						e.printStackTrace();
					}
				 }
				}
			}
	}	

	/**
	 * Clears the public and private photo folders. createSdFile sets both together, so checking
	 * one is enough; the avatar folders are left as they are.
	 */
	@Override
	protected void onDestroy() {
	  //销毁生成的文件夹(无sd卡时没有创建)
		if(null!=mPhotoPubFile){
			FileManagerUtil.deleteFolderFile(mPhotoPubFile.getAbsolutePath(), false);
			FileManagerUtil.deleteFolderFile(mPhotoPriFile.getAbsolutePath(), false);
		}
		super.onDestroy();
	}
	/**
	 * 检查系统是否有拍照功能
	 * @return 返回有无状态
	 */
	private boolean hasCamera(){
		PackageManager pm=getPackageManager();
		boolean hasCamera=false;
       //检查系统相机
       if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)||pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)){
    	   hasCamera=true;
       }else{
    	 Toast.makeText(this, "不支持拍照功能", Toast.LENGTH_SHORT).show();
       }
		return hasCamera;
	}
	
	/**
	 * 创建sdcard文件夹
	 */
	private void createSdFile(){
		// The sdf pattern is needed by every file name this screen creates, so it is created
		// before the storage check.
		sdf=new SimpleDateFormat("yyyyMMdd_hhmmss");
		if(hasSdCard()){
			rootFile=new File(Environment.getExternalStorageDirectory()
					+"/Xcup/myPortiartImage");
			mRootFile=new File(Environment.getExternalStorageDirectory()
					+"/Xcup/myPortiartThumbImage");
			mPhotoPubFile=new File(Environment.getExternalStorageDirectory()
					+"/Xcup/postPubPicture");
			mPhotoPriFile=new File(Environment.getExternalStorageDirectory()
					+"/Xcup/postPriPicture");
			if(!rootFile.exists()){
				rootFile.mkdirs();
			}
			if(!mRootFile.exists()){
				mRootFile.mkdirs();
			}
			if(!mPhotoPubFile.exists()){
				mPhotoPubFile.mkdirs();
			}
			if(!mPhotoPriFile.exists()){
				mPhotoPriFile.mkdirs();
			}
		}else{
			// The photo folders stay null without external storage; the calls that would write
			// into them (avatar and photo pictures, the WeChat avatar) then do nothing.
			rootFile=null;
			mRootFile=null;
			TipsUtil.toast(this, "无sd卡,无法使用照片上传功能");
		}
	}
	
	/**
	 * 启动相机拍照,照片保存到sdcard中
	 */
	private void takePhoto(){
		if(hasSdCard()){
		    //根据当前时间生成图片名字
			String currentFileName=sdf.format(new Date())+".jpg";
		    mFile=new File(rootFile.getAbsolutePath()+"/"+currentFileName);
			//启动拍照activity,指定输出文件
			Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
			System.out.println("文件的具体路径 :"+mFile.getAbsolutePath());
			startActivityForResult(intent, 2);//第一次截图
		}
	}
	
	/**
	 * mFile is set before the picker opens, so the 10086 result can copy the chosen image into it.
	 */
	private void takeSystemAlbum(){
		// Without external storage there is no folder for the picture, so nothing is started.
		if(null==rootFile){
			return;
		}
		String currentFileName=sdf.format(new Date())+".jpg";
	    mFile=new File(rootFile.getAbsolutePath()+"/"+currentFileName);
	    //启动相册选择
	    Intent intent1 = new Intent(this, ChoosePictureActivity.class);
		intent1.putExtra("max", 1);
		startActivityForResult(intent1, 10086);
	}
	
	
	/**
	 * 检查系统是否有sd卡
	 * @return 返回有无状态
	 */
	private boolean hasSdCard(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			System.out.println("has sdcard...");
			return true;
		}else{
			System.out.println("has no sdcard...");
			return false;
		}
	}
	
	/**
	 * Copies the content behind the URI into mFile on a new thread. mFile is read when the thread
	 * runs; if it is null, nothing is written.
	 */
	private void outPutToFileSystem(final Uri albumUri){
		 new Thread(new Runnable() {	
				@Override
				public void run() {
					if(null!=mFile){
						try {
							FileOutputStream fos=new FileOutputStream(mFile);
							FileInputStream fin=(FileInputStream) getContentResolver().openInputStream(albumUri);
							byte[] outPutByte=new byte[1024];
							int len;
							while((len=fin.read(outPutByte))!=-1){
								fos.write(outPutByte, 0, len);
							}
							fin.close();
							fos.close();
					        System.out.println("outPut success 写入成功!");
					        return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						System.out.println("无法写入...");
						System.out.println("MFile存在="+(null!=mFile&&mFile.exists()));
						return;
					}
				}
		}).start();
	}
	
	/**
	 * The chosen path is stored in a field before the camera starts, so the result (code 1 or 10)
	 * can find it after a recreation.
	 */
	private void directToPhotoTakenActivity(int type) {
		// Without external storage there is no folder for the photo, so nothing is started.
		if(null==mPhotoPubFile){
			return;
		}
		if(type==0){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        cameraPubPath = mPhotoPubFile.getAbsolutePath() + "/" + sdf.format(new Date()) + ".jpg";
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPubPath)));
	        startActivityForResult(intent, 1);//对应的requestCode为1
		}else if(type==1){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        cameraPriPath = mPhotoPriFile.getAbsolutePath() + "/" + sdf.format(new Date()) + ".jpg";
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPriPath)));
	        startActivityForResult(intent, 10);//对应的requestCode为10
		}
	}
	
	/**
	 * Reads the cached region file from external storage, joining its lines without separators.
	 * Any exception, such as a missing file, returns null.
	 */
	private String readFromFile(){
		File locateFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Xcup/locationData/locateData.txt");	
		BufferedReader reader=null;
		try{
			reader=new BufferedReader(new InputStreamReader(new FileInputStream(locateFile)));
			StringBuffer sb=new StringBuffer();
			String strLine=reader.readLine();
			while(strLine!=null){
				sb.append(strLine);
				strLine=reader.readLine();
			}
			return sb.toString();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(reader!=null){
				try{
					reader.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Depth-first search in which the first match wins: a first-level code is checked before its
	 * children. A third-level match under first "P", second "C" and third "T" returns "P/C/T", or
	 * "P/T" when the second-level name is one of the two names listed below. No match returns
	 * null.
	 */
	private String extractAreaDataToStr(RegionVo regionVo, String rightAreaCode) {
		List<FirstRegionItem> firstRegionList=regionVo.getData().getList();
		String basicStr=null;
		for(int i=0;i<firstRegionList.size();i++){
		   FirstRegionItem firstItem=firstRegionList.get(i);
		   if(firstItem.getCode().equals(rightAreaCode)){
			   basicStr=firstItem.getName();
			   return basicStr;
		   }
		   List<SecondRegionItem> secondRegionList=firstItem.getSub();
		   for(int j=0;j<secondRegionList.size();j++){
			 SecondRegionItem secondItem=secondRegionList.get(j);
			 if(secondItem.getCode().equals(rightAreaCode)){
			   return firstItem.getName()+"/"+secondItem.getName();
			 }
			 List<ThridRegionVo> thridRegionList=secondItem.getSub();
			 for(int k=0;k<thridRegionList.size();k++){
			   ThridRegionVo thridItem=thridRegionList.get(k);
			   if(thridItem.getCode().equals(rightAreaCode)){
				 //如果第二组的名字不是市辖区或县的话就拼接三组数值
				  if(!(secondItem.getName().equals("市辖区"))&&!(secondItem.getName().equals("县"))){
						 return firstItem.getName()+"/"+secondItem.getName()+"/"+thridItem.getName();
				  }else{
				       return firstItem.getName()+"/"+thridItem.getName();
				  }
			   }	 
			 }
		   }
		 }
		return null;
	}
	
	/**
	 * Only the button that becomes checked sets the gender; the uncheck event of the other button
	 * is ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		RadioButton rb=(RadioButton) buttonView;
		if(isChecked){
			if(rb==maleRb){
				genderParam="m";
			}else if(rb==femaleRb){
				genderParam="f";
			}
		}
	}

	/**
	 * @param value :获得滚动后的值
	 * @param position ：区分是什么类型的选择
	 */
	@Override
	public void wheelValueChange(String value, int position) {
			// The position is the second argument each picker was constructed with: 0 for job, 1
			// for income; any other value is ignored.
			switch (position) {
			case 0:
				careerParam = value;
				break;
				
			case 1:
				revenueParam = value;
				break;
	
			default:
			}
	    }

	/**
	 * Only public photos, and only in read-only mode, open the delete dialog, never for the cell
	 * one past the last photo. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,int position, long id) {
		switch (adapterView.getId()) {
		case R.id.userinfo_public_photo_gridview:
			if(!isAccessModify){
				if(position!=publicPhotoList.size()){
					mDelPhotoDialog=new DelPhotoDialog(this, this, 0, position);
					mDelPhotoDialog.show();
				}
			}
				break;
		default:
			break;
		 }
		return false;
	}

	@Override
	public void delPositionTo(final int position) {
		mDelDialog=new TipsDialog(this,R.style.style_custom_dialog,R.layout.activity_dialog_delphoto);
		mDelDialog.show();
		TextView btnContainer=(TextView)mDelDialog.findViewById(R.id.layout_confirm_btn_container);
		btnContainer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LocalImageHelper.LocalFile mLocalFile=publicPhotoList.get(position);
				// Only photos that came from the server carry a pid; photos added locally get the
				// delete-failed toast.
				if(null!=mLocalFile&&!TextUtils.isEmpty(mLocalFile.getPid())){
					if(NetworkState.getNetworkState(FillInPersonInfoActivity.this)){
						sendPhotoDelRequest(SessionVo.getDefault().getToken(),mLocalFile);
					}else{
					    TipsUtil.toast(FillInPersonInfoActivity.this, "网络连接不可用,请稍后再试!");
					}
				}else{
					TipsUtil.toast(FillInPersonInfoActivity.this, "删除失败!");
				}
			}
		 });
		TextView cancelContainer=(TextView)mDelDialog.findViewById(R.id.layout_cancel_btn_container);
		cancelContainer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mDelDialog.isShowing()){
					mDelDialog.dismiss();
				}
			}
        });
	}
	
	@Override
	public void zoomOutPositionTo(int position) {
		ArrayList<String> picList=new ArrayList<String>();
		picList.clear();
		for(int i=0;i<publicPhotoList.size();i++){
			picList.add(publicPhotoList.get(i).getOriginalUri());
		}
		Intent subIntent=new Intent(this,ImageViewerActivity.class);
		subIntent.putExtra("image_index", position);
		subIntent.putStringArrayListExtra("image_urls", picList);
		startActivity(subIntent);
	}
	
	/**
	 * Deletes one server photo by pid using the session token. On code "0" the same LocalFile
	 * object is removed from the list and the grid refreshed.
	 */
	private void sendPhotoDelRequest(String tokenParam,final LocalImageHelper.LocalFile mLocalFile) {
		RequestParams params=new RequestParams();
		params.put("token", tokenParam);
		params.put("pid", mLocalFile.getPid());
		HttpClientUtil.post("/user/pic/del/", params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("删除照片信息="+response);
				// The confirm dialog closes on any reply, success or not; a failed request is only
				// logged and leaves it open.
				if(mDelDialog.isShowing()){
					mDelDialog.dismiss();
				}
				if("0".equals(response.optString("code"))){
					//删除本地集合并通知更新
					publicPhotoList.remove(mLocalFile);
					publicPhotoAdapter.notifyDataSetChanged();
					
					TipsUtil.toast(FillInPersonInfoActivity.this, response.optString("msg"));
				}else if("4000001".equals(response.optString("code"))){
					loginToastDialog=new TipsDialog(FillInPersonInfoActivity.this, false, null, R.layout.layout_dialog_login_error_toast);
					loginToastDialog.show();
					loginToastConfirmTv=(TextView)loginToastDialog.findViewById(R.id.login_toast_btn);
					loginToastConfirmTv.setOnClickListener(clickListener);
				}else{
					TipsUtil.toast(FillInPersonInfoActivity.this, response.optString("msg")+"["+response.optString("code")+"]");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("failed reason="+responseString);
			}
		});
	}
    
}
