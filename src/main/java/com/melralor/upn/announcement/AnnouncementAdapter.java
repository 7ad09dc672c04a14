package com.melralor.upn.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.upn.R;
import com.melralor.upn.announcement.model.AnnouncementVO;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rows for the announcement list. colors holds the title, description and date text colors at
 * indexes 0, 1 and 2, so it needs at least three entries.
 */
public class AnnouncementAdapter extends ArrayAdapter<AnnouncementVO> {

    private int[] colors;

    public AnnouncementAdapter(Context context, List<AnnouncementVO> ann, int[] colors) {
        super(context, R.layout.announcement_cell, ann);
        this.colors = colors;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        //Is this a new view for us? If so, inflate and find the views
        final ViewHolder holder;
        // Inflated rows keep a ViewHolder in their tag, and recycled rows reuse it without new
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.announcement_cell, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.ann_title);
            holder.date = (TextView) convertView.findViewById(R.id.ann_date);
            holder.code = (TextView) convertView.findViewById(R.id.ann_course_code);
            holder.type = (TextView) convertView.findViewById(R.id.ann_type);
            holder.imageView = convertView.findViewById(R.id.image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Get the object
        AnnouncementVO ann = getItem(position);

        //Set the ann title and type
        holder.title.setText(ann.getTitle());
        holder.type.setText(ann.getType().toUpperCase());
        String date;

        if (ann.getType().equals("portal")) {
            holder.code.setText(ann.getDescription());
            // "-" stays when the date is missing or unparseable, since the parse exception is
            // swallowed.
            date ="-";
            try {
                // Portal dates come in UTC; show them in the local time zone
                String dateStr = ann.getDate();
                // Parsed as UTC and then formatted in the device zone. For example, 15:00:00 shows
                // as 10:00:00 on a device at UTC-5.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dateObj = sdf.parse(dateStr);

                sdf.setTimeZone(TimeZone.getDefault());
                date = sdf.format(dateObj);

            } catch (Exception e) {
            }
        } else {
            // For other types, the date string is shown exactly as received.
            date = ann.getDate();
            // Non-portal descriptions are shown with HTML removed.
            holder.code.setText(ann.getDescriptionNoHtml());
        }


        //Set the ann date
        holder.date.setText(date);
        // The badge is set both ways, because recycled rows may carry the state of another item.
        if (NotificationCoreModel.getInstance().isNotificationUnread("ann", null, ann.getId())) {
            convertView.findViewById(R.id.ann_notif_image).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.ann_notif_image).setVisibility(View.GONE);
        }

        holder.title.setTextColor(colors[0]);
        holder.code.setTextColor(colors[1]);
        holder.date.setTextColor(colors[2]);

        //Load image
        if (!(ann.getImage() == null || ann.getImage().equals(""))) {
            Picasso.get()
                    .load(ann.getImage())
                    .error(R.drawable.logo)
                    .placeholder(R.drawable.logo)
                    .into(holder.imageView);
        } else {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.logo);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView date;
        TextView code;
        TextView type;
    }
}
