/*
 * Binds job fair events to list rows. Each row shows the city, the title, an image loaded with
 * Picasso, start and end dates converted from UTC to the device's time zone, and an HTML
 * description. Row views are reused through a ViewHolder stored as the view tag, so each bound
 * field is rewritten on every call to keep a previous item's data from showing.
 */
package com.melralor.upn.jobfair;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.jobfair.model.JobFairVO;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adapter de eventos en zona virtual
 */
public class JobFairAdapter extends ArrayAdapter<JobFairVO> {
	/**
	 * The colour array is stored as given. The layout passed to the superclass is the same one
	 * getView inflates.
	 */
	public JobFairAdapter(Context context, List<JobFairVO> objects, int[] colors) {
		super(context, R.layout.jobfair_list_cell_item_normal_p_style1, objects);
		this.colors = colors;
	}

	private int[] colors;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.jobfair_list_cell_item_normal_p_style1, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.event_name);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.eventCat = (TextView) convertView.findViewById(R.id.event_category);
			holder.eventDesc = (TextView) convertView.findViewById(R.id.event_description);
			holder.dateStart = (TextView) convertView.findViewById(R.id.event_date_start);
			holder.dateEnd = (TextView) convertView.findViewById(R.id.event_date_end);
			holder.timeStart = (TextView) convertView.findViewById(R.id.event_time_start);
			holder.timeEnd = (TextView) convertView.findViewById(R.id.event_time_end);
			holder.eventStartText = (TextView) convertView.findViewById(R.id.event_start_text);
			holder.eventEndText = (TextView) convertView.findViewById(R.id.event_end_text);
						
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JobFairVO vo = getItem(position);
	
		holder.eventCat.setText(vo.getCity());  
		holder.name.setText(vo.getTitle());
		// Set on every bind, so a reused row always shows the title in normal style.
		holder.name.setTypeface(null, Typeface.NORMAL);

		// A null or empty image URL shows the logo directly. Cancelling first stops an earlier
		// request for this reused ImageView from replacing it. Otherwise the logo is both the
		// placeholder while loading and the fallback on error.
		if(vo.getImage() != null && !vo.getImage().equals("")){
			Picasso.get().load(vo.getImage()).error(R.drawable.logo)
											 .placeholder(R.drawable.logo)
											 .into(holder.image);
		}else{
			Picasso.get().cancelRequest(holder.image);
			holder.image.setImageResource(R.drawable.logo);
		}
		
		// Two formatters share one pattern: each parses its string as UTC, then switches to the
		// default zone and formats the same instant. For example, 15:00:00 in UTC prints as
		// 10:00:00 in a zone five hours behind, and the day changes when the shift crosses
		// midnight.
		SimpleDateFormat formatterStart = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
		SimpleDateFormat formatterEnd = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
		
		String dateStart = "-";
		String dateEnd = "-";
		
		
		
		// Both strings are parsed before either result is assigned, so a null or unparsable start
		// or end leaves both values at "-".
		try {
			String start = vo.getStartDate(); 
			String end = vo.getEndDate(); 
						
			formatterStart.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date myDate = formatterStart.parse(start);

			formatterEnd.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date myDateEnd = formatterEnd.parse(end);

			formatterStart.setTimeZone(TimeZone.getDefault());
			dateStart = formatterStart.format(myDate); 
			
			formatterEnd.setTimeZone(TimeZone.getDefault());
			dateEnd = formatterEnd.format(myDateEnd);

		} catch (Exception e) {
			// fechas no válidas: ambas se muestran como "-"
		}
		
		holder.dateStart.setText(dateStart); 
		holder.dateEnd.setText(dateEnd);

		// Android N and later use the overload with the compact-mode flag; older versions use the
		// one-argument form.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			holder.eventDesc.setText(Html.fromHtml(vo.getDescription(), Html.FROM_HTML_MODE_COMPACT));
		}else{
			holder.eventDesc.setText(Html.fromHtml(vo.getDescription()));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		ImageView image; 
		TextView eventCat;
		TextView eventDesc;
		TextView dateStart;
		TextView dateEnd;
		TextView timeStart;
		TextView timeEnd;
		TextView eventStartText;
		TextView eventEndText;
	}
}
