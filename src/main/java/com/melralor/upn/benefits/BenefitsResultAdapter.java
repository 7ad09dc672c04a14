/*
 * Binds each benefit to a row showing its title, publication and end dates, first category name
 * and small image. A ViewHolder caches the row's views across recycling. The category label's
 * background is tinted with the category color when one is given and cleared otherwise. Images
 * load through Glide, with the launcher icon as placeholder and as fallback.
 */
package com.melralor.upn.benefits;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.melralor.upn.R;
import com.melralor.upn.benefits.model.BenefitsVO;

import java.util.List;

public class BenefitsResultAdapter extends ArrayAdapter<BenefitsVO>{

	private int layout;
	private Context context;
	
	/**
	 * The resource id comes last here, unlike ArrayAdapter's own order, but it is forwarded to
	 * super in the usual position.
	 */
	public BenefitsResultAdapter(Context context, List<BenefitsVO> objects, int resource) {
		super(context, resource, objects);		
		
		layout=resource;
		this.context = context;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mainViewHolder;
		
		View vi=convertView;
		// A row is inflated and its views looked up only when there is no recycled view to reuse.
		if (convertView == null) {

			mainViewHolder = new ViewHolder();
			vi=LayoutInflater.from(getContext()).inflate(layout, parent, false);

	        mainViewHolder.title=(TextView)vi.findViewById(R.id.benefits_title);
	        mainViewHolder.category=(TextView)vi.findViewById(R.id.benefits_category);
	        mainViewHolder.publicationDate=(TextView)vi.findViewById(R.id.benefits_publication_date);
	        mainViewHolder.endDate=(TextView)vi.findViewById(R.id.benefits_end_date);
	        mainViewHolder.image=(ImageView)vi.findViewById(R.id.benefits_image);
			
			vi.setTag(mainViewHolder);
		} 
		else 
		{
		    mainViewHolder = (ViewHolder) vi.getTag();
		}
        
		BenefitsVO item=getItem(position);
        
		mainViewHolder.title.setText(item.getTitle());
		mainViewHolder.publicationDate.setText(item.getPub_date());
		mainViewHolder.endDate.setText(item.getEnd_date());
		// Each item must have at least one category, because only index 0 is read for the name and
		// the color.
		mainViewHolder.category.setText(item.getCategoryVOs().get(0).getName());
		
		// An empty color means no tint. Clearing the filter matters because a recycled row may
		// still carry the previous item's tint. Any non-empty value goes to Color.parseColor,
		// which throws on a string it cannot parse.
		if(!item.getCategoryVOs().get(0).getColor().equals("")){
			mainViewHolder.category.setTextColor(Color.WHITE);
			// SRC_ATOP paints the color only over the drawable's existing pixels, so the
			// background keeps its shape and takes the category color.
			mainViewHolder.category.getBackground().setColorFilter(Color.parseColor(item.getCategoryVOs().get(0).getColor()), PorterDuff.Mode.SRC_ATOP);
		} else {
			mainViewHolder.category.getBackground().clearColorFilter();
		}
        
		// The signature changes every six hours so cached images are refreshed
		Glide.with(this.getContext())
			.load(item.getImgSmall())
			.error(R.mipmap.ic_launcher)
			.placeholder(R.mipmap.ic_launcher)
			.dontAnimate()
		  	.signature(new ObjectKey(String.valueOf(System.currentTimeMillis() / (1000 * 60 * 60 * 6))))
			.into(mainViewHolder.image);

		return vi;
	}
	
	private static class ViewHolder {
	    TextView title;
	    TextView publicationDate;
	    TextView endDate;
	    TextView category;
	    ImageView image;
	    
	}
	
}
