/*
 * Shows the notifications stored for the current profile in a list and re-reads the model whenever
 * NotificationCore's observable reports the notification key. onCreate registers the activity as
 * an observer and loads the list; onDestroy removes it. A tap calls NotificationCore.markRead,
 * which updates the model and notifies observers, so this list reloads through update.
 */
package com.melralor.appcore.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.R;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.notification.model.NotificationCoreVO;
import com.melralor.appcore.utils.StyleMelralor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;

/**
 * Notifications of the user, newest first; unread ones in bold. Tapping one marks it as read.
 */
public class NotificationActivity extends ActivityMelralor implements Observer {

	private NotificationAdapter adapter;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_list);
		screenName = "NOTIFICATIONS";
		setTitle(getString(R.string.notification_title));

		emptyView = (TextView) findViewById(R.id.notification_empty);
		ListView listView = (ListView) findViewById(R.id.notification_list_view);
		adapter = new NotificationAdapter(this);
		listView.setAdapter(adapter);
		// Only unread items trigger markRead, so tapping an item that is already read sends
		// nothing to the server.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NotificationCoreVO vo = adapter.getItem(position);
				if (vo != null && !vo.isRead()) {
					NotificationCore.markRead(vo.getCode(), vo.getIdA(), vo.getIdB());
				}
			}
		});
		// Observer of the static observable; it is removed again in onDestroy so no update reaches
		// a destroyed activity.
		NotificationCore.getObservableObject().addObserver(this);
		loadNotifications();
	}

	@Override
	protected void onDestroy() {
		NotificationCore.getObservableObject().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object arg) {
		// Compares by toString, so any argument whose text equals KEY_NOTIFICATION triggers a
		// reload, and other keys are ignored.
		if (arg != null && Constants.KEY_NOTIFICATION.equals(arg.toString())) {
			loadNotifications();
		}
	}

	/**
	 * Falls back to PUBLIC_ROLE when no profile is stored, the same default NotificationCore uses
	 * when it stores and marks notifications.
	 */
	private static String getProfile() {
		SharedPreferences user = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
		return user.getString(Constants.PROFILE, Constants.PUBLIC_ROLE);
	}

	private void loadNotifications() {
		// Copied into a new list so that sorting does not reorder the model's own list.
		ArrayList<NotificationCoreVO> list = new ArrayList<>(NotificationCoreModel.getInstance().getNotifications(getProfile()));
		// The dates are "yyyy-MM-dd HH:mm:ss", so the text order is the time order.
		Collections.sort(list, new Comparator<NotificationCoreVO>() {
			@Override
			public int compare(NotificationCoreVO a, NotificationCoreVO b) {
				// Null dates count as the empty string, so in this descending order they go to the
				// end; equal dates keep their model order because Collections.sort is stable.
				String dateA = a.getDate() != null ? a.getDate() : "";
				String dateB = b.getDate() != null ? b.getDate() : "";
				return dateB.compareTo(dateA);
			}
		});
		// clear and addAll each notify the ListView, so the view is rebuilt from the sorted list;
		// the empty text shows only when the list has no items.
		adapter.clear();
		adapter.addAll(list);
		emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void removeModel() {
		NotificationCoreModel.getInstance().removeModel(getProfile());
	}

	@Override
	public void setKeyModule() {
		keyModule = "notification";
	}

	private static class NotificationAdapter extends ArrayAdapter<NotificationCoreVO> {

		NotificationAdapter(Context context) {
			super(context, R.layout.notification_list_cell_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled row and inflates a new one only when none is passed in.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.notification_list_cell_item, parent, false);
			}
			NotificationCoreVO vo = getItem(position);
			TextView title = (TextView) view.findViewById(R.id.notification_cell_title);
			TextView message = (TextView) view.findViewById(R.id.notification_cell_message);
			TextView date = (TextView) view.findViewById(R.id.notification_cell_date);
			ImageView icon = (ImageView) view.findViewById(R.id.notification_cell_icon);
			title.setText(vo.getTitle());
			title.setTypeface(null, vo.isRead() ? Typeface.NORMAL : Typeface.BOLD);
			message.setText(vo.getMessage());
			date.setText(vo.getDate());
			// The drawable is looked up by the name notif_ plus the code, and 0 means none exists;
			// INVISIBLE keeps the icon's space, so the text does not shift between rows.
			int iconId = StyleMelralor.getImage(getContext(), "notif_" + vo.getCode());
			if (iconId != 0) {
				icon.setImageResource(iconId);
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}
}
