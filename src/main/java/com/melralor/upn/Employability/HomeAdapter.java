package com.melralor.upn.Employability;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.Employability.model.HomeVO;
import com.melralor.upn.R;

import java.util.List;

/**
 * <p>
 * Clase del adapter para el listado de home 
 * <p>
 */
public class HomeAdapter extends ArrayAdapter<HomeVO> {
	
	/**
	 * Constructor del adapter.
	 * 
	 * @param context
	 * @param List<HomeVO>
	 */
	public HomeAdapter(Context context, List<HomeVO> List) {
		super(context, R.layout.home_list_cell_item_normal_p_style1, List);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused without a holder, so both views are looked up on every call.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.home_list_cell_item_normal_p_style1, parent, false);
		}

		// Lookup view for data population
		TextView titleHome = (TextView) convertView.findViewById(R.id.home_title_list_text_view);
		WebView subtitleHome = (WebView) convertView.findViewById(R.id.home_subtitle_list_text_view);

		// Populate the data into the template view using the data object
		HomeVO home = getItem(position);
		
		//Inline style
		String htnlStyle = "<html>\n" + 
				" <body style=\"text-align:justify;\">\n" +
				home.getLink() +
				" </body>\n" +
				"</html>";

		// The title and HTML are set only for a non-null item.
		if (home != null) {
			titleHome.setText(home.getTitle());
			subtitleHome.getSettings().setDefaultTextEncodingName("utf-8");
		    // Renders the link field, in the justified wrapper, as UTF-8 HTML with no base URL.
		    subtitleHome.loadDataWithBaseURL(null, htnlStyle, "text/html", "utf-8", null);
		}
		
		// Clears any click listener on the row, including on recycled views.
		convertView.setOnClickListener(null);

		// Return the completed view to render on screen
		return convertView;
	}
	
	/**
	 * Obtiene el elemento de la posición.
	 * 
	 * @param position
	 */
	@Override
	public HomeVO getItem(int position) {
		// Retornar el objeto de la posición actual
		return super.getItem(position);
	}
}
