/*
 * Fills each row of the company search results with a ProfileCompany's business name and address.
 * Rows are recycled: a ViewHolder cached in the row's tag holds its two TextViews, so the layout
 * is inflated and findViewById runs only when the list has no spare row to reuse.
 */
package com.melralor.upn.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.profile.model.ProfileCompany;

import java.util.List;

/**
 * Companies found by the search of the alumni profile form: business name and address. The list
 * given is kept, so the fragment refills it and calls notifyDataSetChanged.
 */
public class AlumniCompanySearchListAdapter extends ArrayAdapter<ProfileCompany> {

    public AlumniCompanySearchListAdapter(Context context, List<ProfileCompany> companies) {
        super(context, R.layout.profile_company_search_list_cell_item, companies);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // views are looked up once and stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.profile_company_search_list_cell_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.profile_company_name);
            viewHolder.address = (TextView) convertView.findViewById(R.id.profile_company_address);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row always carries the ViewHolder set by the branch above, since that
            // branch is the only place that inflates rows.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProfileCompany company = getItem(position);
        // A null name or address shows as empty text, so an incomplete company still gets a row.
        viewHolder.name.setText(company.getS_razonsocial());
        viewHolder.address.setText(company.getS_direccion());
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView address;
    }
}
