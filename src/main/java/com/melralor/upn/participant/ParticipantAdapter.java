package com.melralor.upn.participant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.upn.R;
import com.melralor.upn.participant.model.ParticipantVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * One row per participant: photo, name, role, last seen and a status dot. In selection mode each
 * row also shows a check box; the selection is kept by participant id, so it survives a reload.
 */
public class ParticipantAdapter extends ArrayAdapter<ParticipantVO> {

    private boolean selectable;
    private HashSet<String> selectedIds = new HashSet<>();

    public ParticipantAdapter(Context context, List<ParticipantVO> items, boolean selectable) {
        super(context, R.layout.participant_list_cell_item_normal_p_style1, items);
        this.selectable = selectable;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView role;
        TextView lastSeen;
        View circle;
        CheckBox check;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.participant_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.participant_cell_image);
            holder.name = (TextView) convertView.findViewById(R.id.participant_cell_name);
            holder.role = (TextView) convertView.findViewById(R.id.participant_cell_role);
            holder.lastSeen = (TextView) convertView.findViewById(R.id.participant_cell_last_seen);
            holder.circle = convertView.findViewById(R.id.participant_cell_circle);
            holder.check = (CheckBox) convertView.findViewById(R.id.participant_cell_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ParticipantVO item = getItem(position);
        holder.name.setText(item.getName());
        holder.role.setText(item.getProfileName());
        holder.lastSeen.setText(item.getLastSeen());

        // Green for a connected user, orange for an away user, red for any other state.
        if (ParticipantConstants.STATUS_ACTIVE.equals(item.getStatusIcon())) {
            holder.circle.setBackgroundResource(R.drawable.circle_green);
        } else if (ParticipantConstants.STATUS_INACTIVE.equals(item.getStatusIcon())) {
            holder.circle.setBackgroundResource(R.drawable.circle_orange);
        } else {
            holder.circle.setBackgroundResource(R.drawable.circle_red);
        }

        // The placeholder shows while loading, and stays for an empty or failing url.
        Glide.with(getContext()).load(item.getIconImage()).error(R.drawable.user_img_placeholder)
                .placeholder(R.drawable.user_img_placeholder).dontAnimate().into(holder.image);

        holder.check.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selectedIds.contains(item.getId()));

        return convertView;
    }

    /**
     * Selects the participant at the position, or unselects it when it was selected.
     */
    public void toggle(int position) {
        String id = getItem(position).getId();
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
    }

    /**
     * The selected participants, in list order.
     */
    public List<ParticipantVO> getSelected() {
        List<ParticipantVO> selected = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (selectedIds.contains(getItem(i).getId())) {
                selected.add(getItem(i));
            }
        }
        return selected;
    }
}
