/*
 * Lists employability entries for one key. onCreateView reads the key, fills the list from cached
 * EmployabilityModel data and starts EmployabilityTask. That task later writes fresh results into
 * the model, and into the screen through this class's static activity, key, adapter, swipe layout,
 * empty view and isVisible fields. onResume rebuilds the list from the model, and onPause clears
 * isVisible so that late results update only the model. A row tap branches on the item's type to
 * open another fragment, JobFairActivity, an installed app or a web page.
 */
package com.melralor.upn.Employability;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.Employability.model.EmployabilityModel;
import com.melralor.upn.Employability.model.EmployabilityVO;
import com.melralor.upn.R;
import com.melralor.upn.contactus.ContactUsListFragment;
import com.melralor.upn.jobfair.JobFairActivity;

import java.util.HashMap;
import java.util.List;

public class EmployabilityListFragment1 extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	public static EmployabilityActivity activity;
	/**
	 * Shared with EmployabilityTask, which updates this screen only when its own key equals this
	 * one and isVisible is true.
	 */
	public static String key;

	/**
	 * Definición del nombre de la pantalla
	 */
	private static final String SCREEN_NAME = "NEWS LIST";

	/**
	 * Se declara el adaptador
	 */
	public static EmployabilityAdapter mAdapter;

	/**
	 * Se declara el componente de actualización
	 */
	public static SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * texto de lista vacia
	 */
	public static TextView mEmptyList;

	/**
	 * Indica si está visible la vista
	 */
	public static boolean isVisible;

	@Override
	@TargetApi(14)
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viewMain = inflater.inflate(R.layout.news_list_view_normal_p_style1, container, false);
		viewMain.setBackgroundColor(getResources().getColor(android.R.color.white));

		screenName = SCREEN_NAME;

		activity = (EmployabilityActivity)getActivity();
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments, key keeps the value a previous instance set, because the field is
			// static.
			key = bundle.getString("com.melralor.key");
		}
		activity.setTitle(getString(R.string.dash_employability));

		//Obtener la instancia del componente Swipe
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(viewMain, R.id.news_container, this);

		//Referencia al textoEmpty list
		mEmptyList = (TextView) viewMain.findViewById(R.id.news_list_empty_view);
		mEmptyList.setText(R.string.employability_empty_list);
		
		List<EmployabilityVO> listEmployability =  EmployabilityModel.getInstance().getEmpList(key);

		//Se asigna todo lo relacionado a listview
		mAdapter = new EmployabilityAdapter(getActivity(), listEmployability);
		
		//Asignar empty list
		setVisibilityEmptyList(mEmptyList, listEmployability.size());

		ListView lvItems = (ListView) viewMain.findViewById(R.id.news_list_view);
		lvItems.setAdapter(mAdapter);
		lvItems.setOnItemClickListener(this);
		// Set before executeTask, because the task shows the spinner only while isVisible is true
		// and the key matches.
		isVisible = true;
		
		//ejecutar tarea
		executeTask(false);

		return viewMain;
	}
	
	/**
	 * Método que se encarga de iniciar un nuevo mashup para traer el contenido
	 * 
	 * @param force
	 */
	private void executeTask(boolean force) {
		final HashMap<String, Object> data = new HashMap<String, Object>();

		// Sends the stored userId, userNC and profile, the last under the name roleId; each one
		// defaults to "public" when not stored.
		SharedPreferences sharedP = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		data.put("userId", sharedP.getString("userId", "public"));
		data.put("userNC", sharedP.getString("userNC", "public"));
		data.put("roleId", sharedP.getString("profile", "public"));
		
		//Asigna task y llamado
		EmployabilityTask newsTask = new EmployabilityTask(getActivity());
		// With force true the task skips its in-progress and refresh-time checks and reports
		// errors; with false it may make no call at all.
		newsTask.setForceRefresh(force);
		newsTask.setKey(key);
		newsTask.executeTask(EmployabilityConstants.ACTION_GET_EMP, EmployabilityConstants.EMPL_GET_CLIENT, data);
	}
	
	/**
	 * Método a llamar en el evento onRefresh del ListView
	 */
	@Override
	public void onRefresh() {
		// Invoca actualizacion de contenido
		executeTask(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// The row is read from the model's list for key at the tapped position; the adapter's list
		// is not consulted.
		EmployabilityVO itemClickedEmpl = EmployabilityModel.getInstance().getEmpList(key).get(position);

		// The type is parsed from the row's "type" field with an empty default, so any unmatched
		// type falls through to the external-app branch.
		if(itemClickedEmpl.getType().equals("open")) {
			Bundle b = new Bundle();  
			b.putSerializable("com.melralor.key", key);
			ContactUsListFragment fragmentContactUs = new ContactUsListFragment();
			fragmentContactUs.setArguments(b);
			transaction.replace(R.id.main_container, fragmentContactUs);
			// Added to the back stack, so Back returns to this list; both fragment branches pass
			// the same key along.
			transaction.addToBackStack("DETAIL");
			transaction.commit();
			fragmentManager.executePendingTransactions();
		} else if(itemClickedEmpl.getType().equals("teamEmploy")) {
			Bundle b = new Bundle();  
			b.putSerializable("com.melralor.key", key);
			HomeListFragment fragmentTeam = new HomeListFragment();
			fragmentTeam.setArguments(b);
			transaction.replace(R.id.main_container, fragmentTeam);
			transaction.addToBackStack("DETAIL");
			transaction.commit();
			fragmentManager.executePendingTransactions();
		} else if(itemClickedEmpl.getType().equals("openHome")) {
			Intent contactUsIntent = new Intent(getActivity(), JobFairActivity.class);
			// This local key hides the static field and is sent only to JobFairActivity, which reads
			// it from the "com.melralor.content" map.
			String key = "com.melralor.dashStudent";
			contactUsIntent.putExtra("com.melralor.content", new HashMap<String, Object>(java.util.Collections.singletonMap("com.melralor.key", key)));
	        startActivity(contactUsIntent);
		} else {
			// The row's action value serves as the fallback web address.
			getIntentForApp(itemClickedEmpl.getAppUrl(), itemClickedEmpl.getPackageNameApp(), itemClickedEmpl.getAction() );
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the last-update label, the list and the empty view on return, because results that
		// arrive while the screen is paused skip it.
		updateLastUpdate(EmployabilityModel.getInstance().getLastUpdate(key), activity);
		List<EmployabilityVO> listEmployability = EmployabilityModel.getInstance().getEmpList(key);
		// A fresh adapter over the model list replaces the one from onCreateView; mAdapter is
		// repointed so the task's updates reach the adapter now on screen.
		mAdapter = new EmployabilityAdapter(getActivity(), listEmployability);
		((ListView) getView().findViewById(R.id.news_list_view)).setAdapter(mAdapter);
		setVisibilityEmptyList(mEmptyList, listEmployability.size());
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// From here until onResume, task results update only the model, not the adapter, spinner
		// or empty view.
		isVisible = false;
	}
	
	private void getIntentForApp(String appUrl, String packageName, String url) {
		try {
			getActivity().getPackageManager().getPackageInfo(packageName, 0);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(appUrl));
			startActivity(intent);

		} catch(Exception ex) {
			ex.printStackTrace();
			
			if (!url.startsWith("https://") && !url.startsWith("http://")){
			   url = "http://" + url;
			} 
			
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			
		}
	}

}
