/*
 * Binds each BenefitsVO in the backing list to one row of the benefits list. getView reuses or
 * inflates the row, loads the item image through Picasso with the logo as fallback, and sets the
 * title and an HTML-rendered description. Rows come only from the list passed to the constructor,
 * which ArrayAdapter holds and serves through getItem.
 */
package com.melralor.upn.benefitsnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.upn.R;
import com.melralor.upn.benefitsnew.model.BenefitsVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BenefitsListAdapter extends ArrayAdapter<BenefitsVO> {
    public BenefitsListAdapter(Context context, List<BenefitsVO> article) {
        super(context, R.layout.news_list_cell_item_normal_p_style1, article);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when the ListView offers no recycled row. The layout id passed to super in
        // the constructor is used only by ArrayAdapter's own getView, which this override
        // replaces, so this is the layout rows actually get.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.benefits_list_cell_item_normal_p_style1, parent, false);
        }

        ImageView mainImageView = (ImageView)convertView.findViewById(R.id.benefits_img_list_view);
        TextView mainTitleTextView = (TextView)convertView.findViewById(R.id.benefits_title_list_text_view);
        TextView mainDate = (TextView)convertView.findViewById(R.id.benefits_date_list_text_view);
        TextView mainDescText = (TextView)convertView.findViewById(R.id.benefits_detail_list_text_view);

        BenefitsVO item = getItem(position);

        // A null or empty URL cancels any pending load for this row and shows the logo. Otherwise the logo
        // shows while loading and after a failed load.
        if(item.getImg()!=null && !(item.getImg().equals(""))){
            Picasso.get().load(item.getImg()).error(R.drawable.logo).placeholder(R.drawable.logo).into(mainImageView);
        } else {
            Picasso.get().cancelRequest(mainImageView);
            mainImageView.setImageResource(R.drawable.logo);
        }
        mainTitleTextView.setText(item.getTitle());

        // API 24 and up needs an explicit mode, and FROM_HTML_MODE_LEGACY is the mode the older
        // one-argument fromHtml uses. That older call is deprecated there, so it runs only on
        // earlier devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            mainDescText.setText(Html.fromHtml(item.getDesc(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            mainDescText.setText(Html.fromHtml(item.getDesc()));
        }

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public BenefitsVO getItem(int position) {
        return super.getItem(position);
    }

}
