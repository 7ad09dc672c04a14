/*
 * Adapts a conversation's messages to a list, drawing each as a chat bubble on the left or the
 * right according to the message's side. getItemViewType maps that side to a view type, and
 * getView inflates the matching layout and caches its views in a ViewHolder. The count, item and
 * id methods read the same list that was given to the constructor.
 */
package com.melralor.upn.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.message.model.MessageDetailVO;

import java.util.List;

public class MessageDetailAdapter extends ArrayAdapter<MessageDetailVO> {

	/**
	 * Same list object handed to the base adapter; getCount, getItem and getItemViewType read it
	 * directly.
	 */
	private List<MessageDetailVO> messages;

	public MessageDetailAdapter(Context context, List<MessageDetailVO> values) {
		super(context, R.layout.message_list_cell_item_normal_p_style1, values);
		messages=values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		int type = getItemViewType(position);

		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Both layouts expose the same three views, so one holder shape serves either type.
			if(type==0){

				convertView = inflater.inflate(R.layout.message_detail_cell_left_normal_p_style1, parent, false);
				holder = new ViewHolder();
				holder.messageDisplay= (TextView) convertView.findViewById(R.id.message_text);
				holder.messageDate= (TextView) convertView.findViewById(R.id.message_date);
				holder.chatImage= (LinearLayout) convertView.findViewById(R.id.message_chat_container);
			}
			else{
				convertView = inflater.inflate(R.layout.message_detail_cell_right_normal_p_style1, parent, false);
				holder = new ViewHolder();
				holder.messageDisplay= (TextView) convertView.findViewById(R.id.message_text);
				holder.messageDate= (TextView) convertView.findViewById(R.id.message_date);
				holder.chatImage= (LinearLayout) convertView.findViewById(R.id.message_chat_container);
			}

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageDetailVO message = getItem(position);
		if(type==0){
			holder.messageDisplay.setText(message.getMessageDisplay());
			holder.messageDate.setText(message.getMessageDate());
		}
		else{
			// Only right-side bubbles get the red cloud background; left ones keep their layout's
			// default.
			Drawable drawableCloudRed = getContext().getResources().getDrawable(R.drawable.chat_cloud_red_sliced);
			holder.chatImage.setBackgroundDrawable(drawableCloudRed);
			holder.messageDisplay.setText(message.getMessageDisplay());
			holder.messageDate.setText(message.getMessageDate());
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// LEFT is type 0 and everything else is type 1, matching the two branches in getView.
		if(this.messages.get(position).getType()==MessageDetailVO.TYPE.LEFT){
			return 0;
		}else{
			return 1;
		}
	}

	@Override
	public int getCount() {

		return this.messages.size();
	}

	@Override
	public MessageDetailVO getItem(int position) {

		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Positions serve as ids, so an id stays tied to a message only while the list is not
		// reordered.
		return position;
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	private static class ViewHolder {

		TextView messageDisplay;
		TextView messageDate;
		LinearLayout chatImage;
	}
}
