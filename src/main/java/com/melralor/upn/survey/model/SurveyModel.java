/*
 * Keeps survey lists per key in memory, each with an update time and a refresh flag, and saves the
 * whole singleton to an app-private file with Java serialization. getInstance builds the one
 * instance on first use, and building it reads the file back. Changes stay in memory until
 * persistData is called. Every accessor first calls checkIfKeyExists, which adds a placeholder
 * entry (null list, Date(0), not refreshing), so reading an unknown key also adds it. removeModel
 * empties both the file and the map.
 */
package com.melralor.upn.survey.model;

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
 * Cache of the survey lists, one entry per key, persisted to a local file. Each entry holds
 * "list" (List<SurveyVO> or null), "lastUpdate" (Date) and "isRefresh" (Boolean).
 */
public class SurveyModel implements Serializable {

    /**
     * A fixed id lets files written earlier still deserialize after compatible class changes;
     * changing it makes loadData fail with InvalidClassException, an IOException, and start empty.
     */
    private static final long serialVersionUID = -7120938562143470219L;
    private static String FILENAME = "SurveyModel.fwd";
    private static String TAG = "SurveyModel";
    /**
     * volatile is what makes the double-checked locking in getInstance work, so no thread can see
     * a half-built instance.
     */
    private static volatile SurveyModel sSurveyModel;

    /**
     * The only instance field, so it is all that persistData writes and loadData restores.
     */
    private HashMap<String, HashMap<String, Object>> surveyList = new HashMap<>();

    private SurveyModel() {
        // The first getInstance call therefore does file I/O on the calling thread.
        loadData();
    }

    public static SurveyModel getInstance() {
        if (sSurveyModel == null) {
            synchronized (SurveyModel.class) {
                // Checked again inside the lock so two threads racing past the first check build
                // only one instance.
                if (sSurveyModel == null) {
                    sSurveyModel = new SurveyModel();
                }
            }
        }
        return sSurveyModel;
    }

    /**
     * Reads the model written by persistData. A missing or unreadable file leaves the cache empty.
     */
    private void loadData() {
        try {
            FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                // The file holds a whole SurveyModel; only its map is kept.
                SurveyModel saved = (SurveyModel) in.readObject();
                in.close();
                // Assigned only after a full read succeeds, so any failure leaves the empty map
                // from the field initializer.
                surveyList = saved.surveyList;
            } finally {
                fileIn.close();
            }
        } catch (IOException i) {
            Log.e(TAG, "Error while reading the file ");
        } catch (ClassNotFoundException c) {
            Log.e(TAG, "Error while deserializing");
        }
    }

    public void persistData() {
        try {
            // MODE_PRIVATE replaces any existing file, so each call writes a complete new copy.
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                // Writes the singleton, which is this object whenever the model is reached through
                // getInstance.
                out.writeObject(sSurveyModel);
                out.close();
            } catch (IOException i) {
                Log.e(TAG, "Error while writing the file ");
                i.printStackTrace();
            }
        } catch (FileNotFoundException fe) {
            Log.e(TAG, "Error while writing the file ");
            fe.printStackTrace();
        }
    }

    /**
     * Empties the file and the in-memory cache.
     */
    public void removeModel() {
        try {
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            // Opening the file truncates it, and the new stream writes only its header, so the
            // next loadData hits end of file in readObject and starts empty.
            ObjectOutputStream outer = new ObjectOutputStream(fileOut);
            outer.reset();
            outer.close();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
        // The map is cleared even when the file step failed.
        surveyList.clear();
    }

    //==============================================================================================
    // <getters & setters>
    //==============================================================================================

    /**
     * Replaces the list of the key, stamps it with the current time and clears the refresh flag.
     */
    public void setSurveyList(String key, List<SurveyVO> list) {
        // A new entry map, so a refresh flag set earlier by setLastRefresh is dropped.
        HashMap<String, Object> mData = new HashMap<>();
        mData.put("list", list);
        mData.put("lastUpdate", new Date());
        mData.put("isRefresh", false);
        surveyList.put(key, mData);
    }

    @SuppressWarnings("unchecked")
    public List<SurveyVO> getSurveyList(String key) {
        checkIfKeyExists(key);
        List<SurveyVO> list = (List<SurveyVO>) surveyList.get(key).get("list");
        // A placeholder's null list gives a new empty list that is not stored; a stored list is
        // returned as is, so changing it changes the cache.
        if (list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * The stored survey of the key with the same survey, subject, professor and program, or null.
     */
    public SurveyVO getSurvey(String key, String surveyId, String subjectId, String professorId, String programCode) {
        // Linear scan of the key's list; the first match is returned.
        for (SurveyVO survey : getSurveyList(key)) {
            if (same(survey.getSurveyId(), surveyId) && same(survey.getSubjectId(), subjectId)
                    && same(survey.getProfessorId(), professorId) && same(survey.getProgramCode(), programCode)) {
                return survey;
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        // Null-safe equality: two nulls match, while null and "" do not.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * An unknown key reports Date(0), so it always looks out of date.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) surveyList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        // Only the time changes; the list and the flag are kept.
        surveyList.get(key).put("lastUpdate", new Date());
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Unboxing cannot meet null here, because every entry is created with isRefresh set.
        return (boolean) surveyList.get(key).get("isRefresh");
    }

    public void setLastRefresh(String key, boolean value) {
        checkIfKeyExists(key);
        surveyList.get(key).put("isRefresh", value);
    }

    private void checkIfKeyExists(String key) {
        if (!surveyList.containsKey(key)) {
            HashMap<String, Object> mData = new HashMap<>();
            mData.put("lastUpdate", new Date(0));
            mData.put("list", null);
            mData.put("isRefresh", false);
            surveyList.put(key, mData);
        }
    }
    //==============================================================================================
    // </getters & setters>
    //==============================================================================================
}
