/*
 * Hosts the five bottom tabs, where a tab's position in TAB_IDS is also its fragment index and
 * fragment tag. Checking a radio button recolours every tab, swaps the event tab icon and calls
 * showTab. showTab hides the other fragments and shows or lazily adds the chosen one, so each
 * tab's fragment is created once and then kept.
 */
package com.obrinor.run.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrinor.cycling.R;
import com.obrinor.run.fragment.EventFragment;
import com.obrinor.run.fragment.GroupFragment;
import com.obrinor.run.fragment.HomeFragment;
import com.obrinor.run.fragment.MoreFragment;
import com.obrinor.run.fragment.PhotoFragment;
import com.obrinor.run.utils.SwitchApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 主界面: 底部五个标签切换首页、群组、活动、照片、更多
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private static final int[] TAB_IDS = { R.id.main_tab_home, R.id.main_tab_group,
			R.id.main_tab_event, R.id.main_tab_photo, R.id.main_tab_more };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The image loader is a process-wide singleton, so it is configured only the first time
		// any MainActivity is created.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		RadioGroup tabGroup = (RadioGroup) findViewById(R.id.main_tabs);
		tabGroup.setOnCheckedChangeListener(this);
		// The listener must be set before this call, because check fires onCheckedChanged, and
		// that is what shows the home fragment at index 0.
		tabGroup.check(R.id.main_tab_home);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			RadioButton tab = (RadioButton) findViewById(TAB_IDS[i]);
			tab.setTextColor(getResources().getColor(TAB_IDS[i] == checkedId
					? R.color.title_selected_color : R.color.title_normal_color));
			if (TAB_IDS[i] == checkedId) {
				showTab(i);
			}
		}
		RadioButton eventTab = (RadioButton) findViewById(R.id.main_tab_event);
		// Only the event tab's icon depends on selection: SwitchApp.getImgRel while it is checked,
		// SwitchApp.getImageRes otherwise.
		eventTab.setCompoundDrawablesWithIntrinsicBounds(0, checkedId == R.id.main_tab_event
				? SwitchApp.getImgRel() : SwitchApp.getImageRes(), 0, 0);
	}

	private void showTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_IDS.length; i++) {
			Fragment f = fm.findFragmentByTag(String.valueOf(i));
			if (i != index) {
				if (f != null) {
					ft.hide(f);
				}
			} else if (f == null) {
				ft.add(R.id.main_content, newFragment(i), String.valueOf(i));
			} else {
				ft.show(f);
			}
		}
		ft.commit();
		// Runs the commit at once, so the chosen fragment is attached before this method returns.
		fm.executePendingTransactions();
	}

	/**
	 * Maps an index to a fragment: 1 group, 2 event, 3 photo and 4 more, while 0 and any other
	 * index fall through to the home fragment.
	 */
	private Fragment newFragment(int index) {
		switch (index) {
		case 1:
			return GroupFragment.newInstance(index);
		case 2:
			return EventFragment.newInstance(index);
		case 3:
			return PhotoFragment.newInstance(index);
		case 4:
			return MoreFragment.newInstance(index);
		default:
			return HomeFragment.newInstance(index);
		}
	}
}
