package com.obrinor.run.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.obrinor.cycling.R;
import com.obrinor.run.utils.Constant;
import com.obrinor.run.utils.ImageUtil;
import com.obrinor.run.widget.TitleView;

/**
 * 编辑图片: 显示选取或拍摄的图片, 确认后进入上传页面
 */
public class EditPhotoActivity extends BaseActivity {
	private TitleView mTitleView;
	private ImageView iv_edit_photo;
	private String photoPath;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_photo_layout);
		photoPath = getIntent().getStringExtra("photoPath");
		Constant.gloalEditPhotoInstance = this;
	}

	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		iv_edit_photo = (ImageView) findViewById(R.id.iv_edit_photo);
	}

	@Override
	protected void setTitleView() {
		mTitleView.setTitle("编辑图片");
	}

	@Override
	protected void setListener() {
		mTitleView.setLeftButtonBackgroud(R.drawable.icon_cancel, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitleView.setRightButtonBackgroud(R.drawable.icon_completed, new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				Intent intent = new Intent(EditPhotoActivity.this, UploadPhotoActivity.class);
				intent.putExtra("photoPath", photoPath);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void processLogic() {
		iv_edit_photo.setImageBitmap(ImageUtil.getImageFromLocal(photoPath));
	}

	@Override
	protected void onClickEvent(View view) {
	}

	@Override
	public void onClick(View v) {
	}
}
