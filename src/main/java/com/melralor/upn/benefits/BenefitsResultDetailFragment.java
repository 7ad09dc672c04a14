/*
 * Shows one benefit passed in the fragment arguments: its title, its first category as a badge
 * tinted with that category's colour, its publication and end dates, its HTML description in a
 * WebView and its image loaded with Glide. onCreateView must run first, because it stores the
 * benefit that onCreateOptionsMenu and onOptionsItemSelected read later. The options menu gets a
 * "more" action only when the benefit has a URL, and choosing it opens that URL in
 * MelralorWebView. onResume and onPause pass the fragment's lifecycle on to the WebView.
 */
package com.melralor.upn.benefits;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.utils.MelralorWebView;
import com.melralor.upn.R;
import com.melralor.upn.benefits.model.BenefitsVO;

public class BenefitsResultDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME           = "BENEFITS DETAIL";
    /**
     * Static, so every instance shares it; it holds the host's action bar from the most recent
     * onCreateView.
     */
    public  static ActionBar actionBar = null;

    /**
     * Set from the arguments in onCreateView; both menu callbacks read it and so depend on that
     * call having happened.
     */
    private BenefitsVO      benefitsVO;
    /**
     * Kept as a field so that onResume and onPause can reach the WebView after the view is built.
     */
    WebView mBenefitsDesc;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.benefits_detail_view_normal_p_style1, container, false);
        screenName = SCREEN_NAME;
        // The host activity must be an AppCompatActivity, or this cast throws ClassCastException.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.benefits_detail_title);
        actionBar.setSubtitle(null);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);


        TextView title = (TextView) view.findViewById(R.id.benefits_title);
        TextView category = (TextView) view.findViewById(R.id.benefits_category);
        TextView publication_date = (TextView) view.findViewById(R.id.benefits_publication_date);
        TextView end_date = (TextView) view.findViewById(R.id.benefits_end_date);
        mBenefitsDesc = (WebView) view.findViewById(R.id.benefits_detail_desc_list_text_view);
        ImageView img = (ImageView) view.findViewById(R.id.benefits_detail_img_list_view);

        Bundle bundle = getArguments();
        // The list fragment puts the tapped item under this same "benefits" key.
        benefitsVO = (BenefitsVO) bundle.get("benefits");

        title.setText(benefitsVO.getTitle());
        // Only the first category is shown, so the category list must hold at least one entry, or
        // get(0) throws.
        category.setText(benefitsVO.getCategoryVOs().get(0).getName());
        // An empty colour keeps the layout's default badge; any other value must be a string
        // Color.parseColor accepts, such as "#FF0000", and it tints the background with SRC_ATOP
        // while the text turns white.
        if(!benefitsVO.getCategoryVOs().get(0).getColor().equals("")) {
            category.setTextColor(Color.WHITE);
            category.getBackground().setColorFilter(Color.parseColor(benefitsVO.getCategoryVOs().get(0).getColor()), PorterDuff.Mode.SRC_ATOP);
        }
        publication_date.setText(benefitsVO.getPub_date());
        end_date.setText(benefitsVO.getEnd_date());

        String desc = benefitsVO.getDesc();
        mBenefitsDesc.getSettings().setDefaultTextEncodingName("utf-8");
        // A null base URL loads the description as inline HTML, decoded as UTF-8 to match the
        // default encoding set above.
        mBenefitsDesc.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);


        // The launcher icon is shown while the image loads and stays there if loading fails;
        // dontAnimate turns off the transition.
        Glide.with(BenefitsResultDetailFragment.this.getContext())
                .load(benefitsVO.getImg())
                .error(R.mipmap.ic_launcher)
                .placeholder(R.mipmap.ic_launcher)
                .dontAnimate()
                .into(img);

        // This is called after benefitsVO is set, so onCreateOptionsMenu can already read the URL.
        setHasOptionsMenu(true);

        return view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case R.id.menu_link_more:

                // The title and screen name travel as extras next to the URL, under the
                // "melralor." keys.
                String url = benefitsVO.getUrl();

                Intent intent = new Intent(getActivity(), MelralorWebView.class);
                intent.putExtra("melralor.KEY_URL", url);
                intent.putExtra("melralor.KEY_TITLE", getString(R.string.benefits_detail_title));
                intent.putExtra("melralor.KEY_SCREEN_NAME", SCREEN_NAME);
                startActivity(intent);


                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_benefits, menu);
        // The menu resource is shared with the list screen, so the list, filter and search actions
        // are removed here.
        menu.removeItem(R.id.menu_benefits_save);
        menu.removeItem(R.id.menu_benefits_prefrences);
        menu.removeItem(R.id.menu_benefits_search);
        menu.removeItem(R.id.menu_benefits_cleanfilter);

        // Hide the "more" link when the benefit has no usable URL
        if(benefitsVO.getUrl() == null || benefitsVO.getUrl().equals("null") || benefitsVO.getUrl().equals("")){
            // The literal text "null" counts the same as a missing or empty URL.
            menu.removeItem(R.id.menu_link_more);
        }

    }

    @Override public void onResume() {
        super.onResume();
        // The null check covers a lifecycle call that arrives before onCreateView has found the
        // WebView.
        if(this.mBenefitsDesc != null){
            this.mBenefitsDesc.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(this.mBenefitsDesc != null){
            this.mBenefitsDesc.onPause();
        }
    }


}
