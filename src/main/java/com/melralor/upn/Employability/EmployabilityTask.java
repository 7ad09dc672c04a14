package com.melralor.upn.Employability;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.Employability.model.EmployabilityModel;
import com.melralor.upn.Employability.model.EmployabilityVO;
import com.melralor.upn.Employability.model.HomeModel;
import com.melralor.upn.Employability.model.HomeVO;
import com.melralor.upn.R;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Clase Task donde se obtiene el valor del listado de empleabilidad 
 * <p>
 */
public class EmployabilityTask extends MelralorTask {
	
	/**
	 * Indica el parámetro force
	 */
	private boolean forceRefresh;
	/**
	 * Chooses which model and screen every callback touches. Set in executeTask before any
	 * callback can run.
	 */
	private String action;
	/**
	 * Names the slot in the models. It must equal the screen's static key for the screen to be
	 * updated.
	 */
	private String key;
	
	/**
	 * Constructor de la tarea.
	 * 
	 * @param context
	 */
	public EmployabilityTask(Context context) {
		super(context);
	}
	
	/**
	 * Cambia el valor de forceRefresh
	 * 
	 * @param force
	 */
	public void setForceRefresh(boolean force) {
		forceRefresh = force;
	}

	public void setKey(String keyApp) {
		key = keyApp;
	}
	
	/**
	 * Método encargado de ejecutar la tarea en segundo plano para la actualización del listado
	 * 
	 * @param actionMashup
	 * @param serviceName
	 * @param dataMap
	 * 
	 */
	@Override
	public boolean executeTask(String actionMashup, String serviceName, HashMap<String, Object> dataMap) {
		action = actionMashup;
		// Errors are shown only for a refresh the user started; automatic loads stay silent.
		showError = forceRefresh;
		forceToResponse = true;
		
		switch (actionMashup) {
		// A set refresh flag in the model means a call for this key is already running. Unless the
		// refresh is forced, only the spinner is shown and no second call is made.
		case EmployabilityConstants.ACTION_GET_EMP:
			//obtiene la ultima refrescada de los empl
			if (EmployabilityModel.getInstance().getLastRefresh(key) && !forceRefresh) {
				// Se presenta el spin
				showSwipeRefresh(true);
			} else {
				//Verifica si es tiempo de actualizar
				if (isTimeToRefresh(EmployabilityModel.getInstance().getLastUpdate(key)) || forceRefresh) {
					// The service is called only when the cached data is old enough or the user
					// pulled to refresh.
					if (callMashup(serviceName, dataMap)) {
						//Actualizar el SwipeLayout
						showSwipeRefresh(true);
						// Marks the call as running for this key. Every response and error
						// callback clears the flag again.
						updateIsRefresh(true);
					} else {
						showSwipeRefresh(false);
					}
				}
			}
			break;
		// Same flow as above, against HomeModel.
		case EmployabilityConstants.ACTION_GET_HOME:
			//obtiene la ultima refrescada de home
			if (HomeModel.getInstance().getLastRefresh(key) && !forceRefresh) {
				// Se presenta el spin
				showSwipeRefresh(true);
			} else {
				//Verifica si es tiempo de actualizar
				if (isTimeToRefresh(HomeModel.getInstance().getLastUpdate(key)) || forceRefresh) {
					if (callMashup(serviceName, dataMap)) {
						//Actualizar el SwipeLayout
						showSwipeRefresh(true);
						updateIsRefresh(true);
					} else {
						showSwipeRefresh(false);
					}
				}
			}
			break;
		}
		// Always returns false; the result arrives through the callbacks.
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object params) throws MelralorException {
		super.mashupFinishedWithResponse(params);
		
		// The spinner is hidden before parsing, whether or not a response came back.
		showSwipeRefresh(false);
		if (response != null) {
			switch (action) {
			case EmployabilityConstants.ACTION_GET_EMP:
				//JSON object principal
				try {
	
					// A missing field throws JSONException. It is caught below, leaving the model
					// and the screen unchanged.
					JSONObject jArray = response.getJSONObject("employabilityResponse");
					
					if (jArray != null) {
						//JSONArray principal
						String status = jArray.getString("status");
						switch (status) {
						case "OK":
							// A missing list is taken as an empty result. That empties the list
							// both on screen and in the model.
							JSONArray jReport = jArray.has("list") ? jArray.getJSONArray("list") : null;
							List<EmployabilityVO> listEmployability = getListNews(jReport);
							
							// The screen is updated only if it still shows this key and is
							// visible. The model is written in every case.
							if (EmployabilityListFragment1.key.equals(key) && EmployabilityListFragment1.isVisible) {
								EmployabilityListFragment1.mAdapter.clear();
								for(EmployabilityVO empliVObj : listEmployability) {
									EmployabilityListFragment1.mAdapter.add(empliVObj);
								}
								EmployabilityListFragment1.mAdapter.notifyDataSetChanged();
							}
							
							//actualializa el modelo
							EmployabilityModel.getInstance().setEmpList(key, listEmployability);
							EmployabilityModel.getInstance().persistData();
							break;
						case "NOK":
							// "NOK" shows the server message, or the default error text when there
							// is none.
							showToast(JsonParser.getString(jArray, "message", getContext().getString(R.string.defaultError)));
							break;
						default:
							showToast(getContext().getString(R.string.defaultError));
							break;
						}
					}
				} catch (JSONException json) {
					json.printStackTrace();
				}
	
				//actualiza la ultima ejecución
				EmployabilityModel.getInstance().setLastRefresh(key, false);
				EmployabilityModel.getInstance().persistData();		
				// Updates the label only when the screen for this key is visible.
				updateLastUpdate();
				break;
			case EmployabilityConstants.ACTION_GET_HOME:
				//JSON object principal
				try {
	
					JSONObject jArray = response.getJSONObject("teamResponse");
					
					if (jArray != null) {
						//JSONArray principal
						String status = jArray.getString("status");
						switch (status) {
						case "OK":
							JSONArray jReport = jArray.has("list") ? jArray.getJSONArray("list") : null;
							List<HomeVO> listHome = getListHome(jReport);
							
							// Same guard as in the employability branch, applied to
							// HomeListFragment's statics.
							if (HomeListFragment.key.equals(key) && HomeListFragment.isVisible) {
								HomeListFragment.mAdapter.clear();
								for(HomeVO homeVObj : listHome) {
									HomeListFragment.mAdapter.add(homeVObj);
								}
								HomeListFragment.mAdapter.notifyDataSetChanged();
							}
							
							//actualializa el modelo
							HomeModel.getInstance().setHomeList(key, listHome);
							HomeModel.getInstance().persistData();
							break;
						case "NOK":
							showToast(JsonParser.getString(jArray, "message", getContext().getString(R.string.defaultError)));
							break;
						default:
							showToast(getContext().getString(R.string.defaultError));
							break;
						}
					}
				} catch (JSONException json) {
					json.printStackTrace();
				}
	
				//actualiza la ultima ejecución
				HomeModel.getInstance().setLastRefresh(key, false);
				HomeModel.getInstance().persistData();		
				updateLastUpdateHome();
				break;
			}
		} else {
			updateIsRefresh(false);
		}
	}
	
