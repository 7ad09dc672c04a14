/*
 * Keeps a process-wide cache of course-history lists and academic summaries, one entry per
 * caller-chosen key, and mirrors it to a private file with Java serialization. Each key maps to a
 * small map holding historicalCourseList, info, lastUpdate and isRefresh. getInstance builds the
 * single instance on first use, and that build loads the file. Callers change entries through the
 * setters and then call persistData to write the whole model back. getCourseGroupedList turns a
 * flat course list into a display list with header rows for each grouping level.
 */
package com.melralor.upn.historicalcourse.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.upn.historicalcourse.HistoricalCourseConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HistoricalCourseModel implements Serializable {
    private static final long serialVersionUID = 5637846967453230043L;
    /**
     * loadData also assigns the object read from disk here, but getInstance then overwrites it
     * with the new instance that copied that object's map.
     */
    private static HistoricalCourseModel sHistoricalCourseModel;
    private static String TAG = "HistoricalCourseModel";
    /**
     * Opened through Constants.CONTEXT, so that context must be set before the first getInstance
     * call; a null context is not caught.
     */
    private static String FILENAME = "HistoricalCourseModel.fwd";

    /**
     * Outer key is the caller's key; each inner map holds historicalCourseList, info, lastUpdate
     * and isRefresh.
     */
    private HashMap<String, HashMap<String, Object>> historicalCourseList;

    private HistoricalCourseModel() {
        this.historicalCourseList= new HashMap<>();
        loadData();
    }

    public static HistoricalCourseModel getInstance() {
        if (sHistoricalCourseModel == null) {
            // The constructor reads the file, so the first call does disk I/O.
            synchronized (HistoricalCourseModel.class) {
                sHistoricalCourseModel = new HistoricalCourseModel();
            }
        }
        return sHistoricalCourseModel;
    }

    /**
     * A read or deserialization failure, such as no file yet or a file holding no object, only
     * logs and leaves the map empty.
     */
    private void loadData() {
        FileInputStream fi = null;
        try {
            fi = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream oi = new ObjectInputStream(fi);

            // Read objects
            sHistoricalCourseModel = (HistoricalCourseModel) oi.readObject();
            oi.close();
            fi.close();
            // Only the map is taken over; the deserialized object itself is replaced once
            // getInstance assigns the new instance.
            historicalCourseList = sHistoricalCourseModel.historicalCourseList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes sHistoricalCourseModel with every key in it. Write errors are logged, and the
     * in-memory data is kept.
     */
    public void persistData() {
        FileOutputStream f;
        try {
            f = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream o = new ObjectOutputStream(f);

                // Write objects to file
                o.writeObject(sHistoricalCourseModel);
                o.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Opening with MODE_PRIVATE replaces the file, and only a stream header is written, so the
     * next load reads no object and starts empty. The in-memory map is cleared as well.
     */
    public void removeModel() {
        FileOutputStream f;
        try {
            f = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream o = new ObjectOutputStream(f);
            o.reset();

            historicalCourseList.clear();
            o.close();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any existing entry for the key, so stored info for that key is lost. A null list is
     * kept as null and read back as an empty list.
     */
    public void setHistoricalCourseList(String key, List<HistoricalCourseVO> items) {
        HashMap<String, Object> group = new HashMap<>();
        group.put("historicalCourseList", null);
        if (items != null)
            group.put("historicalCourseList", items);
        group.put("lastUpdate", new Date());
        group.put("isRefresh", false);
        historicalCourseList.put(key, group);
    }

    public List<HistoricalCourseVO> getHistoricalCourseList(String key) {
        checkIfKeyExists(key);
        List<HistoricalCourseVO> list = (List<HistoricalCourseVO>) historicalCourseList.get(key).get("historicalCourseList");
        if (list != null)
            return list;
        return new ArrayList<>();
    }

    /**
     * Replaces the whole entry for the key, so a course list stored under the same key is dropped.
     */
    public void setAcademicRecord(String key, AcademicRecordVO info) {
        HashMap<String, Object> group = new HashMap<>();
        group.put("info", info);
        group.put("lastUpdate", new Date());
        group.put("isRefresh", false);
        historicalCourseList.put(key, group);
    }

    public AcademicRecordVO getAcademicRecord(String key) {
        checkIfKeyExists(key);
        return (AcademicRecordVO) historicalCourseList.get(key).get("info");
    }

    /**
     * Returns new Date(0) for an unseen key, so a key that was never fetched looks older than any
     * real update.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) historicalCourseList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        historicalCourseList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Neither this method nor isRefresh creates a missing entry; both throw NullPointerException
     * unless the key was first touched by a getter or setter.
     */
    public void setIsRefresh(String key, Boolean value) {
        historicalCourseList.get(key).put("isRefresh", value);
    }

    public boolean isRefresh(String key) {
        return (boolean) historicalCourseList.get(key).get("isRefresh");
    }

    /**
     * Default entry: epoch timestamp, no list, no info and not refreshing.
     */
    private void checkIfKeyExists(String key) {
        if (!historicalCourseList.containsKey(key)) {
            HashMap<String, Object> group = new HashMap<>();
            group.put("lastUpdate", new Date(0));
            group.put("historicalCourseList", null);
            group.put("isRefresh", false);
            group.put("info", null);
            historicalCourseList.put(key, group);
        }
    }

    /**
     * With a null argument the cached list for the key is grouped instead; an empty input returns
     * an empty list.
     */
    public List<HistoricalCourseVO> getCourseGroupedList(String key, List<HistoricalCourseVO> registries) {
        if (registries == null)
            registries = getHistoricalCourseList(key);

        List<HistoricalCourseVO> grouped = new ArrayList<>();
        if(registries.size() == 0 || registries.isEmpty())
            return new ArrayList<>();
        else {
            List<String> lastValues = new ArrayList<>();
            int index = 0;
            // one header per grouping level, taken from the first registry
            for (String methodToGet : HistoricalCourseConstants.METHOD_TO_GROUP) {
                // The body runs only for the first registry because of the break, so the headers
                // for every level come from it and seed lastValues.
                for (HistoricalCourseVO registry : registries) {
                    lastValues.add(getMethodResult(registry, methodToGet));
                    HistoricalCourseVO groupingItem = null;
                    try {
                        groupingItem = (HistoricalCourseVO) registry.clone();
                        groupingItem.setLevel(index);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    grouped.add(groupingItem);
                    index++;
                    break;
                }
            }

            // Each row is compared level by level with the last values seen. At the first level
            // that differs, headers for that level and every deeper one are added and lastValues
            // is updated, so the deeper levels then match. With two getters and rows
            // (X,p),(X,q),(Y,q), the output is X@0, p@1, row1, q@1, row2, Y@0, q@1, row3.
            for (HistoricalCourseVO item : registries) {
                for (int i = 0; i < HistoricalCourseConstants.METHOD_TO_GROUP.length; i++) {
                    String methodResult = getMethodResult(item, HistoricalCourseConstants.METHOD_TO_GROUP[i]);
                    String lastValueAtIndex = lastValues.get(i);
                    if (!lastValueAtIndex.equals(methodResult)) {
                        for (int a = i; a < HistoricalCourseConstants.METHOD_TO_GROUP.length; a++) {
                            HistoricalCourseVO finalItem = null;
                            try {
                                finalItem = (HistoricalCourseVO) item.clone();
                                finalItem.setLevel(a);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            grouped.add(finalItem);
                            lastValues.set(a, getMethodResult(item, HistoricalCourseConstants.METHOD_TO_GROUP[a]));
                        }
                    }
                }
                grouped.add(item);
            }
        }
        return grouped;
    }

    /**
     * Calls a public no-argument method by name and casts its result to String; any failure,
     * including a missing method or a non-String result, gives the empty string.
     */
    private String getMethodResult(HistoricalCourseVO obj, String methodName) {
        String value = "";
        try {
            Method method = obj.getClass().getMethod(methodName);
            value = (String) method.invoke(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
