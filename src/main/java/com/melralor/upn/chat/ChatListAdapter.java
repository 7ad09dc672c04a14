/*
 * Turns a list of chat messages into list rows of three kinds: bot, customer and option. The kind
 * comes from each item's type string. getView inflates the matching layout once per recycled row
 * and caches its views in a ViewHolder tag. It then sets the text, underlines and colours a link
 * found in the message, and adds the time for non-option rows. The adapter reads the same list
 * object it was built with, so changes made through getItemList show after a data change notice.
 * Two long-click listeners copy the trimmed text of bot or customer bubbles to the clipboard with
 * a toast.
 */
package com.melralor.upn.chat;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melralor.upn.R;
import com.melralor.upn.chat.model.ChatVO;

import java.util.List;

public class ChatListAdapter extends ArrayAdapter<ChatVO> {
    /**
     * Expects the clicked view to be, or contain, the bot content text view; otherwise the lookup
     * returns null and reading its text throws.
     */
    private View.OnLongClickListener copyToClipboardBot = new View.OnLongClickListener() {

        public  boolean onLongClick(View v)
        {
            TextView view = (TextView) v.findViewById(R.id.chat_cell_bot_content_text_view);
            storeInClipboard(view.getText().toString().trim());

            return true;
        }
    };

    /**
     * Same as the bot listener, but for the customer bubble's text view.
     */
    private View.OnLongClickListener copyToClipboardCustomer = new View.OnLongClickListener() {

        public  boolean onLongClick(View v)
        {
            TextView view = (TextView) v.findViewById(R.id.chat_cell_customer_content_text_view);
            storeInClipboard(view.getText().toString().trim());
            return true;
        }
    };
    /**
     * Caches the row's views so reused rows skip findViewById. dateTime and sendStatus stay null
     * for option rows.
     */
    private class ViewHolder{
        TextView message;
        TextView dateTime;
        ImageView sendStatus;
    }

    /**
     * The same list given to the superclass; the count, item and view type overrides all read it
     * directly.
     */
    private List<ChatVO> messages;
    public ChatListAdapter(@NonNull Context context, @NonNull List<ChatVO> objects) {
        // The layout passed here is not used for rows, because getView inflates its own layouts.
        super(context, R.layout.message_list_cell_item_normal_p_style1, objects);
        this.messages = objects;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {

        ViewHolder viewHolder;
        // Reuse is safe because ListView only passes back a convertView inflated for this same
        // view type.
        int type = getItemViewType(position);

        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Type 0 is bot, 1 is customer, and every other type string falls through to the
            // option layout.
            if(type == 0){
                convertView = inflater.inflate(R.layout.chat_cell_bot_style1,parent,false);
                viewHolder = new ViewHolder();
                viewHolder.message = (TextView) convertView.findViewById(R.id.chat_cell_bot_content_text_view);
                viewHolder.dateTime = (TextView) convertView.findViewById(R.id.chat_cell_bot_date_text_view);
                viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.chat_cell_bot_sent_status);
            }else if(type == 1){
                convertView = inflater.inflate(R.layout.chat_cell_customer_style1,parent,false);
                viewHolder = new ViewHolder();
                viewHolder.message = (TextView) convertView.findViewById(R.id.chat_cell_customer_content_text_view);
                viewHolder.dateTime = (TextView) convertView.findViewById(R.id.chat_cell_customer_date_text_view);
                viewHolder.sendStatus = (ImageView) convertView.findViewById(R.id.chat_cell_customer_sent_status);
            }else{
                convertView = inflater.inflate(R.layout.chat_cell_options,parent,false);
                viewHolder = new ViewHolder();
                viewHolder.message = (TextView) convertView.findViewById(R.id.chat_option_tv);
            }

            // The holder is stored on the row so the branch below can retrieve it when the row is
            // recycled.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The plain message is always set first, so a recycled row that held a highlighted link
        // loses its spans.
        ChatVO item= getItem(position);
        viewHolder.message.setText(item.getMessage());
        if(!item.isOption() &&
            !item.getUrl().equals("") &&
            !item.getUrl().equals("null") &&
            !item.getUrl().equals("-") &&
            !item.getUrl().equals("false") &&
            item.getMessage().contains(item.getUrl())
            ){
            /** =======================================================================================
             *   </Highlighted_Links>
             *  =======================================================================================
             */
            SpannableString content = new SpannableString(item.getMessage());
            // Only the first occurrence of the URL is styled. For example, with message "read the
            // guide here" and URL "guide", indexOf gives 9, so the span covers 9 to 14. Non-option
            // items must have a non-null URL, or the equals checks above throw.
            content.setSpan(new UnderlineSpan(), item.getMessage().indexOf(item.getUrl()), item.getMessage().indexOf(item.getUrl()) + item.getUrl().length(), 0);
            content.setSpan(new ForegroundColorSpan(Color.BLUE),item.getMessage().indexOf(item.getUrl()), item.getMessage().indexOf(item.getUrl()) + item.getUrl().length(),0);
            viewHolder.message.setText(content);
        }
        // Option rows have no time view, so their dateTime is null and must be skipped.
        if(type != 2){ //options don't have time
            viewHolder.dateTime.setText(item.getTime());
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // A type equal to neither constant, including an unknown one, is shown as an option row.
        if(messages.get(position).getType().equals(ChatConstants.TYPE_BOT)){
            return 0;
        }
        if(messages.get(position).getType().equals(ChatConstants.TYPE_CUSTOMER)){
            return 1;
        }
        return 2;
    }

    @Override
    public int getCount() {
        // Reads the live list, so items added to it count once the adapter is notified.
        return this.messages.size();
    }

    @Override
    public ChatVO getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed above.
        return position;
    }

    public List<ChatVO> getItemList(){
        return this.messages;
    }

    private void storeInClipboard(String message){
        // Before API level 11 only the older text clipboard exists; later versions use ClipData
        // with the chat_message label.
        if(Build.VERSION.SDK_INT <11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(message);
        }else{

            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getContext().getString(R.string.chat_message),message);
            clipboard.setPrimaryClip(clip);

        }
        // The toast shows on both paths, confirming the copy.
        Toast.makeText(getContext(), getContext().getString(R.string.chat_copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns 3, which covers the values 0, 1 and 2 from getItemViewType.
     */
    @Override
    public int getViewTypeCount(){
        return ChatConstants.TYPE_COUNT;
    }

}
