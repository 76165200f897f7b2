/*
 * Loads the image at the photoPath extra, lets the user turn it in quarter turns, and on confirm
 * writes it back to that file and opens the upload screen with the same path. The photo field
 * always holds the current rotated bitmap, and showPhoto mirrors it into the image view and the
 * size label. The instance is also published in a shared static field for other screens to reach.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.utils.Constant;
import com.obrinor.run.utils.ImageUtil;
import com.obrinor.run.widget.TitleView;

/**
 * 编辑图片: 显示选取或拍摄的图片, 可左右旋转, 确认后保存并进入上传页面
 */
public class EditPhotoActivity extends BaseActivity {
	private TitleView mTitleView;
	private ImageView iv_photo_upload;
	private ImageButton photo_rotate_left_btn;
	private ImageButton photo_rotate_right_btn;
	private TextView tv_photo_size;
	private String photoPath;
	private Bitmap photo;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_photo_layout);
		// photoPath must name an image BitmapFactory can decode, because processLogic passes the
		// result straight to showPhoto, which reads its width and height.
		photoPath = getIntent().getStringExtra("photoPath");
		Constant.gloalEditPhotoInstance = this;
	}

	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		iv_photo_upload = (ImageView) findViewById(R.id.iv_photo_upload);
		photo_rotate_left_btn = (ImageButton) findViewById(R.id.photo_rotate_left_btn);
		photo_rotate_right_btn = (ImageButton) findViewById(R.id.photo_rotate_right_btn);
		tv_photo_size = (TextView) findViewById(R.id.tv_photo_size);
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
				// The file is overwritten as JPEG at quality 90 even when no turn was made, and
				// this screen stays open beneath the upload screen.
				ImageUtil.saveBitmap(photoPath, photo);
				Intent intent = new Intent(EditPhotoActivity.this, UploadPhotoActivity.class);
				intent.putExtra("photoPath", photoPath);
				startActivity(intent);
			}
		});
		photo_rotate_left_btn.setOnClickListener(this);
		photo_rotate_right_btn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		photo = ImageUtil.getImageFromLocal(photoPath);
		showPhoto();
	}

	/**
	 * 旋转图片
	 * @param degrees 正数右转, 负数左转
	 */
	private void rotatePhoto(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Each turn builds a new bitmap from the current one, so turns add up: an 800×600 photo
		// turned by 90 becomes 600×800, and four turns the same way restore the start.
		photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
		showPhoto();
	}

	private void showPhoto() {
		iv_photo_upload.setImageBitmap(photo);
		tv_photo_size.setText(photo.getWidth() + "×" + photo.getHeight());
	}

	@Override
	protected void onClickEvent(View view) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_rotate_left_btn:
			rotatePhoto(-90);
			break;
		case R.id.photo_rotate_right_btn:
			rotatePhoto(90);
			break;
		default:
			break;
		}
	}
}