	@Override
	public void mashupFinishedWithError(Object param) throws MelralorException {
		super.mashupFinishedWithError(param);
		showSwipeRefresh(false);
		// Any action other than ACTION_GET_EMP is handled as the home action here.
		if (EmployabilityConstants.ACTION_GET_EMP.equals(action)) {
			EmployabilityModel.getInstance().setLastRefresh(key, false);
			EmployabilityModel.getInstance().persistData();
		} else {
			HomeModel.getInstance().setLastRefresh(key, false);
			HomeModel.getInstance().persistData();
		}
	}
	
	@Override
	public void mashupNetworkError(Object params) throws MelralorException {
		super.mashupNetworkError(params);
		showSwipeRefresh(false);
		if (EmployabilityConstants.ACTION_GET_EMP.equals(action)) {
			EmployabilityModel.getInstance().setLastRefresh(key, false);
			EmployabilityModel.getInstance().persistData();
		} else {
			HomeModel.getInstance().setLastRefresh(key, false);
			HomeModel.getInstance().persistData();
		}
	}
	
	private List<HomeVO> getListHome(JSONArray jReport) throws JSONException {
		List<HomeVO> listHome = new ArrayList<HomeVO>();
		
		if (jReport != null) {
			//itera la lista
			for (int i = 0; i < jReport.length(); i++) {
				JSONObject jsonReport = null;
				
				try {
					//obitene el object del array
					jsonReport = jReport.getJSONObject(i);
				} catch (JSONException e) {
					// A parse failure is only logged, and an item is still built from jsonReport.
					e.printStackTrace();
				}

				HomeVO home = new HomeVO();
				home.setTitle(JsonParser.getString(jsonReport, "title", ""));
				// The link is filled from "desc". HomeAdapter renders it as HTML.
				home.setLink(JsonParser.getString(jsonReport, "desc", ""));
				
				listHome.add(home);
			}
		}

		// Sets the empty-list text before the caller fills the adapter.
		updateVisibilityList(listHome.size());

		return listHome;
	}
	
	
	/**
	 * Método que obtiene la lista de empleabilidad
	 * 
	 * @param jReport
	 * @return
	 * @throws JSONException
	 */
	private List<EmployabilityVO> getListNews(JSONArray jReport) throws JSONException {
		List<EmployabilityVO> listEmployability = new ArrayList<EmployabilityVO>();
		
		if (jReport != null) {
			//itera la lista
			for (int i = 0; i < jReport.length(); i++) {
				JSONObject jsonReport = null;
				
				try {
					//obitene el object del array
					jsonReport = jReport.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				EmployabilityVO employability = new EmployabilityVO();
				employability.setTitle(JsonParser.getString(jsonReport, "title", ""));
				employability.setAction(JsonParser.getString(jsonReport, "action", ""));
				employability.setDesc(JsonParser.getString(jsonReport, "desc", ""));
				// The icon holds a file name. EmployabilityAdapter drops its extension to find a
				// drawable.
				employability.setImg(JsonParser.getString(jsonReport, "icon", ""));
				employability.setType(JsonParser.getString(jsonReport, "type", ""));
				// appUrlAndroid is the link tried first; the action field holds the web fallback
				// address.
				employability.setAppUrl(JsonParser.getString(jsonReport, "appUrlAndroid", ""));
				employability.setPackageNameApp(JsonParser.getString(jsonReport, "packageNameApp", ""));
				
				listEmployability.add(employability);
			}
		}

		updateVisibilityList(listEmployability.size());

		return listEmployability;
	}
	
	/**
	 * Actualiza la fecha de última actualización
	 * 
	 */
	private void updateLastUpdate() {
		if (EmployabilityListFragment1.key.equals(key) && EmployabilityListFragment1.isVisible) {
			FragmentMelralor.updateLastUpdate(EmployabilityModel.getInstance().getLastUpdate(key), EmployabilityListFragment1.activity);
		}
	}
	
	/**
	 * Actualiza la fecha de última actualización de home
	 * 
	 */
	private void updateLastUpdateHome() {
		if (HomeListFragment.key.equals(key) && HomeListFragment.isVisible) {
			FragmentMelralor.updateLastUpdate(HomeModel.getInstance().getLastUpdate(key), HomeListFragment.activity);
		}
	}
	
	/**
	 * Actualiza el valor de visibilidad de la lista
	 * 
	 * @param count
	 */
	private void updateVisibilityList(int count) {
		if (EmployabilityConstants.ACTION_GET_EMP.equals(action)) {
			if (EmployabilityListFragment1.key.equals(key) && EmployabilityListFragment1.isVisible) {
				FragmentMelralor.setVisibilityEmptyList(EmployabilityListFragment1.mEmptyList, count);
			}
		} else {
			if (HomeListFragment.key.equals(key) && HomeListFragment.isVisible) {
				FragmentMelralor.setVisibilityEmptyList(HomeListFragment.mEmptyList, count);
			}
		}
	}
	
	/**
	 * Muestra u oculta el Swipe Refresh
	 * 
	 * @param show
	 */
	private void showSwipeRefresh(boolean show) {
		// Skipped when another key is shown, when the screen is paused, or when there is no swipe
		// layout.
		if (EmployabilityConstants.ACTION_GET_EMP.equals(action)) {
			if (EmployabilityListFragment1.key.equals(key) && EmployabilityListFragment1.isVisible && EmployabilityListFragment1.mSwipeRefreshLayout != null) {
				EmployabilityListFragment1.mSwipeRefreshLayout.setRefreshing(show);
			}
		} else {
			if (HomeListFragment.key.equals(key) && HomeListFragment.isVisible && HomeListFragment.mSwipeRefreshLayout != null) {
				HomeListFragment.mSwipeRefreshLayout.setRefreshing(show);
			}
		}
	}
	
	/**
	 * Actualiza el valor update
	 * 
	 * @param value
	 */
	private void updateIsRefresh(boolean value) {
		// Same flag that executeTask checks before it calls the service.
		if (EmployabilityConstants.ACTION_GET_EMP.equals(action)) {
			EmployabilityModel.getInstance().setLastRefresh(key, value);
		} else {
			HomeModel.getInstance().setLastRefresh(key, value);
		}
	}

}
