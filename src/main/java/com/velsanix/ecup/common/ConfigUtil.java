/*
 * Holds global app settings and the server address, which the static block fills once at class
 * initialization and joins into SERVER. It also builds Universal Image Loader display options:
 * each getter makes a new options object on every call, stores it in its own static field and
 * returns it, so that field stays null until its getter has run and afterwards holds only the
 * latest build.
 */
package com.velsanix.ecup.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.velsanix.ecup.R;

public class ConfigUtil {
	
	public static final boolean isLan = false;
	public static boolean isPRD=false;//是否是生产环境
	/**
	 * As compile-time constants, version and version_code are inlined wherever they are read, so
	 * reading them does not run the static block below.
	 */
	public static final String  version = "V1.1.5";// 版本
	public static final String  version_code = "1.1.5";// 版本号
	public static final String platform = "2";// 软件版本标识
	  public static int MESSAGE_START = 170;
	  public static int MESSAGE_END = 10;
	  
	  public static String httpHeader = "";
	  public static String SERVER = "";
	  public static String ip; // 服务器地址
	  public static int clientPort; //socket端口
	  
	  public static final int pageCount =20;
	  
	  public static final int TIMEOUT =50;
	  
	  static {
	    // This check runs once, during class initialization; changing isPRD later leaves ip,
	    // clientPort and SERVER as they were.
	    if (ConfigUtil.isPRD) {
	    	ConfigUtil.ip = "api.drinkapp.example";
	    	ConfigUtil.clientPort = 2020;
	     
	    } else {
	        ConfigUtil.ip = "api.drinkapp.example";
	        ConfigUtil.clientPort = 2020;
	       
	    }

	    ConfigUtil.SERVER = "http://" + ConfigUtil.ip + ":2010";
	  }
	  
	  public static DisplayImageOptions localPhotoOption = null;
	  public static DisplayImageOptions displayImageOptions = null;
	  
	  public static DisplayImageOptions displayFemaleImageOptions = null;
	  public static DisplayImageOptions displayMaleImageOptions = null;
	  public static DisplayImageOptions userPhotoDisplayImageOptions = null;
	  public static DisplayImageOptions userMainDisplayImageOptions = null;
	  public static DisplayImageOptions pubDisplayImageOptions = null;
	  public static DisplayImageOptions secDisplayImageOptions = null;

	  /**
	   * Caches in memory only, and shows the same small placeholder while loading, on failure and
	   * for an empty URI.
	   */
	  public static DisplayImageOptions getLocalPhotoOptions() {
	    // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, so a 100x100 bitmap takes
	    // 20,000 bytes rather than 40,000, at the cost of transparency; every getter here uses it.
	    ConfigUtil.localPhotoOption = new DisplayImageOptions.Builder()
	      .cacheInMemory(true)//下载后是否缓存到内存
	      .cacheOnDisk(false)//下载后是否缓存到硬盘
	      .showImageForEmptyUri(R.drawable.dangkr_no_picture_small)//地址为空时显示的图片
	      .showImageOnFail(R.drawable.dangkr_no_picture_small)
	      .showImageOnLoading(R.drawable.dangkr_no_picture_small)
	      .bitmapConfig(Bitmap.Config.RGB_565)
	      .displayer(new SimpleBitmapDisplayer())
	      .build();
	    return ConfigUtil.localPhotoOption;
	  }
	  
	  public static DisplayImageOptions getFemaleOptions()
	  {
	    ConfigUtil.displayFemaleImageOptions = new DisplayImageOptions.Builder()
	      .cacheInMemory(true)
	      .cacheOnDisk(false)
	      .showImageForEmptyUri(R.drawable.default_female_icon)
	      .showImageOnFail(R.drawable.default_female_icon)
	      .showImageOnLoading(R.drawable.default_female_icon)
	      .bitmapConfig(Bitmap.Config.RGB_565)
	      .displayer(new SimpleBitmapDisplayer())
	      .build();
	    return ConfigUtil.displayFemaleImageOptions;
	  }
	  
	  /**
	   * Caches on disk but not in memory, so each display decodes again from the disk copy;
	   * IN_SAMPLE_INT shrinks the decoded image by a whole-number factor (1, 2, 3, ...) to fit the
	   * target size.
	   */
	  public static DisplayImageOptions getCommPicOptions()
	  {
	    ConfigUtil.displayImageOptions = new DisplayImageOptions.Builder()
	      .cacheInMemory(false)
	      .cacheOnDisk(true)
	      
	      .showImageForEmptyUri(R.drawable.dangkr_no_picture_small)
	      .showImageOnFail(R.drawable.dangkr_no_picture_small)
	      .showImageOnLoading(R.drawable.dangkr_no_picture_small)
	      
	      .bitmapConfig(Bitmap.Config.RGB_565)
	      .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	      .displayer(new SimpleBitmapDisplayer())
	      .build();
	    return ConfigUtil.displayImageOptions;
	  }
	  
	  /**
	   * Caches in both memory and disk, using the loading drawable for every placeholder state.
	   */
	  public static DisplayImageOptions getPhotoImgOptions()
	  {
	    ConfigUtil.userPhotoDisplayImageOptions = new DisplayImageOptions.Builder()
	    .cacheInMemory(true)
	    .cacheOnDisk(true)
	    
	    .showImageForEmptyUri(R.drawable.loading)
	    .showImageOnFail(R.drawable.loading)
	    .showImageOnLoading(R.drawable.loading)
	    
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .displayer(new SimpleBitmapDisplayer())
	    .build();
	    return ConfigUtil.userPhotoDisplayImageOptions;
	  }

	public static DisplayImageOptions getUserMainImgOptions() {
		ConfigUtil.userMainDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)

				.showImageForEmptyUri(R.drawable.main_default_user_portiart)
				.showImageOnFail(R.drawable.main_default_user_portiart)
				.showImageOnLoading(R.drawable.main_default_user_portiart)

				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		return ConfigUtil.userMainDisplayImageOptions;
	}
	

}
