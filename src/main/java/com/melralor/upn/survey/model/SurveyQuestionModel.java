/*
 * Caches the question list of each survey key together with the sync values of its last load, and
 * saves the whole singleton to an app-private file with Java serialization. It is built on the
 * first getInstance call, which reads the file back, and changes reach disk only when persistData
 * is called. Every accessor goes through getEntry, which adds a default entry from newEntry on
 * first touch, so unknown keys read as an empty list, start index 0, zero timestamps and an open
 * survey. setQuestionList starts from those defaults, lays syncInfo over them, then sets the list.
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
import java.util.HashMap;
import java.util.List;

/**
 * Cache of the questions of each survey, persisted to a local file. The key names one survey
 * (see SurveyConstants.getQuestionKey). Each entry holds "list" (List<SurveyQuestionVO>) and the
 * sync information of the last load: "startIndex" (String), "timestamp" (server seconds of the
 * last update), "diffTimestamp" (server minus client seconds), "previousClientTS" (client seconds)
 * and "surveyClosed" (Boolean).
 */
public class SurveyQuestionModel implements Serializable {

    /**
     * A fixed id keeps earlier files readable across compatible class changes; changing it makes
     * loadData fail with InvalidClassException and start empty.
     */
    private static final long serialVersionUID = 3390721858317604626L;
    private static String FILENAME = "SurveyQuestionModel.fwd";
    private static String TAG = "SurveyQuestionModel";
    /**
     * volatile is what makes the double-checked locking in getInstance work.
     */
    private static volatile SurveyQuestionModel sSurveyQuestionModel;

    /**
     * The only instance field, so it is all that is saved and restored.
     */
    private HashMap<String, HashMap<String, Object>> questionList = new HashMap<>();

    private SurveyQuestionModel() {
        // The first getInstance call does file I/O on the calling thread.
        loadData();
    }

    public static SurveyQuestionModel getInstance() {
        if (sSurveyQuestionModel == null) {
            synchronized (SurveyQuestionModel.class) {
                if (sSurveyQuestionModel == null) {
                    // Built only after a second check inside the lock, so racing threads share one
                    // instance.
                    sSurveyQuestionModel = new SurveyQuestionModel();
                }
            }
        }
        return sSurveyQuestionModel;
    }

    private void loadData() {
        try {
            FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                SurveyQuestionModel saved = (SurveyQuestionModel) in.readObject();
                in.close();
                // Replaced only after a full read, so a missing or broken file leaves the empty
                // map.
                questionList = saved.questionList;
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
            // MODE_PRIVATE overwrites the previous file, so each call writes a complete copy.
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                out.writeObject(sSurveyQuestionModel);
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

    public void removeModel() {
        try {
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            // The truncated file then holds only a stream header, so the next loadData reaches end
            // of file and starts empty.
            ObjectOutputStream outer = new ObjectOutputStream(fileOut);
            outer.reset();
            outer.close();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
        // Cleared even when the file step failed.
        questionList.clear();
    }

    //==============================================================================================
    // <getters & setters>
    //==============================================================================================

    /**
     * Replaces the questions of the key and its sync information. A null list is stored empty.
     */
    public void setQuestionList(String key, List<SurveyQuestionVO> list, HashMap<String, Object> syncInfo) {
        // The getters cast without checks, so syncInfo values must be Long for the three
        // timestamps and Boolean for surveyClosed; an Integer timestamp, for example, makes
        // getTimestamp throw ClassCastException.
        HashMap<String, Object> mData = newEntry();
        if (syncInfo != null) {
            // Keys present in syncInfo replace the defaults; absent ones keep them.
            mData.putAll(syncInfo);
        }
        // Put after putAll, so the list argument always wins over any "list" inside syncInfo.
        mData.put("list", list != null ? list : new ArrayList<SurveyQuestionVO>());
        questionList.put(key, mData);
    }

    @SuppressWarnings("unchecked")
    public List<SurveyQuestionVO> getQuestionList(String key) {
        // Never null: "list" is set only by newEntry and setQuestionList, and both store a list.
        return (List<SurveyQuestionVO>) getEntry(key).get("list");
    }

    /**
     * The question at index, or null when the index is outside the list.
     */
    public SurveyQuestionVO getQuestion(String key, int index) {
        List<SurveyQuestionVO> list = getQuestionList(key);
        // With five questions, index 5 or -1 returns null instead of throwing.
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    /**
     * Index of the question to resume from, as sent by the server; 0 when missing or not a number.
     */
    public int getStartIndex(String key) {
        try {
            // String.valueOf accepts any stored type: "3" and the Integer 3 both give 3, while a
            // null value becomes "null", fails to parse and gives 0.
            return Integer.parseInt(String.valueOf(getEntry(key).get("startIndex")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getTimestamp(String key) {
        // Unboxing; the entry always holds a Long here unless syncInfo stored another type.
        return (Long) getEntry(key).get("timestamp");
    }

    public void updateTimestamp(String key, long timestamp) {
        // The long autoboxes to Long, which the getter's cast expects.
        getEntry(key).put("timestamp", timestamp);
    }

    public long getPreviousClientTS(String key) {
        return (Long) getEntry(key).get("previousClientTS");
    }

    public void setPreviousClientTS(String key, long previousClientTS) {
        getEntry(key).put("previousClientTS", previousClientTS);
    }

    public long getDiffTimestamp(String key) {
        return (Long) getEntry(key).get("diffTimestamp");
    }

    public void setDiffTimestamp(String key, long diffTimestamp) {
        getEntry(key).put("diffTimestamp", diffTimestamp);
    }

    public boolean isSurveyClosed(String key) {
        return (Boolean) getEntry(key).get("surveyClosed");
    }

    public void setSurveyClosed(String key, boolean surveyClosed) {
        getEntry(key).put("surveyClosed", surveyClosed);
    }

    private HashMap<String, Object> getEntry(String key) {
        if (!questionList.containsKey(key)) {
            // Reading an unknown key therefore also adds an entry that persistData will save.
            questionList.put(key, newEntry());
        }
        return questionList.get(key);
    }

    private static HashMap<String, Object> newEntry() {
        HashMap<String, Object> mData = new HashMap<>();
        // A new list per entry, so entries never share one list.
        mData.put("list", new ArrayList<SurveyQuestionVO>());
        // Stored as a String, matching how getStartIndex parses it.
        mData.put("startIndex", "0");
        mData.put("timestamp", 0L);
        mData.put("diffTimestamp", 0L);
        mData.put("previousClientTS", 0L);
        mData.put("surveyClosed", false);
        return mData;
    }
    //==============================================================================================
    // </getters & setters>
    //==============================================================================================
}
