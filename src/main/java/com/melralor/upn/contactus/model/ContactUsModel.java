/*
 * Keeps per-key contact lists in a process-wide singleton that is restored from, and saved to, a
 * private app file through Java serialization. Each key maps to a small map holding the list, the
 * time it was set and a refresh flag. The constructor loads the file first. Callers then read and
 * write entries through the key methods and must call persistData to keep changes. removeModel
 * empties both the file and the map in memory.
 */
package com.melralor.upn.contactus.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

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

public class ContactUsModel implements Serializable {

    private static final long serialVersionUID = -4047227889881088072L;
    private static String TAG = ContactUsModel.class.getSimpleName();
    private static String FILENAME = "ContactUsModel.fwd";
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile ContactUsModel sContactUsModel;

    /**
     * Key to an entry map with "list" (a List of ContactUsVO, or null), "lastUpdate" (a Date) and
     * "isRefresh" (a Boolean); this whole map is what gets serialized.
     */
    private HashMap<String, HashMap<String, Object>> contactsList;

    private ContactUsModel() {
        contactsList = new HashMap<String, HashMap<String, Object>>();
        // Runs before getInstance publishes this object; on any read failure the empty map from
        // the line above stays in use.
        loadData();
    }

    public static ContactUsModel getInstance() {
        if (sContactUsModel == null) {
            synchronized (ContactUsModel.class) {
                if (sContactUsModel == null) {
                    sContactUsModel = new ContactUsModel();
                }
            }
        }
        return sContactUsModel;
    }

    private void loadData() {
        FileInputStream fis;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                // Java deserialization does not run this class's constructor, so reading does not
                // recurse into loadData. The field is set to the read object here, but getInstance
                // then replaces it with the instance being built.
                sContactUsModel = (ContactUsModel) is.readObject();
                is.close();
            } finally {
                fis.close();
            }
            // Adopts the loaded map, so the new singleton shares it with the read object and
            // persistData later writes that same data.
            this.contactsList = sContactUsModel.contactsList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // Writes the singleton, which after getInstance is the instance whose map holds
                // the current entries.
                os.writeObject(sContactUsModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        try{
            // Opening with MODE_PRIVATE truncates the file and only the stream header is written,
            // so a later load reaches end of stream, is caught as an IOException and starts empty.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            // Reached only if the file step threw nothing; otherwise the map in memory keeps its
            // entries.
            contactsList.clear();
        }catch (Exception e){
            Log.e(TAG,"Error trying delete file ");
        }

    }

    /**
     * Replaces the whole entry for the key, stamping lastUpdate with the current time and clearing
     * the refresh flag.
     */
    public void setContactsList(String key, List<ContactUsVO> contactsList) {
        HashMap<String, Object> contact = new HashMap<>();
        contact.put("list", contactsList);
        contact.put("lastUpdate", new Date());
        contact.put("isRefresh", false);
        this.contactsList.put(key, contact);
    }

    public List<ContactUsVO> getContactsList(String key) {
        // May insert a placeholder entry, so even reads add keys that persistData will later save.
        checkIfKeyExists(key);
        List<ContactUsVO> eventsList = (List<ContactUsVO>) this.contactsList.get(key).get("list");
        // A key that was never set holds a null list and gets a new empty list, which is not
        // stored.
        if (eventsList != null)
            return eventsList;
        else
            return new ArrayList<>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // Keys that were never set return the epoch date, Date(0).
        return (Date) this.contactsList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        this.contactsList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean lastRefresh) {
        checkIfKeyExists(key);
        this.contactsList.get(key).put("isRefresh", lastRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Unboxes the stored Boolean; placeholder entries and freshly set entries both hold false.
        return (boolean) this.contactsList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!contactsList.containsKey(key)) {
            HashMap<String, Object> contact = new HashMap<>();
            // Placeholder entry: epoch time, no list and refresh off.
            contact.put("lastUpdate", new Date(0));
            contact.put("list", null);
            contact.put("isRefresh", false);
            this.contactsList.put(key, contact);
        }
    }

}
