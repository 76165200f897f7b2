/*
 * Shows a photo feed with three tabs (all, friends and mine), each with its own list and adapter
 * that take turns in one pull-to-refresh ListView. The static SELECTED_FLAG (1 all, 2 friends, 3
 * mine) decides which list the tab buttons, load-more, pull-to-refresh and the network callbacks
 * act on. Lists are first filled from the PhotoInfoDao cache. Server responses then replace them
 * and are written back to the cache when they are non-empty. The friends and mine tabs and the
 * photo button need a login, and a captured or picked image reaches EditPhotoActivity through the
 * path of ImageUtil.tempFile.
 */
package com.obrinor.run.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.DB.PhotoInfoDao;
import com.obrinor.run.activity.BaseActivity;
import com.obrinor.run.activity.EditPhotoActivity;
import com.obrinor.run.adapter.PhotoAdapter;
import com.obrinor.run.parser.PhotoInfoParser;
import com.obrinor.run.utils.ImageUtil;
import com.obrinor.run.vo.PhotoInfo;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.PullToRefreshBase;
import com.obrinor.run.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页-->图片
 */
public class PhotoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Type keys that split the cached rows in PhotoInfoDao, so each tab deletes and refills only
     * its own rows.
     */
    private static final String MINE_TYPE = "mine";
    private static final String FRIEND_TYPE = "friend";
    private static final String ALL_TYPE = "all";
    /**
     * Page size sent as "size" in every request; load-more starts at the current list size, so a
     * list of 10 asks next for start 10, size 10.
     */
    private static final int REQUEST_SIZE = 10;
    /**
     * Request codes passed to startActivityForResult by the chooser dialog and matched again in
     * onActivityResult.
     */
    private static final int Camera = 123;
    private static final int Gallery = 125;

    private View mParent;
    private Button allBtn;
    private Button photoBtn;
    private Button mineBtn;
    private Button friendsBtn;
    private ListView mListView;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Each list stays null when the cache had nothing for it and no response has arrived yet, and
     * a null server response sets it back to null.
     */
    protected ArrayList<PhotoInfo> allList;//存所有图片的集合
    protected ArrayList<PhotoInfo> friendList;//存好友图片的集合
    protected ArrayList<PhotoInfo> mineList;//存自己图片的集合
    private PhotoAdapter allAdapter;
    private PhotoAdapter friendAdapter;
    private PhotoAdapter mineAdapter;
    private PhotoInfoDao photoDAO;
    /**
     * Static, so the value is shared by every PhotoFragment instance and outlives a recreated
     * fragment; onResume relies on it to reopen the last tab.
     */
    public static int SELECTED_FLAG = 1;// 1:all 2:friend 3:mine

    /**
     * Each is set to 0 on pull-to-refresh and to the list size on load-more, and is used only to
     * build the "start" parameter.
     */
    private int current_all_START_POSITION = 0;//当前的位置
    private int current_mine_START_POSITION = 0;//当前的位置
    private int current_friend_START_POSITION = 0;//当前的位置
    private View footer;

    /**
     * Passed unchanged to every PhotoAdapter this class builds.
     */
    protected String grougId = "0";
    /**
     * Holds the raw bytes of the last image picked from the gallery, which are then saved over the
     * temp file.
     */
    private byte[] mContent;

    /**
     * Cleared when the first request for the tab goes out, so later clicks reuse the existing
     * adapter instead of calling the server again.
     */
    private boolean isFriendFirst = true;//标志是否是第一次 点击好友按钮
    private boolean isMineFirst = true;

    /**
     * In this class the handler is only given to ImageUtil.saveSameNameImage after a gallery pick;
     * a message with what 18 then opens the editor.
     */
    private Handler photoHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 18) {
                goToEditPhotoActivity();
            }
        }
    };

    //首次请求好友或我的数据出现网络错误时，恢复当前选项对应的适配器
    private BaseActivity.NetErrorCallback firstErrorBack = new BaseActivity.NetErrorCallback() {
        @Override
        public void isNetError() {
            // Falls back to the adapter the cache built for the current tab, which is null when
            // that tab had no cached rows.
            if (SELECTED_FLAG == 2) {
                mListView.setAdapter(friendAdapter);
            } else if (SELECTED_FLAG == 3) {
                mListView.setAdapter(mineAdapter);

            } else {
                mListView.setAdapter(allAdapter);
            }
        }
    };

    /**
     * The index goes into the arguments Bundle so it survives fragment recreation; getShownIndex
     * reads it back with 0 as the default.
     */
    public static PhotoFragment newInstance(int index) {
        PhotoFragment f = new PhotoFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    public int getShownIndex() {
        return getArguments().getInt("index", 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the view itself; the root is kept in
        // mParent so findViewById can look up child views later.
        View view = inflater.inflate(R.layout.fragment_photo, container, false);

        mParent = view;

        // RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory each cached
        // bitmap takes.
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On returning, for example from the LoginActivity a tab click opened, a still-logged-out
        // user is sent back to the all tab by a simulated click; otherwise the tab loads.
        if (SELECTED_FLAG == 3) {//我的
            if (!CommonUtils.isLogin(context)) {//第一步：判断是否已经登录
                onClick(allBtn);

            } else {
                processLogic4Mine();
            }
        } else if (SELECTED_FLAG == 2) {//好友
            if (!CommonUtils.isLogin(context)) {
                onClick(allBtn);
            } else {
                processLogic4Friends();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only calls super and adds no behaviour of its own.
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void findViewById() {
        allBtn = (Button) mParent.findViewById(R.id.photo_all_btn);
        friendsBtn = (Button) mParent.findViewById(R.id.photo_friends_btn);
        mineBtn = (Button) mParent.findViewById(R.id.photo_mine_btn);
        photoBtn = (Button) mParent.findViewById(R.id.photo_btn);

        mPullRefreshListView = (PullToRefreshListView) mParent.findViewById(R.id.pull_refresh_list);

        mListView = mPullRefreshListView.getRefreshableView();

        // Inflated once and reused; load-more adds it and removes it, guarded by isFooter.
        footer = View.inflate(context, R.layout.loadmore, null);
        //设置数据为空的时候显示的view
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setText("暂无相片");
        tv.setTextSize(15f);
        tv.setTextColor(context.getResources().getColor(R.color.list_title_color));

        // The pull list shows this text whenever the adapter it displays is empty.
        mPullRefreshListView.setEmptyView(tv);

        // The cache is loaded only after mListView exists, because every PhotoAdapter is built
        // with it.
        getCacheDataFromDB();
    }

    //从数据库中获取缓存
    private void getCacheDataFromDB() {
        // The DAO is created lazily once and then shared by the cache load and all three response
        // callbacks.
        if (photoDAO == null) {
            photoDAO = new PhotoInfoDao(context);
        }

        allList = (ArrayList<PhotoInfo>) photoDAO.findAll(ALL_TYPE);
        if (allList != null && allList.size() > 0) {
            allAdapter = new PhotoAdapter(context, mActivity, allList, mListView, imageLoader, options, grougId);
            // Only the all tab's adapter is attached at once; the friend and mine adapters wait
            // until their tab is chosen.
            mListView.setAdapter(allAdapter);
        }

        friendList = (ArrayList<PhotoInfo>) photoDAO.findAll(FRIEND_TYPE);
        if (friendList != null && friendList.size() > 0) {
            friendAdapter = new PhotoAdapter(context, mActivity, friendList, mListView, imageLoader, options, grougId);
        }

        mineList = (ArrayList<PhotoInfo>) photoDAO.findAll(MINE_TYPE);
        if (mineList != null && mineList.size() > 0) {
            mineAdapter = new PhotoAdapter(context, mActivity, mineList, mListView, imageLoader, options, grougId);
        }
    }


    /**
     * 好友按钮响应的处理
     */
    private void processLogic4Friends() {
        // After the first request, reuse the current adapter unless the list is non-null and
        // empty. With 10 friend photos a second click just reattaches them, but an empty earlier
        // response makes the click request again.
        if (!isFriendFirst && (friendList == null || friendList.size() != 0)) {
            mListView.setAdapter(friendAdapter);
        } else {

            // Set before the request, so a failed first request does not refetch on the next click
            // unless the list is empty.
            isFriendFirst = false;
            RequestVo vo = new RequestVo();
            vo.requestUrl = R.string.photo_list_URL;
            vo.context = context;
            vo.jsonParser = new PhotoInfoParser();
            vo.requestDataMap = new HashMap<String, String>();
            vo.requestDataMap.put("start", "0");//传0
            vo.requestDataMap.put("direction", "0");//方向：向下？
            vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
            // -1 is the type this class sends for the friends tab; mine sends -2 and all sends 0.
            vo.requestDataMap.put("type", -1 + "");

            super.getDataFromServer(vo, photoFriendListCallBack, firstErrorBack);
        }
    }

    /**
     * 我的按钮响应的处理
     */
    private void processLogic4Mine() {
        // Same reuse rule as the friends tab, applied to the mine list and adapter.
        if (!isMineFirst && (mineList == null || mineList.size() != 0)) {
            mListView.setAdapter(mineAdapter);
        } else {

            isMineFirst = false;
            RequestVo vo = new RequestVo();
            vo.requestUrl = R.string.photo_list_URL;
            vo.context = context;
            vo.jsonParser = new PhotoInfoParser();
            vo.requestDataMap = new HashMap<String, String>();
            vo.requestDataMap.put("start", "0");//传0
            vo.requestDataMap.put("direction", "0");//方向：向下？
            vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
            vo.requestDataMap.put("type", -2 + "");

            super.getDataFromServer(vo, photoMineListCallBack, firstErrorBack);
        }
    }

    @Override
    protected void processLogic() {
        // First load of the all tab from position 0, using the progress variant of the request and
        // no error callback.
        RequestVo vo = new RequestVo();
        vo.requestUrl = R.string.photo_list_URL;
        vo.context = context;
        vo.jsonParser = new PhotoInfoParser();
        vo.requestDataMap = new HashMap<String, String>();
        vo.requestDataMap.put("start", "0");//传0
        vo.requestDataMap.put("direction", "0");//方向：向下？
        vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
        vo.requestDataMap.put("type", 0 + "");//类型

        super.getDataFromServer(vo, PhotoInfoCallBack);
    }

    @Override
    protected void setListener() {
        allBtn.setOnClickListener(this);
        friendsBtn.setOnClickListener(this);
        mineBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);

        // Pull-to-refresh reloads the first page of whichever tab is selected.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                process4PullToRefresh();
            }
        });

        //设置listview是否显示到底部
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The isFooter guard keeps to one footer and one pending load at a time; loadMore
                // runs 1000 ms after the footer appears.
                if (!isFooter) {
                    mListView.addFooterView(footer);
                    isFooter = true;
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMore();
                        }
                    }, 1000);
                }
            }
        });

    }


    //点击按钮之后 按钮背景色改变
    private void changeBtnBackground() {
        // Marks the selected tab with the selected colour and resets the other two to the normal
        // colour.
        if (SELECTED_FLAG == 1) {//all
            allBtn.setBackgroundColor(getResources().getColor(R.color.title_selected_color));
            friendsBtn.setBackgroundColor(getResources().getColor(R.color.title_normal_color));
            mineBtn.setBackgroundColor(getResources().getColor(R.color.title_normal_color));
        } else if (SELECTED_FLAG == 2) {//frind
            friendsBtn.setBackgroundColor(getResources().getColor(R.color.title_selected_color));//改变好友button背景色
            mineBtn.setBackgroundColor(getResources().getColor(R.color.title_normal_color));//与“我的”button背景色
            allBtn.setBackgroundColor(getResources().getColor(R.color.title_normal_color));
        } else if (SELECTED_FLAG == 3) {//mine
            mineBtn.setBackgroundColor(getResources().getColor(R.color.title_selected_color));
            friendsBtn.setBackgroundColor(getResources().getColor(R.color.title_normal_color));
            allBtn.setBackgroundColor(getResources().getColor(R.color.title_normal_color));
        }
    }

    //点击按钮之后 按钮是否可点击
    private void isBtnEnable() {
        // Disables the current tab's button so tapping the tab already shown does nothing.
        if (SELECTED_FLAG == 1) {
            allBtn.setEnabled(false);
            friendsBtn.setEnabled(true);
            mineBtn.setEnabled(true);
        } else if (SELECTED_FLAG == 2) {
            allBtn.setEnabled(true);
            friendsBtn.setEnabled(false);
            mineBtn.setEnabled(true);
        } else if (SELECTED_FLAG == 3) {
            allBtn.setEnabled(true);
            friendsBtn.setEnabled(true);
            mineBtn.setEnabled(false);
        }
    }


    @Override
    public void onClick(View v) {
        // Each tab click sets SELECTED_FLAG before checking login, so onResume sees the new tab
        // after LoginActivity returns and either loads it or falls back to all.
        switch (v.getId()) {
            case R.id.photo_all_btn: {//所有
                SELECTED_FLAG = 1;
                isBtnEnable();
                changeBtnBackground();
                // allAdapter is null here if neither the cache nor the server has supplied rows
                // yet.
                mListView.setAdapter(allAdapter);
                break;
            }

            case R.id.photo_friends_btn: {// 朋友
                SELECTED_FLAG = 2;

                isBtnEnable();
                changeBtnBackground();
                if (!CommonUtils.isLogin(context)) {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    processLogic4Friends();
                }

                break;
            }

            case R.id.photo_mine_btn: {//mine
                SELECTED_FLAG = 3;
                isBtnEnable();
                changeBtnBackground();


                if (!CommonUtils.isLogin(context)) {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    processLogic4Mine();
                }

                break;
            }
            case R.id.photo_btn:
                // Taking or picking a photo also needs a login; otherwise the login screen opens.
                if (!CommonUtils.isLogin(context)) {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    chooserImg();
                }

                break;
        }
    }

    /**
     * 跳转到编辑图片页面
     */
    private void goToEditPhotoActivity() {
        // Uses the same temp file path that the gallery branch of onActivityResult writes to.
        Intent intent = new Intent();
        intent.setClass(mActivity, EditPhotoActivity.class);
        intent.putExtra("photoPath", ImageUtil.tempFile.getAbsolutePath());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContentResolver resolver = mActivity.getContentResolver();
        // 相册或照相机程序返回的
        if (resultCode == Activity.RESULT_OK) {

            // For a gallery pick the chosen content URI is read into bytes and saved over the temp
            // file path; any exception, including missing result data, only shows a retry toast.
            if (requestCode == Gallery) {
                try {

                    Uri originalUri = data.getData(); // 获得图片的uri
                    // Parsing the URI's string form gives an equal Uri, which the ContentResolver
                    // then opens as a stream.
                    mContent = ImageUtil.readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
                    ImageUtil.saveSameNameImage(ImageUtil.tempFile.getAbsolutePath(), mContent, photoHandler);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    Toast.makeText(context, "请重新选择", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == Camera) {
                try {

                    // The camera already wrote the image into tempFile through the "output" extra,
                    // so the editor opens at once with that path.
                    Intent intent = new Intent();
                    intent.setClass(mActivity, EditPhotoActivity.class);
                    intent.putExtra("photoPath", ImageUtil.tempFile.getAbsolutePath());
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel from either the camera or the gallery shows the same retry toast; other
            // result codes are ignored.
            Toast.makeText(context, "请重新选择", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 调用系统裁剪图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for the image at uri; "return-data" requests the cropped
        // bitmap in the result extras, under request code 102.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 102);
    }

    /**
     * Returns the bitmap as JPEG bytes at quality 100, or null if compression throws.
     */
    private byte[] setBitmap2Byte(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        byte[] photodata = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            photodata = baos.toByteArray();
            return photodata;

        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (baos != null)
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return photodata;
    }

    //点击好友按钮请求完成后的回调方法
    private DataCallback photoFriendListCallBack = new DataCallback<ArrayList<PhotoInfo>>() {
        @Override
        public void processData(ArrayList<PhotoInfo> returnObj, boolean paramBoolean) {

            // The cache is replaced only for a non-empty response, so an empty or null result
            // keeps the old rows on disk but still replaces the list and adapter in memory.
            if (returnObj != null && returnObj.size() > 0) {
                photoDAO.deleteByType(FRIEND_TYPE);
                photoDAO.addList(returnObj, FRIEND_TYPE);
            }
            // friendList becomes null here when the response is null.
            friendList = returnObj;
            friendAdapter = new PhotoAdapter(context, mActivity, friendList, mListView, imageLoader, options, grougId);
            mListView.setAdapter(friendAdapter);

        }
    };

    //点击我的按钮请求完成后的回调方法
    private DataCallback photoMineListCallBack = new DataCallback<ArrayList<PhotoInfo>>() {
        @Override
        public void processData(ArrayList<PhotoInfo> returnObj, boolean paramBoolean) {
            // Same cache rule as the friends callback, applied to the mine rows.
            if (returnObj != null && returnObj.size() > 0) {
                photoDAO.deleteByType(MINE_TYPE);
                photoDAO.addList(returnObj, MINE_TYPE);
            }
            mineList = returnObj;
            mineAdapter = new PhotoAdapter(context, mActivity, mineList, mListView, imageLoader, options, grougId);
            mListView.setAdapter(mineAdapter);
        }
    };


    //	第一次请求会的数据的回调
    private DataCallback PhotoInfoCallBack = new DataCallback<ArrayList<PhotoInfo>>() {

        @Override
        public void processData(ArrayList<PhotoInfo> returnObj, boolean paramBoolean) {
            // Same cache rule for the all tab; this callback answers the first load from
            // processLogic.
            if (returnObj != null && returnObj.size() > 0) {
                photoDAO.deleteByType(ALL_TYPE);
                photoDAO.addList(returnObj, ALL_TYPE);
            }
            allList = returnObj;
            allAdapter = new PhotoAdapter(context, mActivity, allList, mListView, imageLoader, options, grougId);
            mListView.setAdapter(allAdapter);
        }
    };

    /**
     * True while the footer is shown and a load-more request is pending; loadMoreCallBack and
     * errorCallBack clear it.
     */
    private boolean isFooter = false;


    private DataCallback loadMoreCallBack = new DataCallback<ArrayList<PhotoInfo>>() {
        @Override
        public void processData(ArrayList<PhotoInfo> returnObj, boolean paramBoolean) {
            // The footer is removed first, so a later scroll to the bottom can start another page.
            if (isFooter) {
                mListView.removeFooterView(footer);
                isFooter = false;
            }

            // Appends to the list of whichever tab SELECTED_FLAG names when the response arrives,
            // then notifyDataSetChanged redraws the adapter built over that list.
            if (1 == SELECTED_FLAG) {//所有
                allList.addAll(returnObj);
                allAdapter.notifyDataSetChanged();
            } else if (2 == SELECTED_FLAG) {
                friendList.addAll(returnObj);
                friendAdapter.notifyDataSetChanged();
            } else if (3 == SELECTED_FLAG) {
                mineList.addAll(returnObj);
                mineAdapter.notifyDataSetChanged();
            }
            // An empty page means the server has no more rows, so the user is told so.
            if (returnObj != null && returnObj.size() == 0) {
                Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private BaseActivity.NetErrorCallback errorCallBack = new BaseActivity.NetErrorCallback() {
        @Override
        public void isNetError() {
            // Stops the pull animation and drops the footer, so the next pull or scroll to the
            // bottom can retry.
            mPullRefreshListView.onRefreshComplete();
            if (isFooter) {
                mListView.removeFooterView(footer);
                isFooter = false;
            }
        }
    };

    //滑动到底部之后加载更多数据
    private void loadMore() {
        if (1 == SELECTED_FLAG) {//all
            RequestVo vo = new RequestVo();
            vo.requestUrl = R.string.photo_list_URL;
            vo.context = context;
            vo.jsonParser = new PhotoInfoParser();
            vo.requestDataMap = new HashMap<String, String>();
            // The start position is the number of rows already held: with 20 rows this asks for
            // start 20, size 10.
            current_all_START_POSITION = allList.size();//当前位置
            vo.requestDataMap.put("start", String.valueOf(current_all_START_POSITION));
            vo.requestDataMap.put("direction", "0");//方向：向下？
            vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
            vo.requestDataMap.put("type", 0 + "");
            super.getDataFromServerNoProgress(vo, loadMoreCallBack, errorCallBack);
        } else if (2 == SELECTED_FLAG) {//friend
            RequestVo vo = new RequestVo();
            vo.requestUrl = R.string.photo_list_URL;
            vo.context = context;
            vo.jsonParser = new PhotoInfoParser();
            vo.requestDataMap = new HashMap<String, String>();
            current_friend_START_POSITION = friendList.size();//当前位置
            vo.requestDataMap.put("start", String.valueOf(current_friend_START_POSITION));
            vo.requestDataMap.put("direction", "0");//方向：向下？
            vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
            vo.requestDataMap.put("type", -1 + "");
            super.getDataFromServerNoProgress(vo, loadMoreCallBack, errorCallBack);
        } else if (3 == SELECTED_FLAG) {//mine
            RequestVo vo = new RequestVo();
            vo.requestUrl = R.string.photo_list_URL;
            vo.context = context;
            vo.jsonParser = new PhotoInfoParser();
            vo.requestDataMap = new HashMap<String, String>();
            current_mine_START_POSITION = mineList.size();//当前位置
            vo.requestDataMap.put("start", String.valueOf(current_mine_START_POSITION));
            vo.requestDataMap.put("direction", "0");//方向：向下？
            vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
            vo.requestDataMap.put("type", -2 + "");
            super.getDataFromServerNoProgress(vo, loadMoreCallBack, errorCallBack);
        }
    }


    private DataCallback pullCallBack = new DataCallback<ArrayList<PhotoInfo>>() {
        @Override
        public void processData(ArrayList<PhotoInfo> returnObj, boolean paramBoolean) {
            // The pull animation ends before the new data is shown, and the fresh first page
            // replaces the tab's list and adapter rather than being merged into them.
            mPullRefreshListView.onRefreshComplete();
            if (1 == SELECTED_FLAG) {
                allList = returnObj;
                allAdapter = new PhotoAdapter(context, mActivity, allList, mListView, imageLoader, options, grougId);
                mListView.setAdapter(allAdapter);
            } else if (2 == SELECTED_FLAG) {
                friendList = returnObj;
                friendAdapter = new PhotoAdapter(context, mActivity, friendList, mListView, imageLoader, options, grougId);
                mListView.setAdapter(friendAdapter);
            } else if (3 == SELECTED_FLAG) {
                mineList = returnObj;
                mineAdapter = new PhotoAdapter(context, mActivity, mineList, mListView, imageLoader, options, grougId);
                mListView.setAdapter(mineAdapter);
            }
        }
    };

    private void process4PullToRefresh() {
        if (1 == SELECTED_FLAG) {//所有
            RequestVo vo = new RequestVo();
            vo.requestUrl = R.string.photo_list_URL;
            vo.context = context;
            vo.jsonParser = new PhotoInfoParser();
            vo.requestDataMap = new HashMap<String, String>();
            // Resetting to 0 reloads the first page of the all tab.
            current_all_START_POSITION = 0;//当前位置
            vo.requestDataMap.put("start", String.valueOf(current_all_START_POSITION));//传0
            vo.requestDataMap.put("direction", "0");//方向：向下？
            vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
            vo.requestDataMap.put("type", 0 + "");
            super.getDataFromServerNoProgress(vo, pullCallBack, errorCallBack);
        } else if (2 == SELECTED_FLAG) {//friend
            RequestVo vo = new RequestVo();
            vo.requestUrl = R.string.photo_list_URL;
            vo.context = context;
            vo.jsonParser = new PhotoInfoParser();
            vo.requestDataMap = new HashMap<String, String>();
            // Resetting to 0 reloads the first page of the friends tab.
            current_friend_START_POSITION = 0;//当前位置
            vo.requestDataMap.put("start", String.valueOf(current_friend_START_POSITION));//传0
            vo.requestDataMap.put("direction", "0");//方向：向下？
            vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
            vo.requestDataMap.put("type", -1 + "");
            super.getDataFromServerNoProgress(vo, pullCallBack, errorCallBack);
        } else if (3 == SELECTED_FLAG) {//mine
            RequestVo vo = new RequestVo();
            vo.requestUrl = R.string.photo_list_URL;
            vo.context = context;
            vo.jsonParser = new PhotoInfoParser();
            vo.requestDataMap = new HashMap<String, String>();
            // Resetting to 0 reloads the first page of the mine tab.
            current_mine_START_POSITION = 0;//当前位置
            vo.requestDataMap.put("start", String.valueOf(current_mine_START_POSITION));//传0
            vo.requestDataMap.put("direction", "0");//方向：向下？
            vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
            vo.requestDataMap.put("type", -2 + "");
            super.getDataFromServerNoProgress(vo, pullCallBack, errorCallBack);
        }
    }


    /**
     * 弹出选择 选择的Dialog
     */
    private void chooserImg() {
        // The dialog click index follows this array order: 0 gallery, 1 camera, 2 cancel.
        final CharSequence[] items = {"从手机相册选择", "拍照", "取消"};
        AlertDialog dlg = new AlertDialog.Builder(mActivity)
                .setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        if (item == 1) {
                            // 利用系统自带的相机应用:拍照
                            Intent getImageByCamera = new Intent(
                                    "android.media.action.IMAGE_CAPTURE");
                            // "output" is the MediaStore.EXTRA_OUTPUT key, so the camera writes
                            // the full image into tempFile instead of returning a thumbnail.
                            getImageByCamera.putExtra("output", Uri.fromFile(ImageUtil.tempFile));
                            startActivityForResult(getImageByCamera, Camera); // 采用ForResult打开
                        } else if (item == 0) {

                            // 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
                            Intent getImage = new Intent();
                            getImage.setType("image/*");
                            getImage.setAction("android.intent.action.GET_CONTENT");//ACTION_GET_CONTENT
                            startActivityForResult(getImage, Gallery);
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).create();
        dlg.show();
    }

}
