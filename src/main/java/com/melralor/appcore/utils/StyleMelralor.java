package com.melralor.appcore.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.ModulesModel;

import java.util.HashMap;

/**
 * Styles taken from the module configuration and the resources.
 */
public class StyleMelralor {

	public static final String HELP_ICON = "icon";

	/**
	 * Finds the SwipeRefreshLayout of that id in the view, sets its listener (when given) and the
	 * colour of the app.
	 */
	public static SwipeRefreshLayout createSwipeRefresh(View root, int viewId, SwipeRefreshLayout.OnRefreshListener listener) {
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(viewId);
		if (swipeRefreshLayout != null) {
			if (listener != null) {
				swipeRefreshLayout.setOnRefreshListener(listener);
			}
			try {
				swipeRefreshLayout.setColorSchemeColors(ModulesModel.getInstance()
						.getCustomColor(Constants.DEFAULT_KEY, Constants.HEADER_BACKGROUND_COLOR));
			} catch (Exception e) {
				swipeRefreshLayout.setColorSchemeColors(Color.DKGRAY);
			}
		}
		return swipeRefreshLayout;
	}

	/**
	 * The id of the drawable of that name, or 0.
	 */
	public static int getImage(Context context, String name) {
		if (context == null || name == null || name.length() == 0) {
			return 0;
		}
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * The colours of the keys, in their order. A colour in colorsMap overrides the module's; one
	 * that cannot be resolved is black.
	 */
	public static int[] getColors(String module, String[] keys, HashMap<String, String> colorsMap) {
		int[] colors = new int[keys.length];
		for (int i = 0; i < keys.length; i++) {
			try {
				if (colorsMap != null && colorsMap.containsKey(keys[i])) {
					colors[i] = Color.parseColor(colorsMap.get(keys[i]));
				} else {
					colors[i] = ModulesModel.getInstance().getCustomColor(module, keys[i]);
				}
			} catch (Exception e) {
				colors[i] = Color.BLACK;
			}
		}
		return colors;
	}

	/**
	 * Help of a module from the string resources: title "prefix_help_title_key" (or
	 * "prefix_help_title"), detail "prefix_help_desc_key" (or "prefix_help_desc"), and the icon
	 * "notif_module_icon".
	 */
	public static HashMap<String, String> getHelpFromResource(Context context, String module, String prefix, String key) {
		HashMap<String, String> help = new HashMap<>();
		help.put(Constants.HELP_TITLE, getString(context, prefix + "_help_title", key));
		help.put(Constants.HELP_DESC, getString(context, prefix + "_help_desc", key));
		help.put(HELP_ICON, "notif_" + module + "_icon");
		return help;
	}

	private static String getString(Context context, String name, String key) {
		int id = 0;
		if (key != null) {
			id = context.getResources().getIdentifier(name + "_" + key, "string", context.getPackageName());
		}
		if (id == 0) {
			id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		}
		return id != 0 ? context.getString(id) : "";
	}
}
