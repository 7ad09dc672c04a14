/*
 * Lists the user's current courses from CourseModel for the key given in the arguments, and asks
 * CourseTask to refresh them when the view is created and on each swipe. The
 * "com.melralor.content" argument map decides what a tap does: "TYPE_DASH" opens a course detail
 * fragment chosen by role, while "TYPE_NO_DASH" supplies a class and a content map that are
 * launched with the tapped course. The adapter, empty view, swipe layout, hosting activity and the
 * flags isVisible and isRefresh are static, so every instance shares them and the latest
 * onCreateView overwrites them. When a launched activity returns a result equal to the request
 * code, the hosting activity is finished with code 200.
 */
package com.melralor.upn.course;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.app.Constants;
import com.melralor.upn.course.model.CourseModel;
import com.melralor.upn.course.model.CourseVO;

import java.util.HashMap;
import java.util.List;

public class CourseListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Read from the content map as text; it decides which branch onItemClick takes.
	 */
	private String type;
	/**
	 * Course-list key passed to CourseModel and CourseTask; it stays null when the arguments carry
	 * none.
	 */
	private String key;
	public static boolean isRefresh;
	public static boolean isVisible;

	/**
	 * Replaced by the caller's map in the "TYPE_NO_DASH" case; onItemClick mutates this same map
	 * on each tap.
	 */
	private HashMap<String, Object> contentToLoad = new HashMap<String, Object>();
	/**
	 * Null unless type is "TYPE_NO_DASH"; when type is neither that nor "TYPE_DASH", a tap does
	 * nothing.
	 */
	private Class<?> classToLoad;
	private static final String SCREEN_NAME = "COURSE LIST";
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	private List<CourseVO> mItems;
	public static CourseActivity activity;
	AlertDialog alertDialog;

	public static CourseAdapter mAdapter;
	public static TextView mEmptyList;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));

		screenName = SCREEN_NAME;  
		activity = (CourseActivity) getActivity();  

		alertDialog = new AlertDialog.Builder(getActivity()).create();

		screenName = "COURSE LIST";
		activity = (CourseActivity) getActivity();
		alertDialog.setMessage("No disponible para cursos sin Aula Virtual");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		Bundle extras = this.getArguments();
		if (extras != null) {
			// When arguments exist, they are expected to hold this map, since containsKey is
			// called on it without a null check.
			HashMap<String, Object> content = (HashMap<String, Object>) extras.getSerializable("com.melralor.content");
			if (content.containsKey("com.melralor.key"))
				key = (String) content.get("com.melralor.key");
			if (content.containsKey("com.melralor.type")){
				// toString is used so that a type stored as any object still compares against the
				// string constants below.
				type = content.get("com.melralor.type").toString();
				if ("TYPE_NO_DASH".equals(type) ) {
					classToLoad = (Class<?>) content.get("class");      
					contentToLoad = (HashMap<String, Object>) content.get("com.melralor.content");
				}
			}
		}

		activity.setTitle(getString(R.string.course_list_title_text_view)); 
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.course_container, this);

		mEmptyList = (TextView) view.findViewById(R.id.course_list_empty);

		CourseModel model = CourseModel.getInstance();
		// Cached list for this key, shown at once while executeTask fetches fresh data in the
		// background.
		mItems = model.getCourseList(key);
		mAdapter = new CourseAdapter(getActivity(), mItems);

		// Shows or hides the empty-list text from the number of cached items, so the text is
		// visible when the count is 0.
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

		ListView listview = (ListView) view.findViewById(R.id.course_list);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);

		isVisible = true;
		// false means a normal, not forced, fetch; onRefresh passes true.
		executeTask(false);

		return view;
	}

	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		CourseVO course = mItems.get(position);
		String profile;
		if ( "TYPE_DASH".equals(type) ) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment fragment;
			Bundle args = new Bundle();
			args.putSerializable( "course", course);

			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			// The role comes from the "roleId" preference; a missing value gives null, which fails
			// the STUDENT comparison and so opens the professor fragment.
			profile = sharedPreferences.getString("roleId", null);
			if ( Role.STUDENT.getRole().equals( profile) ) {
				fragment = new CourseDetailStudentFragment();
			} else {
				fragment = new CourseDetailProfessorFragment();
			}

			fragment.setArguments(args);
			ft.replace(R.id.main_container, fragment);
			ft.addToBackStack("DETAIL");
			ft.commit();
			fm.executePendingTransactions();

		}else if(classToLoad != null){ 
			if (classToLoad.getName().toString().trim().contains("EventActivity")){
				Intent intent = new Intent(getActivity(), classToLoad);
				contentToLoad.put("course", course);
				// "com.melralor.noKey" asks for the tapped course's id as key. The same
				// contentToLoad map is reused, so every tap overwrites its course and key.
				if ( contentToLoad.containsKey("com.melralor.noKey") ) {	
					contentToLoad.put("com.melralor.key", course.getCourseId());
				}
				intent.putExtra("com.melralor.content", contentToLoad);
				// Request code 200 is the value onActivityResult compares against the result code.
				startActivityForResult(intent, 200);
			} else {
				Intent intent = new Intent(getActivity(), classToLoad);
				contentToLoad.put("course", course);

				if ( contentToLoad.containsKey("com.melralor.noKey") ) {	
					contentToLoad.put("com.melralor.key", course.getCourseId());
				}

				intent.putExtra("com.melralor.content", contentToLoad);  
				startActivityForResult(intent, 200);
			}   
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		// Example: the launched activity sets result 200, which equals request code 200, so this
		// activity also returns 200 and closes; RESULT_OK (-1) would not match.
		if (requestCode == resultCode) {
			Intent resultIntent = new Intent(); 
			this.getActivity().setResult(200, resultIntent);       
			this.getActivity().finish();
		}
	}

	private void executeTask(boolean refresh) {
		CourseTask task = new CourseTask(getActivity());
		task.setKey(key);

		task.setForceRefresh(refresh);
		// Restricts the fetch to the "ACTUAL" filter, meaning current courses.
		task.setFilter("ACTUAL");
		// "courseGetListClientV2" is the service name the task calls with the user parameters
		// below.
		task.executeTask(null, "courseGetListClientV2", getParameters());
	}

	private HashMap<String, Object> getParameters() {

		HashMap<String, Object> parameters = new HashMap<String, Object>();

		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		parameters.put("userId", sharedPreferences.getString("userId", null));
		parameters.put("userNC", sharedPreferences.getString("userNC", null));
		// The "roleId" parameter is taken from the "profile" preference, not from the "roleId"
		// preference that onItemClick reads.
		parameters.put("roleId", sharedPreferences.getString("profile",null));
		// A missing token falls back to the string "NOMOODLE" instead of null.
		parameters.put("userToken", sharedPreferences.getString("userToken", "NOMOODLE") );
		parameters.put("userData",  Constants.getUserDataJSON(sharedPreferences.getString("userData", null)));

		return parameters;
	}

	public void onRefresh() {
		// Forces a refresh, whereas the fetch made in onCreateView does not.
		executeTask(true);
	}

	@Override
	public void onResume() {    
		super.onResume();
		CourseModel model = CourseModel.getInstance();
		// Both values are re-read from the model, so data a task loaded while the fragment was
		// paused shows up on return.
		FragmentMelralor.updateLastUpdate(model.getLastUpdate(key),activity);
		FragmentMelralor.setVisibilityEmptyList( mEmptyList, model.getSizeList(key) );
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause(); 
		// Cleared on pause and set again in onResume and onCreateView, so the static flag tracks
		// whether a course list is in the foreground.
		isVisible = false;
	}
}
