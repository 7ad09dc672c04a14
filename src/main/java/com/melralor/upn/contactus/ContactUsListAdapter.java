/*
 * Turns ContactUsVO items into list rows, using one of two layouts chosen by the key string. For
 * the alumni key, a row is either a header showing a title or a contact line whose icon and text
 * style follow the item's type. Tapping a contact line opens the dialer or a mail chooser. For any
 * other key, each row is a person card with branch, name, phone, email and a profile image loaded
 * by Picasso, and it has separate tap areas for mail and phone. The click handlers do not use the
 * item captured when the row was built. They look it up again in LIST by row position.
 */
package com.melralor.upn.contactus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.upn.R;
import com.melralor.upn.contactus.model.ContactUsVO;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Custom Adapter for the Contact Us List
 *
 */
public class ContactUsListAdapter extends ArrayAdapter<ContactUsVO> {

    /**
     * Used by callPhone and sendEmail to start the dial and chooser activities and to read the
     * chooser title and error strings.
     */
    Context context;
    private ContactUsListFragment contactUsListFragment;
    /**
     * Selects the row layout. "com.melralor.alumni" uses header and contact rows in style1, and any
     * other key uses the person-card layout. It must be non-null, because getView calls equals on
     * it.
     */
    String key = "";

    /**
     * The same list object that the constructor hands to the ArrayAdapter superclass. The click
     * handlers index into it with the row position.
     */
    List<ContactUsVO> LIST ;

    /**
     * Static, so one logging Picasso instance is shared by every adapter. It is built on the first
     * person-card row that is bound, and its listener prints the stack trace of any failed image
     * load.
     */
    private static Picasso sLoggingPicasso;


    public ContactUsListAdapter(Context context, List<ContactUsVO> objects,
                                ContactUsListFragment newsListFragment, String key) {
        // The superclass gets the person-card layout id, but getView inflates its own layouts and
        // never calls super.getView.
        super(context, R.layout.contactus_list_cell_item_normal_p_style1, objects);

        contactUsListFragment = newsListFragment;
        this.context = context;
        this.LIST = objects ;
        this.key = key ;
    }


