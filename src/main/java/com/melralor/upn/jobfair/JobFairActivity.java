/*
 * Hosts a two-tab screen of job fair events. It reads the launch extras, builds styled "ACTUAL"
 * and "PAST" tabs, creates one list fragment per tab with the same arguments, and swaps them into
 * main_container as tabs are selected. Extras arrive as a serialized map under
 * "com.melralor.content": its appearance map feeds the colour lookup, and its key, type and course
 * values are copied into the fragments' argument bundle. The colors array is filled before the
 * tabs are styled and is reused by onTabSelected, so its five-entry order is fixed. The class also
 * supplies the module key, clears the job fair model on request and returns help text.
 */
package com.melralor.upn.jobfair;

import static com.melralor.upn.jobfair.JobFairConstants.KEY_EVENT;
import static com.melralor.upn.jobfair.JobFairConstants.KEY_MODULE;
import static com.melralor.upn.jobfair.JobFairConstants.TYPE_COURSE;
import static com.melralor.upn.jobfair.JobFairConstants.TYPE_DASH;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.jobfair.model.JobFairModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * * Zona virtual
 * @see JobFairModel
 */
public class JobFairActivity extends ActivityMelralor implements TabLayout.OnTabSelectedListener, SettingsHelp {

	public static Context context;
	
	private int[] colors;
	private String key;
	private Object course;
	private View actualTabView;
	private View pastTabView;

	private JobFairActualListFragment eventActualList;
	private JobFairPastListFragment eventPastList;
	
	/**
	 * <p>Inicialización el menu principal.<br>
	 * Se sobreescribe la clase Activity y se referencia a la activity "event_activity.xml".</p>
	 * @param savedInstanceState estuctura que contiene los datos enviados por el método anterior
	 * @see ActivityMelralor#onCreate(Bundle)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.event_activity);
		getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);
		
		// Kept in a static field so it can be reached without a reference to the activity. It
		// holds the most recently created instance until that instance is destroyed.
		context = this;
		
		// Defaults to the dashboard type when the extras carry no type, so the dashboard branch of
		// the switch below runs.
		String type = TYPE_DASH;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
			if(content != null){
				// Whatever is read here, including null when the map has no appearance entry, is
				// what the colour lookup below receives.
				colorsMap = (HashMap<String, String>) content.get("appearance");
				if(content.containsKey("com.melralor.key")){
					key = content.get("com.melralor.key").toString();
				}
				if(content.containsKey("com.melralor.type")){
					type = content.get("com.melralor.type").toString();
				}
				if(content.containsKey("course")){
					course = content.get("course");
				}
			}
		}

		// Index order matters. 0 and 1 are the selected and unselected tab backgrounds, 2 and 3
		// the selected and unselected tab text colours, and 4 the indicator colour; onTabSelected
		// swaps the 0/1 and 2/3 pairs by these positions.
		colors = StyleMelralor.getColors(
				KEY_MODULE, 
				new String[]{"background_color1", "background_color2", "text_color1_over_bg2","text_color2_over_bg2","header_bottom_line_color"}, 
				colorsMap);
		
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		// The listener is attached before the tabs are added, so any selection callback fired
		// while adding them reaches onTabSelected while both fragment fields are still null, and
		// it is ignored there.
		tabLayout.setOnTabSelectedListener(this);
		TabLayout.Tab	actualTab	= tabLayout.newTab();
		TabLayout.Tab	pastTab   = tabLayout.newTab();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both tabs inflate the same layout without a parent. The first starts with the selected
		// colours and the second with the unselected ones, matching the first tab being shown.
		actualTabView = inflater.inflate(R.layout.event_tab, null);
		pastTabView = inflater.inflate(R.layout.event_tab, null);
		actualTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
		pastTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
		((TextView)actualTabView.findViewById(R.id.text1)).setText(R.string.event_tab_new);
		((TextView)pastTabView.findViewById(R.id.text1)).setText(R.string.event_tab_old);
		((TextView)actualTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
		((TextView)pastTabView.findViewById(R.id.text1)).setTextColor(colors[3]);
		
		actualTab.setCustomView(actualTabView);
		pastTab.setCustomView(pastTabView);

		// These tags are the only thing onTabSelected checks: "ACTUAL" shows the current list and
		// any other tag shows the past list.
		actualTab.setTag("ACTUAL");
		pastTab.setTag("PAST");

		tabLayout.addTab(actualTab);
		tabLayout.addTab(pastTab);
		tabLayout.setSelectedTabIndicatorColor(colors[4]);
		
		FragmentManager fragmentManager = getSupportFragmentManager(); 
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		// One bundle is shared by both fragments. A non-null course that does not implement
		// Serializable makes this cast throw.
		Bundle args = new Bundle();
		args.putSerializable("com.melralor.key", key);
		args.putSerializable("com.melralor.type", type);
		args.putSerializable("course", (Serializable) course);
		
		// Both known types build the same pair of fragments and show the current list first, and
		// executePendingTransactions applies the add at once instead of leaving it queued. Any
		// other type creates no fragments, which leaves the container empty and makes tab
		// selection do nothing.
		switch (type){
			case TYPE_DASH:
				eventActualList = new JobFairActualListFragment();
				eventPastList = new JobFairPastListFragment();
				eventActualList.setArguments(args);
				eventPastList.setArguments(args);
				fragmentTransaction.add(R.id.main_container, eventActualList);
				fragmentTransaction.commit();
				fragmentManager.executePendingTransactions();
			break;
			case TYPE_COURSE:
				eventActualList = new JobFairActualListFragment();
				eventPastList = new JobFairPastListFragment();
				eventActualList.setArguments(args);
				eventPastList.setArguments(args);
				fragmentTransaction.add(R.id.main_container, eventActualList);
				fragmentTransaction.commit();
				fragmentManager.executePendingTransactions();
			break;
            default:
                break;
		}

	}

	@Override
	protected void onDestroy() {
		// Resets the shared reference only while it still points at this instance, so a newer
		// activity that has already replaced it keeps its own. The application context then stands
		// in so the destroyed activity is no longer held.
		if (context == this) {
			context = getApplicationContext();
		}
		super.onDestroy();
	}

	/**
	 * <p>Elimina el model {@link JobFairModel}.<br>
	 * {@inheritDoc}</p>
	 * @see ActivityMelralor#removeModel()
	 */
	@Override
	public void removeModel() {
		// Delegates to the singleton model rather than to state held by this activity.
		JobFairModel.getInstance().removeModel();
	}

