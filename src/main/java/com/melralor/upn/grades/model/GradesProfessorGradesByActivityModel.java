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
 * Process-wide cache of per-activity grade lists, keyed by the caller. Each entry maps "list",
 * "lastUpdate" and "isRefresh". Static fields are not serialized, so only the map is written.
 */
public class GradesProfessorGradesByActivityModel implements Serializable {

    private static String TAG = "GradesProfessorGradesByActivityModel";

    private static volatile GradesProfessorGradesByActivityModel sActivityModel;

    /**
     * cached lists per key, with last update date and refresh flag.
     */
    private HashMap<String, HashMap<String, Object>> activityList = new HashMap<String, HashMap<String, Object>>();

    /**
     * preserve file name.
     */
    private static final String FILENAME = "GradesProfessorActivityModel.fwd";

    /**
     * Changing this breaks reading of files already saved under FILENAME.
     */
    private static final long serialVersionUID = -5727523362391170290L;

    /**
     * loads the persisted data.
     */
    private GradesProfessorGradesByActivityModel() {
        // Loads any saved data, so the first getInstance call does file I/O.
        this.loadData();
    }

    /**
     * return current model.
     *
     * @return GradesProfessorGradesByActivityModel
     */
    public static GradesProfessorGradesByActivityModel getInstance() {
        if (sActivityModel == null) {
            synchronized (GradesProfessorGradesByActivityModel.class) {
                if (sActivityModel == null) {
                    sActivityModel = new GradesProfessorGradesByActivityModel();
                }
            }
        }
        return sActivityModel;
    }

    /**
     * Load data from sandbox.
     */
    private void loadData() {
        try {
            FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                // This also replaces the static instance. getInstance then sets it to this object,
                // which has copied the loaded map. Without a file, the map stays empty.
                sActivityModel = (GradesProfessorGradesByActivityModel) in.readObject();
                in.close();
            } finally {
                fileIn.close();
            }
            this.activityList = sActivityModel.activityList;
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
                // Each GradesByActivityVO and every other value in the map must be Serializable,
                // or the write fails and is only logged.
                out.writeObject(sActivityModel);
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
            // Opening without append empties the saved file. The map is cleared only when this
            // open succeeds.
            FileOutputStream fileout = Constants.CONTEXT.openFileOutput(
                    FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream myOutWriter = new ObjectOutputStream(fileout);
                myOutWriter.reset();
                activityList.clear();
                myOutWriter.close();
            } finally {
                fileout.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * set grades by activity to model.
     *
     * @param keyVO key to save in model
     * @param item  item to save
     */
    public void setActivityList(String keyVO, List<GradesByActivityVO> item) {
        HashMap<String, Object> itemList = new HashMap<String, Object>();
        // Ends as null when item is null. getActivityList reads null back as an empty list.
        itemList.put("list", null);
        if (item != null) {
            itemList.put("list", item);
        }
        itemList.put("lastUpdate", new Date());
        // Storing a list always resets the refresh flag to false.
        itemList.put("isRefresh", false);
        this.activityList.put(keyVO, itemList);
    }

    /**
     * get grades by activities.
     *
     * @param keyVO key to search for in model
     * @return list of grades by activity
     */
    public List<GradesByActivityVO> getActivityList(String keyVO) {
        this.checkIfKeyExists(keyVO);
        List<GradesByActivityVO> itemList = (List<GradesByActivityVO>) (this.activityList
                .get(keyVO).get("list"));
        // Returns the cached list itself. The empty fallback is created per call and never cached.
        return itemList != null ? itemList : new ArrayList<GradesByActivityVO>();
    }

    /**
     * check key and add if not exist.
     *
     * @param keyVO key to verify or create
     */
    private void checkIfKeyExists(String keyVO) {
        if (!this.activityList.containsKey(keyVO)) {
            HashMap<String, Object> itemList = new HashMap<String, Object>();
            // Epoch date, so a key that was never filled reads as older than any real update.
            itemList.put("lastUpdate", new Date(0));
            itemList.put("isRefresh", false);
            itemList.put("list", null);
            this.activityList.put(keyVO, itemList);
        }
    }

    /**
     * get last update grades information.
     *
     * @param keyVO key to use in model
     * @return last update date
     */
    public Date getLastUpdate(String keyVO) {
        this.checkIfKeyExists(keyVO);
        return (Date) this.activityList.get(keyVO).get("lastUpdate");
    }

    /**
     * set last update to current.
     *
     * @param keyVO key to set last update date
     */
    public void setLastUpdate(String keyVO) {
        this.checkIfKeyExists(keyVO);
        this.activityList.get(keyVO).put("lastUpdate", new Date());
    }

    /**
     * get last refresh.
     *
     * @param keyVO key to use in model
     * @return last refresh flag
     */
    public boolean getLastRefresh(String keyVO) {
        // No key is created here, so an unknown key throws NullPointerException. So does unboxing
        // a null flag stored by setLastRefresh.
        return (boolean) this.activityList.get(keyVO).get("isRefresh");
    }

    /**
     * set last refresh value.
     *
     * @param keyVO       key to use in model
     * @param isRefresh boolean value to set
     */
    public void setLastRefresh(String keyVO, Boolean isRefresh) {
        this.activityList.get(keyVO).put("isRefresh", isRefresh);
    }
}
