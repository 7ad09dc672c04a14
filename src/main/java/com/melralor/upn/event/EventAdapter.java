package com.melralor.upn.event;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.upn.R;
import com.melralor.upn.event.model.EventVO;

import java.util.List;

/**
 * List adapter for events; how a row looks depends on the event type and category.
 */
public class EventAdapter extends ArrayAdapter<EventVO> {

    private int[] colors;

    public EventAdapter(Context context, List<EventVO> events, int[] colors) {
        super(context, R.layout.event_list_cell_item_normal_p_style1, events);
        this.colors = colors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Views are looked up once per inflated row and kept in the tag, so recycled rows reuse
        // them.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_list_cell_item_normal_p_style1, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.event_name);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.eventCat = (TextView) convertView.findViewById(R.id.event_category);
            viewHolder.dateStart = (TextView) convertView.findViewById(R.id.event_date_start);
            viewHolder.dateEnd = (TextView) convertView.findViewById(R.id.event_date_end);
            viewHolder.timeStart = (TextView) convertView.findViewById(R.id.event_time_start);
            viewHolder.timeEnd = (TextView) convertView.findViewById(R.id.event_time_end);
            viewHolder.eventStartText = (TextView) convertView.findViewById(R.id.event_start_text);
            viewHolder.eventEndText = (TextView) convertView.findViewById(R.id.event_end_text);


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        EventVO event = getItem(position);
        viewHolder.eventCat.setText(event.getCategory());
        // Type comparisons ignore case. SERVICE rows hide the start and end labels.
        if(event.getEvtType().equalsIgnoreCase("SERVICE")){
            viewHolder.eventStartText.setVisibility(View.GONE);
            viewHolder.eventEndText.setVisibility(View.GONE);
            notifyDataSetChanged();
        } else if(event.getEvtType().equalsIgnoreCase("MOODLE")){
            viewHolder.name.setText(event.getName());
            // Moodle events always show this fixed category label in place of their own.
            viewHolder.eventCat.setText("Aula Virtual");
            viewHolder.dateEnd.setText(event.getDateEnd());
        } else {
            viewHolder.eventStartText.setVisibility(View.VISIBLE);
            viewHolder.eventEndText.setVisibility(View.VISIBLE);
            viewHolder.dateEnd.setText(event.getDateEnd());
        }

        // This runs after the type branch, so the name and category styling set here win for every
        // type. The two colors swap between text and background, and the name gets a prefix
        // character and bold.
        if(event.getCategory().equalsIgnoreCase("Empleabilidad")) {
            viewHolder.name.setText("\u2605" + event.getName());
            viewHolder.name.setTypeface(null, Typeface.BOLD);
            viewHolder.eventCat.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.eventCat.setBackgroundColor(Color.parseColor("#FFBD41"));
        } else {
            viewHolder.name.setText(event.getName());
            // The typeface is reset because a recycled row may still be bold.
            viewHolder.name.setTypeface(null, Typeface.NORMAL);
            viewHolder.eventCat.setTextColor(Color.parseColor("#FFBD41"));
            viewHolder.eventCat.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // The logo shows while the image loads and when it fails.
        Glide.with(getContext()).load(event.getImg())
                .error(R.drawable.logo)
                .placeholder(R.drawable.logo)
                .dontAnimate()
                .into(viewHolder.image);

        viewHolder.dateStart.setText(event.getDateStart());

        // The unread marker is looked up on the row each time rather than held in the ViewHolder.
        if (NotificationCoreModel.getInstance().isNotificationUnread("evt", null, event.getId())) {
            convertView.findViewById(R.id.event_notif_image).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.event_notif_image).setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView eventCat;
        ImageView image;
        TextView dateStart;
        TextView dateEnd;
        TextView timeStart;
        TextView timeEnd;
        TextView eventStartText;
        TextView eventEndText;
    }
}
