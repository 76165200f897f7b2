/*
 * Flips a view about the vertical axis through (centerX, centerY) over 800 ms, pushing it back in
 * depth at mid-flip, and reports each frame's interpolated time to an optional listener.
 */
package com.obrinor.run.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴翻转的3D动画, 以(centerX, centerY)为中心; 进度通过InterpolatedTimeListener通知
 */
public class RotateAnimation extends Animation {
	private static final float DEPTH_Z = 310.0f;
	private static final long DURATION = 800L;

	private final float centerX;
	private final float centerY;
	/** true: 0→180度, false: 360→180度 */
	private final boolean decrease;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean decrease) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.decrease = decrease;
		setDuration(DURATION);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera is created here, so applyTransformation relies on the framework calling
		// initialize first.
		camera = new Camera();
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float from = decrease ? 0.0f : 360.0f;
		// With decrease true, t = 0.25 gives 45 degrees and t = 0.75 gives 135 − 180 = −45; with
		// decrease false, 0.25 gives 315 and 0.75 gives 225 − 180 = 45.
		float degree = from + (180.0f - from) * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			// 过半后翻到背面, 让内容保持正向
			degree = degree - 180;
		}
		// Depth rises linearly to 0.5 × 310 = 155 at mid-animation and falls back to 0 at each
		// end; t = 0.25 gives 77.5.
		float depth = (0.5f - Math.abs(interpolatedTime - 0.5f)) * DEPTH_Z;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0f, 0.0f, depth);
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();
		// Moves the pivot to the origin before the camera matrix is applied and back after it, so
		// the flip turns about the given center.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}
}
