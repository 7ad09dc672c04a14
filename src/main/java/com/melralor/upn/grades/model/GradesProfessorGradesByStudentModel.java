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
 * Process-wide cache of per-student grade lists, keyed by the caller. Each entry maps "list",
 * "lastUpdate" and "isRefresh". Static fields are not serialized, so only the map is written.
 */
public class GradesProfessorGradesByStudentModel implements Serializable {

    private static String TAG = "GradesProfessorGradesByStudentModel";

    private static GradesProfessorGradesByStudentModel sStudentModel;

    /**
     * cached lists per key, with last update date and refresh flag.
     */
    private HashMap<String, HashMap<String, Object>> studentList = new HashMap<String, HashMap<String, Object>>();

    /**
     * preserve file name.
     */
    private static final String FILENAME = "GradesProfessorStudentModel.fwd";

    /**
     * Keep this fixed, or files already saved under FILENAME fail to deserialize.
     */
    private static final long serialVersionUID = -8463784005401297030L;

    /**
     * loads the persisted data.
     */
    private GradesProfessorGradesByStudentModel() {
        // The first getInstance call reads the saved file here.
        this.loadData();
    }

    /**
     * return current model.
     *
     * @return GradesProfessorGradesByStudentModel
     */
    public static GradesProfessorGradesByStudentModel getInstance() {
        synchronized (GradesProfessorGradesByStudentModel.class) {
            if (sStudentModel == null) {
                sStudentModel = new GradesProfessorGradesByStudentModel();
            }
        }
        return sStudentModel;
    }

    /**
     * Load data from sandbox.
     */
    private void loadData() {
        try {
            FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                try {
                    // The deserialized copy briefly becomes the static instance. getInstance then replaces
                    // it with this object, which keeps the loaded map. A missing file leaves the map
                    // empty.
                    sStudentModel = (GradesProfessorGradesByStudentModel) in.readObject();
                } finally {
                    in.close();
                }
            } finally {
                fileIn.close();
            }
            this.studentList = sStudentModel.studentList;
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
                // The stored GradesVO lists and all other map values must be Serializable.
                // Otherwise writing fails and is only logged.
                out.writeObject(sStudentModel);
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
            // Opening without append discards the saved content. The map is cleared only if the
            // open succeeds.
            FileOutputStream fileout = Constants.CONTEXT.openFileOutput(
                    FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream myOutWriter = new ObjectOutputStream(fileout);
                myOutWriter.reset();
                studentList.clear();
                myOutWriter.close();
            } finally {
                fileout.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * set student information to model.
     *
     * @param keyVO key to save in model
     * @param item  item to save
     */
    public void setStudentList(String keyVO, List<GradesVO> item) {
        HashMap<String, Object> itemList = new HashMap<String, Object>();
        itemList.put("list", item);
        itemList.put("lastUpdate", new Date());
        // This replaces the key's whole entry, so any earlier refresh flag is reset to false.
        itemList.put("isRefresh", false);
        this.studentList.put(keyVO, itemList);
    }

    /**
     * get grades by student.
     *
     * @param keyVO key to search for in model
     * @return list of grades by student
     */
    public List<GradesVO> getStudentList(String keyVO) {
        this.checkIfKeyExists(keyVO);
        List<GradesVO> itemList = (List<GradesVO>) (this.studentList
                .get(keyVO).get("list"));
        // Callers get the cached list itself. The empty fallback is new each call and is not
        // stored.
        return itemList != null ? itemList : new ArrayList<GradesVO>();
    }

    /**
     * check key and add if not exist.
     *
     * @param keyVO key to verify or create
     */
    private void checkIfKeyExists(String keyVO) {
        if (!this.studentList.containsKey(keyVO)) {
            HashMap<String, Object> itemList = new HashMap<String, Object>();
            // Epoch date, so an unfilled key reads as older than any real update.
            itemList.put("lastUpdate", new Date(0));
            itemList.put("isRefresh", false);
            itemList.put("list", null);
            this.studentList.put(keyVO, itemList);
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
        return (Date) this.studentList.get(keyVO).get("lastUpdate");
    }

    /**
     * set last update to current.
     *
     * @param keyVO key to set last update date
     */
    public void setLastUpdate(String keyVO) {
        this.checkIfKeyExists(keyVO);
        this.studentList.get(keyVO).put("lastUpdate", new Date());
    }

    /**
     * get last refresh.
     *
     * @param keyVO key to use in model
     * @return last refresh flag
     */
    public boolean getLastRefresh(String keyVO) {
        // The key must already exist. Otherwise this throws NullPointerException, as it does for a
        // stored null flag.
        return (boolean) this.studentList.get(keyVO).get("isRefresh");
    }

    /**
     * set last refresh value.
     *
     * @param keyVO     key to use in model
     * @param isRefresh boolean value to set
     */
    public void setLastRefresh(String keyVO, Boolean isRefresh) {
        this.studentList.get(keyVO).put("isRefresh", isRefresh);
    }

}
