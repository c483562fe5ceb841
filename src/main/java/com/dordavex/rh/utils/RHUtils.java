/*
 * Static helpers with no shared state: URL checking, dp and px conversion, app label and manifest
 * meta-data lookup, loading sdkinfo.json and blend properties from assets, UTF-8 conversion and
 * hex-encoding a digest. Several catch their own exceptions and return a default such as null, an
 * empty string or an empty array.
 */
package com.dordavex.rh.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dordavex.rh.bean.SdkInfo;
import com.dordavex.rh.config.Constants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RHUtils {

	private static final String ENCODING_UTF8="UTF-8";
	/**
	 * 校验url合法性
	 * @param url
	 * @return
	 */
	public static boolean checkURL(String url){
		boolean res=false;
		if(!TextUtils.isEmpty(url)){
	        Pattern p=Pattern.compile("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");//网址
	        Matcher m=p.matcher(url);
	        if(!m.matches()){
	        	Logger.warn("您输入的URL地址不正确"+url);
	        }else{
	        	res=true;
	        }
		}
        return res;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds positive values to nearest, e.g. 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding, e.g. 100 px at density 2.75 gives 36.36 + 0.5, truncated to 36 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * get app name
	 * @param context
	 * @return
	 */
	public static synchronized String getAppName(Context context) {
		String appName = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			// A labelRes of 0 means the label is not a resource, so the package manager's label is
			// used; any exception returns null.
			int labelRes = packageInfo.applicationInfo.labelRes;
			if(labelRes <= 0) {
				appName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
			}else {
				appName = context.getResources().getString(labelRes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appName;
	}

	
	/**
	 * get application meta value of string
	 * @param context
	 * @param metaKey
	 * @param defaultValue
	 * @return
	 */
	public static String  getMetaData(Context context,String metaKey,String defaultValue){
		
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The stored value is returned only when meta-data exists and contains metaKey; otherwise
		// defaultValue.
		return (appInfo.metaData != null && appInfo.metaData.containsKey(metaKey)) ? appInfo.metaData.getString(metaKey) : defaultValue;
	}
	

	/**
	 * get application meta value of int
	 * @param context
	 * @param metaKey
	 * @param defaultValue
	 * @return
	 */
	public static int getMetaData(Context context,String metaKey,int defaultValue){
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Same lookup as the String variant, read with getInt.
		return (appInfo.metaData != null && appInfo.metaData.containsKey(metaKey)) ? appInfo.metaData.getInt(metaKey) : defaultValue;
	}
	
	/**
	 * 判断是否在channel中
	 * @param channels
	 * @param channel
	 * @return
	 */
	public static boolean inChannel(String[] channels, String channel){
		boolean isIn = false;
		// An empty list or empty channel returns false; otherwise each entry is compared with
		// exact, case-sensitive equals.
		if(channels.length==0 || TextUtils.isEmpty(channel)){
				return isIn;
		}
		for(String cha : channels){
			if(channel.equals(cha)){
				isIn = true;
				break;
			}
		}
		return isIn;
	}
	
	/**
	 * 将inputStream中文本内容读出
	 * @param is
	 * @return
	 */
	public static String inputStreamToString(InputStream is) {
		String content = "";
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			// Lines are joined without separators, and content is set only after the whole read,
			// so an IOException returns an empty string rather than partial text.
			content = sb.toString();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 获取sdk信息
	 * @param mAppContext
	 * @return
	 */
	public static SdkInfo getSdkInfo(Context mAppContext) {
		String sdkinfo = "sdkinfo.json";
		AssetManager am = mAppContext.getAssets();
		SdkInfo sdk = null;
		// Parses assets/sdkinfo.json into SdkInfo with Gson; any failure, including a missing
		// asset, returns null, and the stream is closed either way.
		try (InputStream is = am.open(sdkinfo)) {
			InputStreamReader reader = new InputStreamReader(is);
			Gson gson = new Gson();
			sdk = gson.fromJson(reader, SdkInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdk;
	}

    /**
     * 调用系统浏览器下载apk
     * @param context
     * @param url
     */
    public static void downloadApk(Context context,String url){
        // Opens the URL with an ACTION_VIEW intent, leaving the download to the activity that
        // handles it.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
	
	
    /**
     * 获得渠道号
     * @param context
     * @return
     */
	public static String getAgent(Context context){
		// Returns the agent property from the blend properties asset: null if the key is absent,
		// empty if the asset cannot be read.
		String agent = "";
		Properties props = new Properties();
		try (InputStream is = context.getAssets().open(Constants.blend_properties)) {
			props.load(is);
			agent = props.getProperty("agent");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return agent;
	}
	
	
	/**
	 * 获取版本
	 * @param context
	 * @return
	 */
	public static String getVersion (Context context) {
		String version = "";
		Properties props = new Properties();
		// Like getAgent for the version key, but IOException goes to Logger and other exceptions
		// are ignored, both leaving the empty string.
		try (InputStream is = context.getAssets().open(Constants.blend_properties)) {
			props.load(is);
			version = props.getProperty("version");
		} catch (IOException e) {
			Logger.error(e);
		}catch(Exception e){
		}
		return version;
	}
	/**
	 * 获得String的UTF-8编码的字节数组，空字符""被认为长度为0的字符串
	 * @param str
	 * @return
	 */
	public static byte[] getUTF8Bytes(String str) {
		if (null == str) {
			return new byte[0];
		}
		try {
			return str.getBytes(ENCODING_UTF8);
		} catch (UnsupportedEncodingException e) {
			// Fallback: writeUTF output starts with a 2-byte length that the copy skips, e.g. "ab"
			// gives 4 bytes and returns the last 2; this is modified UTF-8, which differs for NUL
			// and characters outside the BMP.
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeUTF(str);
				byte[] bb = baos.toByteArray();
				baos.close();
				dos.close();
				byte[] ret = new byte[bb.length-2];
				System.arraycopy(bb, 2, ret, 0, ret.length);
				return ret;
			} catch (IOException ie) {}
		}
		return new byte[0];
	}
	
	/**
	 * 将byte数组转成String对象, utf字符
	 * @param buf
	 * @return
	 */
	public static String getUTF8String(byte[] buf){
		if (null == buf) {
			return "";
		}
		return getUTF8String(buf, 0, buf.length);
		
	}
	/**
	 * 将byte数组转成String对象, utf字符
	 * @param buf
	 * @param start
	 * @param len
	 * @return
	 */
	public static String getUTF8String(byte[] buf, int start, int len){
		String str = "";
		try {
			// Out-of-range start or len makes the String constructor throw
			// IndexOutOfBoundsException, which is not caught.
			str = (null == buf) ? "" : new String(buf, start, len, ENCODING_UTF8);
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}
	
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		// NoSuchAlgorithmException ends the process with status -1 instead of returning.
		try {
			messageDigest = MessageDigest.getInstance("");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		// 0xFF & widens each signed byte to 0..255 and single digits get a leading zero, so each
		// byte yields two hex chars, e.g. -1 gives "ff" and 10 gives "0a".
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString().toLowerCase();

	}
}
