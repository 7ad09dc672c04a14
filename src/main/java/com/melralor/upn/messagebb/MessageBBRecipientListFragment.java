/*
 * Shows a read-only list of a message's recipients with name, role, last-seen status, photo and a
 * colored presence dot. Participant objects arrive untyped under "user" in the arguments. Their
 * fields are read by getter name through ReflectionMelralor against the participant VO class that
 * ModulesModel gives for "participant"/"vo". They are flattened into string maps that
 * RecipientAdapter binds row by row, using the text colors loaded for the "message" style.
 */
package com.melralor.upn.messagebb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageBBRecipientListFragment extends FragmentMelralor {
	private static final String SCREEN_NAME = "CONVERSATION RECIPIENTS";

	private ArrayList<HashMap<String, String>> recipientList;
	/**
	 * Text colors in the order name, role, status, taken from the style keys text_color2,
	 * text_color3 and text_color1.
	 */
	private int[] colors;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_recipient_list, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));

		screenName = SCREEN_NAME;

		ActivityMelralor activity = (ActivityMelralor) getActivity();

		HashMap<String, Object> content = new HashMap<>();

		Bundle extras = getArguments();
		if (extras != null) {
			content = (HashMap<String, Object>) extras.getSerializable("com.melralor.content");

			if (content.containsKey("user")) {
				// Without a "user" entry recipientList is never built and the adapter gets null.
				createRecipientList((HashMap<Integer, Object>) content.get("user"));
			}
		}

		colors = StyleMelralor.getColors("message", new String[] {"text_color2", "text_color3", "text_color1"}, ((ActivityMelralor) getActivity()).colorsMap);

		activity.setTitle(getString(R.string.message_recipient_list));
		activity.setSubtitle(null);

		ListView container_list = (ListView) view.findViewById(R.id.recipient_list);
		container_list.setAdapter(new RecipientAdapter(getActivity(), recipientList));

		return view;
	}

	private void createRecipientList(HashMap<Integer, Object> userList) {
		// The participant class is looked up by module name, so this screen reads the values
		// through getters named as strings instead of a compile-time type.
		String participantClass = ModulesModel.getInstance().getClass("participant", "vo");

		recipientList = new ArrayList<>();

		for (HashMap.Entry<Integer, Object> entry : userList.entrySet()) {
			HashMap<String, String> user = new HashMap<>();

			String name = ReflectionMelralor.getStringField(participantClass, entry.getValue(), "getName");
			String role = ReflectionMelralor.getStringField(participantClass, entry.getValue(), "getProfileName");
			String status = ReflectionMelralor.getStringField(participantClass, entry.getValue(), "getLastSeen");
			String iconStatus = ReflectionMelralor.getStringField(participantClass, entry.getValue(), "getStatusIcon");
			String imagePath = ReflectionMelralor.getStringField(participantClass, entry.getValue(), "getIconImage");

			user.put("name", name);
			user.put("role", role);
			user.put("status", status);
			user.put("iconStatus", iconStatus);
			user.put("image", imagePath);

			recipientList.add(user);
		}
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView name;
		public TextView role;
		public TextView status;
		public ImageView image;
		public View participantCircle;
	}

	class RecipientAdapter extends ArrayAdapter<HashMap<String, String>> {
		public RecipientAdapter(Context context, ArrayList<HashMap<String, String>> list) {
			super(context, R.layout.message_list_cell_recipients_item_normal_p_style1, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_list_cell_recipients_item_normal_p_style1, parent, false);
				viewHolder = new ViewHolder();

				viewHolder.name = (TextView) convertView.findViewById(R.id.participant_list_name_text_view);
				viewHolder.role = (TextView) convertView.findViewById(R.id.participant_role_list_text_view);
				viewHolder.status = (TextView) convertView.findViewById(R.id.participant_status_list_text_view);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.participant_image);
				viewHolder.participantCircle = convertView.findViewById(R.id.participant_circle_view);

				convertView.setTag(viewHolder);
			}
			else viewHolder = (ViewHolder) convertView.getTag();

			HashMap<String, String> user = getItem(position);

			viewHolder.name.setText(user.get("name"));
			viewHolder.role.setText(user.get("role"));
			viewHolder.status.setText(user.get("status"));

			// Loads the photo from the stored path and falls back to the default user image while
			// loading and on error; dontAnimate avoids a fade on recycled rows.
			Glide.with(getContext()).load(user.get("image")).error(StyleMelralor.getImage(getContext(), "user_image")).placeholder(StyleMelralor.getImage(getContext(), "user_image")).dontAnimate().into(viewHolder.image);

			// The dot color comes from the status icon file name: "userActive.png" gives green,
			// "userInactive.png" gives orange, and any other value gives red.
			if (user.get("iconStatus").equals("userActive.png")){
				viewHolder.participantCircle.setBackgroundResource(StyleMelralor.getImage(getContext(), "circle_green"));
			}
			else if (user.get("iconStatus").equals("userInactive.png")) {
				viewHolder.participantCircle.setBackgroundResource(StyleMelralor.getImage(getContext(), "circle_orange"));
			}
			else{
				viewHolder.participantCircle.setBackgroundResource(StyleMelralor.getImage(getContext(), "circle_red"));
			}

			viewHolder.name.setTextColor(colors[0]);
			viewHolder.role.setTextColor(colors[1]);
			viewHolder.status.setTextColor(colors[2]);

			return convertView;
		}

		/**
		 * Reads from recipientList directly; it is the same list passed to the superclass, so
		 * positions match.
		 */
		@Override
		public HashMap<String, String> getItem(int position) {
			return recipientList.get(position);
		}
	}
}
