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
 * Process-wide cache of student lists per caller key. Each entry maps "list", "lastUpdate" and
 * "isRefresh". Only the map is serialized, because static fields never reach the file.
 */
public class GradesProfessorStudentsModel implements Serializable {

    /**
     * Changing this breaks reading of files already saved under FILENAME.
     */
    private static final long serialVersionUID = -6799247319639138738L;
    private static String TAG = "GradesProfessorStudentsModel";

    private static volatile GradesProfessorStudentsModel sStudentsModel;

    /**
     * cached lists per key, with last update date and refresh flag.
     */
    private HashMap<String, HashMap<String, Object>> studentsList = new HashMap<String, HashMap<String, Object>>();

    /**
     * preserve file name.
     */
    private static final String FILENAME = "GradesProfessorStudentsModel.fwd";

    /**
     * Reads any saved file, so the first getInstance call does file I/O.
     */
    private GradesProfessorStudentsModel() {
        this.loadData();
    }

    /**
     * return current model.
     *
     * @return GradesProfessorStudentsModel
     */
    public static GradesProfessorStudentsModel getInstance() {
        if (sStudentsModel == null) {
            synchronized (GradesProfessorStudentsModel.class) {
                if (sStudentsModel == null) {
                    sStudentsModel = new GradesProfessorStudentsModel();
                }
            }
        }
        return sStudentsModel;
    }

    /**
     * Load data from sandbox.
     */
    private void loadData() {
        FileInputStream fileIn = null;
        try {
            fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            // The static field briefly holds the deserialized copy. getInstance then replaces it
            // with this object, which has taken over the loaded map. With no file, the map stays
            // empty.
            sStudentsModel = (GradesProfessorStudentsModel) in.readObject();
            in.close();
            fileIn.close();
            this.studentsList = sStudentsModel.studentsList;
        } catch (IOException i) {
            Log.e(TAG, "Error while reading the file ");
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            Log.e(TAG, "Error while deserializing");
            c.printStackTrace();
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the file ");
                }
            }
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
                // Every StudentsVO and every other map value must be Serializable. Otherwise the
                // write fails and is only logged.
                out.writeObject(sStudentsModel);
                out.close();
            } catch (IOException i) {
                Log.e(TAG, "Error while writing the file ");
                i.printStackTrace();
            } finally {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing the file ");
                }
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
            // MODE_PRIVATE without append replaces the saved content. If opening throws, the map
            // is not cleared.
            FileOutputStream fileout = Constants.CONTEXT.openFileOutput(
                    FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream myOutWriter = new ObjectOutputStream(fileout);
            myOutWriter.reset();
            myOutWriter.close();
            studentsList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * set students list to model.
     *
     * @param keyVO key to save in model
     * @param item  item to save
     */
    public void setStudentsList(String keyVO, List<StudentsVO> item) {
        HashMap<String, Object> itemList = new HashMap<String, Object>();
        itemList.put("list", item);
        // A new entry replaces the old one, with the timestamp set to now and the flag reset to
        // false.
        itemList.put("lastUpdate", new Date());
        itemList.put("isRefresh", false);
        studentsList.put(keyVO, itemList);
    }

    /**
     * get the student list.
     *
     * @param keyVO key to search for in model
     * @return list of students
     */
    public List<StudentsVO> getStudentsList(String keyVO) {
        this.checkIfKeyExists(keyVO);
        List<StudentsVO> itemList = (List<StudentsVO>) (this.studentsList
                .get(keyVO).get("list"));
        // Returns the cached list itself, not a copy. The empty fallback is made per call and
        // never kept.
        return itemList != null ? itemList : new ArrayList<StudentsVO>();
    }

    /**
     * check key and add if not exist.
     *
     * @param keyVO key to verify or create
     */
    private void checkIfKeyExists(String keyVO) {
        if (!this.studentsList.containsKey(keyVO)) {
            HashMap<String, Object> itemList = new HashMap<String, Object>();
            // Epoch time, so a key that was never filled looks older than any actual update.
            itemList.put("lastUpdate", new Date(0));
            itemList.put("isRefresh", false);
            itemList.put("list", null);
            this.studentsList.put(keyVO, itemList);
        }
    }

    /**
     * get last update students information.
     *
     * @param keyVO key to use in model
     * @return last update date
     */
    public Date getLastUpdate(String keyVO) {
        this.checkIfKeyExists(keyVO);
        return (Date) this.studentsList.get(keyVO).get("lastUpdate");
    }

    /**
     * set last update to current.
     *
     * @param keyVO key to set last update date
     */
    public void setLastUpdate(String keyVO) {
        this.checkIfKeyExists(keyVO);
        this.studentsList.get(keyVO).put("lastUpdate", new Date());
    }

    /**
     * get last refresh.
     *
     * @param keyVO key to use in model
     * @return last refresh flag
     */
    public boolean getLastRefresh(String keyVO) {
        // An unknown key is created with the flag set to false. Unboxing a stored null flag
        // throws NullPointerException.
        this.checkIfKeyExists(keyVO);
        return (boolean) this.studentsList.get(keyVO).get("isRefresh");
    }

    /**
     * set last refresh value.
     *
     * @param keyVO     key to use in model
     * @param isRefresh boolean value to set
     */
    public void setLastRefresh(String keyVO, Boolean isRefresh) {
        this.checkIfKeyExists(keyVO);
        this.studentsList.get(keyVO).put("isRefresh", isRefresh);
    }
}
