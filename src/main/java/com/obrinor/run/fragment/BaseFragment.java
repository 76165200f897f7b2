/*
 * Base for fragments: once the activity is created it runs findViewById, setListener and
 * processLogic in that order. It also offers server requests that run on the shared thread pool
 * through BaseActivity's task and handler. context is the application context, while mActivity
 * serves dialogs and handlers, and all requests share one progress dialog field.
 */
package com.obrinor.run.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obrinor.cycling.R;
import com.obrinor.run.activity.BaseActivity;
import com.obrinor.run.utils.ThreadPoolManager;
import com.obrinor.run.vo.RequestVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 基础fragment类, 网络请求复用BaseActivity的BaseTask和BaseHandler
 */
public abstract class BaseFragment extends Fragment {
	protected Context context;
	protected Activity mActivity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected ProgressDialog progressDialog;
	private ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();

	/**
	 * Lets subclasses write DataCallback without the BaseActivity prefix; it adds no methods.
	 */
	public interface DataCallback<T> extends BaseActivity.DataCallback<T> {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		context = activity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are cleared before loading and show a stub until the image arrives; RGB_565 uses 2
		// bytes per pixel instead of 4, at the cost of transparency.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.showStubImage(R.drawable.list_default_image)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By this callback onCreateView has run and the activity exists, so subclasses can look up
		// views here.
		findViewById();
		setListener();
		processLogic();
	}

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void processLogic();

	protected void getDataFromServer(RequestVo reqVo, BaseActivity.DataCallback callback) {
		getDataFromServer(reqVo, callback, null);
	}

	protected void getDataFromServer(RequestVo reqVo, BaseActivity.DataCallback callback,
			BaseActivity.NetErrorCallback errorBack) {
		showProgressDialog();
		getDataFromServerNoProgress(reqVo, callback, errorBack);
	}

	protected void getDataFromServerNoProgress(RequestVo reqVo, BaseActivity.DataCallback callback) {
		getDataFromServerNoProgress(reqVo, callback, null);
	}

	protected void getDataFromServerNoProgress(RequestVo reqVo, BaseActivity.DataCallback callback,
			BaseActivity.NetErrorCallback errorBack) {
		// The handler's onFinish is overridden to close the dialog; the no-progress path does this
		// too, so finishing also dismisses any dialog that another request of this fragment
		// opened.
		BaseActivity.BaseHandler handler = new BaseActivity.BaseHandler(mActivity, callback, errorBack, reqVo) {
			@Override
			protected void onFinish() {
				closeProgressDialog();
			}
		};
		threadPoolManager.addTask(new BaseActivity.BaseTask(mActivity, reqVo, handler));
	}

	protected void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mActivity);
		}
		progressDialog.setTitle(getString(R.string.loadTitle));
		progressDialog.setMessage(getString(R.string.LoadContent));
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next showProgressDialog build a new dialog.
			progressDialog = null;
		}
	}
}
