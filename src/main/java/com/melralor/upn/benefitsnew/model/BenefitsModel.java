/*
 * Keeps one process-wide model that maps each string key to a small map with three entries: "list"
 * (the categories), "lastUpdate" (a Date) and "isRefresh" (a Boolean). The first getInstance call
 * builds the instance, and its constructor loads the map from a private app file by Java
 * serialization. Every accessor first calls checkIfKeyExists, so reading an unknown key creates a
 * default entry rather than failing. Changes stay in memory until persistData writes the whole
 * singleton back to the file. removeModel reopens the file and empties the map.
 */
package com.melralor.upn.benefitsnew.model;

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
 * Model class of Benefits details, cached per key and persisted to a local file
 *
 */
public class BenefitsModel implements Serializable {

    /**
     * The file lives in the app's private storage through Constants.CONTEXT, so that context must
     * be set before the first getInstance call.
     */
    private static String FILENAME = "BenefitsModel.fwd";
    private static String TAG = "BenefitsModel";
    private static BenefitsModel sBenefitsModel;
    /**
     * Only this instance field is written by serialization; the static fields above are not part
     * of the stored form.
     */
    private HashMap<String,HashMap<String,Object>> benefitsList = new HashMap<>();
    /**
     * A fixed serialVersionUID lets files written by earlier builds still be read, as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = -4047227889881088072L;

    /**
     * Deserialization does not run this constructor, so reading the stored object inside loadData
     * does not recurse.
     */
    private BenefitsModel() {
        loadData();
    }

    /**
     * Only the first call creates the instance. Creating it reads the file, so the first call can
     * be slow.
     */
    public static BenefitsModel getInstance() {
        if (sBenefitsModel == null) {
            synchronized (BenefitsModel.class) {
                sBenefitsModel = new BenefitsModel();
            }
        }
        return sBenefitsModel;
    }

    private void loadData() {
        try {

            // On a first run the file does not exist yet. openFileInput then throws
            // FileNotFoundException, which is caught as an IOException below and leaves the map
            // empty.
            FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                sBenefitsModel = (BenefitsModel) in.readObject();
                in.close();
            } finally {
                UtilsMelralor.closeQuietly(fileIn);
            }
            // getInstance overwrites sBenefitsModel with this new instance right after the
            // constructor returns, so the loaded data survives only through this copy of the map.
            benefitsList = sBenefitsModel.benefitsList;

        } catch (IOException i) {
            Log.e(TAG, "Error while reading the file ");
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            Log.e(TAG, "Error while deserializing");
            c.printStackTrace();
        }

    }

    /**
     * Writes the singleton, not necessarily this reference. Its map is the one every accessor
     * changed, so all keys are saved together.
     */
    public void persistData() {
        try {
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                out.writeObject(sBenefitsModel);
                out.close();
            } catch (IOException i) {
                Log.e(TAG, "Error while writing the file ");
                i.printStackTrace();
            } finally {
                UtilsMelralor.closeQuietly(fileOut);
            }

        } catch (FileNotFoundException fe) {
            Log.e(TAG, "Error while writing the file ");
            fe.printStackTrace();
        }

    }

    /**
     * Opening the file without append mode replaces what it held, and clearing the map empties
     * memory. A later persistData writes the emptied map back.
     */
    public void removeModel() {
        try {
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream outer = new ObjectOutputStream(fileOut);
                outer.reset();
                benefitsList.clear();
            } finally {
                UtilsMelralor.closeQuietly(fileOut);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    //==============================================================================================
    // <getters & setters>
    //==============================================================================================
    public void setbenefitsList(String key, List<CategoryVO> list) {
        // Replaces any earlier entry for the key. The update time is set to now and the refresh
        // flag is reset to false.
        HashMap<String, Object> mData = new HashMap<>();
        mData.put("list",list);
        mData.put("lastUpdate",new Date());
        mData.put("isRefresh",false);
        benefitsList.put(key, mData);
    }
    public List<CategoryVO> getBenefitsList(String key) {
        checkIfKeyExists(key);
        // A key created by checkIfKeyExists holds a null list, so this branch returns a new empty
        // list rather than null. Changes to that empty list are not stored.
        List<CategoryVO> list = (List<CategoryVO>) benefitsList.get(key).get("list");
        if(list != null){
            return list;
        }else{ //Prevent NULL POINTER EXCEPTION
            return new ArrayList<>();
        }
    }

    /**
     * For a key never set before, this returns new Date(0), the epoch, so any age check treats the
     * entry as stale.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) benefitsList.get(key).get("lastUpdate");
    }
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        benefitsList.get(key).put("lastUpdate",new Date());
    }

    /**
     * value must not be null, because getLastRefresh unboxes the stored object to a primitive
     * boolean.
     */
    public void setLastRefresh(String key, Boolean value) {
        checkIfKeyExists(key);
        benefitsList.get(key).put("isRefresh",value);
    }
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (boolean) benefitsList.get(key).get("isRefresh");
    }

    /**
     * Seeds a missing key with a null list, an epoch timestamp and a false refresh flag. Every
     * getter relies on this, so benefitsList.get(key) is never null after the call.
     */
    private void checkIfKeyExists(String key){
        if(!benefitsList.containsKey(key)){
            HashMap<String, Object> mData = new HashMap<>();
            mData.put("lastUpdate",new Date(0));
            mData.put("list",null);
            mData.put("isRefresh",false);
            benefitsList.put(key,mData);
        }
    }
    //==============================================================================================
    // </getters & setters>
    //==============================================================================================
}
