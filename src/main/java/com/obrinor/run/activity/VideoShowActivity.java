/*
 * Plays one video in a VideoView from the "videoUri" string extra read in loadViewLayout.
 * findViewById then parses that string and wires up playback, so it relies on loadViewLayout
 * having run first. A loading layout stays visible until the player is prepared. An error falls
 * back to any external video player, and reaching the end closes the screen.
 */
package com.obrinor.run.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.obrinor.cycling.R;

/**
 * 视频播放页面
 * */
public class VideoShowActivity extends BaseActivity {

	private Uri  videoUri;
	private VideoView videoView;
	private String uri;
	private LinearLayout mLinearLayout;
	
	@Override
	protected void onClickEvent(View view) {
	}

	@Override
	protected void findViewById() {
		
		videoView = (VideoView) findViewById(R.id.widget_video);
		mLinearLayout = (LinearLayout) findViewById(R.id.player_loading);
		init();
		playVideo();
	}
	/**
	 * 播放视频
	 * */
	private void playVideo() {
		
		if(videoUri != null && videoView != null){
			videoView.setVideoURI(videoUri);
		}

		if (videoView != null) {
			// Playback starts only once the media is prepared, and the loading layout is hidden at
			// that same moment.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (videoView != null) {
						videoView.start();
						mLinearLayout.setVisibility(View.GONE);
					} 
				}
			});

			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(context, "无法播放", Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
			        intent.setDataAndType(videoUri, "video/*");
			        try {
			        	startActivity(intent);
			        } catch (ActivityNotFoundException e) {
			        }
					// Returning true tells VideoView the error is handled, so it shows no error
					// dialog of its own.
					return true;
				}
			});

			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Toast.makeText(context, "播放结束", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
			
			// The MediaController attaches standard play, pause and seek controls to the video.
			videoView.setMediaController(new MediaController(this));
		}
		
	}

	private void init() {
		videoUri = Uri.parse(uri);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_video_show_layout);
		uri = getIntent().getStringExtra("videoUri");
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void setTitleView() {}

	@Override
	public void onClick(View v) {}
}
