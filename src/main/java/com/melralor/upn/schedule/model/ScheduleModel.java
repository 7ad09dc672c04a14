package com.melralor.upn.schedule.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.upn.schedule.ScheduleConstants;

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

/**
 * Singleton cache of timetables keyed by the task key (the dashboard key or a course id). Each
 * entry maps "scheduleList", "lastUpdate" and "isRefresh", and the whole object is serialized to
 * FILENAME.
 */
public class ScheduleModel implements Serializable {

    private static final long serialVersionUID = 3198547265910236684L;
    private static volatile ScheduleModel sScheduleModel;
    private static String TAG = "ScheduleModel";
    private static String FILENAME = "ScheduleModel.fwd";

    private HashMap<String, HashMap<String, Object>> scheduleList;

    private ScheduleModel() {
        this.scheduleList = new HashMap<>();
        loadData();
    }

    public static ScheduleModel getInstance() {
        if (sScheduleModel == null) {
            synchronized (ScheduleModel.class) {
                if (sScheduleModel == null) {
                    sScheduleModel = new ScheduleModel();
                }
            }
        }
        return sScheduleModel;
    }

    /**
     * Only the map is kept from the file. A missing or unreadable file leaves the map empty.
     */
    private void loadData() {
        try {
            FileInputStream fi = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream oi = new ObjectInputStream(fi);
                try {
                    sScheduleModel = (ScheduleModel) oi.readObject();
                } finally {
                    oi.close();
                }
            } finally {
                fi.close();
            }
            scheduleList = sScheduleModel.scheduleList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        try {
            FileOutputStream f = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream o = new ObjectOutputStream(f);
                o.writeObject(sScheduleModel);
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

    public void removeModel() {
        try {
            // MODE_PRIVATE truncates the file, and the map is then emptied in memory.
            FileOutputStream f = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream o = new ObjectOutputStream(f);
                o.reset();
                scheduleList.clear();
                o.close();
            } finally {
                f.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the entry for the key, stamps the current time and clears the refresh flag.
     */
    public void setScheduleList(String key, List<ScheduleVO> items) {
        HashMap<String, Object> group = new HashMap<>();
        group.put("scheduleList", items);
        group.put("lastUpdate", new Date());
        group.put("isRefresh", false);
        scheduleList.put(key, group);
    }

    public List<ScheduleVO> getScheduleList(String key) {
        checkIfKeyExists(key);
        List<ScheduleVO> list = (List<ScheduleVO>) scheduleList.get(key).get("scheduleList");
        if (list != null)
            return list;
        return new ArrayList<>();
    }

    public int getSizeList(String key) {
        return getScheduleList(key).size();
    }

    /**
     * Unknown keys report Date(0), so they are always due for a refresh.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) scheduleList.get(key).get("lastUpdate");
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (boolean) scheduleList.get(key).get("isRefresh");
    }

    public void setLastRefresh(String key, Boolean value) {
        checkIfKeyExists(key);
        scheduleList.get(key).put("isRefresh", value);
    }

    private void checkIfKeyExists(String key) {
        if (!scheduleList.containsKey(key)) {
            HashMap<String, Object> group = new HashMap<>();
            group.put("lastUpdate", new Date(0));
            group.put("scheduleList", null);
            group.put("isRefresh", false);
            scheduleList.put(key, group);
        }
    }

    /**
     * Emits a day header (a copy of the class with level 0) before each run of classes of the same
     * day, then the classes themselves. The server sends the classes ordered by day and start
     * time, so that order is kept. A null list falls back to the stored classes.
     */
    public List<ScheduleVO> getScheduleGroupedList(String key, List<ScheduleVO> items) {
        if (items == null)
            items = getScheduleList(key);

        List<ScheduleVO> grouped = new ArrayList<>();
        List<String> lastValues = new ArrayList<>();
        for (int i = 0; i < ScheduleConstants.METHOD_TO_GROUP.length; i++) {
            lastValues.add(null);
        }
        for (ScheduleVO item : items) {
            for (int i = 0; i < ScheduleConstants.METHOD_TO_GROUP.length; i++) {
                String value = getMethodResult(item, ScheduleConstants.METHOD_TO_GROUP[i]);
                // A change at one level opens a new group at that level and every deeper one.
                if (!value.equals(lastValues.get(i))) {
                    for (int a = i; a < ScheduleConstants.METHOD_TO_GROUP.length; a++) {
                        try {
                            ScheduleVO header = (ScheduleVO) item.clone();
                            header.setLevel(a);
                            grouped.add(header);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        lastValues.set(a, getMethodResult(item, ScheduleConstants.METHOD_TO_GROUP[a]));
                    }
                }
            }
            grouped.add(item);
        }
        return grouped;
    }

    /**
     * Invokes a no-argument getter by name. Any failure gives "".
     */
    private String getMethodResult(ScheduleVO obj, String methodName) {
        String value = "";
        try {
            Method method = obj.getClass().getMethod(methodName);
            value = (String) method.invoke(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value == null ? "" : value;
    }
}
