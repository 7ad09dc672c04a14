/*
 * Binds a list of EventVO items to rows that all inflate one shared layout, caching each row's
 * child views in a holder stored in the view's tag so recycled rows skip the lookups. getView
 * chooses one binding path per row. When the key holds the alumni marker, every row uses the
 * alumni path. Otherwise the item's level, returned by getItemViewType and limited to three types
 * by getViewTypeCount, selects the virtual-class, by-course or normal path. Server times arrive as
 * UTC text and are shown in the device zone, or as "-" when they fail to parse, and every path
 * ends by toggling the unread-notification badge.
 */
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

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.upn.R;
import com.melralor.upn.event.model.EventVO;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EventAdapterNew extends ArrayAdapter<EventVO> {

    /**
     * Same list handed to the superclass; getCount and getItem read this reference directly rather
     * than going through ArrayAdapter's own accessors.
     */
    private List<EventVO> events;
    private int[] colors;
    /**
     * Tested with contains rather than equals, so any key that includes the alumni marker switches
     * both the inflate step and the bind step to the alumni path.
     */
    private String key;

    public EventAdapterNew( Context context, List<EventVO> eventVOList, int[] colors, String key) {
        // The resource given to super only matters for ArrayAdapter's default getView, which this
        // class overrides; every branch below inflates this same layout anyway.
        super(context, R.layout.event_list_cell_item_normal_p_style1, eventVOList);
        this.colors = colors;
        this.events = eventVOList;
        this.key=key;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventAdapterNew.ViewHolder viewHolder;
        // ListView only hands back a convertView previously built for the same view type, so a
        // recycled holder always comes from the same branch that is about to bind it.
        int rowType = getItemViewType(position);
        if (convertView == null) {
            viewHolder = new EventAdapterNew.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The alumni test comes before rowType, so in alumni mode the level only decides which
            // recycle pool a row belongs to, not how it is built or bound.
            if (key.contains("com.melralor.alumni")) {
                convertView = inflater.inflate(R.layout.event_list_cell_item_normal_p_style1, parent, false);
                viewHolder.name = (TextView) convertView.findViewById(R.id.event_name);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.eventCat = (TextView) convertView.findViewById(R.id.event_category);
                viewHolder.eventDescription = (TextView) convertView.findViewById(R.id.event_description);
                viewHolder.dateStart = (TextView) convertView.findViewById(R.id.event_date_start);
                viewHolder.dateEnd = (TextView) convertView.findViewById(R.id.event_date_end);
                viewHolder.timeStart = (TextView) convertView.findViewById(R.id.event_time_start);
                viewHolder.timeEnd = (TextView) convertView.findViewById(R.id.event_time_end);
                viewHolder.eventStartText = (TextView) convertView.findViewById(R.id.event_start_text);
                viewHolder.eventEndText = (TextView) convertView.findViewById(R.id.event_end_text);

            } else if (rowType == 0) { //Virtual Class
                convertView = inflater.inflate(R.layout.event_list_cell_item_normal_p_style1, parent, false);
                viewHolder.name = (TextView) convertView.findViewById(R.id.event_name);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.eventCat = (TextView) convertView.findViewById(R.id.event_category);
                viewHolder.dateStart = (TextView) convertView.findViewById(R.id.event_date_start);
                viewHolder.dateEnd = (TextView) convertView.findViewById(R.id.event_date_end);
                viewHolder.timeStart = (TextView) convertView.findViewById(R.id.event_time_start);
                viewHolder.timeEnd = (TextView) convertView.findViewById(R.id.event_time_end);
                viewHolder.eventStartText = (TextView) convertView.findViewById(R.id.event_start_text);
                viewHolder.eventEndText = (TextView) convertView.findViewById(R.id.event_end_text);
            } else if (rowType == 1) { //Events by course
                convertView = inflater.inflate(R.layout.event_list_cell_item_normal_p_style1, parent, false);
                viewHolder.name = (TextView) convertView.findViewById(R.id.event_name);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.eventCat = (TextView) convertView.findViewById(R.id.event_category);
                viewHolder.dateStart = (TextView) convertView.findViewById(R.id.event_date_start);
                viewHolder.eventDescription = (TextView) convertView.findViewById(R.id.event_description);
                viewHolder.dateEnd = (TextView) convertView.findViewById(R.id.event_date_end);
                viewHolder.timeStart = (TextView) convertView.findViewById(R.id.event_time_start);
                viewHolder.timeEnd = (TextView) convertView.findViewById(R.id.event_time_end);
                viewHolder.eventStartText = (TextView) convertView.findViewById(R.id.event_start_text);
                viewHolder.eventEndText = (TextView) convertView.findViewById(R.id.event_end_text);
            } else{ //Normal Events
                convertView = inflater.inflate(R.layout.event_list_cell_item_normal_p_style1, parent, false);
                viewHolder.name = (TextView) convertView.findViewById(R.id.event_name);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.eventCat = (TextView) convertView.findViewById(R.id.event_category);
                viewHolder.dateStart = (TextView) convertView.findViewById(R.id.event_date_start);
                viewHolder.eventDescription = (TextView) convertView.findViewById(R.id.event_description);
                viewHolder.dateEnd = (TextView) convertView.findViewById(R.id.event_date_end);
                viewHolder.timeStart = (TextView) convertView.findViewById(R.id.event_time_start);
                viewHolder.timeEnd = (TextView) convertView.findViewById(R.id.event_time_end);
                viewHolder.eventStartText = (TextView) convertView.findViewById(R.id.event_start_text);
                viewHolder.eventEndText = (TextView) convertView.findViewById(R.id.event_end_text);
            }
            // The holder is stored on the view here and read back in the else branch whenever the
            // list recycles this row.
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (EventAdapterNew.ViewHolder) convertView.getTag();
        }

        final EventVO eventVO = events.get(position);

        if (key.contains("com.melralor.alumni")) {
            viewHolder.name.setText(eventVO.getTitle());
            String fromDate = "-";
            String toDate = "-";

            // fromDate and toDate are assigned only after both conversions succeed, so a bad end
            // time also leaves the start shown as "-". Example: a start ending 15:00:00, read as
            // UTC, is shown ending 10:00:00 on a device at UTC-5, and the day part shifts too when
            // the change crosses midnight.
            try {
                String finalStart = eventVO.getTimestart();
                String finalEnd = eventVO.getStr_timeEnd();

                SimpleDateFormat specialFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                specialFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date startDate = specialFormatter.parse(finalStart);
                // The zone is switched only after parsing, so the text is read as UTC and written
                // back out in the device zone with the same pattern.
                specialFormatter.setTimeZone(TimeZone.getDefault());
                finalStart = specialFormatter.format(startDate);

                specialFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                specialFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date endDate = specialFormatter.parse(finalEnd);
                specialFormatter.setTimeZone(TimeZone.getDefault());
                finalEnd = specialFormatter.format(endDate);

                fromDate = finalStart;
                toDate = finalEnd;
            } catch (Exception ex) {
                // unparseable dates are shown as "-"
            }
            // A non-empty URL is loaded with the logo as both placeholder and error image, so a
            // row never shows a blank image.
            if (eventVO.getImg() != null && !eventVO.getImg().equals("")) {
                Picasso.get()
                        .load(eventVO.getImg())
                        .error(R.drawable.logo)
                        .placeholder(R.drawable.logo)
                        .into(viewHolder.image);
            } else {
                // Cancelling first stops a load still pending from the item this recycled
                // ImageView showed before, which would otherwise replace the logo when it
                // finished.
                Picasso.get().cancelRequest(viewHolder.image);
                viewHolder.image.setImageResource(R.drawable.logo);
            }
            viewHolder.eventCat.setText(eventVO.getPrincipal());
            viewHolder.eventDescription.setText(eventVO.getDescriptionNoHtml());
            // The category text color is set on every bind because the view may have been recycled
            // from another row.
            viewHolder.eventCat.setTextColor(Color.parseColor("#FFBD41"));
            viewHolder.dateStart.setText(fromDate);
            viewHolder.dateEnd.setText(toDate);


        } else if (rowType == 0) {// virtual class
            viewHolder.name.setText(eventVO.getName());
            if (eventVO.getImg() != null && !eventVO.getImg().equals("")) {
                Picasso.get()
                        .load(eventVO.getImg())
                        .error(R.drawable.logo)
                        .placeholder(R.drawable.logo)
                        .into(viewHolder.image);
            } else {
                Picasso.get().cancelRequest(viewHolder.image);
                viewHolder.image.setImageResource(R.drawable.logo);
            }
            viewHolder.eventCat.setText("Aula Virtual");
            viewHolder.eventCat.setTextColor(Color.parseColor("#FFBD41"));
            viewHolder.dateStart.setText(toLocal(eventVO.getTimestart()));
            viewHolder.dateEnd.setText(toLocal(eventVO.getStr_timeEnd()));

        } else if (rowType == 1) {//by course
            String fromDate = "-";
            String toDate = "-";


            // Same all-or-nothing rule as the alumni path: either both times convert or both stay
            // "-".
            try {
                String finalStart = eventVO.getTimestart();
                String finalEnd = eventVO.getStr_timeEnd();
                SimpleDateFormat specialFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                specialFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date startDate = specialFormatter.parse(finalStart);
                specialFormatter.setTimeZone(TimeZone.getDefault());
                finalStart = specialFormatter.format(startDate);
                // The formatter was just switched to the device zone for output, so it must go
                // back to UTC, or the end time would be parsed as local time and never shifted.
                specialFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date endDate = specialFormatter.parse(finalEnd);
                specialFormatter.setTimeZone(TimeZone.getDefault());
                finalEnd = specialFormatter.format(endDate);
                fromDate = finalStart;
                toDate = finalEnd;
            } catch (Exception ex) {
                // unparseable dates are shown as "-"
            }

            viewHolder.name.setText(eventVO.getTitle());
            if (eventVO.getImg() != null && !eventVO.getImg().equals("")) {
                Picasso.get()
                        .load(eventVO.getImg())
                        .error(R.drawable.logo)
                        .placeholder(R.drawable.logo)
                        .into(viewHolder.image);
            } else {
                Picasso.get().cancelRequest(viewHolder.image);
                viewHolder.image.setImageResource(R.drawable.logo);
            }


            viewHolder.eventCat.setText(eventVO.getCategory());
            viewHolder.eventCat.setTextColor(Color.parseColor("#FFBD41"));
            viewHolder.eventDescription.setText(eventVO.getDescriptionNoHtml());
            viewHolder.dateStart.setText(fromDate);
            viewHolder.dateEnd.setText(toDate);

        } else {//normal events

            // Normal Event
            viewHolder.name.setText(eventVO.getName());

            if (eventVO.getImg() != null && !eventVO.getImg().equals("")) {
                Picasso.get()
                        .load(eventVO.getImg())
                        .error(R.drawable.logo)
                        .placeholder(R.drawable.logo)
                        .into(viewHolder.image);
            } else {
                Picasso.get().cancelRequest(viewHolder.image);
                viewHolder.image.setImageResource(R.drawable.logo);
            }
            // Employability events get a star prefix, bold title and inverted category colors;
            // every other category resets all four, so a recycled row does not keep that styling.
            if (eventVO.getCategory().equalsIgnoreCase("Empleabilidad")) {
                viewHolder.name.setText("\u2605" + eventVO.getName());
                viewHolder.name.setTypeface(null, Typeface.BOLD);
                viewHolder.eventCat.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.eventCat.setBackgroundColor(Color.parseColor("#FFBD41"));
            } else {
                viewHolder.name.setText(eventVO.getName());
                viewHolder.name.setTypeface(null, Typeface.NORMAL);
                viewHolder.eventCat.setTextColor(Color.parseColor("#FFBD41"));
                viewHolder.eventCat.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            viewHolder.eventCat.setText(eventVO.getCategory());
            viewHolder.dateStart.setText(toLocal(eventVO.getTimestart()));
            viewHolder.eventDescription.setText(eventVO.getDescriptionNoHtml());
            viewHolder.dateEnd.setText(toLocal(eventVO.getStr_timeEnd()));

        }


        // The badge is looked up by id on each bind rather than cached in the holder, and both
        // outcomes set its visibility so a recycled row never keeps a stale badge.
        if (NotificationCoreModel.getInstance().isNotificationUnread("evt", null, eventVO.getReferenceId())) {
            convertView.findViewById(R.id.event_notif_image).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.event_notif_image).setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A server time (UTC, dd-MM-yyyy HH:mm:ss) in the device's zone, as the other rows and the
     * detail show it; "-" when it does not parse.
     */
    private static String toLocal(String utc) {
        // Unlike the inline blocks, start and end go through separate calls, so one can show a
        // time while the other shows "-".
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format.parse(utc);
            // The parsed instant is fixed, so only the output zone changes; the pattern is kept so
            // that the displayed text matches the alumni and by-course rows.
            format.setTimeZone(TimeZone.getDefault());
            return format.format(date);
        } catch (Exception e) {
            return "-";
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The level must lie between 0 and getViewTypeCount() minus 1 (0 to 2), as ListView
        // requires; getView binds 0 and 1 specially and any other value as a normal event.
        return getItem(position).getLevel();

    }
    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public EventVO getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three recycle pools, matching the virtual-class, by-course and normal paths in getView.
        return EventConstants.TOTAL_GROUPED;
    }

    /**
     * Filled once per inflated view; any field that a branch does not look up stays null.
     */
    private static class ViewHolder {
        TextView name;
        ImageView image;
        TextView eventCat;
        TextView dateStart;
        TextView timeStart;
        TextView dateEnd;
        TextView timeEnd;
        TextView eventEndText;
        TextView eventStartText;
        TextView eventDescription;
    }
}
