/*
 * An ImageView used as a two-state switch. It starts with the off drawable, and each click flips
 * isChecked and swaps between the on and off drawables. setChecked sets a given state directly.
 * Both constructors install the same click listener, so the toggle works whether the view is built
 * from XML attributes or in code.
 */
package com.obrinor.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.obrinor.common.R;

public class SwitchView extends ImageView {
	/**
	 * Kept in step with the drawable: on means true and off means false.
	 */
	private boolean isChecked = false;
	/**
	 * Held for the resource lookups in the click listener and in setChecked.
	 */
	private Context context;
	
	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		setImageDrawable(context.getResources().getDrawable(R.drawable.off));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Locks on the view so the flag test and the drawable swap happen as one step
				// among callers that also lock it.
				synchronized (SwitchView.this) {
					if (isChecked) {
						setImageDrawable(context.getResources().getDrawable(R.drawable.off));
						isChecked = false;
					} else {
						setImageDrawable(context.getResources().getDrawable(R.drawable.on));
						isChecked = true;
					}
				}
			}
		});
	}

	public SwitchView(Context context) {
		super(context);
		this.context = context;
		
		setImageDrawable(context.getResources().getDrawable(R.drawable.off));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				synchronized (SwitchView.this) {
					if (isChecked) {
						setImageDrawable(context.getResources().getDrawable(R.drawable.off));
						isChecked = false;
					} else {
						setImageDrawable(context.getResources().getDrawable(R.drawable.on));
						isChecked = true;
					}
				}
			}
		});
	}
	
	/**
	 * Always resets the drawable, even when the state is unchanged.
	 */
	public void setChecked(boolean checked) {
		if (checked) {
			setImageDrawable(context.getResources().getDrawable(R.drawable.on));
			isChecked = true;
		} else {
			setImageDrawable(context.getResources().getDrawable(R.drawable.off));
			isChecked = false;
		}
	}
	
	public boolean isChecked() {
		return isChecked;
	}
}
