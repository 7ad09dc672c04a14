/*
 * Caches GradesVO lists per String key, each with its store time and a refresh flag, in one lazily
 * built instance, and mirrors the cache to a private app file through Java serialization. The
 * constructor reads that file through Constants.CONTEXT, which must be set before the first
 * getInstance call. Changes stay in memory until persistData writes them, and methods other than
 * getInstance take no lock.
 */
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

public class GradesModel implements Serializable {

    private static final long serialVersionUID = 4348737717602638029L;
    /**
     * Log tag.
     */
    private static String TAG = "GradesModel";

    private static volatile GradesModel sGradesModel;

    /**
     * cached lists per key, with last update date and refresh flag.
     */
    private HashMap<String, HashMap<String, Object>> gradesList = new HashMap<String, HashMap<String, Object>>();

    /**
     * preserve file name.
     */
    private static final String FILENAME = "GradesModel.fwd";

    /**
     * loads the persisted data.
     */
    private GradesModel() {
       // Deserialization does not run this constructor, so reading a saved GradesModel inside it
       // does not recurse.
       this.loadData();
    }

    /**
     * return current model.
     *
     * @return GradesModel
     */
    public static GradesModel getInstance() {
        if (sGradesModel == null) {
            synchronized (GradesModel.class) {
                if (sGradesModel == null) {
                    // This assignment runs after the constructor returns, replacing whatever
                    // loadData stored in sGradesModel, so the kept instance is this new object.
                    sGradesModel = new GradesModel();
                }
            }
        }
        return sGradesModel;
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
                    sGradesModel = (GradesModel) in.readObject();
                } finally {
                    in.close();
                }
            } finally {
                fileIn.close();
            }
            // Copy the restored map into this instance, because the deserialized object itself is
            // discarded once getInstance assigns the new one.
            this.gradesList = sGradesModel.gradesList;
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
                // Static fields are not written, so the file holds only gradesList; a
                // non-serializable list element causes an IOException that is only logged.
                out.writeObject(sGradesModel);
                out.close();
            } catch (IOException i) {
                Log.e(TAG, "Error while writing the file ");
                i.printStackTrace();
            } finally {
                try {
                    fileOut.close();
                } catch (IOException c) {
                    c.printStackTrace();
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
            // Opening in MODE_PRIVATE truncates the existing file, so the next load fails with an
            // IOException and starts empty.
            FileOutputStream fileout = Constants.CONTEXT.openFileOutput(
                    FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream myOutWriter = new ObjectOutputStream(fileout);
                myOutWriter.reset();
                // The map is cleared only after the file opened and the stream was created;
                // failures are logged and keep the entries.
                gradesList.clear();
            } finally {
                fileout.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * set grades to model.
     *
     * @param item list of grades
     */
    public void setGradesList(String keyvo, List<GradesVO> item) {
        HashMap<String, Object> itemList = new HashMap<String, Object>();
        // The caller's list is stored as given, not copied, and a null list later reads back as an
        // empty list.
        itemList.put("list", item);
        itemList.put("lastUpdate", new Date());
        // Replacing the entry resets the refresh flag to false and stamps the current time.
        itemList.put("isRefresh", false);
        this.gradesList.put(keyvo, itemList);
    }

    /**
     * get list of grades.
     *
     * @return list of grades
     */
    public List<GradesVO> getGradesList(String keyvo) {
        this.checkIfKeyExists(keyvo);
        List<GradesVO> itemList = (List<GradesVO>) (this.gradesList
                .get(keyvo).get("list"));
        // The fallback list is new on each call and not stored, so adding to it does not change
        // the cache.
        return itemList != null ? itemList : new ArrayList<GradesVO>();
    }

    /**
     * check key and add if not exist.
     *
     * @param keyvo key to verify or create
     */
    private void checkIfKeyExists(String keyvo) {
        if (!this.gradesList.containsKey(keyvo)) {
            HashMap<String, Object> itemList = new HashMap<String, Object>();
            // Date(0) is the epoch, earlier than any time setGradesList or setLastUpdate records.
            itemList.put("lastUpdate", new Date(0));
            itemList.put("isRefresh", false);
            itemList.put("list", null);
            this.gradesList.put(keyvo, itemList);
        }
    }

    /**
     * get last update grades information.
     *
     * @return last update date
     */
    public Date getLastUpdate(String keyvo) {
        this.checkIfKeyExists(keyvo);
        return (Date) this.gradesList.get(keyvo).get("lastUpdate");
    }

    /**
     * set last update to current.
     */
    public void setLastUpdate(String keyvo) {
        this.checkIfKeyExists(keyvo);
        this.gradesList.get(keyvo).put("lastUpdate", new Date());
    }

    /**
     * get last refresh.
     *
     * @return last refresh flag
     */
    public boolean getLastRefresh(String keyvo) {
        // Unlike getLastUpdate, no default entry is created: an unknown key makes get return null
        // and this line throws NullPointerException, as does a null flag stored through
        // setLastRefresh.
        return (boolean) this.gradesList.get(keyvo).get("isRefresh");
    }

    /**
     * set last refresh value.
     *
     * @param isLastRefresh true or false
     */
    public void setLastRefresh(String keyvo, Boolean isLastRefresh) {
        // The key must already have an entry; otherwise this throws NullPointerException.
        this.gradesList.get(keyvo).put("isRefresh", isLastRefresh);
    }

}
