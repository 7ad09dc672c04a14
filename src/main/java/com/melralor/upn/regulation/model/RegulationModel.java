package com.melralor.upn.regulation.model;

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

/**
 * Per-key cache of regulation category lists, serialized to a private file. Each key maps to
 * "list", "lastUpdate" and "isRefresh". The key may be null: the e-mail task never sets one.
 */
public class RegulationModel implements Serializable {

    private static final long serialVersionUID = 2093518473365620914L;

    // Tag for logs
    private static String TAG = "RegulationModel";

    private static String FILENAME = "RegulationModel.fwd";

    private static RegulationModel sRegulationModel = null;

    private HashMap<String, HashMap<String, Object>> regulationList = new HashMap<>();

    /**
     * Constructor method
     */
    private RegulationModel() {
        // A missing or unreadable file is logged and leaves the map empty.
        loadData();
    }

    /**
     * RegulationModel method for creating the instance of the model
     */
    public static RegulationModel getInstance() {
        if (sRegulationModel == null) {
            synchronized (RegulationModel.class) {
                sRegulationModel = new RegulationModel();
            }
        }
        return sRegulationModel;
    }

    /**
     * Method to load the model
     */
    private void loadData() {
        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream in = new ObjectInputStream(fis);
            // The object read from disk becomes the singleton reference, and its map is taken
            // over by this instance.
            sRegulationModel = (RegulationModel) in.readObject();
            in.close();
            fis.close();
            regulationList = sRegulationModel.regulationList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the file ");
                }
            }
        }
    }

    /**
     * Method to persist the model
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out;
            try {
                out = new ObjectOutputStream(fos);
                // Writes the whole singleton; every RegulationVO and DocumentsVO stored must be
                // Serializable.
                out.writeObject(sRegulationModel);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Method to remove the model
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            // MODE_PRIVATE truncates the file to a bare stream header, so the next load starts
            // empty.
            try {
                ObjectOutputStream out = new ObjectOutputStream(fos);
                out.reset();
                out.close();
            } finally {
                fos.close();
            }

            regulationList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Method to set the regulation list inner model
     */
    public void setRegulationList(String key, List<RegulationVO> list) {
        HashMap<String, Object> innerList = new HashMap<>();
        innerList.put("list", list);
        // Storing a list stamps the current time and resets the refresh flag.
        innerList.put("lastUpdate", new Date());
        innerList.put("isRefresh", false);
        regulationList.put(key, innerList);
    }

    /**
     * Method to get the regulation list; never null
     */
    public List<RegulationVO> getRegulationList(String key) {
        checkIfKeyExists(key);
        Object obj = regulationList.get(key).get("list");

        if (obj != null) {
            return (List<RegulationVO>) obj;
        } else {
            // The empty list returned here is not stored in the map.
            return new ArrayList<RegulationVO>();
        }
    }

    /**
     * Method to get the last update time
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) regulationList.get(key).get("lastUpdate");
    }

    /**
     * Method to set the last refresh
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        regulationList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Method to get the state of last refresh executed
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) regulationList.get(key).get("isRefresh");
    }

    /**
     * Method to check if the key exists in the list map or not
     */
    private void checkIfKeyExists(String key) {
        if (!regulationList.containsKey(key)) {
            HashMap<String, Object> obj = new HashMap<>();
            // Time 0 stands for "never updated".
            obj.put("lastUpdate", new Date(0));
            obj.put("list", null);
            obj.put("isRefresh", false);
            regulationList.put(key, obj);
        }
    }
}
