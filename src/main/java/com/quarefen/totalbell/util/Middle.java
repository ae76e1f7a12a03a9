/*
 * Holds the app's folder names and server addresses as static constants, builds paths under the
 * external storage root's TotalBell folder, and formats byte sizes, durations and speeds as text.
 * Some path getters create their folder first (GetMainfolder, Getuploadpath,
 * Getuploadwebsitepath); the others only build the string. webname is the one mutable shared
 * value.
 */
package com.quarefen.totalbell.util;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class Middle {
	public static String getWebname() {
		return webname;
	}

	public static void setWebname(String webname) {
		Middle.webname = webname;
	}

	/**
	 * Public and non-final, so a direct write and setWebname both change it.
	 */
	public static String webname = "Zedge";

	public static final String MAIN_FOLDER = "TotalBell";

	/**
	 * The subfolder constants end in "/" so they join straight onto the main folder path.
	 */
	public static final String uptag = "uptag/";

	public static final String FirstPic = "mianpic/";

	public static final String ReGular = "regular/";
	public static final String Recorder = "recorder/";
	public static final String Cut = "cut/";
	public static final String ALLDOWNLOAD = "alldownload/";
	public static final String Download = "download/";
	public static final String Fankui = "fankui/";

	public static final String Updatevis = "http://downloads.example:8080/s/judgevisa.xml";

	public static final String ringZipnet = "http://downloads.example:8080/s/";
	public static final String ringZipname = "total_wallpaper";
	// The system property totalbell.updataurl points uploads at another server, such as a test's.
	public static final String updataurl = System.getProperty("totalbell.updataurl",
			"http://203.0.113.10:8080/tourUpload/upload?id=");

	/**
	 * Joined onto the uptag folder by Getuploadpath.
	 */
	public static final String updatasavename = "uploadtag.xml";

	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}

		// Not mounted, the paths still lead to the storage root, where each file call fails on its
		// own and its caller handles that.
		return sdDir == null ? Environment.getExternalStorageDirectory().toString() : sdDir.toString();
	}

	/**
	 * A failure to create the folder is only printed; the path is returned either way.
	 */
	public static String GetMainfolder() {
		String folder = getSDPath() + "/" + MAIN_FOLDER + "/";
		try {
			FileUtil.createFolders(folder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return folder;

	}

	/**
	 * Only builds the path; nothing on disk is created.
	 */
	public static String GetmianCollect() {
		return getSDPath() + "/" + MAIN_FOLDER + "/" + FirstPic;
	}

	public static String Getuploadpath() {
		try {
			FileUtil.createFolders(Getupdatebasepath());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, this gives "<storage root>/TotalBell/uptag/uploadtag.xml" after making sure
		// the folder exists.
		return Getupdatebasepath() + updatasavename;
	}

	/**
	 * The folder HttpMultipartPostGen deletes after a successful upload when isDelete is set.
	 */
	public static String Getupdatebasepath() {
		return getSDPath() + "/" + MAIN_FOLDER + "/" + uptag;
	}

	public static String Getuploadwebsitepath() {
		try {
			FileUtil.createFolders(Getupdatebasepath());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Names the file by the current millisecond, so two calls in the same millisecond return
		// the same path.
		return Getupdatebasepath() + System.currentTimeMillis() + ".xml";
	}

	public static String Getregular() {
		return getSDPath() + "/" + MAIN_FOLDER + "/" + Middle.ReGular;
	}

	public static String GetDownloadFolder() {
		return getSDPath() + "/" + MAIN_FOLDER + "/" + Middle.Download;
	}

	public static String GetFankuiFolder() {
		return getSDPath() + "/" + MAIN_FOLDER + "/" + Middle.Fankui;
	}

	// 获取格式化的文件大小，处理后换算单位
	public static String FormatFileSize(long iSize) {
		// Each branch assigns strRet and breaks, so the do/while only serves as an early exit and
		// "0KB" is never returned.
		DecimalFormat formatter = new DecimalFormat("0.00");
		String strRet = "0KB";
		do {
			// 不到1024时，直接将带单位的文件大小转成字符串
			if (iSize < 1024) {
				strRet = iSize + "B";
				break;
			}

			// 不到1MB时，转成KB
			if (iSize < 1024 * 1024) {
				// Integer division truncates, so 1536 gives "1KB", while the MB and GB branches
				// keep two decimals: 1572864 gives "1.50MB".
				iSize = iSize / 1024;
				strRet = iSize + "KB";
				break;
			}

			// 不到1GB时，转成MB
			double fSize = (double) iSize / (double) (1024 * 1024);
			if (iSize < 1024 * 1024 * 1024) {
				strRet = formatter.format(fSize) + "MB";
				break;
			}

			// 大于1GB时，转成GB
			fSize = (double) iSize / (double) (1024 * 1024 * 1024);
			strRet = formatter.format(fSize) + "GB";
			break;
		} while (true);
		return strRet;
	}

	// 格式化时长
	public static String FormatDuration(int iDuration) {
		int iHour = iDuration / 3600;
		int iMinute = (iDuration % 3600) / 60;
		int iSecond = iDuration % 60;

		// Fields are not zero-padded: 3725 seconds gives "1:2:5" and 65 gives "1:5".
		String strDuration = "";
		if (iHour > 0)
			strDuration = iHour + ":" + iMinute + ":" + iSecond;
		else
			strDuration = iMinute + ":" + iSecond;
		return strDuration;
	}

	// 获取格式化的速度，处理后换算单位
	public static String FormatSpeed(long iSpeed) {
		// Same steps as FormatFileSize but stops at MB: 2621440 gives "2.50MB/s" and 2047 gives
		// "1KB/s".
		String strRet = "0KB/s";
		do {
			// 不到1024时，直接将带单位的速度转成字符串
			if (iSpeed < 1024) {
				strRet = iSpeed + "B/s";
				break;
			}

			// 不到1MB时，转成KB
			if (iSpeed < 1024 * 1024) {
				iSpeed = iSpeed / 1024;
				strRet = iSpeed + "KB/s";
				break;
			}

			// 大于1MB时，转成MB
			DecimalFormat formatter = new DecimalFormat("0.00");
			double fSpeed = (double) iSpeed / (double) (1024 * 1024);
			strRet = formatter.format(fSpeed) + "MB/s";
			break;
		} while (true);
		return strRet;
	}

}
