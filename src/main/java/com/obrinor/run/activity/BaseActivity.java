/*
 * Acts as the base for screens. It fixes the order of setup hooks and runs network requests off
 * the main thread. onCreate calls the subclass hooks in order: layout, views, title, listeners,
 * then logic. Each request pairs a BaseTask, which runs on the shared thread pool and chooses a
 * request method from the resolved URL text, with a BaseHandler, which receives the result message
 * and routes it to the caller's callbacks. The handler then closes the progress dialog that the
 * showing variants opened.
 */
package com.obrinor.run.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.utils.CommonUtil;
import com.obrinor.run.utils.Constant;
import com.obrinor.run.utils.NetUtil;
import com.obrinor.run.utils.ThreadPoolManager;
import com.obrinor.run.vo.RequestVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 基础activity类
 *
 */
public abstract class BaseActivity extends Activity implements
        View.OnClickListener {
    protected Context context;
    protected int activityCase;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;
    protected TextView textShopCarNum;
    protected ProgressDialog progressDialog;
    private ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = getApplicationContext();
        // The image loader is a process-wide singleton, so only the first activity initializes it.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // The subclass hooks run here, before options and the screen-size constants below are set.
        // Code that runs during setup sees options as null. Only later code, such as request
        // callbacks, sees the built options.
        initView();
        //配置UIL图片加载性能优化的参数
        //在加载之前支持重置视图，默认图片，缓存内存，缓存Uri，配置
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .showStubImage(R.drawable.list_default_image)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        //把当前显示设备Pixels传入到Constant中,便于对显示图片的大小进行控制
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen size is written into shared static fields on every activity creation, so the
        // last created activity determines the values.
        Constant.DeviceScreenWidth = dm.widthPixels;
        Constant.DeviceScreenHeight = dm.heightPixels;
    }

    /**
     * findView,设置全局监听, 设置数据,业务逻辑
     */
    private void initView() {
        loadViewLayout();
        findViewById();
        setTitleView();
        setListener();
        processLogic();
    }

    /**
     * 是否加载固定底部导航Bar
     *
     * @return
     */
    protected Boolean isLoadBottomTab() {
        // Defaults to true. Subclasses can override it.
        return true;
    }

    /**
     * 加载布局
     */
    protected abstract void loadViewLayout();

    /**
     * 初始化视图
     */
    protected abstract void findViewById();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 处理子view的通用点击事件
     *
     * @param view
     */
    protected abstract void onClickEvent(View view);

    /**
     * 加载业务逻辑
     */
    protected abstract void processLogic();

    /**
     * 设置title栏
     */
    protected abstract void setTitleView();

    /**
     * 封装网络请求方
     *
     * @param reqVo
     * @param callback
     */
    public void getDataFromServer(RequestVo reqVo, DataCallback callback) {
        // The dialog is shown before the task is queued. BaseHandler.onFinish closes it once the
        // result message arrives.
        showProgressDialog();
        // The handler is created on the calling thread, normally the main thread, so handleMessage
        // and the callbacks run there rather than on the pool thread.
        BaseHandler handler = new BaseHandler(this, callback, reqVo);
        BaseTask taskThread = new BaseTask(this, reqVo, handler);
        threadPoolManager.addTask(taskThread);
    }

    public void getDataFromServerUpload(RequestVo reqVo, DataCallback callback) {
        showProgressDialogUpload();
        BaseHandler handler = new BaseHandler(this, callback, reqVo);
        BaseTask taskThread = new BaseTask(this, reqVo, handler);
        threadPoolManager.addTask(taskThread);

    }

    protected void showProgressDialog() {
    	try {
    	 // If the activity is finishing and no dialog exists yet, the calls below throw, and the
    	 // empty catch suppresses that.
    	 if (!BaseActivity.this.isFinishing() && progressDialog == null) {
             progressDialog = new ProgressDialog(this);
         }
         progressDialog.setTitle(getString(R.string.loadTitle));
         progressDialog.setMessage(getString(R.string.LoadContent));
         progressDialog.show();
		} catch (Exception e) {
		}
        
    }

    protected void showProgressDialogUpload() {
        if (!BaseActivity.this.isFinishing() && progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // This variant returns early instead of relying on a catch when no dialog could be
        // created.
        if (progressDialog == null) {
            return;
        }
        progressDialog.setTitle("图片上传");
        progressDialog.setMessage("正在努力上传");
        progressDialog.show();
    }

    /**
     * These variants skip the dialog. onFinish still calls closeProgressDialog, which does nothing
     * when the field is null.
     */
    protected void getDataFromServerNoProgress(RequestVo reqVo, DataCallback callback) {
        BaseHandler handler = new BaseHandler(this, callback, reqVo);
        BaseTask taskThread = new BaseTask(this, reqVo, handler);
        threadPoolManager.addTask(taskThread);
    }

    protected void getDataFromServerNoProgress(RequestVo reqVo, DataCallback callback, NetErrorCallback errorBack) {
        BaseHandler handler = new BaseHandler(this, callback, errorBack, reqVo);
        BaseTask taskThread = new BaseTask(this, reqVo, handler);
        threadPoolManager.addTask(taskThread);
    }

    protected void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next request create a new dialog.
            progressDialog = null;
        }
    }

    /**
     * Turns a BaseTask result message into callback calls. Message code 1 means a request was
     * made, 2 means no network, and 33 calls the data callback with null.
     */
    public static class BaseHandler extends Handler {
        private Context context;
        private DataCallback callBack;
        private RequestVo reqVo;
        private NetErrorCallback errorBack;

        public BaseHandler(Context context, DataCallback callBack, RequestVo reqVo) {
            this.context = context;
            this.callBack = callBack;
            this.reqVo = reqVo;
        }

        public BaseHandler(Context context, DataCallback callBack, NetErrorCallback errorBack, RequestVo reqVo) {
            this.context = context;
            this.callBack = callBack;
            this.reqVo = reqVo;
            this.errorBack = errorBack;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A request that ran but returned null is handled like a network failure: an error
                // dialog is shown and errorBack is notified if one was given.
                if (msg.obj == null) {
                    CommonUtil.showInfoDialog(context,context.getString(R.string.net_error));
                    if (errorBack != null) {
                        errorBack.isNetError();
                    }
                } else {
                    // The success flag is always true here. Failures go through the error branch
                    // instead of through this flag.
                    callBack.processData(msg.obj, true);
                }
            } else if (msg.what == 2) {
            	CommonUtil.showInfoDialog(context,context.getString(R.string.net_error));
                if (errorBack != null) {
                    errorBack.isNetError();
                }
            } else if (msg.what == 33) {
                callBack.processData(null, true);
            }

            // Runs for every message code, so the progress dialog is closed on success and on
            // failure alike.
            onFinish();
        }

        protected void onFinish() {
            ((BaseActivity) context).closeProgressDialog();
        }
    }

    public interface DataCallback<T> {

        void processData(T paramObject, boolean paramBoolean);
    }

    public interface NetErrorCallback {
        void isNetError();
    }

    public static class BaseTask implements Runnable {
        private Context context;
        private RequestVo reqVo;
        private android.os.Handler handler;

        public BaseTask(Context context, RequestVo reqVo, android.os.Handler handler) {
            this.context = context;
            this.reqVo = reqVo;
            this.handler = handler;
        }

        @Override
        public void run() {
            Object returnObj = null;
            Message msg = new Message();
            if (NetUtil.hasNetwork(this.context)) {
                // Resolves the resource id to URL text and tests the cases in order, so the first
                // match wins. For example, text ending in "?" that also contains "v1" is sent
                // through jsonPost, not getRequest.
                if (this.context.getString(this.reqVo.requestUrl).contains("v1")) {
                	// The uname value from the request map is passed separately to jsonPost.
                	returnObj = NetUtil.jsonPost(this.reqVo, this.reqVo.requestDataMap.get("uname"));
                } else if (this.context.getString(this.reqVo.requestUrl).equals("photo/new")) {
                    returnObj = NetUtil.postWithImg(this.reqVo);
                } else if (this.context.getString(this.reqVo.requestUrl).equals("info/new")) {
                	returnObj = NetUtil.postWithImg(this.reqVo);
                } else if (this.context.getString(this.reqVo.requestUrl).endsWith("?")) {
                    try {
                        returnObj = NetUtil.getRequest(this.reqVo);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    returnObj = NetUtil.post(this.reqVo);
                }

                // Code 1 is sent even when returnObj is null. The handler tells success from
                // failure by checking whether obj is null.
                msg.what = 1;
                msg.obj = returnObj;
                this.handler.sendMessage(msg);
            } else {
                msg.what = 2;
                msg.obj = returnObj;
                this.handler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onStop() {
        if (imageLoader != null) {
            // Pauses image loading whenever the screen stops. Any activity that uses the shared
            // loader is affected.
            imageLoader.stop();
        }
        super.onStop();
    }

}
