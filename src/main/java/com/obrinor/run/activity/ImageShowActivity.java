/*
 * Displays a full-size image from the URL given in the launching intent. A SmartImageView loads
 * the picture with a placeholder. Once the bitmap arrives, it is handed to a GestureImageView that
 * takes the loader view's place, and the download icon and label appear. loadViewLayout must run
 * before findViewById, because the load started there reads imgUrl.
 */
package com.obrinor.run.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrinor.cycling.R;
import com.polites.android.GestureImageView;

import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

public class ImageShowActivity extends BaseActivity {
	private SmartImageView imageView;
	private GestureImageView giv_large_image;
	private Button backBtn;
	private String imgUrl;
	private ImageView iv_down;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onClickEvent(View paramView) {

	}

	@Override
	protected void findViewById() {
		giv_large_image = (GestureImageView) findViewById(R.id.giv_large_image);
		imageView = (SmartImageView) findViewById(R.id.large_image);
		backBtn = (Button) findViewById(R.id.back);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		// The same drawable fills both placeholder slots, so the user sees one default image while
		// loading or on fallback.
		imageView.setImageUrl(imgUrl,
				Integer.valueOf(R.drawable.night_video_default_image),
				Integer.valueOf(R.drawable.night_video_default_image),
				new SmartImageTask.OnCompleteListener() {
					@Override
					public void onComplete(Bitmap bitmap) {
						// The download controls are revealed only here, after the loader reports
						// completion. The loader view is then swapped for the zoomable view.
						iv_down.setVisibility(View.VISIBLE);
						findViewById(R.id.tv_down).setVisibility(View.VISIBLE);
						imageView.setVisibility(View.GONE);
						giv_large_image.setVisibility(View.VISIBLE);
						giv_large_image.setImageBitmap(bitmap);
					}
				});
	}

	@Override
	protected void loadViewLayout() {
		// Read before the layout is set, so the value is ready when findViewById starts the load.
		imgUrl = getIntent().getStringExtra("imageUrl");
		setContentView(R.layout.activity_imageshow_layout);
	}

	@Override
	protected void setListener() {
		// The activity itself handles the back button, through the switch in onClick.
		backBtn.setOnClickListener(this);
		iv_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(context, "图片保存成功!", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, "保存失败!,当前SD卡不可用",
							Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	@Override
	protected void setTitleView() {
	}

	@Override
	protected void processLogic() {

	}

}
