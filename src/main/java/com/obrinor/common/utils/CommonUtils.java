/*
 * Static helpers for an Android app that read and write the signed-in user's profile, cache images
 * on external storage, and share content to Sina Weibo, Tencent Weibo, QQ, Qzone and WeChat.
 * Profile data lives in the "user_info" SharedPreferences file. QQ and Sina login state live in
 * "sp_qq" and "sp_sina", and Tencent Weibo state lives in that SDK's own persistent store.
 * clearUserInfo wipes all four and then writes defaults back. QQ and Qzone picture shares first
 * upload a local image through uploadQzonePic, then call themselves again with a null path or the
 * returned image URL to do the real share. Two lazily filled static maps and one lazily created
 * WeChat API handle are shared by every call.
 */
package com.obrinor.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.obrinor.common.R;
import com.obrinor.run.utils.ELog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    private static final String LOG_TAG = CommonUtils.class.getSimpleName();
    /**
     * Maps an area ID, as the string read from the area_id resource array, to its area name.
     * getAreaName fills it once and later calls only read it.
     */
    private static final HashMap<String, String> areaIDMap = new HashMap<String, String>();// 地区ID
    /**
     * Maps the same area ID strings to entries of the area_region array. getDistrict fills it
     * once, independently of areaIDMap.
     */
    private static final HashMap<String, String> regionMap = new HashMap<String, String>();

    /**
     * Created by whichever WeChat method runs first and reused after that. The first caller's
     * context and verify flag decide how it is built: the check methods pass true and the share
     * methods pass false.
     */
    private static IWXAPI mWeixin;

    /**
     * 判断用户是否登陆App
     *
     * @param context Activity的引用
     * @return 是或否
     */
    public static boolean isLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String authCode = sp.getString("authCode", "");
        // A missing key yields "", so a user who never logged in reads as logged out. Only codes
        // longer than five characters count, so "abcde" gives false and "abcdef" gives true.
        return authCode != null && authCode.length() > 5;
    }

    /**
     * 获得用户手机号码
     *
     * @param context Activity的引用
     * @return 手机号码
     */
    public static String getUserMobile( Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Returns "" rather than null when no mobile number has been stored.
        String mobile = sp.getString("mobile", "");
        return mobile;
    }

    /**
     * 获得用户认证码
     *
     * @param context Activity的引用
     * @return 用户认证码
     */
    public static String getAuthCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Returns "" when no auth code has been stored, the same default isLogin uses.
        String id = sp.getString("authCode", "");
        id.replace("/", "");
        id.replace(" ", "");
        return id;

    }

    /**
     * 获得地区街道
     *
     * @param context Activity的引用
     * @return 用户地区
     */
    public static String getDistrict( Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // A missing area ID reads as 0. The lookup below then gives null unless the resource
        // arrays contain the ID "0".
        int areaID = sp.getInt("areaid", 0);

        // Double-checked lazy fill: the unlocked size test skips locking once the map is filled,
        // and the second test inside the lock stops two threads from filling it twice. The lock is
        // the caller's context object.
        if (regionMap.size() == 0) {
            synchronized(context) {
                if (regionMap.size() == 0) {
                    String[] regions = context.getResources().getStringArray(R.array.area_region);
                    String[] areaIDs = context.getResources().getStringArray(R.array.area_id);
                    // The two arrays are paired by index. area_region must have at least as many
                    // entries as area_id, or this loop throws ArrayIndexOutOfBoundsException.
                    for (int i = 0; i < areaIDs.length; i++) {
                        regionMap.put(areaIDs[i], regions[i]);
                    }
                }
            }
        }
        // Keys are strings, so the stored int is converted first. For example, area 12 is looked
        // up as "12". The result is null for an ID with no entry.
        return regionMap.get(String.valueOf(areaID));
    }

    /**
     * 设置用户验证码
     *
     * @param context Activity的引用
     * @param authCode 用户验证码
     */
    public static void setAuthCode(Context context, String authCode) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("authCode", authCode);
        // commit() writes synchronously before returning, so an isLogin call made right after sees
        // the new code.
        editor.commit();
    }

    /**
     * 获得用户昵称
     *
     * @param context Activity的引用
     * @return 用户昵称
     */
    public static String getNickName( Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Defaults to "" when no nickname is stored.
        return sp.getString("nickName", "");
    }

    /**
     * 获得用户身高
     *
     * @param context Activity的引用
     * @return 用户身高
     */
    public static int getHeight(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // 165 is the same default that setDefaultInfo writes and getUpdateUserJson sends.
        return sp.getInt("height", 165);
    }

    /**
     * 获得用户体重
     *
     * @param context Activity的引用
     * @return 用户体重
     */
    public static int getWeight(Context  context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // 55 is the same default that setDefaultInfo writes and getUpdateUserJson sends.
        return sp.getInt("weight", 55);
    }

    /**
     * 获得用户头像URL
     *
     * @param context Activity的引用
     * @return 用户头像URL
     */
    public static String getHeadPicUrl( Context  context) {
        String url = null;
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // An empty or missing headPic leaves url null, so callers must handle a null result.
        int len = sp.getString("headPic", "").length();
        if (len != 0) {
            url = sp.getString("headPic", "");
            // A single leading slash is dropped before the fixed server base is prefixed. Both
            // "/img/a.jpg" and "img/a.jpg" therefore produce the base followed by "img/a.jpg",
            // with no doubled slash.
            if (url.startsWith("/"))
                url = "http://sportsapp.example/" + url.substring(1);
            else
                url = "http://sportsapp.example/" + url;
        }
        return url;
    }

    /**
     * 获得用户性别
     *
     * @param context Activity的引用
     * @return 用户性别
     */
    public static String getSex(Context context) {
        String sex;
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Code 1 maps to the male string and 2 to the female string. Any other value, including
        // the 0 read for a missing key, maps to the unknown string.
        int sexInt = sp.getInt("sex", 0);
        if (sexInt == 1) {
            sex = context.getResources().getString(R.string.male);
        } else if (sexInt == 2) {
            sex = context.getResources().getString(R.string.female);
        } else {
            sex = context.getResources().getString(R.string.unknown);

        }
        return sex;
    }

    /**
     * 获得用户性别
     *
     * @param context Activity的引用
     * @return 用户性别
     */
    public static String getLocalUserSex( Context context) {
        String sex;
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Uses the same mapping as getSex: 1 is male, 2 is female, and anything else, including a
        // missing key, is unknown.
        int sexInt = sp.getInt("sex", 0);
        if (sexInt == 1) {
            sex = context.getResources().getString(R.string.male);
        } else if (sexInt == 2) {
            sex = context.getResources().getString(R.string.female);
        } else {
            sex = context.getResources().getString(R.string.unknown);
        }
        return sex;
    }

    /**
     * 获得用户地区
     *
     * @param context Activity的引用
     * @return
     */
    public static String getAreaName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // As in getDistrict, a missing ID reads as 0 and an ID with no entry returns null.
        int areaID = sp.getInt("areaid", 0);
        // Same double-checked lazy fill as getDistrict, locking on the caller's context.
        if (areaIDMap.size() == 0) {
            synchronized(context) {
                if (areaIDMap.size() == 0) {
                    String[] areas = context.getResources().getStringArray(R.array.area);
                    String[] areaIDs = context.getResources().getStringArray(R.array.area_id);
                    // This loop runs over the area array, so area_id must have at least as many
                    // entries as area, or indexing area_id throws.
                    for (int i = 0; i < areas.length; i++) {
                        areaIDMap.put(areaIDs[i], areas[i]);
                    }
                }
            }
        }
        return areaIDMap.get(String.valueOf(areaID));
    }

    /**
     * 获得用户所在地区的ID
     *
     * @param context Activity的引用
     * @return
     */
    public static int getAreaID( Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Returns 0 when no area has been chosen. getUpdateUserJson sends this raw ID as "area".
        return sp.getInt("areaid", 0);
    }

    /**
     * Returns the stored "uName" value, or the fixed string "1234" when none has been stored.
     */
    public static String getUserId(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("uName",
                "1234");
    }

    /**
     * Logs the user out of every service: it clears the app profile, the QQ and Sina token files,
     * and the Tencent Weibo SDK store.
     */
    public static void clearUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        sp.edit().clear().commit();

        SharedPreferences qqSp = context.getSharedPreferences("sp_qq", Context.MODE_PRIVATE);
        qqSp.edit().clear().commit();

        SharedPreferences sinaSp = context.getSharedPreferences("sp_sina", Context.MODE_PRIVATE);
        sinaSp.edit().clear().commit();

        Util.clearSharePersistent(context);

        // Must run after the clear above, since clearing afterwards would erase these defaults. It
        // leaves sex, height and weight at the same values the getters fall back to.
        setDefaultInfo(context);

    }

    /**
     * Removes the stored Sina token, uid and expiry, so isSinaBound then returns false and
     * isSinaExpired returns true.
     */
    public static void clearSinaUserInfo(Context context) {
        SharedPreferences sinaSp = context.getSharedPreferences("sp_sina", Context.MODE_PRIVATE);
        sinaSp.edit().clear().commit();
    }

    /**
     * Removes the stored QQ openid, token and expiry, so isQQBound then returns false.
     */
    public static void clearQQUserInfo(Context context) {
        SharedPreferences qqSp = context.getSharedPreferences("sp_qq", Context.MODE_PRIVATE);
        qqSp.edit().clear().commit();
    }

    /**
     * Tencent Weibo credentials are kept by that SDK's Util store rather than a file of this
     * class, so they are cleared through it.
     */
    public static void clearTencentWeiboUserInfo(Context context) {
        Util.clearSharePersistent(context);
    }


    /**
     * Writes sex 0, height 165 and weight 55. These match the fallbacks used by getSex, getHeight,
     * getWeight and getUpdateUserJson, so reads look the same before and after a reset.
     */
    public static void setDefaultInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("sex", 0);
        editor.putInt("height", 165);
        editor.putInt("weight", 55);
        editor.commit();
    }

    /**
     * 更新个人信息时的请求体
     *
     * @param context
     * @return
     * @throws org.json.JSONException
     */
    public static JSONObject getUpdateUserJson(Context context) throws JSONException {
        // Builds the body with keys sex, nickName, area, height and weight. Missing values become
        // 0, "", 0, 165 and 55.
        JSONObject jsonObject = new JSONObject();
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        int sex = sp.getInt("sex", 0);
        jsonObject.put("sex", sex);
        jsonObject.put("nickName", getNickName(context));
        jsonObject.put("area", getAreaID(context));
        jsonObject.put("height", sp.getInt("height", 165));
        jsonObject.put("weight", sp.getInt("weight", 55));

        return jsonObject;
    }

    /**
     * 加好友时的请求体
     *
     * @param context
     * @param isAccept 是否接受
     * @return
     * @throws org.json.JSONException
     */
    public static JSONObject getFriendRequestJson(Context context, boolean isAccept,String uname) throws JSONException {
        // op is 1 when the request is accepted and 0 when it is declined, and uname names the
        // other user. The context argument is not read.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uname",uname);
        if (isAccept) {
            jsonObject.put("op", 1);
        } else {
            jsonObject.put("op", 0);
        }

        return jsonObject;
    }

    /**
     * Name of the folder under external storage that holds the image cache. Changing it through
     * setImagePath redirects every later cache read and write.
     */
    private static String IMAGE_PATH = "SportsApp";


    public static void setImagePath( String  imagePath) {
        IMAGE_PATH = imagePath;
    }

    /**
     * Resolves the cache directory as external storage, then IMAGE_PATH, then ".images". It
     * creates missing parents with mkdirs and returns null only when the directory neither exists
     * nor can be created.
     */
    public static String getImagePath() {
        String path = null;
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + IMAGE_PATH + "/.images";
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            path = null;
        }
        return path;
    }

    /**
     * 创建目录
     *
     * @param path
     * @return
     */
    public static boolean createDir( String  path) {
        // Uses mkdir rather than mkdirs, so it fails when the parent directory is missing. It
        // returns true when the directory already exists or was just created.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
            if (!file.exists())
                return false;
        }
        return true;
    }

    /**
     * Return the resulting string using an algorithm MD5 encoding
     * with UTF-8 text encoding.
     */
    public static String md5( String  string) {
        byte[] hash;

        try {
            // A null string throws NullPointerException here. Encoding as UTF-8 first means
            // non-ASCII text hashes the same on every device.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so both catches turn a condition
            // that should not occur into an unchecked exception.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // Each of the 16 digest bytes becomes two lowercase hex digits, so the result is always 32
        // characters long.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so a byte below 0x10 needs a padding "0".
            // For example, 0x0A gives "a" and is written as "0a". Masking with 0xFF turns negative
            // bytes into 0 to 255 first.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }


    /**
     * 从sd缓存中获取Image
     *
     * @param fileName
     * @return
     */
    public static Bitmap getBitmapFromSDCard( String  fileName) {
        // Derives the cache file name from the text after the last slash. This derivation must
        // stay identical to the one in storeImageToFile, or reads will not find written files.
        String subName = fileName.substring(fileName.lastIndexOf("/") + 1);
        String filePath;
        if (subName != null) {
            // A name longer than 15 characters that does not already end in jpg or jpeg is cut to
            // 15 and then gets ".jpg". For example, "abcdefghijklmnopqrst" (20 characters) becomes
            // "abcdefghijklmno.jpg", while "photo.jpg" is kept and "pic.png" becomes
            // "pic.png.jpg".
            if (subName.length() > 15 && !subName.endsWith("jpg") && !subName.endsWith("jpeg"))
                subName = subName.substring(0, 15);
            if (!subName.endsWith("jpg") && !subName.endsWith("jpeg"))
                subName = subName + ".jpg";
        }
        filePath = getImagePath() + "/" + subName;
        // 得到缓存图片对象
        Bitmap image = null;
        File f = new File(filePath);
        if (f.exists()) {
            // 缓存图片超过7天视为过期，不再读取
            long lastModifyTimeOfImg = f.lastModified();
            // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an int. An older file
            // is not read and not deleted, and the method returns null.
            if (lastModifyTimeOfImg >= System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(f);
                    // decodeStream returns null for data it cannot decode, so a damaged cache file
                    // also gives null.
                    image = BitmapFactory.decodeStream(fis);
                } catch (FileNotFoundException e) {
                    image = null;
                } finally {
                    // The stream is closed in finally on every path, and a failure while closing
                    // is ignored because the bitmap has already been decoded.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

        }
        return image;
    }

    /**
     * 将Image写入sdcard
     *
     * @param bitmap
     * @param fileName
     */
    public static void storeImageToFile(Bitmap bitmap, String fileName) {
        // A null bitmap writes nothing.
        if (bitmap == null)
            return;
        RandomAccessFile raf = null;

        String path = getImagePath();
        String subName = fileName.substring(fileName.lastIndexOf("/") + 1);
        if (subName != null) {
            // Same name derivation as getBitmapFromSDCard, so an image stored under a URL can be
            // read back with the same URL.
            if (subName.length() > 15 && !subName.endsWith("jpg") && !subName.endsWith("jpeg"))
                subName = subName.substring(0, 15);
            if (!subName.endsWith("jpg") && !subName.endsWith("jpeg"))
                subName = subName + ".jpg";
        }
        // When getImagePath returns null because the cache directory could not be created, nothing
        // is written.
        if (path != null) {
            path += ("/" + subName + "/");
            File file = new File(path);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 100 in memory first, so the file gets the whole
            // encoded image in a single write.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            byte[] b = os.toByteArray();

            try {
                raf = new RandomAccessFile(file, "rw");
                raf.write(b);

            } catch (Exception e) {
                // Write failures are only logged through ELog. The caller is never told whether
                // the image was cached.
                ELog.Loge(LOG_TAG, "Failed to save to sd card: " + e.getMessage());
            }
            try {
                os.close();
                if (raf != null)
                    raf.close();
            } catch (Exception e) {

            }
        }
    }

    public static boolean getEmailCorrect( String email){
       String pattern="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return email.matches(pattern);
    }

    /**
     * 判断是否 绑定了新浪微博
     *
     * @param context
     * @return
     */
    public static boolean isSinaBound(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_sina", Context.MODE_PRIVATE);
        // Only a non-empty stored token counts as bound. Expiry is checked separately by
        // isSinaExpired.
        String sinaToken = sp.getString("STRING_SINA_TOKEN", "");
        return sinaToken.length() != 0;
    }

    /**
     * 判断新浪微博 是否在官网绑定
     *
     * @param context
     * @return
     */
    public static boolean isSinaWebsiteBound(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_sina", Context.MODE_PRIVATE);
        // Uses the stored Sina uid rather than the token as the sign of a binding on the website.
        String sinaUid = sp.getString("sina_uid", "");
        return sinaUid.length() != 0;
    }
    /**
	 * 判断 新浪微博 Token是否失效
	 * 
	 * @param context
	 * @return false未失效  true 失效
	 */
	public static boolean isSinaExpired(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_sina", Context.MODE_PRIVATE);
		String sinaToken = sp.getString("STRING_SINA_TOKEN","");
		// No token means expired, so callers treat an unbound account as needing login.
		if (sinaToken.length() == 0) {
			return true;
		}
		// sina_expiring holds an absolute time in milliseconds. A missing value reads as 0, which
		// is always in the past and therefore counts as expired.
		if (sp.getLong("sina_expiring", 0l) < System.currentTimeMillis()) {
			return true;
		}
		return false;
	}
    /**
     * 分享动态
     *
     * @param context
     * @param content 内容
     * @param listener 分享结果监听器
     */
    public static void shareSina(Context context, String content, RequestListener listener) {
        SharedPreferences sp = context.getSharedPreferences("sp_sina", Context.MODE_PRIVATE);
        // Sends the stored token without checking it. Callers should test isSinaBound and
        // isSinaExpired first, and the outcome arrives through listener.
        String sinaToken = sp.getString("STRING_SINA_TOKEN","");
        Oauth2AccessToken oa = new Oauth2AccessToken(sinaToken, "11111111");
        StatusesAPI sa = new StatusesAPI(oa);
        sa.update(content, "", "", listener);

    }

    /**
     * 分享图片动态
     *
     * @param content
     * @param path 图片路径
     * @param listener 分享结果的监听器
     */
    public static void shareSinaPic(Context  context, String content, String path, RequestListener listener) {
        path = path.substring(7);
        SharedPreferences sp = context.getSharedPreferences("sp_sina", Context.MODE_PRIVATE);
        String sinaToken = sp.getString("STRING_SINA_TOKEN","");
        Oauth2AccessToken oa = new Oauth2AccessToken(sinaToken, "11111111");
        StatusesAPI sa = new StatusesAPI(oa);
        sa.upload(content, path, "", "", listener);

    }

    /**
     * 分享网络图片动态
     *
     * @param content
     * @param picUrl 网络图片的url地址
     * @param listener 分享结果监听器
     */
    public static void shareSinaUrlPic(Context  context, String content, String picUrl, RequestListener listener) {
        SharedPreferences sp = context.getSharedPreferences("sp_sina", Context.MODE_PRIVATE);
        String sinaToken = sp.getString("STRING_SINA_TOKEN","");
        Oauth2AccessToken oa = new Oauth2AccessToken(sinaToken, "11111111");
        StatusesAPI sa = new StatusesAPI(oa);
        // The picture is given by URL and is not read from local storage. The token handling
        // matches shareSina.
        sa.uploadUrlText(content, picUrl, "", "", listener);
    }

    /**
     * 判断是否 绑定了腾讯微博
     *
     * @param context
     * @return
     */
    public static boolean isTencentWeiboBound(Context context) {
        // Reads the token from the Tencent Weibo SDK's own store, not from a file of this class.
        return Util.getSharePersistent(context, "ACCESS_TOKEN").length() != 0;
    }

    /**
     * 判断腾讯微博 是否在官网绑定
     *
     * @param context
     * @return
     */
    public static boolean isTencentWeiboWebsiteBound(Context context) {
        // Uses the stored uname rather than the token as the sign of a binding on the website.
        return Util.getSharePersistent(context, "uname").length() != 0;
    }

    /**
     * 判断腾讯微博 Token是否失效
     *
     * @param context
     * @return
     */
    public static boolean isTencentWeiboExpired(Context context) {
        try {
            // AUTHORIZETIME and EXPIRES_IN are stored in seconds and converted to milliseconds
            // here. For example, an authorize time of 1000 s plus an expiry of 3600 s gives
            // 4,600,000 ms, compared with the current time.
            return (Long.parseLong(Util.getSharePersistent(context, "AUTHORIZETIME"))*1000
                    +Long.parseLong(Util.getSharePersistent(context, "EXPIRES_IN"))*1000)
                    < System.currentTimeMillis();
        } catch (Exception e) {
            // An empty or non-numeric stored value fails Long.parseLong and is treated as expired.
            return true;
        }
    }

    /**
     * 分享消息到腾讯微博
     *
     * @param context
     * @param content 内容
     * @param listener 结果监听器
     */
    public static void shareTencentWeibo(Context context, String content, HttpCallback listener) {
        // Builds a fresh account from the stored token on each call. "json" is the response
        // format, the coordinates are sent as 0.0, and the outcome arrives through listener.
        AccountModel account = new AccountModel(Util.getSharePersistent(context, "ACCESS_TOKEN") );
        WeiboAPI weiboAPI = new WeiboAPI(account);
        weiboAPI.addWeibo(context, content, "json", 0.0, 0.0, 0, 0, listener, null,
                4);
    }

    /**
     * 分享图片到腾讯微博
     *
     * @param content 内容
     * @param bmp 图片
     * @param listener 结果监听器
     */
    public static void shareTencentWeiboPic(Context  context, String content, Bitmap bmp, HttpCallback listener) {
        AccountModel account = new AccountModel(Util.getSharePersistent(context, "ACCESS_TOKEN") );
        WeiboAPI weiboAPI = new WeiboAPI(account);
        weiboAPI.addPic(context, content, "json", 0.0, 0.0, bmp, 0, 0, listener, null,
                4);
    }

    /**
     * 分享网络图片到腾讯微博
     *
     * @param content 内容
     * @param picUrl 图片的网络地址
     * @param listener 结果监听器
     */
    public static void shareTencentWeiboPicUrl(Context  context, String  content, String  picUrl,
                                               HttpCallback listener) {
        AccountModel account = new AccountModel(Util.getSharePersistent(context, "ACCESS_TOKEN") );
        WeiboAPI weiboAPI = new WeiboAPI(account);
        weiboAPI.addPicUrl(context, content, "json", 0.0, 0.0, picUrl, 0, 0, listener, null,
                4);
    }

    /**
     * 判断手机中是否安装了QQ
     *
     * @param  context
     * @return
     */
    public static boolean isMobileQQInstalled(Context  context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the package exists matters. GET_META_DATA does not affect the result,
            // and NameNotFoundException means not installed.
            pm.getPackageInfo("com.tencent.mobileqq", PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断是否 绑定了QQ
     *
     * @param context
     * @return
     */
    public static boolean isQQBound(Context  context) {
        SharedPreferences sp = context.getSharedPreferences("sp_qq", Context.MODE_PRIVATE);
        // Only a non-empty stored openid counts as bound.
        String qqOpenid = sp.getString("qq_openid", "");
        return qqOpenid.length() != 0;
    }

    /**
     * 判断 QQ Token是否失效
     *
     * @param context
     * @return
     */
    public static boolean isQQExpired(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_qq", Context.MODE_PRIVATE);
        try {
            // qq_expiring is an expiry length and qq_auth_time the time of authorization, both in
            // milliseconds, so their sum is the absolute expiry. Missing values make the sum 0,
            // which counts as expired.
            return (sp.getLong("qq_expiring", 0l) + sp.getLong("qq_auth_time", 0l)) < System
                    .currentTimeMillis();
        } catch (Exception e) {
            // SharedPreferences.getLong throws ClassCastException when a key holds a non-long
            // value. That case is treated as expired too.
            return true;
        }

    }

    /**
     * QQ分享
     *
     * @param context
     * @param path 图片路径
     * @param params 分享的参数
     * @param listener 结果监听器
     * @param source 来源
     */
    public static void shareQQ(final Context context, String path, final Bundle params, final IUiListener listener,
                               final String source) {

        // With a picture path, the image is uploaded first and shareQQ then calls itself with a
        // null path. The recursion is therefore only one level deep.
        if (path != null) {
            final ProgressDialog qzoneUploadingDialog = new ProgressDialog(context);
            // The dialog cannot be cancelled, so it stays until one of the upload callbacks below
            // dismisses it.
            qzoneUploadingDialog.setCancelable(false);
            qzoneUploadingDialog.setIndeterminate(true);
            qzoneUploadingDialog.setMessage(context.getResources().getString(R.string.sharing));
            qzoneUploadingDialog.show();
            uploadQzonePic(context, source, path,new IRequestListener() {


                @Override
                public void onJSONException(JSONException e, Object arg1) {
                    // Each failure callback dismisses the dialog and still shares the message,
                    // just without the uploaded image.
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQQ(context, null, params, listener, source);
                }

                @Override
                public void onHttpStatusException(HttpStatusException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQQ(context, null, params, listener, source);
                }

                @Override
                public void onConnectTimeoutException(ConnectTimeoutException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQQ(context, null, params, listener, source);
                }

                @Override
                public void onMalformedURLException(MalformedURLException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQQ(context, null, params, listener, source);

                }

                @Override
                public void onUnknowException(Exception e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQQ(context, null, params, listener, source);

                }

                @Override
                public void onSocketTimeoutException(SocketTimeoutException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQQ(context, null, params, listener, source);

                }

                @Override
                public void onNetworkUnavailableException(NetworkUnavailableException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQQ(context, null, params, listener, source);

                }

                @Override
                public void onIOException(IOException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQQ(context, null, params, listener, source);

                }

                @Override
                public void onComplete(JSONObject json, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }

                    // json.getString throws when "large_url" is absent. The finally block makes
                    // the share go ahead in every case, with imageUrl added only when the URL was
                    // read.
                    try {

                        String qzoneImageUrl = json.getString("large_url");
                        if (qzoneImageUrl != null) {
                            params.putString("imageUrl", qzoneImageUrl);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        shareQQ(context, null, params, listener, source);
                    }
                }
            });

        } else {

            // The share happens here. A new SDK instance is given the stored openid and token,
            // plus the absolute expiry in milliseconds as a string, the same sum isQQExpired uses.
            SharedPreferences sp = context.getSharedPreferences("sp_qq", Context.MODE_PRIVATE);

            Tencent mTencent = Tencent.createInstance(CommonShareConfig.QQ_KEY, context);
            mTencent.setOpenId(sp.getString("qq_openid", ""));
            mTencent.setAccessToken(sp.getString("qq_token", ""),
                    String.valueOf(sp.getLong("qq_expiring", 0l) + sp.getLong("qq_auth_time", 0l)));
            // context is cast to Activity, so a caller passing any other Context gets
            // ClassCastException.
            mTencent.shareToQQ((Activity) context, params, listener);
        }
    }


    /**
     * Qzone的分享
     *
     * @param context
     * @param path 图片路径
     * @param title 标题
     * @param content   内容
     * @param url  网址
     * @param source 来源
     */
    public static void shareQzone(final Context context, final String path, final String title, final String content,
                                  final String url, final String source) {
        // Only a path that does not start with "http" counts as local and is uploaded first. A
        // remote URL or a null path goes straight to the posting branch below.
        if (path != null && !path.startsWith("http")) {
            final ProgressDialog qzoneUploadingDialog = new ProgressDialog(context);
            qzoneUploadingDialog.setCancelable(false);
            qzoneUploadingDialog.setIndeterminate(true);
            qzoneUploadingDialog.setMessage(context.getResources().getString(R.string.sharing));
            qzoneUploadingDialog.show();

            uploadQzonePic(context, source, path,new IRequestListener() {

                @Override
                public void onJSONException(JSONException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    // On any upload failure the call repeats with a null path, so the post still
                    // goes out without an image.
                    shareQzone(context, null, title, content, url, source);
                }

                @Override
                public void onHttpStatusException(HttpStatusException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQzone(context, null, title, content, url, source);
                }

                @Override
                public void onConnectTimeoutException(ConnectTimeoutException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQzone(context, null, title, content, url, source);
                }

                @Override
                public void onMalformedURLException(MalformedURLException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQzone(context, null, title, content, url, source);

                }

                @Override
                public void onUnknowException(Exception e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQzone(context, null, title, content, url, source);

                }

                @Override
                public void onSocketTimeoutException(SocketTimeoutException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQzone(context, null, title, content, url, source);

                }

                @Override
                public void onNetworkUnavailableException(NetworkUnavailableException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQzone(context, null, title, content, url, source);

                }

                @Override
                public void onIOException(IOException e, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    shareQzone(context, null, title, content, url, source);

                }

                @Override
                public void onComplete(JSONObject json, Object arg1) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }

                    try {

                        // On success the uploaded image's URL starts with "http", so the recursive
                        // call takes the posting branch. If "large_url" is missing, the exception
                        // is only printed, the dialog is already gone, and no post is made.
                        String qzoneImageUrl = json.getString("large_url");
                        if (qzoneImageUrl != null) {
                            shareQzone(context, qzoneImageUrl, title, content,
                                    url, source);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Posts the share from a background thread. The dialog is shown in onPreExecute and
            // dismissed in onPostExecute, both on the UI thread.
            new AsyncTask<Void, Void, Boolean>() {
                ProgressDialog qzoneUploadingDialog;

                @Override
                protected void onPreExecute() {
                    qzoneUploadingDialog = new ProgressDialog(context);
                    qzoneUploadingDialog.setCancelable(false);
                    qzoneUploadingDialog.setIndeterminate(true);
                    qzoneUploadingDialog.setMessage(context.getResources().getString(R.string.sharing));
                    qzoneUploadingDialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    Boolean result = false;
                    // Reads the same stored QQ openid and token that uploadQzonePic uses. No
                    // expiry check is made here.
                    SharedPreferences sp = context.getSharedPreferences("sp_qq", Context.MODE_PRIVATE);
                    String qqOpenid = sp.getString("qq_openid", "");
                    String qqAccessToken = sp.getString("qq_token", "");

                    HttpClient client = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://graph.qq.com/share/add_share");
                    try {
                        List<NameValuePair> formparams = new ArrayList<NameValuePair>(5);
                        formparams.add(new BasicNameValuePair("access_token", qqAccessToken));
                        formparams.add(new BasicNameValuePair("oauth_consumer_key", CommonShareConfig.QQ_KEY));
                        formparams.add(new BasicNameValuePair("openid", qqOpenid));
                        formparams.add(new BasicNameValuePair("title", title));
                        formparams.add(new BasicNameValuePair("comment", content));
                        // The images field is sent only when there is an image URL. A null path
                        // shares text only.
                        if (path != null)
                            formparams.add(new BasicNameValuePair("images", path));
                        formparams.add(new BasicNameValuePair("summary", ""));
                        formparams.add(new BasicNameValuePair("site", source));
                        formparams.add(new BasicNameValuePair("fromurl", "http://sportsapp.example"));
                        formparams.add(new BasicNameValuePair("url", "http://sportsapp.example"));

                        // The form is encoded as UTF-8 so non-ASCII titles and comments arrive
                        // intact.
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");

                        httpPost.setEntity(entity);

                        HttpResponse response = client.execute(httpPost);
                        // Reads the whole response body into one string before parsing it as JSON.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
                                "UTF-8"));
                        String line;
                        StringBuilder builder = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            builder.append(line).append("\n");
                        }
                        JSONObject jsonObject = new JSONObject(builder.toString());
                        // A "ret" value of 0 means success. Any other value, and any exception
                        // from the network, parsing or a missing "ret", leaves result false.
                        if (jsonObject.getInt("ret") == 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    } catch (Exception e) {

                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (qzoneUploadingDialog != null && qzoneUploadingDialog.isShowing()) {
                        qzoneUploadingDialog.dismiss();
                    }
                    // On success the host Activity is finished, so context must be an Activity. On
                    // failure it stays open and only a toast is shown.
                    if (result) {

                        Toast.makeText(context, context.getResources().getString(R.string.share_success),
                                Toast.LENGTH_SHORT).show();
                        ((Activity) context).finish();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.share_fail),
                                Toast.LENGTH_SHORT).show();
                    }

                }

            }.execute();

            Thread t = new Thread() {
                @Override
                public void run() {

                }

            };
            t.start();
        }
    }


    /**
     * Uploads the picture at path to the photo album through the QQ SDK's asynchronous request,
     * and listener receives the result. shareQQ and shareQzone depend on the "large_url" field of
     * a successful response.
     */
    public static void uploadQzonePic(Context context, String desc, String path, IRequestListener listener){

        SharedPreferences sp = context.getSharedPreferences("sp_qq", Context.MODE_PRIVATE);

        Tencent mTencent = Tencent.createInstance(CommonShareConfig.QQ_KEY, context);

        mTencent.setOpenId(sp.getString("qq_openid", ""));
        mTencent.setAccessToken(sp.getString("qq_token", ""),
                String.valueOf(sp.getLong("qq_expiring", 0l) + sp.getLong("qq_auth_time", 0l)));

        Bundle params = new Bundle();
        byte[] buff = null;

        try {
            InputStream is = context.getContentResolver().openInputStream(Uri.parse(path));
            ByteArrayOutputStream outSteam   = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies the stream in 1 KB chunks until read returns -1, gathering the whole file in
            // memory.
            while( (len=is.read(buffer)) != -1 ){
                outSteam.write(buffer, 0, len);
            }
            outSteam.close();
            is.close();
            buff = outSteam.toByteArray();
        } catch (IOException e) {

        }

        // If opening or reading failed, buff is still null when it is stored here.
        params.putByteArray("picture", buff);

        params.putString("photodesc", desc);
        // A timestamp makes each title different. For example, desc "run" with a time of T ms
        // gives "runT.jpg".
        params.putString("title", desc + System.currentTimeMillis() + ".jpg");
        mTencent.requestAsync("photo/upload_pic", params, "POST", listener, null);

    }


    public static boolean isWeixinInstalled(Context context){
        // Lazily creates the shared handle and registers the app once. Every later WeChat call
        // reuses it.
        if (mWeixin == null) {
            mWeixin = WXAPIFactory.createWXAPI(context, CommonShareConfig.WEIXIN_APP_ID, true);
            mWeixin.registerApp(CommonShareConfig.WEIXIN_APP_ID);
        }
        return mWeixin.isWXAppInstalled();
    }

    public static boolean isWeixinSupportAPI(Context context){
        if (mWeixin == null) {
            mWeixin = WXAPIFactory.createWXAPI(context, CommonShareConfig.WEIXIN_APP_ID, true);
            mWeixin.registerApp(CommonShareConfig.WEIXIN_APP_ID);
        }
        // Reports whether the installed WeChat app supports the open API, using the same shared
        // handle.
        return mWeixin.isWXAppSupportAPI();
    }

    public static boolean isWeixinSupportMoments(Context context){
        if (mWeixin == null) {
            mWeixin = WXAPIFactory.createWXAPI(context, CommonShareConfig.WEIXIN_APP_ID, true);
            mWeixin.registerApp(CommonShareConfig.WEIXIN_APP_ID);
        }

        // Compares the installed app's supported API level against a fixed threshold. Only a
        // strictly greater level counts as supporting Moments.
        return mWeixin.getWXAppSupportAPI() > 0x21020001 ;
    }

    /**
     * Sends a web page link to a WeChat chat. The link has a fixed title, content as the
     * description and an optional thumbnail taken from a local image.
     */
    public static void shareToWeixin(Context context, String content, String path, String url){
        if (mWeixin == null) {
            mWeixin = WXAPIFactory.createWXAPI(context, CommonShareConfig.WEIXIN_APP_ID, false);
            mWeixin.registerApp(CommonShareConfig.WEIXIN_APP_ID);
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage( webpage );
        msg.title = "健身GPS";
        msg.description = content;

        if (path != null) {
            Bitmap thumb = BitmapFactory.decodeFile(path.substring(7));
            if (thumb != null) {
                int height = 150;
                int width = height;
                Bitmap sbmp = Bitmap.createScaledBitmap(thumb, height, width, true);
                // sizeOf measures raw pixel bytes, not the encoded size. At 4 bytes per pixel, 150
                // × 150 is 90,000 bytes, which exceeds 32,000, so the image is scaled again to 150
                // × 0.8 = 120 pixels square.
                if (sizeOf(sbmp) > 32000) {
                    width *= 0.8;
                    height = width;
                    sbmp = Bitmap.createScaledBitmap(thumb, height, width, true);
                }
                // The full-size decoded bitmap is released once scaling is done. bmpToByteArray
                // releases the scaled one.
                thumb.recycle();
                msg.thumbData = bmpToByteArray(sbmp);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Adds the current time in milliseconds so each request carries its own transaction
        // string.
        req.transaction = "webpage"+System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends to a chat. shareToMoments differs mainly by using WXSceneTimeline
        // and by putting content in the title.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        mWeixin.sendReq(req);
    }

    /**
     * Same flow as shareToWeixin, but content becomes the title, no description is set, and the
     * target is the Moments timeline.
     */
    public static void shareToMoments(Context context, String content, String path, String url){
        if (mWeixin == null) {
            mWeixin = WXAPIFactory.createWXAPI(context, CommonShareConfig.WEIXIN_APP_ID, false);
            mWeixin.registerApp(CommonShareConfig.WEIXIN_APP_ID);
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage( webpage );
        msg.title = content;
        if (path != null) {
            Bitmap thumb = BitmapFactory.decodeFile(path.substring(7));
            if (thumb != null) {
                int height = 150;
                int width = height;
                Bitmap sbmp = Bitmap.createScaledBitmap(thumb, height, width, true);
                // Same rescale rule as in shareToWeixin: a 150-pixel square over 32,000 pixel
                // bytes is replaced by a 120-pixel square.
                if (sizeOf(sbmp) > 32000) {
                    width *= 0.8;
                    height = width;
                    sbmp = Bitmap.createScaledBitmap(thumb, height, width, true);
                }
                thumb.recycle();
                msg.thumbData = bmpToByteArray(sbmp);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage"+System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        mWeixin.sendReq(req);
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value 100 is ignored. The input bitmap is
     * recycled, so callers must not use it afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        bmp.recycle();
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * getByteCount exists only from API level 12. Older devices compute rows times height instead,
     * so a 150 × 150 ARGB_8888 bitmap gives 600 × 150 = 90,000 on either path.
     */
    @TargetApi(12)
    static protected int sizeOf(Bitmap data) {
        if (Build.VERSION.SDK_INT < 12) {
            return data.getRowBytes() * data.getHeight();
        } else {
            return data.getByteCount();
        }

    }
}
