package com.melralor.upn.grades.model;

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
 * Process-wide cache of activity lists per caller key. Each entry holds "list", "lastUpdate" and
 * "isRefresh". Only the map is serialized, because static fields never reach the file.
 */
public class GradesProfessorActivitiesModel implements Serializable {
    /**
     * Log constants.
     */
    private static String TAG = "GradesProfessorActivitiesModel";

    private static GradesProfessorActivitiesModel sActivitiesModel;

    /**
     * cached lists per key, with last update date and refresh flag.
     */
    private HashMap<String, HashMap<String, Object>> activitiesList = new HashMap<String, HashMap<String, Object>>();

    /**
     * preserve file name.
     */
    private static final String FILENAME = "GradesProfessorActivitiesModel.fwd";

    /**
     * Keep this fixed, or files already saved under FILENAME stop deserializing.
     */
    private static final long serialVersionUID = 6413549683402924940L;


    /**
     * The first getInstance call reads the saved file here, on the calling thread.
     */
    private GradesProfessorActivitiesModel() {
        this.loadData();
    }

    /**
     * return current model.
     *
     * @return GradesProfessorActivitiesModel
     */
    public static GradesProfessorActivitiesModel getInstance() {
        if (sActivitiesModel == null) {
            synchronized (GradesProfessorActivitiesModel.class) {
                if (sActivitiesModel == null) {
                    sActivitiesModel = new GradesProfessorActivitiesModel();
                }
            }
        }
        return sActivitiesModel;
    }

    /**
     * Load data from sandbox.
     */
    private void loadData() {
        try {
            FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                // The static field briefly points at the deserialized copy. getInstance then replaces
                // it with this object, which has taken over the loaded map. A missing file leaves the
                // map empty.
                sActivitiesModel = (GradesProfessorActivitiesModel) in.readObject();
                in.close();
                this.activitiesList = sActivitiesModel.activitiesList;
            } finally {
                fileIn.close();
            }
        } catch (IOException i) {
            Log.e(TAG, "Error while reading the file ");
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            Log.e(TAG, "Error while deserializing");
            c.printStackTrace();
        }
    }

    /**
     * Save data in the sandbox.
     */
    public void persistData() {
        try {
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(
                    FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                // The map, its Dates and the stored lists with their elements must all be
                // Serializable. Otherwise the write fails and is only logged.
                out.writeObject(sActivitiesModel);
                out.close();
            } catch (IOException i) {
                Log.e(TAG, "Error while writing the file ");
                i.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }

    }

    /**
     * clear model.
     */
    public void removeModel() {
        try {
            // MODE_PRIVATE without append discards what was saved. If opening throws, the map is
            // not cleared.
            FileOutputStream fileout = Constants.CONTEXT.openFileOutput(
                    FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream myOutWriter = new ObjectOutputStream(fileout);
            myOutWriter.reset();
            myOutWriter.close();
            activitiesList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * set activities to model.
     *
     * @param keyVO key to save in model
     * @param item  item to save
     */
    public void setActivitiesList(String keyVO, List<ActivitiesVO> item) {
        HashMap<String, Object> itemList = new HashMap<String, Object>();
        itemList.put("list", item);
        // A new entry replaces any previous one for the key, with the timestamp set to now and the
        // flag reset to false.
        itemList.put("lastUpdate", new Date());
        itemList.put("isRefresh", false);
        this.activitiesList.put(keyVO, itemList);
    }

    /**
     * get list of activities.
     *
     * @param keyVO key to search for in model
     * @return list of activities
     */
    public List<ActivitiesVO> getActivitiesList(String keyVO) {
        this.checkIfKeyExists(keyVO);
        List<ActivitiesVO> itemList = (List<ActivitiesVO>) (this.activitiesList
                .get(keyVO).get("list"));
        // Hands back the cached list itself, so callers edit the cache directly. A missing list
        // gives a fresh empty list that is not kept.
        return itemList != null ? itemList : new ArrayList<ActivitiesVO>();
    }

    /**
     * check key and add if not exist.
     *
     * @param keyvo key to verify or create
     */
    private void checkIfKeyExists(String keyvo) {
        if (!this.activitiesList.containsKey(keyvo)) {
            HashMap<String, Object> itemList = new HashMap<String, Object>();
            // Epoch time, so an unfilled key looks older than any actual update.
            itemList.put("lastUpdate", new Date(0));
            itemList.put("isRefresh", false);
            itemList.put("list", null);
            this.activitiesList.put(keyvo, itemList);
        }
    }

    /**
     * get last update activities information.
     *
     * @param keyVO key to use in model
     * @return last update date
     */
    public Date getLastUpdate(String keyVO) {
        this.checkIfKeyExists(keyVO);
        return (Date) this.activitiesList.get(keyVO).get("lastUpdate");
    }

    /**
     * set last update to current.
     *
     * @param keyVO key to set last update date
     */
    public void setLastUpdate(String keyVO) {
        this.checkIfKeyExists(keyVO);
        this.activitiesList.get(keyVO).put("lastUpdate", new Date());
    }

    /**
     * get last refresh.
     *
     * @param keyVO key to use in model
     * @return last refresh flag
     */
    public boolean getLastRefresh(String keyVO) {
        // The key must already exist through a set or get call. Otherwise get returns null and
        // this throws NullPointerException. A null flag fails the same way on unboxing.
        return (boolean) this.activitiesList.get(keyVO).get("isRefresh");
    }

    /**
     * set last refresh value.
     *
     * @param keyVO       key to use in model
     * @param isRefresh boolean value to set
     */
    public void setLastRefresh(String keyVO, Boolean isRefresh) {
        this.activitiesList.get(keyVO).put("isRefresh", isRefresh);
    }
}
