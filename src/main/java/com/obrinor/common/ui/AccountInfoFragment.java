/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, region, height and weight,
 * plus labels showing whether third-party accounts are linked. onResume calls showUserInfo, which
 * reads the "user_info" SharedPreferences and the CommonUtils helpers and fills the views; the
 * choice dialogs write to the same preferences and, when logged in, push the changes to the server
 * with UpdateUserInfoTask. A tap on the avatar starts a chain: openImageIntent picks a camera or
 * gallery image, onActivityResult receives it, doCrop optionally crops it to 200x200, and
 * uploadAvatar posts the file and stores the returned URL. The fields file and outputFileUri carry
 * the image location across these steps and across recreation through the saved-state bundle.
 */
package com.obrinor.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.R;
import com.obrinor.common.ui.callback.LoginCallback;
import com.obrinor.common.utils.CommonConstants;
import com.obrinor.common.utils.CommonShareConfig;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.common.utils.CropOption;
import com.obrinor.common.utils.CropOptionAdapter;
import com.obrinor.common.utils.ResourcesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 个人设置
 */
public class AccountInfoFragment extends Fragment implements View.OnClickListener{

    private static final String LOG_TAG =  AccountInfoFragment.class.getSimpleName();

    private View rootView = null;
    private ImageButton backBtn = null;
    private TextView quitTV = null;
    private TextView nickNameTV = null;
    private TextView heightTV = null;
    private TextView weightTV = null;
    private TextView sexTV = null;
    private TextView regionTV = null;
    private TextView footerTV = null;
    private ImageView headIV = null;

    private FrameLayout settingFL = null;
    private FrameLayout quitFL = null;
    private LinearLayout headPortraitLL = null;
    private RelativeLayout nickNameLL = null;
    private LinearLayout heightLL = null;
    private LinearLayout weightLL = null;
    private LinearLayout sexLL = null;
    private LinearLayout regionLL = null;
    
    /**
     * Display strings rebuilt by showUserInfo from the preferences; the dialog callbacks also
     * overwrite some of them directly when the user is not logged in.
     */
    private String nickNameStr = null;
    private String heightStr = null;
    private String weightStr = null;
    private String sexStr = null;
    private String regionStr = null;
    private  String areaStr = null;

    /**
     * Set to the host activity in onCreateView and used by every later callback, so no method here
     * may run before the view is created.
     */
    private Context mContext = null;
    Handler handler = new Handler();
    private SharedPreferences userInfo;

    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them to tell
     * the picker result from the crop result.
     */
    private static final int REQUEST_IMAGE = 0;
    private static final int CROP_IMAGE = 1;

    /**
     * Selectors for showAlertDailog; onClick maps each profile row to one of these values.
     */
    private static final int CHOICE_SEX = 1;
    private static final int CHOICE_HEIGHT = 2;
    private static final int CHOICE_WEIGHT = 3;
    private static final int CHOICE_REGION = 4;
    private static final int CHOICE_NICK_NAME = 5;

    /**
     * Where the image being processed lives: set to the avatar file before the picker opens so the
     * camera can write there, replaced by the gallery Uri when the image comes from the gallery,
     * and saved in onSaveInstanceState so a recreated fragment still knows it.
     */
    private Uri outputFileUri;
    /**
     * Filesystem path of the image to upload; uploadAvatar shows a failure dialog instead of
     * uploading while it is null.
     */
    private String file;
    /**
     * Created once by the first avatar upload and reused afterwards, so later uploads show the
     * same dialog again only if it is still on screen.
     */
    private ProgressDialog avatarDialog;
    
    private TextView sinaBound;
    private TextView qqBound;
    private TextView tencentBound;
    