    /**
     * <p>Setea la llave de identificador de este grupo de clases.<br>
     * {@inheritDoc}</p>
     * @see ActivityMelralor#setKeyModule()
     */
    @Override
    public void setKeyModule() {
        // KEY_EVENT and KEY_MODULE hold the same string, so the module key matches the key used
        // for the colour lookup.
        keyModule = KEY_EVENT;
    }

	@Override
	public void onTabSelected(TabLayout.Tab arg0) {
		if( eventActualList != null ){
			FragmentManager fragmentManager = getSupportFragmentManager(); 
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// Only the two tab views built in onCreate are restyled, by swapping the colour pairs.
			// replace removes whichever list fragment is in the container, and unlike onCreate the
			// commit stays queued rather than being executed at once.
			if(arg0.getTag().equals("ACTUAL")){	
				actualTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
				pastTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
				((TextView)actualTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
				((TextView)pastTabView.findViewById(R.id.text1)).setTextColor(colors[3]);
				fragmentTransaction.replace(R.id.main_container, eventActualList);
				fragmentTransaction.commit();
			}else{
				actualTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
				pastTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
				((TextView)actualTabView.findViewById(R.id.text1)).setTextColor(colors[3]);
				((TextView)pastTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
				fragmentTransaction.replace(R.id.main_container, eventPastList);
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void onTabReselected(TabLayout.Tab arg0) {
	}

	@Override
	public void onTabUnselected(TabLayout.Tab arg0) {
	}
	
	@Override
	public HashMap<String, String> getHelp(String key) {
		HashMap<String, String> settingsHelp = new HashMap<String, String>();
		settingsHelp.put("title", Constants.CONTEXT.getString(R.string.event_help_title));
		settingsHelp.put("detail", Constants.CONTEXT.getString(R.string.event_help_desc));
		settingsHelp.put("icon", "notif_events_icon");
		return settingsHelp;
	}
	
}
