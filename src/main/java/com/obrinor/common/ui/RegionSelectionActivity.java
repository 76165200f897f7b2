/*
 * Shows a two-level expandable list of groups and their child areas, lets the user pick one area,
 * and stores that area's numeric ID under "areaid" in the "user_info" preferences. onCreate first
 * loads every per-group string array and a static name-to-ID lookup. It then builds the group and
 * child row maps for a SimpleExpandableListAdapter, and finally remembers the ID that was already
 * saved. A child click turns the group and child positions back into labels, looks up their ID,
 * saves it, and for a logged-in user posts the profile to the server in UpdateUserInfoTask. That
 * task puts the remembered ID back if the update fails, and it closes the screen in either
 * outcome.
 */
package com.obrinor.common.ui;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.obrinor.common.R;
import com.obrinor.common.utils.CommonConstants;
import com.obrinor.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegionSelectionActivity extends ExpandableListActivity {
	/**
	 * region holds the group labels in display order, and its index is the group position that
	 * getArea and getAreaID both rely on; area is only a scratch reference reused by onCreate for
	 * the current group's children.
	 */
	private String[] region = null;
	private String[] area = null;

	/**
	 * Map key under which each row's label is stored; the adapter copies the value under this key
	 * into text1.
	 */
	private static final String NAME = "NAME";
	private static final String IS_EVEN = "IS_EVEN";

	private ExpandableListAdapter mAdapter;

	/**
	 * One array of child labels per group, filled by setArea from string resources; each stays
	 * null until setArea runs, and getArea hands them out by group index.
	 */
	private String[] beijing = null;
	private String[] tianjin = null;
	private String[] shanghai = null;
	private String[] chongqing = null;
	private String[] hebei = null;
	private String[] shanxi = null;
	private String[] henan = null;
	private String[] liaoning = null;
	private String[] jilin = null;
	private String[] heilongjiang = null;
	private String[] neimeng = null;
	private String[] jiangsu = null;
	private String[] shandong = null;
	private String[] anhui = null;
	private String[] zhejiang = null;
	private String[] fujian = null;
	private String[] hubei = null;
	private String[] hunan = null;
	private String[] guangdong = null;
	private String[] guangxi = null;
	private String[] jiangxi = null;
	private String[] sichuan = null;
	private String[] guizhou = null;
	private String[] yunnan = null;
	private String[] xizang = null;
	private String[] hainan = null;
	private String[] shanaxi = null;
	private String[] gansu = null;
	private String[] ningxia = null;
	private String[] qinghai = null;
	private String[] xinjiang = null;
	private String[] taiwan = null;
	private String[] xianggang = null;
	private String[] aomen = null;
	private String[] yazhou = null;
	private String[] ouzhou = null;
	private String[] meizhou = null;
	private String[] dayangzhou = null;
	
	//记录从本地读取的原始areaid
	private int originalAreaID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the static lookup that onChildClick later uses through getAreaID.
		setAreaID();
		// Must run before the loop below, because getArea returns these fields and a null one
		// would throw at area.length.
		setArea();
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

		region = getResources().getStringArray(R.array.region);

		// Builds one group map per region label and, in step, one child list per group, so
		// childData.get(i) always lines up with groupData.get(i).
		for (int i = 0; i < region.length; i++) {
			Map<String, String> curGroupMap = new HashMap<String, String>();
			groupData.add(curGroupMap);
			curGroupMap.put(NAME, region[i]);

			area = getArea(i);

			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			for (int j = 0; j < area.length; j++) {
				Map<String, String> curChildMap = new HashMap<String, String>();
				children.add(curChildMap);
				curChildMap.put(NAME, area[j]);
			}
			childData.add(children);
		}

		// The adapter reads the NAME value of each map into text1 of the stock one-line layout for
		// groups and of the two-line layout for children.
		mAdapter = new SimpleExpandableListAdapter(
				this,
				groupData,
				android.R.layout.simple_expandable_list_item_1,
				new String[] { NAME, IS_EVEN },
				new int[] { android.R.id.text1, android.R.id.text2 },
				childData,
				android.R.layout.simple_expandable_list_item_2,
				new String[] { NAME, IS_EVEN },
				new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(mAdapter);
		
		// Read after the list is built but before any click, so originalAreaID holds the ID saved
		// before this visit; mode 0 is private, and 0 is returned when nothing is stored yet.
		SharedPreferences userInfo = getSharedPreferences("user_info", 0);
		originalAreaID = userInfo.getInt("areaid", 0);
	}

	/**
	 * Loads each group's child labels from its own string-array resource, one field per group;
	 * getArea returns null arrays until this has run.
	 */
	private void setArea() {
		beijing = getResources().getStringArray(R.array.area_bejing);
		tianjin = getResources().getStringArray(R.array.area_tianjin);
		shanghai = getResources().getStringArray(R.array.area_shanghai);
		chongqing = getResources().getStringArray(R.array.area_chongqing);
		hebei = getResources().getStringArray(R.array.area_hebei);
		shanxi = getResources().getStringArray(R.array.area_shanxi);
		henan = getResources().getStringArray(R.array.area_henan);
		liaoning = getResources().getStringArray(R.array.area_liaoning);
		jilin = getResources().getStringArray(R.array.area_jilin);
		heilongjiang = getResources().getStringArray(R.array.area_heilongjiang);
		neimeng = getResources().getStringArray(R.array.area_neimeng);
		jiangsu = getResources().getStringArray(R.array.area_jiangsu);
		shandong = getResources().getStringArray(R.array.area_shandong);
		anhui = getResources().getStringArray(R.array.area_anhui);
		zhejiang = getResources().getStringArray(R.array.area_zhejiang);
		fujian = getResources().getStringArray(R.array.area_fujian);
		hubei = getResources().getStringArray(R.array.area_hubei);
		hunan = getResources().getStringArray(R.array.area_hunan);
		guangdong = getResources().getStringArray(R.array.area_guangdong);
		guangxi = getResources().getStringArray(R.array.area_guangxi);
		jiangxi = getResources().getStringArray(R.array.area_jinagxi);
		sichuan = getResources().getStringArray(R.array.area_sichuan);
		guizhou = getResources().getStringArray(R.array.area_guizhou);
		yunnan = getResources().getStringArray(R.array.area_yunnan);
		xizang = getResources().getStringArray(R.array.area_xizang);
		hainan = getResources().getStringArray(R.array.area_hainan);
		shanaxi = getResources().getStringArray(R.array.area_shanaxi);
		gansu = getResources().getStringArray(R.array.area_gansu);
		ningxia = getResources().getStringArray(R.array.area_ningxia);
		qinghai = getResources().getStringArray(R.array.area_qinghai);
		xinjiang = getResources().getStringArray(R.array.area_xinjiang);
		taiwan = getResources().getStringArray(R.array.area_taiwan);
		xianggang = getResources().getStringArray(R.array.area_xiangang);
		aomen = getResources().getStringArray(R.array.area_aomen);
		yazhou = getResources().getStringArray(R.array.area_yazhou);
		ouzhou = getResources().getStringArray(R.array.area_ouzhou);
		meizhou = getResources().getStringArray(R.array.area_meizhou);
		dayangzhou = getResources().getStringArray(R.array.area_dayangzhou);
	}

	/**
	 * Maps a group position to its child array through a fixed chain of comparisons, so this order
	 * must match the order of the region resource. Every index other than 0 to 36, including
	 * negatives and anything past the last group, falls through to dayangzhou; for example, index
	 * 37 and index 50 both return it.
	 */
	private String[] getArea(int index) {
		String area[] = null;

		if (index == 0) {
			area = beijing;
		} else if (index == 1) {
			area = tianjin;
		} else if (index == 2) {
			area = shanghai;
		} else if (index == 3) {
			area = chongqing;
		} else if (index == 4) {
			area = hebei;
		} else if (index == 5) {
			area = shanxi;
		} else if (index == 6) {
			area = henan;
		} else if (index == 7) {
			area = liaoning;
		} else if (index == 8) {
			area = jilin;
		} else if (index == 9) {
			area = heilongjiang;
		} else if (index == 10) {
			area = neimeng;
		} else if (index == 11) {
			area = jiangsu;
		} else if (index == 12) {
			area = shandong;
		} else if (index == 13) {
			area = anhui;
		} else if (index == 14) {
			area = zhejiang;
		} else if (index == 15) {
			area = fujian;
		} else if (index == 16) {
			area = hubei;
		} else if (index == 17) {
			area = hunan;
		} else if (index == 18) {
			area = guangdong;
		} else if (index == 19) {
			area = guangxi;
		} else if (index == 20) {
			area = jiangxi;
		} else if (index == 21) {
			area = sichuan;
		} else if (index == 22) {
			area = guizhou;
		} else if (index == 23) {
			area = yunnan;
		} else if (index == 24) {
			area = xizang;
		} else if (index == 25) {
			area = hainan;
		} else if (index == 26) {
			area = shanaxi;
		} else if (index == 27) {
			area = gansu;
		} else if (index == 28) {
			area = qinghai;
		} else if (index == 29) {
			area = ningxia;
		} else if (index == 30) {
			area = xinjiang;
		} else if (index == 31) {
			area = taiwan;
		} else if (index == 32) {
			area = xianggang;
		} else if (index == 33) {
			area = aomen;
		} else if (index == 34) {
			area = yazhou;
		} else if (index == 35) {
			area = ouzhou;
		} else if (index == 36) {
			area = meizhou;
		} else {
			area = dayangzhou;
		}

		return area;
	}

	/**
	 * Static lookup from the area label followed directly by its region label to the area ID as a
	 * string; being static, it outlives the activity, and repeated onCreate calls overwrite the
	 * same keys with the same values.
	 */
	private static Map<String, String> areaIDMap = new HashMap<String, String>();
	
	/**
	 * Rebuilds the lookup key from the clicked positions: the child label comes from
	 * getArea(groupID) and the group label from the region resource, joined in that order to match
	 * setAreaID. A key with no entry yields 0, and a found value must parse as a decimal int or
	 * parseInt throws. For example, child label "A" under group label "B" looks up the key "AB".
	 */
	private int getAreaID(int groupID, int childID) {
		int result = 0;
		
		String[] areaOfRegion = getArea(groupID);
		String areaName = areaOfRegion[childID];
		
		String[] regions = getResources().getStringArray(R.array.region);
		String areaID = areaIDMap.get(areaName + regions[groupID]);
		if(areaID != null) {
			result = Integer.parseInt(areaID);
		}
		return result;
	}
	
	/**
	 * Treats area, area_id and area_region as parallel arrays in which entry i of each describes
	 * the same area. The loop runs to areas.length, so the other two must be at least that long or
	 * an ArrayIndexOutOfBoundsException is thrown; a repeated label-plus-region pair keeps the
	 * last ID.
	 */
	private void setAreaID() {
		String[] areas = getResources().getStringArray(R.array.area);
		String[] areaIDs = getResources().getStringArray(R.array.area_id);
		String[] areaRegions = getResources().getStringArray(R.array.area_region);
		for(int i=0; i<areas.length; i++) {
			areaIDMap.put(areas[i] + areaRegions[i], areaIDs[i]);
		}
	}
	
	/**
	 * Delegates unchanged to ExpandableListActivity, as do the other selection overrides below.
	 */
	@Override
	public long getSelectedId() {
		return super.getSelectedId();
	}

	@Override
	public long getSelectedPosition() {
		return super.getSelectedPosition();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Saves the chosen ID at once with a synchronous commit, so the preference already holds
		// the new value before any network call starts. When the user is not logged in, no update
		// is posted and the screen stays open with the new ID saved.
		int areaID = getAreaID(groupPosition, childPosition);
		
		SharedPreferences userInfo = getSharedPreferences("user_info", 0);
		SharedPreferences.Editor editor = userInfo.edit();
		editor.putInt("areaid", areaID);
		editor.commit();
		
		if(CommonUtils.isLogin(this)) {
			new UpdateUserInfoTask(this).execute();
		}
		
		// The click result returned is whatever the superclass reports.
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	@Override
	public boolean setSelectedChild(int groupPosition, int childPosition,
			boolean shouldExpandGroup) {
		return super.setSelectedChild(groupPosition, childPosition,
				shouldExpandGroup);
	}

	@Override
	public void setSelectedGroup(int groupPosition) {
		super.setSelectedGroup(groupPosition);
	}
	
	/**
	 * Inner, non-static class, so onPostExecute can reach the activity's preferences,
	 * originalAreaID and finish(); it reports the server outcome as a Boolean.
	 */
	private class UpdateUserInfoTask extends AsyncTask<Void, Void, Boolean> {
		private Context context = null;
		private ProgressDialog dialog;
		
		public UpdateUserInfoTask(Context context) {
			this.context = context;
			
			// Shown in the constructor, which runs on the UI thread from onChildClick, and not
			// cancelable, so the user waits until onPostExecute dismisses it.
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			dialog.setMessage(context.getResources().getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result;
			
	        HttpPost request = new HttpPost("https://api.example/commInterface/v1/user/userUpdate");
			
			request.addHeader("PhoneType", "2");
			request.addHeader("App", CommonConstants.APP_VALUE);
			request.addHeader("AuthCode", CommonUtils.getAuthCode(context));			
			
			// 封装参数
			try {
				// The body is the JSON from CommonUtils.getUpdateUserJson, encoded with the
				// platform default charset because getBytes() is called without one.
				ByteArrayEntity bae = new ByteArrayEntity(CommonUtils.getUpdateUserJson(context).toString().getBytes());  
				request.setEntity(bae); 
				
				// 发送命令并获取返回数据
				HttpResponse httpResponse = new DefaultHttpClient().execute(request);
				String retSrc = EntityUtils.toString(httpResponse.getEntity()); 
				JSONObject result_json = new JSONObject(retSrc);
				// Success depends only on the "code" field equalling the string "0"; a non-JSON
				// body, a missing field or a network error throws and lands in the catch as FALSE.
				String result_code = result_json.getString("code");

				if (result_code.equals("0")) {
					result = Boolean.TRUE;
				} else {
					result = Boolean.FALSE;
				}
			} catch(Exception e) {
				result = Boolean.FALSE;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread; the dialog is dismissed only if it is still showing, and the
			// activity finishes in both branches.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if(result) {
				Toast.makeText(context, context.getResources().getString(R.string.update_user_info_success), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.update_user_info_fail), Toast.LENGTH_SHORT).show();
				
				// On failure the saved ID is reset to the value read in onCreate, so local storage
				// again holds the area from before this selection.
				SharedPreferences userInfo = getSharedPreferences("user_info", 0);
				SharedPreferences.Editor editor = userInfo.edit();
				editor.putInt("areaid", originalAreaID);
				editor.commit();
				
				finish();
			}
		}
	}
}