    /**
     * Snapshot of the nickname and sex taken by each showUserInfo call; UpdateUserInfoTask writes
     * them back into the preferences when a server update that showed progress fails.
     */
    private String originalNick;
    private int originalSex;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This will cause the fragment's state to be
        // retained even when its parent activity is destroyed and recreated.
        setRetainInstance(true);
        // Restores the pending image Uri saved by onSaveInstanceState, so a result arriving after
        // recreation still finds the camera output path.
        if (savedInstanceState != null) {
            file = savedInstanceState.getString("file");
            if (file != null) {
                outputFileUri = Uri.parse(file);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is captured here rather than in onCreate, so mContext follows the current
        // host after a configuration change even though the instance is retained.
        mContext = getActivity();
        rootView = inflater.inflate(R.layout.fragment_account, container, false);

        backBtn = (ImageButton)rootView.findViewById(R.id.imagebutton_back);
        nickNameTV = (TextView)rootView.findViewById(R.id.settings_user_info_nick_name_ll_right_tv);
        heightTV = (TextView)rootView.findViewById(R.id.settings_user_info_height_ll_right_tv);
        weightTV = (TextView)rootView.findViewById(R.id.settings_user_info_weight_ll_right_tv);
        sexTV = (TextView)rootView.findViewById(R.id.settings_user_info_sex_ll_right_tv);
        regionTV = (TextView)rootView.findViewById(R.id.settings_user_info_region_right_tv);
        footerTV = (TextView)rootView.findViewById(R.id.setting_footer);
        settingFL = (FrameLayout)rootView.findViewById(R.id.settings_user_info_setting_fl);
        quitFL = (FrameLayout)rootView.findViewById(R.id.settings_user_info_quit_fl);
        quitTV = (TextView)rootView.findViewById(R.id.settings_user_info_quit_fl_tv);

        headIV = (ImageView)rootView.findViewById(R.id.settings_user_info_head_portrait_ll_iv);
        headIV.setOnClickListener(this);
        
        sinaBound = (TextView) rootView.findViewById(R.id.settings_sina_bound_text);
        qqBound = (TextView) rootView.findViewById(R.id.settings_qq_bound_text);
        tencentBound = (TextView) rootView.findViewById(R.id.settings_tencent_bound_text);
        // The third linked-account row is hidden by the layout unless this shared flag is on.
        if (CommonShareConfig.isUseTencentWeibo) {
        	rootView.findViewById(R.id.layout_tencent).setVisibility(View.VISIBLE);
        }
        
        headPortraitLL = (LinearLayout)rootView.findViewById(R.id.settings_user_info_head_portrait_ll);
        nickNameLL = (RelativeLayout)rootView.findViewById(R.id.settings_user_info_nick_name_ll);
        heightLL = (LinearLayout)rootView.findViewById(R.id.settings_user_info_height_ll);
        weightLL = (LinearLayout)rootView.findViewById(R.id.settings_user_info_weight_ll);
        sexLL = (LinearLayout)rootView.findViewById(R.id.settings_user_info_sex_ll);
        regionLL = (LinearLayout)rootView.findViewById(R.id.settings_user_info_region_ll);
        
        settingFL.setOnClickListener(this);
        quitFL.setOnClickListener(this);
        nickNameLL.setOnClickListener(this);
        heightLL.setOnClickListener(this);
        weightLL.setOnClickListener(this);
        sexLL.setOnClickListener(this);
        regionLL.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        // Repeats the restore from onCreate, since with a retained instance onCreate may not run
        // again while onCreateView does.
        if (savedInstanceState != null) {
            file = savedInstanceState.getString("file");
            if (file != null) {
                outputFileUri = Uri.parse(file);
            }
        }

/*hide the soft keyboard*/
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window gives a usable token here; the linked-account label is
        // just one that has been looked up.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(sinaBound.getWindowToken(), 0);
        }
        
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing in onResume also picks up changes made on other screens, such as the region
        // chosen in RegionSelectionActivity, which writes nothing back here directly.
        showUserInfo();
        
        // Each linked-account label toggles between the "already bound" and "bound" strings
        // according to the CommonUtils check for that service.
        if (CommonUtils.isQQBound(mContext)) {
        	qqBound.setText(getResources().getString(R.string.already_bound));
        } else {
        	qqBound.setText(getResources().getString(R.string.bound));
        }
        if (CommonUtils.isTencentWeiboWebsiteBound(mContext)) {
        	tencentBound.setText(getResources().getString(R.string.already_bound));
        } else {
        	tencentBound.setText(getResources().getString(R.string.bound));
        }
        if (CommonUtils.isSinaWebsiteBound(mContext)) {
        	sinaBound.setText(getResources().getString(R.string.already_bound));
        } else {
        	sinaBound.setText(getResources().getString(R.string.bound));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null Uri is saved; the restore code in onCreate and onCreateView treats a
        // missing key as no pending image.
        if (outputFileUri != null) {
            outState.putString("file", outputFileUri.toString());
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the two steps of the avatar flow: the picker result leads into doCrop, and the
        // crop result leads into uploadAvatar.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                final boolean isCamera;
                // A camera app that wrote to EXTRA_OUTPUT may return no Intent at all, so a null
                // Intent is read as a camera result and outputFileUri already points at the photo.
                if (data == null) {
                    // The camera wrote the image to outputFileUri
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                // For a gallery pick the selected content Uri replaces the prepared avatar Uri; a
                // null result Intent would already have been treated as a camera result.
                if (!isCamera) {
                    outputFileUri = data == null ? null : data.getData();
                }
                // The path is taken from the Uri here; the crop step reads outputFileUri itself,
                // while the upload without cropping reads this path.
                if(outputFileUri != null) {
                    file = outputFileUri.getPath();
                    doCrop();
                } else {
                    String errorMessage = mContext.getResources().getString(R.string.image_not_supported);
                    Toast toast = Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        } else if (requestCode == CROP_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop Intent asked for "return-data", so the cropped bitmap arrives inside
                // the result extras under the key "data" rather than as a file.
                Bundle extras = data.getExtras();

                // get the cropped bitmap
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");

                    // Save the cropped bitmap
                    try {
                        // Both branches write the cropped JPEG at full quality to the avatar.jpg
                        // path; the first also sets outputFileUri when there was none.
                        if(outputFileUri == null) {
                            file = CommonUtils.getImagePath() + File.separator + "avatar.jpg";
                            outputFileUri = Uri.parse(file);
                            FileOutputStream out = new FileOutputStream(file);
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                        } else {
                            file = CommonUtils.getImagePath() + File.separator + "avatar.jpg";
                            FileOutputStream out = new FileOutputStream(file);
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                        }
                    } catch (Exception e) {
                        // Clearing file on any failure makes the following uploadAvatar call show
                        // the failure dialog instead of uploading a partial file.
                        file = null;
                    }
                }

                // Runs even when the result has no extras, in which case file still holds the path
                // set before cropping and the uncropped image is uploaded.
                uploadAvatar();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The settings frame is registered as a click target but deliberately does nothing.
        if(v == null || v == settingFL) {
            return;
        }
        if(v == heightLL)
          showAlertDailog(CHOICE_HEIGHT);
         else if (v == weightLL)
         showAlertDailog(CHOICE_WEIGHT);
          else if(v == sexLL)
            showAlertDailog(CHOICE_SEX);
        else if (v == regionLL) {
            showAlertDailog(CHOICE_REGION);
        } else if(v == nickNameLL) {
            showAlertDailog(CHOICE_NICK_NAME);
        } else if (v == quitFL) {
        	// The isAdded check keeps getFragmentManager from being used on a detached fragment;
        	// local login data is cleared before listeners are told about the logout.
        	if (isAdded()) {
	            if(CommonUtils.isLogin(mContext)) {
	                CommonUtils.clearUserInfo(mContext);
	            }
	            LoginCallback.getInstance().logout();
	            
            	FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// The login screen takes this fragment's place in the same container;
				// commitAllowingStateLoss lets the swap happen even if the activity state has
				// already been saved.
				ft.replace(R.id.setting_framelayout, new LoginFragment(),"login");
				ft.commitAllowingStateLoss();
        	}
        } else if (v == headIV) {
            openImageIntent();
        } else if (v == backBtn) {
            getActivity().finish();
        }
    }

    /**
     * The chooser lists gallery apps for ACTION_GET_CONTENT, with one direct Intent per camera app
     * added as extra initial entries.
     */
    private void openImageIntent() {
        try {
            // Determine Uri of camera image to save.
            final File root = new File(CommonUtils.getImagePath() + File.separator);
            // The image directory is created first so the camera app can write avatar.jpg there;
            // an existing avatar.jpg gets overwritten by the new photo.
            root.mkdirs();
            final File avatarFile = new File(root, "avatar.jpg");
            outputFileUri = Uri.fromFile(avatarFile);

            // Camera.
            final List<Intent> cameraIntents = new ArrayList<Intent>();
            final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = mContext.getPackageManager();
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            // Each camera activity gets its own explicit Intent carrying EXTRA_OUTPUT, so
            // whichever one the user picks saves the photo to outputFileUri.
            for(ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                cameraIntents.add(intent);
            }

            // Filesystem.
            final Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

            // Chooser of filesystem options.
            final Intent chooserIntent = Intent.createChooser(galleryIntent, mContext.getResources().getString(R.string.image_source));

            // Add the camera options.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

            // Launched from the fragment, so the result comes back to this fragment's
            // onActivityResult with REQUEST_IMAGE.
            startActivityForResult(chooserIntent, REQUEST_IMAGE);
        } catch(ActivityNotFoundException e) {
            String errorMessage = mContext.getResources().getString(R.string.image_not_supported);
            Toast toast = Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Looks for activities handling the crop action and either starts one or falls back to
     * uploading the uncropped image, so every path ends in a crop result or in uploadAvatar.
     */
    private void doCrop() {
        try{
            final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setType("image/*");
            List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities( intent, 0 );

            int size = list.size();

            // With no crop handler the picked image is uploaded as it is, using the file path set
            // in onActivityResult.
            if (size == 0) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.crop_not_supported), Toast.LENGTH_SHORT).show();
                uploadAvatar();
                return;
            }
            else {

                // The crop source is the image from the picker or camera, whose Uri is parsed
                // again from its string form.
                Uri uri = Uri.parse(outputFileUri.toString());
                intent.setData(uri);

                // These extras ask for a square 200x200 crop returned as a bitmap in the result,
                // which onActivityResult then saves to avatar.jpg.
                intent.putExtra("outputX", 200);
                intent.putExtra("outputY", 200);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);

                // A single handler is launched directly unless its package name contains the
                // excluded substring, in which case the image is uploaded uncropped.
                if (size == 1) {
                    if (list.get(0).activityInfo.packageName.contains("taobao")) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.crop_not_supported), Toast.LENGTH_SHORT).show();
                        uploadAvatar();
                        return;
                    }
                    Intent i   = new Intent(intent);
                    ResolveInfo res  = list.get(0);

                    i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                    startActivityForResult(i, CROP_IMAGE);
                }
                else {
                    // Handlers whose package name contains the excluded substring are left out of
                    // the list, so the dialog positions match the indexes into cropOptions.
                    for (ResolveInfo res : list) {
                        final CropOption co = new CropOption();

                        co.title  = mContext.getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                        co.icon  = mContext.getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                        co.appIntent= new Intent(intent);

                        co.appIntent.setComponent( new ComponentName( res.activityInfo.packageName, res.activityInfo.name));
                        if (!res.activityInfo.packageName.contains("taobao"))
                            cropOptions.add(co);
                    }

                    CropOptionAdapter adapter = new CropOptionAdapter(mContext.getApplicationContext(), cropOptions);

                    AlertDialog.Builder builder = new AlertDialog.Builder( mContext );
                    builder.setTitle( mContext.getResources().getString(R.string.crop_source));
                    builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int item ) {
                            // The chosen item's prepared explicit Intent is started; its result
                            // arrives with CROP_IMAGE.
                            startActivityForResult( cropOptions.get(item).appIntent, CROP_IMAGE);
                        }
                    });

                    // Dismissing the chooser still uploads the uncropped image, so cancelling the
                    // crop does not cancel the upload.
                    builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel( DialogInterface dialog ) {
                            uploadAvatar();
                        }
                    });

                    AlertDialog alert = builder.create();

                    alert.show();
                }
            }
        }

        catch(ActivityNotFoundException e) {
            // If the chosen crop activity cannot be started, the uncropped image is uploaded after
            // the notice.
            String errorMessage = mContext.getResources().getString(R.string.crop_not_supported);
            Toast toast = Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
            uploadAvatar();
        }
    }
    
    @SuppressWarnings("deprecation")
	private void uploadAvatar() {
        // Uploads the image at file in the background; a null file goes straight to the failure
        // dialog without any network call.
        if (file != null) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                    // The progress dialog is built only when none exists yet and the fragment is
                    // attached, since it needs a live context.
                    if (avatarDialog == null && isAdded())
                    {
                        avatarDialog = new ProgressDialog(mContext);
                        avatarDialog.setCancelable(false);
                        avatarDialog.setIndeterminate(true);
                        avatarDialog.setMessage(mContext.getResources().getString(
                                R.string.uploading));
                        avatarDialog.show();
                    }
                }

                @Override
                protected String doInBackground(Void... arg0) {
                    String authCode;
                    HttpClient httpclient;

                    // Runs on a worker thread and reads file and writes file and outputFileUri,
                    // the same fields the UI thread uses.
                    authCode = CommonUtils.getAuthCode(mContext);

/***Downsample the image towards 200x200*/
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // The first decode reads only the dimensions, which then set the sampling
                    // factor before the real decode.
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file, option);
                    int width = option.outWidth;
                    int height = option.outHeight;
                    // Uses the smaller of the two integer ratios so neither side ends up below
                    // about 200 pixels; for example 1000x600 gives 5 and 3, so scale 3 and roughly
                    // 333x200, while an image under 200 pixels on either side gives 0, raised to
                    // 1.
                    int scaleX = width/200;
                    int scaleY = height/200;

                    int scale = scaleX > scaleY ? scaleY : scaleX;
                    if(scale < 1) scale = 1;

                    option.inJustDecodeBounds = false;
                    option.inPurgeable = true;
                    option.inSampleSize = scale;

                    Bitmap bitmap = BitmapFactory.decodeFile(file, option);

                    // Only a downsampled bitmap is written back to avatar.jpg; at scale 1 the
                    // original file is uploaded unchanged.
                    if(scale > 1) {
                        try {
                            file = CommonUtils.getImagePath() + File.separator + "avatar.jpg";
                            outputFileUri = Uri.parse(file);
                            FileOutputStream out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    httpclient = new HttpClient();
                    PostMethod filePost = null;
                    try{
                        // The multipart form sends the auth code as "name", fixed flag fields, the
                        // image file as "file1" and the app id.
                        Part[] parts={
                                new StringPart("name", authCode),
                                new StringPart("isPhoneHead", "1"),
                                new StringPart("sitecode", "1"),
                                new FilePart("file1", new File(file)),
                                new StringPart("appid", CommonConstants.APP_VALUE)
                        };

                        filePost = new PostMethod("https://sports-app.example/pic/doupload");
                        MultipartRequestEntity multipartRequestEntity=new MultipartRequestEntity(parts,filePost.getParams());

                        filePost.setRequestEntity(multipartRequestEntity);
                        httpclient.executeMethod(filePost);
                        // The whole response body is read as UTF-8 into one string before it is
                        // parsed as JSON.
                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(filePost.getResponseBodyAsStream(), "UTF-8"));
                        String line = "";
                        StringBuffer stringBuffer = new StringBuffer();
                        while ((line = rd.readLine()) != null) {
                            stringBuffer.append(line);
                        }
                        rd.close();
                        String results = stringBuffer.toString();

                        JSONObject object = new JSONObject(results);
                        // The new avatar URL is read from message.logoUrl; any missing key, bad
                        // JSON or I/O error falls through to the catch and returns null.
                        JSONObject message = object.getJSONObject("message");

                        return message.getString("logoUrl");

                    }catch (Exception e){
                        e.printStackTrace();
                        return null;
                    } finally {
                        // The connection is released on success and on failure alike, once the
                        // method has been created.
                        if (filePost != null)
                            filePost.releaseConnection();
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    // The dialog is only dismissed, not cleared, so the next upload finds it
                    // non-null and skips creating a new one.
                    if (avatarDialog != null) {
                        avatarDialog.dismiss();
                    }

                    // Success needs both a returned URL and a file path that was not cleared
                    // during the upload.
                    if (result != null && file != null) {
                        SharedPreferences userInfo = mContext.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = userInfo.edit();

                        // The returned URL is stored under "headPic" in the same preferences the
                        // rest of this screen reads.
                        editor.putString("headPic", result);
                        editor.commit();
                        String image = result;

                        // The local name is the URL's final 14 characters, so the URL must be at
                        // least that long; for example a URL ending in "/u/ab12cd34.jpg" gives
                        // "ab12cd34.jpg" under the image directory.
                        image = image.substring(image.length() - 14);
                        image = CommonUtils.getImagePath() + File.separator + image;
                        File newFile = new File(image);
                        // Any old file of that name is removed first, so the rename of avatar.jpg
                        // can take its place.
                        if(newFile.exists()) newFile.delete();

                        file = CommonUtils.getImagePath() + File.separator + "avatar.jpg";
                        File f = new File(file);
                        if(f.exists()) f.renameTo(newFile);
                        try{
                        	// Replacing this fragment with a fresh instance makes the screen
                        	// rebuild and show the new avatar; a failed transaction is ignored and
                        	// only the toast follows.
                        	FragmentManager fm = ((FragmentActivity)mContext).getSupportFragmentManager();
        				    FragmentTransaction ft = fm.beginTransaction();
        				    ft.replace(R.id.setting_framelayout, new AccountInfoFragment(), "account");
        				    ft.commitAllowingStateLoss();
                        } catch (Exception e) {
                        }
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.avatar_upload_success) , Toast.LENGTH_SHORT).show();
                    } else {
                        // A failed upload shows a dialog whose only button closes it; the
                        // preferences keep the previous avatar URL.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(mContext.getResources().getString(R.string.avatar_upload_fail));
                        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }.execute();
        } else {
            // Reached when file is null, such as after the cropped bitmap could not be saved.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mContext.getResources().getString(R.string.avatar_upload_fail));
            builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    
    /**
     * Reads every profile value from the preferences and CommonUtils, refreshes the views, and
     * saves the current nickname and sex as the rollback values for UpdateUserInfoTask.
     */
    @SuppressWarnings("deprecation")
	private void showUserInfo() {
        userInfo = mContext.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // A stored sex of 0 means none has been set, since the sex dialog always stores the chosen
        // position plus one.
        originalSex = userInfo.getInt("sex", 0);
        nickNameStr = userInfo.getString("nickName", "");
        originalNick = nickNameStr;
        
        // Height and weight default to 165 and 55 when unset and are shown with the unit string,
        // e.g. "165 " followed by the centimetre label.
        heightStr = String.valueOf(userInfo.getInt("height", 165))+" "+
        		mContext.getResources().getString(R.string.cm); 
        weightStr = String.valueOf(userInfo.getInt("weight", 55))+" "+
        		mContext.getResources().getString(R.string.kilogram);
        
        sexStr = CommonUtils.getSex(mContext);
        regionStr = CommonUtils.getAreaName(mContext);
        areaStr = CommonUtils.getDistrict(mContext);
        String headIcon = CommonUtils.getHeadPicUrl(mContext);
        // A locally stored copy of the avatar is shown first; otherwise ResourcesUtils fetches it
        // through a weak reference to the ImageView, with the app version name passed along.
        if(headIcon != null) {
            Bitmap bitmap = CommonUtils.getBitmapFromSDCard(headIcon);
            if(bitmap != null) {
                headIV.setImageBitmap(bitmap);
            } else {
                String version = "";
            	try {
            		PackageManager pm = mContext.getPackageManager();
            		PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
            		version = info.versionName;
            	} catch (PackageManager.NameNotFoundException e) {
            		
            	}
            	
            	ResourcesUtils.getImageResources(new WeakReference<ImageView>(headIV), headIcon, version);
            }
        }
        nickNameTV.setText(nickNameStr);
        
        // height and weight are only shown in the GPS app
        if (mContext.getApplicationContext().getPackageName().equals("com.obrinor.gps")) { 
        	// The check compares against one fixed application package, so height and weight rows
        	// are hidden in every other app that uses this screen.
        	rootView.findViewById(R.id.settings_user_info_height_ll).setVisibility(View.VISIBLE);
        	rootView.findViewById(R.id.settings_user_info_weight_ll).setVisibility(View.VISIBLE);
        	heightTV.setText(heightStr);
        	weightTV.setText(weightStr);
        } else {
        	rootView.findViewById(R.id.settings_user_info_height_ll).setVisibility(View.GONE);
        	rootView.findViewById(R.id.settings_user_info_weight_ll).setVisibility(View.GONE);
        }
        
        sexTV.setText(sexStr);
        quitTV.setText(R.string.exit);
        // A missing district or area name is replaced by the "unknown" string, and the district
        // comes first, two spaces before the area name.
        if(areaStr == null && regionStr == null) {
            regionTV.setText(getResources().getString(R.string.unknown));
        } else if(areaStr == null) {
            regionTV.setText(getResources().getString(R.string.unknown) + "  " + regionStr);
        } else if(regionStr == null) {
            regionTV.setText(areaStr + "  " + getResources().getString(R.string.unknown));
        } else {
            regionTV.setText(areaStr + "  " + regionStr);
        }
        footerTV.setText(mContext.getResources().getString(R.string.setting_website_url));
    }

    /**
     * Opens the dialog for one profile field; every choice is stored in the "user_info"
     * preferences first and sent to the server only when the user is logged in.
     */
    public void showAlertDailog(int choice) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        // This local preference handle shadows the field, and the editor is shared by all the
        // callbacks created below.
        SharedPreferences userInfo = mContext.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = userInfo.edit();

        switch (choice) {
            case CHOICE_SEX:
                AlertDialog.Builder choiceSex = new AlertDialog.Builder(mContext);
                choiceSex.setTitle(R.string.choice_sex);
                choiceSex.setItems(R.array.sex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] items = mContext.getResources().getStringArray(R.array.sex);
                        // Stores the list position plus one, so the first entry becomes 1 and 0
                        // stays free for "unset".
                        editor.putInt("sex", which + 1);
                        editor.commit();
                        // When logged in the label refreshes after the server call through
                        // showUserInfo; otherwise it is updated here from the stored value.
                        if(CommonUtils.isLogin(mContext)) {
                            new UpdateUserInfoTask(mContext, true).execute();
                        } else {
                            sexStr = CommonUtils.getSex(mContext);
                            sexTV.setText(sexStr);
                        }
                    }
                });
                choiceSex.show();
                break;
                
            case CHOICE_HEIGHT:
            	alertDialog.setTitle(R.string.choice_height);
            	// The pre-checked row is the stored height minus 100, so the default 165 selects
            	// position 65 and the list is expected to start at 100.
            	alertDialog.setSingleChoiceItems(R.array.height, userInfo.getInt("height", 165) - 100, 
            			new DialogInterface.OnClickListener() {
            		@Override
					public void onClick(DialogInterface dialog, int which) {
            			String[] items = mContext.getResources().getStringArray(R.array.height);
            			// The last two characters of the chosen item are cut off before parsing,
            			// so an item like "170cm" stores 170; an item not ending in a number plus
            			// two characters makes the parse throw.
            			editor.putInt("height", Integer.valueOf(items[which].
            					substring(0, items[which].length()-2)));
                        editor.commit();
            			// Height and weight updates run without a progress dialog, so their result
            			// is neither reported nor rolled back.
            			if(CommonUtils.isLogin(mContext)) {
                    		showUserInfo();
                            new UpdateUserInfoTask(mContext, false).execute();
                        } else {
                        	heightStr = String.valueOf(userInfo.getInt("height", 165))+" "+
                                	mContext.getResources().getString(R.string.cm); 
                            heightTV.setText(heightStr);
                        }
                        // A single-choice list does not close on its own, so the dialog is
                        // dismissed after the choice is stored.
                        dialog.dismiss();
					}
				});
            	alertDialog.show();
            	break;
            	
            case CHOICE_WEIGHT:
            	AlertDialog.Builder choiceWeight = new AlertDialog.Builder(mContext);
            	choiceWeight.setTitle(R.string.choice_weight);
            	// The pre-checked row is the stored weight minus 20, so the default 55 selects
            	// position 35.
            	choiceWeight.setSingleChoiceItems(R.array.weight, userInfo.getInt("weight", 55) - 20,
            			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] items = mContext.getResources().getStringArray(R.array.weight);
		            	// Same parsing as the height list: the two-character suffix is dropped
		            	// before the number is stored.
		            	editor.putInt("weight", Integer.valueOf(items[which].
		            			substring(0, items[which].length()-2)));
		                editor.commit();
		                if(CommonUtils.isLogin(mContext)) {
		                	showUserInfo();
		                    new UpdateUserInfoTask(mContext, false).execute();
		                } else {
		                	weightStr = String.valueOf(userInfo.getInt("weight",55))+" "+
		                			mContext.getResources().getString(R.string.kilogram);
		                    weightTV.setText(weightStr);
		                }
		                dialog.dismiss();
					}
				});
            	choiceWeight.show();
            	break;
            	
            case CHOICE_NICK_NAME:
                LayoutInflater factory = LayoutInflater.from(mContext);
                final View textEntryView = factory.inflate(R.layout.nick_name_alert_dialog_layout, null);
                final EditText nickNameET = (EditText) textEntryView.findViewById(R.id.nick_name_alert_dialog_et);

                // The field starts with the nickname returned by CommonUtils, not the one cached
                // by showUserInfo.
                nickNameET.setText(CommonUtils.getNickName(mContext));

                AlertDialog.Builder choiceNickName = new AlertDialog.Builder(mContext);
                choiceNickName.setTitle(R.string.choice_nick_name);
                choiceNickName.setView(textEntryView);
                choiceNickName.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text is stored as entered, including an empty string, before any
                        // server call.
                        editor.putString("nickName", nickNameET.getEditableText().toString());
                        editor.commit();
                        // Unlike the other fields, the nickname label is not updated here when
                        // logged out; the next showUserInfo call shows it.
                        if(CommonUtils.isLogin(mContext)) {
                            new UpdateUserInfoTask(mContext, true).execute();
                        }
                        /***To hide the keyboard after OK(edit nick) clicked*/
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nickNameET.getWindowToken(), 0);
                    }
                })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                /***To hide the keyboard after Cancel(edit nick) clicked*/
                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(nickNameET.getWindowToken(), 0);
                            }
                        });
                choiceNickName.show();
                break;
                
            case CHOICE_REGION:
                // The region is picked in another activity; the label refreshes when onResume runs
                // again on return.
                Intent regionIntent = new Intent(getActivity(), RegionSelectionActivity.class);
                mContext.startActivity(regionIntent);
                break;
            default:
                break;
        }
    }
    
    /**
     * Sends the whole user profile from CommonUtils.getUpdateUserJson to the server; it must be
     * created on the UI thread, because its constructor may show a dialog.
     */
    private class UpdateUserInfoTask extends AsyncTask<Void, Void, Boolean> {
        
        private ProgressDialog dialog;
        private boolean showProgress;

        /**
         * With showProgress set, a blocking progress dialog appears at once and the outcome is
         * later reported by toast.
         */
        public UpdateUserInfoTask(Context context, boolean showProgress) {
            this.showProgress = showProgress;
            if(showProgress) {
                dialog = new ProgressDialog(context);
                dialog.setCancelable(false);
                dialog.setIndeterminate(true);
                dialog.setMessage(context.getResources().getString( R.string.loading));
            	dialog.show();
            }
        }
        
        /**
         * Returns true only when the response JSON has "code" equal to "0"; any exception,
         * including a network or parse error, counts as failure.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            HttpPost request = new HttpPost("https://sports-app.example/commInterface/v1/user/userUpdate");
            boolean success;
            // Fixed headers identify the client type and app, and the auth code header identifies
            // the user.
            request.addHeader("PhoneType", "2");
            request.addHeader("App", CommonConstants.APP_VALUE);
            request.addHeader("AuthCode", CommonUtils.getAuthCode(mContext));

            try{
                String userJson = CommonUtils.getUpdateUserJson(mContext).toString();
                // The JSON is sent as the raw request body, encoded in the platform's default
                // charset by getBytes.
                ByteArrayEntity bae = new ByteArrayEntity(userJson.getBytes());
                request.setEntity(bae);

                HttpResponse httpResponse = new DefaultHttpClient().execute(request);
                String retSrc = EntityUtils.toString(httpResponse.getEntity());
                JSONObject object = new JSONObject(retSrc);
                String code = object.getString("code");
                if (code.equals("0")) {
                    success = true;
                } else {
                    success = false;
                }
            }catch (Exception e){
                success= false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Results are acted on only for tasks created with showProgress, which here are the
            // sex and nickname edits.
            if(showProgress) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (success) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.update_user_info_success)
                            , Toast.LENGTH_SHORT).show();
                    // Only an attached fragment refreshes its views, since showUserInfo uses
                    // getResources.
                    if(isAdded())
                    	showUserInfo();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.update_user_info_fail)
                            , Toast.LENGTH_SHORT).show();
                    // On failure the nickname and sex saved by the last showUserInfo call are
                    // written back, undoing the local change the dialog made; the labels keep the
                    // new values until the next refresh.
                    SharedPreferences userInfo = mContext.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = userInfo.edit();
                    editor.putString("nickName", originalNick);
                    editor.putInt("sex", originalSex);
                    editor.commit();
                }
            }
        }
    }

}