    /**
     * Builds a row in two passes that both test key the same way. The first pass inflates the
     * layout for the key and fills a ViewHolder with that layout's views. The second pass binds
     * the item at position. The holder fields read in the second pass exist only in the layout
     * chosen in the first pass, so the two key checks must stay identical. Otherwise the binding
     * code reads null views.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        //Get the ContactUsVO Object
           ViewHolder holder;
        final ContactUsVO news = getItem(position);
        if (key.equals("com.melralor.alumni")) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The alumni layout supplies only contactlinear, contactText, branchName and
            // contactIcon. The binding code below uses no other holder field for this key.
            holder = new ViewHolder();
            // USE STYLE 1
            convertView = inflater.inflate(R.layout.contactus_list_cell_item_style1,
                    parent, false);
            holder.contactlinear = convertView.findViewById(R.id.contactlinear);
            holder.contactText = convertView.findViewById(R.id.contactText);
            holder.branchName = convertView.findViewById(R.id.branchName);
            holder.contactIcon = convertView.findViewById(R.id.contactIcon);
        } else {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // USE STYLE 1
            convertView = inflater.inflate(R.layout.contactus_list_cell_item_style1,
                    parent, false);
            holder.contactlinear = convertView.findViewById(R.id.contactlinear);
            holder.contactText = convertView.findViewById(R.id.contactText);
            holder.branchName = convertView.findViewById(R.id.branchName);
            holder.contactIcon = convertView.findViewById(R.id.contactIcon);
        }
        convertView.setTag(holder);
        }
        else {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The card layout supplies the image, name, phone, mail and branch views, plus the
                // two tap areas and their enclosing blocks.
                holder = new ViewHolder();
                // USE STYLE 1
                convertView = inflater.inflate(R.layout.contactus_list_cell_item_normal_p_style1,
                        parent, false);
                holder.maillinear = convertView.findViewById(R.id.maillinear);
                holder.profileImagell = convertView.findViewById(R.id.profileImagell);
                holder.mNewsImgView = convertView.findViewById(R.id.image);
                holder.branchName = convertView.findViewById(R.id.branchName);
                holder.name = convertView.findViewById(R.id.name);
                holder.phone = convertView.findViewById(R.id.phone);
                holder.email = convertView.findViewById(R.id.mail);
                // mailClick and maillinear both hold the maillinear view. The first one gets the
                // click listener and the second one gets the visibility call.
                holder.mailClick = convertView.findViewById(R.id.maillinear);
                holder.phoneClick = convertView.findViewById(R.id.phonelinear);
            } else {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // USE STYLE 1
                convertView = inflater.inflate(R.layout.contactus_list_cell_item_normal_p_style1,
                        parent, false);
                holder.maillinear = convertView.findViewById(R.id.maillinear);
                holder.profileImagell = convertView.findViewById(R.id.profileImagell);
                holder.mNewsImgView = convertView.findViewById(R.id.image);
                holder.branchName = convertView.findViewById(R.id.branchName);
                holder.name = convertView.findViewById(R.id.name);
                holder.phone = convertView.findViewById(R.id.phone);
                holder.email = convertView.findViewById(R.id.mail);
                holder.mailClick = convertView.findViewById(R.id.maillinear);
                holder.phoneClick = convertView.findViewById(R.id.phonelinear);
            }
            convertView.setTag(holder);
        }


        // Second pass: fills the holder's views from the item, using the layout picked above.
        if (key.equals("com.melralor.alumni")) {
            // Header rows show only branchName, with the item's name as the title, and hide the
            // icon and contact line. cellId is compared with equals, so it must be non-null;
            // getListNewsClient passes "" as its default.
            if (news.getCellId().equals("header")) {
                holder.branchName.setText(news.getName());
                holder.contactIcon.setVisibility(View.GONE);
                holder.contactlinear.setVisibility(View.GONE);
                holder.branchName.setVisibility(View.VISIBLE);
            } else {
                // The type picks the style. "name" makes the text black, bold and size 16 with no
                // icon change. "phone" and "whatsapp" show a bundled icon. "email" loads the
                // item's img into the icon. Any other type only gets its text set.
                if (news.getType().equals("name")){
                    holder.contactText.setTextColor(Color.parseColor("#000000"));
                    holder.contactText.setTypeface(holder.contactText.getTypeface(), Typeface.BOLD);
                    holder.contactText.setTextSize(16);
                }else if( news.getType().equals("phone") ) {
                    holder.contactIcon.setVisibility(View.VISIBLE);

                    // Glide uses the same drawable as image, placeholder and error image, and
                    // dontAnimate shows it at once without a cross-fade.
                    com.bumptech.glide.Glide.with(getContext())
                             .load(R.drawable.phone_icon)
                             .error(R.drawable.phone_icon)
                             .placeholder(R.drawable.phone_icon)
                             .dontAnimate()
                             .into(holder.contactIcon);
                }else if( news.getType().equals("whatsapp")) {
                    holder.contactIcon.setVisibility(View.VISIBLE);

                    com.bumptech.glide.Glide.with(getContext())
                            .load(R.drawable.whatsapp_icon_2)
                            .error(R.drawable.whatsapp_icon_2)
                            .placeholder(R.drawable.whatsapp_icon_2)
                            .dontAnimate()
                            .into(holder.contactIcon);
                }else if( news.getType().equals("email") ) {

                    // The mail icon is shown while the item's img loads and also when that load
                    // fails.
                    com.bumptech.glide.Glide.with(getContext())
                            .load(news.getImg())
                            .error(R.drawable.mail_icon)
                            .placeholder(R.drawable.mail_icon)
                            .dontAnimate()
                            .into(holder.contactIcon);
                }
                // Contact rows show the contact line and hide the header text, which is the
                // reverse of the header case above.
                holder.contactText.setText(news.getName());
                holder.contactlinear.setVisibility(View.VISIBLE);
                holder.branchName.setVisibility(View.GONE);
            }

            // Types containing "phone" or "whatsapp" dial, and contains() also matches longer
            // type strings; "email" rows mail. The number or address is the row's name text.
            holder.contactText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(news.getType().contains("phone") || news.getType().contains("whatsapp") ){
                        // Dials the row's name text, looked up by position. For example, a "phone"
                        // item named "987654321" opens the dialer with tel:987654321.
                        callPhone(LIST.get(position).getName());
                    } else if (news.getType().equals("email")) {
                        sendEmail(LIST.get(position).getName());
                    }
                }
            });
        } else {

            // Card rows. The mail area mails the item's email and the phone area dials its phone.
            // Both are read from LIST at this row's position when the tap happens.
            holder.mailClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmail(LIST.get(position).getEmail());
                }
            });
            holder.phoneClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone(LIST.get(position).getPhone());
                }
            });

            // The logging Picasso is built only once, on the first card row, and is kept in the
            // static field from then on.
            if (sLoggingPicasso == null) {
                Picasso.Builder builder = new Picasso.Builder(getContext());
                builder.listener(new Picasso.Listener()
                {@Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                    exception.printStackTrace();
                }});

                sLoggingPicasso = builder.build();
            }
            Picasso built = sLoggingPicasso;
            built.load(news.getImg()).into(holder.mNewsImgView);


            // A second request for the same img and ImageView through the default Picasso
            // instance. It shows user_img_placeholder while waiting and on error.
            Picasso.get()
                    .load(news.getImg())
                    .error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder)
                    .into(holder.mNewsImgView);

            holder.branchName.setText(news.getBranchName());
            holder.name.setText(news.getName());
            // The phone number is drawn in #FDBA30. The underline flag is OR-ed into the existing
            // paint flags, so any flags already set stay set.
            holder.phone.setTextColor(Color.parseColor("#FDBA30"));
            holder.phone.setPaintFlags(holder.phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.phone.setText(news.getPhone());
            holder.email.setText(news.getEmail());
            holder.maillinear.setVisibility(View.VISIBLE);
            holder.profileImagell.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public ContactUsVO getItem(int position) {
        return super.getItem(position);
    }

    /**
     * The item's level is returned as the view type. ListView expects a type from 0 to
     * getViewTypeCount() - 1, so every level must be 0 or 1.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * View Holder for the Contact Us List
     *
     */
    private static class ViewHolder {
        /**
         * branchName is filled for both layouts. contactText, contactlinear and contactIcon are
         * filled only for the alumni layout. The remaining fields are filled only for the card
         * layout.
         */
        TextView branchName;
        TextView name;
        TextView phone;
        TextView email;
        TextView contactText;
        LinearLayout contactlinear;
        ImageView contactIcon;
        ImageView mNewsImgView;
        LinearLayout mailClick;
        LinearLayout phoneClick;
        LinearLayout maillinear;
        LinearLayout profileImagell;
    }


    /**
     * Opens the dialer with "tel:" followed by the raw number. ACTION_DIAL only pre-fills the
     * dialer and does not place the call. If no app handles the intent, the exception is printed
     * and the user sees nothing.
     */
    public void callPhone(String phonenum){
        String uri = "tel:" +phonenum ;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends an ACTION_SEND text/plain intent with the single address as EXTRA_EMAIL, shown through
     * a chooser titled with course_detail_choose_email. If no activity can take it, a short toast
     * with course_detail_error_send_email appears instead.
     */
    public void sendEmail(String emailId){
        String[] recipients = {emailId};
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto:"));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);

        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.course_detail_choose_email)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
        }

    }


    private class MyListener implements View.OnClickListener {
        private Context mContext;
        private String mValue;

        public MyListener(Context context,String value) {
            mContext = context;
            mValue = value;
        }

        @Override
        public void onClick(View arg0) {
            if(mValue.equals("-")){
                return;
            } else{
                String[] recipients = {mValue};
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, recipients);

                try {
                    mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.course_detail_choose_email)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, mContext.getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
