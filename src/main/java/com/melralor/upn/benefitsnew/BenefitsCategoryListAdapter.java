/*
 * Turns a list of CategoryVO into list rows that show only a category image and name. Each row
 * reuses a recycled view when one is offered and hides the date and detail text views of its
 * layout. The image is loaded with Picasso, falling back to the app logo.
 */
package com.melralor.upn.benefitsnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.benefitsnew.model.CategoryVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BenefitsCategoryListAdapter extends ArrayAdapter<CategoryVO> {

    public BenefitsCategoryListAdapter(Context context, List<CategoryVO> objects) {
        super(context, R.layout.news_list_cell_item_normal_p_style1, objects);
    }

    @SuppressLint("SimpleDateFormat") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the benefits row layout only when no recycled row is offered; a recycled row is
        // simply rebound below.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.benefits_list_cell_item_normal_p_style1, parent, false);
        }

        ImageView  imageView            = (ImageView) convertView.findViewById(R.id.benefits_img_list_view);

        TextView mTitle                 = (TextView) convertView.findViewById(R.id.benefits_title_list_text_view);
        TextView mDate                  = (TextView) convertView.findViewById(R.id.benefits_date_list_text_view);
        TextView mDetail                = (TextView) convertView.findViewById(R.id.benefits_detail_list_text_view);

        mDate.setVisibility(View.GONE);
        mDetail.setVisibility(View.GONE);

        CategoryVO category = getItem(position);

        // A null or empty image path skips Picasso, which rejects an empty path.
        if (category.getCategoryImage() != null && !category.getCategoryImage().equals("")) {
            Picasso.get()
                    .load(category.getCategoryImage())
                    .error(R.drawable.logo)
                    .placeholder(R.drawable.logo)
                    .into(imageView);
        } else {
            // Cancels any load still pending on a recycled view, so an older image cannot replace
            // the logo set next.
            Picasso.get().cancelRequest(imageView);
            imageView.setImageResource(R.drawable.logo);
        }

        mTitle.setText(category.getCategoryName());

        return convertView;
    }

    @Override
    public CategoryVO getItem(int position) {
        return super.getItem(position);
    }
}
