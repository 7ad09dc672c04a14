/*
 * Fetches the chatbot channel id and token and opens the chat web page with them, reusing a cached
 * pair while it is fresh. Callers set the key and optionally a progress dialog and forceRefresh,
 * then call executeTask with ACTION_FETCH_TOKEN. If the cached entry's last update is due for
 * refresh or a refresh is forced, the mashup runs and the dialog shows. Otherwise launchChatView
 * starts at once from AvaamoChatModel. mashupFinishedWithResponse parses chatbotResponse, caches
 * and persists the new pair, and launches the view, or shows a toast for a NOK or unknown status.
 * Both error callbacks only hide the dialog after the superclass has handled the error.
 */
package com.melralor.upn.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.chat.model.AvaamoChatModel;
import com.melralor.upn.chat.model.AvaamoChatVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AvaamoChatTask extends MelralorTask {

    /**
     * When true, executeTask calls the mashup even if the cached token is still fresh.
     */
    private boolean forceRefresh = false;
    private boolean pageRefresh = false;
    /**
     * Optional. While it is null, showProgressDialog does nothing.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Selects the cached token entry and is passed on to the web view as the "com.melralor.key"
     * extra, so it must be set before executeTask.
     */
    private String key;
    /**
     * Stored so that the asynchronous response callback can tell which request it is answering.
     */
    private String action;
    public AvaamoChatTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String mashupName, HashMap<String, Object> params) {
        super.showError = true;
        super.forceToResponse = true;
        // action must not be null, because switching on a null String throws a
        // NullPointerException.
        this.action = action;
        switch (action) {
            case ChatConstants.ACTION_FETCH_TOKEN:
                /**
                 * Check if data is old, then call mashup
                 */

                if(isTimeToRefresh(AvaamoChatModel.getInstance().getLastUpdate(key)) || forceRefresh){
                    // The dialog shows only when callMashup returns true; otherwise any open
                    // dialog is dismissed.
                    if (callMashup(mashupName, params)) {
                        showProgressDialog(true);
                    } else {
                        showProgressDialog(false);
                    }
                }else{
                   /**
                    * Cached token is still fresh, launch the chat view with it
                    */
                   launchChatView(

                            AvaamoChatModel.getInstance().getChatVO(key).getChannelId(),
                            AvaamoChatModel.getInstance().getChatVO(key).getToken()
                   );
                }
                break;
        }
        // Returns false on every path, including when the cached token is reused.
        return false;
    }


    @Override
    public void mashupFinishedWithResponse(Object VOMap) throws MelralorException {
        super.mashupFinishedWithResponse(VOMap);
        // The dialog is hidden before parsing, so it closes whether or not parsing succeeds.
        showProgressDialog(false);
        /**
         * Map Response information
         */
        if( response != null) {
            try {
                // Only ACTION_FETCH_TOKEN responses are handled; a response to any other action is
                // ignored.
                switch (action){
                    /**
                     * Fetch CHATBOT TOKEN
                     */
                    case ChatConstants.ACTION_FETCH_TOKEN:
                        /**
                         * First check for the result of mashup, go as error if mashup fetch doesn't exist
                         */
                        JSONObject chatmobileBanner = response.getJSONObject("chatbotResponse");
                        if(chatmobileBanner != null){

                            // getString and getJSONObject throw JSONException when the key is
                            // missing. That is caught below, printed and shown as the generic error.
                            String status = chatmobileBanner.getString("status");
                            JSONObject details = chatmobileBanner.has("details") ?
                                                 chatmobileBanner.getJSONObject("details"):
                                                 null;
                            switch (status){
                                case "OK":
                                    // If details or either field is missing, nothing happens: no
                                    // cache update, no view and no message.
                                    if(details != null &&
                                       details.has("token") &&
                                       details.has("channelId")){
                                        AvaamoChatVO chatvoTemp = new AvaamoChatVO();
                                        chatvoTemp.setToken(details.getString("token"));
                                        chatvoTemp.setChannelId(details.getString("channelId"));
                                        AvaamoChatModel.getInstance().setChatVO(key,chatvoTemp);
                                        AvaamoChatModel.getInstance().setLastUpdate(key);
                                        // Saved before launching so that a later executeTask
                                        // within the refresh window reuses this token without
                                        // calling the mashup.
                                        AvaamoChatModel.getInstance().persistData();

                                        launchChatView(
                                            AvaamoChatModel.getInstance().getChatVO(key).getChannelId(),
                                            AvaamoChatModel.getInstance().getChatVO(key).getToken()
                                        );

                                    }
                                    break;
                                case "NOK":
                                    // The server's message is shown when present, with the generic
                                    // error text passed as the fallback.
                                    String message = JsonParser.getString(chatmobileBanner,"message",getContext().getString(R.string.defaultError));
                                    showToast(message);
                                    break;
                                // Any status other than "OK" or "NOK" is reported with the generic
                                // error.
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getContext().getString(R.string.defaultError));
            }
        }
    }

    /**
     * Launch the embedded landing view for Avaamo
     * @param channelId
     * @param channelToken
     */
    private void launchChatView(String channelId,String channelToken){

        // Does nothing when the context or either value is null. The format puts the channel id
        // into the path placeholder and the token into the user_info query placeholder.
        if(context != null &&
                channelToken != null &&
                channelId != null){
            String url=String.format(ChatConstants.CHATBOT_URL,channelId,channelToken);
            Intent intent = new Intent(context, AvaamoChatWebView.class);
            intent.putExtra(AvaamoChatWebView.KEY_URL,url);
            intent.putExtra(AvaamoChatWebView.KEY_TITLE,context.getString(R.string.chat_list_title));
            intent.putExtra(AvaamoChatWebView.KEY_SCREEN_NAME,"");
            // KEY_MORE set to true makes the web view add its open-in-browser menu item.
            intent.putExtra(AvaamoChatWebView.KEY_MORE, true);
            // The web view offers the in-app conversation (ChatActivity) of the same key.
            intent.putExtra("com.melralor.key", key);
            context.startActivity(intent);

        }

    }

    /**
     * Error paths only hide the dialog; the superclass call decides how the error is reported.
     */
    @Override
    public void mashupFinishedWithError(Object responseError) throws MelralorException {
        super.mashupFinishedWithError(responseError);
        showProgressDialog(false);
    }

    @Override
    public void mashupNetworkError(Object responseError) throws MelralorException {
        super.mashupNetworkError(responseError);
        showProgressDialog(false);
    }

    /**
     * Toggles the dialog only when its state differs from the request, so repeated calls are
     * harmless.
     */
    private void showProgressDialog(boolean show) {
        if(mProgressDialog != null) {
            if (show && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            } else if (!show && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    public void setProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }
    public void setForceRefresh(boolean value){
        this.forceRefresh = value;
    }
    public void setKey(String key){
        this.key = key;
    }

}
