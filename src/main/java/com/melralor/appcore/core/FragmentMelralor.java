/*
 * Base fragment and static helpers for list screens: onStart tracks the screen, updateLastUpdate
 * writes a last-update subtitle through ActivityMelralor.setSubtitle, and the
 * setVisibilityEmptyList overloads show or hide an empty-list label, one of them also refilling an
 * adapter.
 */
package com.melralor.appcore.core;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralor.appcore.R;
import com.melralor.appcore.utils.MelralorDate;

import java.util.Date;
import java.util.List;

public abstract class FragmentMelralor extends Fragment {

	protected String screenName;

	public void onStart(){
		MelralorApplication.getInstance().sendTracker(getActivity(), screenName);
		super.onStart();
	}

	public static void updateLastUpdate(Date date, ActivityMelralor activity){
		if(date != null && activity != null){
			String lastUpdate = activity.getString(R.string.never);
			// The epoch date means never updated, so the "never" string stays.
			if(!date.equals(new Date(0))){
				lastUpdate = MelralorDate.getTimeAgo(activity, date.getTime());
			}
			//Show "Ahora" when the time ago is 0 seconds
			if(lastUpdate.toLowerCase().indexOf("hace 0 s")>=0){
				lastUpdate = "Ahora";
			}
			activity.setSubtitle(activity.getText(R.string.last_update)+" "+lastUpdate);
		}
	}

	public static void setVisibilityEmptyList(TextView empty, int size){
		if(empty==null){
			return;
		}
		// Shown by default and hidden only for a positive size, so zero or a negative size keeps
		// it visible.
		empty.setVisibility(View.VISIBLE);
		if(size>0){
			empty.setVisibility(View.GONE);
		}
	}

	public static void setVisibilityEmptyList(TextView empty, List<?> dataList, ArrayAdapter adapter){
		if(empty!=null && adapter!=null && dataList!=null){
			empty.setVisibility(View.VISIBLE);
			//update data in adapter
			adapter.clear();
			if(dataList.size()>0){
				empty.setVisibility(View.GONE);
				for (Object mObject:dataList
					 ) {
					adapter.add(mObject);
				}
			}
		}
	}
}
