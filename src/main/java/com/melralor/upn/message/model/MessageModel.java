package com.melralor.upn.message.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.UtilsMelralor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide cache of the conversation lists (keyed by the list key) and of the messages of each
 * conversation (keyed by the partner id). Each key maps to an entry holding "list", "lastUpdate" and
 * "isRefresh". The whole instance is serialized to a private app file.
 */
public class MessageModel implements Serializable {

    private static final long serialVersionUID = 3718052642199358271L;
    private static String TAG = MessageModel.class.getSimpleName();
    private static String FILENAME = "MessageModel.fwd";
    private static volatile MessageModel sMessageModel;

    /** Conversation lists, one entry per list key. */
    private HashMap<String, HashMap<String, Object>> messageList;
    /** Messages of one conversation, one entry per partner id. */
    private HashMap<String, HashMap<String, Object>> messageListByUser;

    private MessageModel() {
        messageList = new HashMap<String, HashMap<String, Object>>();
        messageListByUser = new HashMap<String, HashMap<String, Object>>();
        loadData();
    }

    public static MessageModel getInstance() {
        if (sMessageModel == null) {
            synchronized (MessageModel.class) {
                if (sMessageModel == null) {
                    sMessageModel = new MessageModel();
                }
            }
        }
        return sMessageModel;
    }

    /**
     * Adopts the maps of the saved instance. A missing or unreadable file leaves the maps empty.
     */
    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sMessageModel = (MessageModel) is.readObject();
            is.close();
            fis.close();
            this.messageList = sMessageModel.messageList;
            this.messageListByUser = sMessageModel.messageListByUser;
            // No request outlives the process, so a saved running refresh is over.
            for (HashMap<String, Object> entry : messageList.values()) {
                entry.put("isRefresh", false);
            }
            for (HashMap<String, Object> entry : messageListByUser.values()) {
                entry.put("isRefresh", false);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
        } finally {
            UtilsMelralor.closeQuietly(fis);
        }
    }

    /**
     * Writes the whole model, replacing the file.
     */
    public void persistData() {
        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sMessageModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
        } finally {
            UtilsMelralor.closeQuietly(fos);
        }
    }

    /**
     * Truncates the file and clears both caches.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
        messageList.clear();
        messageListByUser.clear();
    }

    /**
     * Stores the list under the key, stamps lastUpdate with now and clears isRefresh.
     */
    public void setMessageList(String key, List<MessageVO> list) {
        this.messageList.put(key, newEntry(list, new Date()));
    }

    /**
     * Never null: an unseen key gets an empty list, stored so the adapter and the model share it.
     */
    public List<MessageVO> getMessageList(String key) {
        return (List<MessageVO>) checkIfKeyExists(messageList, key).get("list");
    }

    /** Date(0) for a key never loaded. */
    public Date getLastUpdate(String key) {
        return (Date) checkIfKeyExists(messageList, key).get("lastUpdate");
    }

    public boolean getLastRefresh(String key) {
        return (Boolean) checkIfKeyExists(messageList, key).get("isRefresh");
    }

    public void setLastRefresh(String key, boolean lastRefresh) {
        checkIfKeyExists(messageList, key).put("isRefresh", lastRefresh);
    }

    public void setMessageListByUser(String key, List<MessageDetailVO> list) {
        this.messageListByUser.put(key, newEntry(list, new Date()));
    }

    public List<MessageDetailVO> getMessageListByUser(String key) {
        return (List<MessageDetailVO>) checkIfKeyExists(messageListByUser, key).get("list");
    }

    public Date getLastUpdateByUser(String key) {
        return (Date) checkIfKeyExists(messageListByUser, key).get("lastUpdate");
    }

    public boolean getLastRefreshByUser(String key) {
        return (Boolean) checkIfKeyExists(messageListByUser, key).get("isRefresh");
    }

    public void setLastRefreshByUser(String key, boolean lastRefresh) {
        checkIfKeyExists(messageListByUser, key).put("isRefresh", lastRefresh);
    }

    private HashMap<String, Object> newEntry(List<?> list, Date lastUpdate) {
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("list", list != null ? list : new ArrayList<>());
        entry.put("lastUpdate", lastUpdate);
        entry.put("isRefresh", false);
        return entry;
    }

    /**
     * Adds a default entry (empty list, Date(0), not refreshing) for an unseen key and returns the
     * key's entry.
     */
    private HashMap<String, Object> checkIfKeyExists(HashMap<String, HashMap<String, Object>> map, String key) {
        if (!map.containsKey(key)) {
            map.put(key, newEntry(new ArrayList<>(), new Date(0)));
        }
        return map.get(key);
    }
}
