/*
 * Holds directory filter data per key in one process-wide object and saves it with Java
 * serialization to a private app file. The first getInstance builds the instance, whose
 * constructor reads that file through Constants.CONTEXT, so that context has to be set beforehand.
 * Each key maps to an inner map of lists, a lastUpdate date, an isRefresh flag and, for some
 * setters, other values. Setters replace a whole entry, while most getters first create a default
 * entry for an unknown key. Nothing reaches disk until persistData is called.
 */
package com.melralor.upn.directory.model;

import android.content.Context;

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

public class DirectoryModel implements Serializable {

    /**
     * Must stay fixed for a saved file to load; a change makes readObject throw an IOException,
     * which loadData treats like a missing file.
     */
    private static final long serialVersionUID = -1853950904898817317L;

    /**
     * volatile lets the double-checked locking in getInstance see a fully built object.
     */
    private static volatile DirectoryModel sDirectoryModel;

    private HashMap<String, HashMap<String, Object>> DirectoryFiltersHashMap;

    private static String FILENAME = "DirectoryModel.fwd";

    private static String CAMPUS_LIST = "CAMPUS_LIST";
    private static String CAREER_LIST = "CAREER_LIST";
    private static String GENERATION_LIST = "GENERATION_LIST";

    private DirectoryModel() {
        loadData();
    }

    public static DirectoryModel getInstance() {
        if (sDirectoryModel == null) {
            synchronized (DirectoryModel.class) {
                if (sDirectoryModel == null) {
                    sDirectoryModel = new DirectoryModel();
                }
            }
        }
        return sDirectoryModel;
    }

    private void loadData() {
        // Starts empty so that a first run with no file, or an unreadable file, leaves an empty
        // cache.
        DirectoryFiltersHashMap = new HashMap<>();
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                // The loaded object briefly becomes the singleton and this instance takes its map;
                // getInstance then stores this instance instead, and the data carries over through
                // that shared map.
                sDirectoryModel = (DirectoryModel) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }
            DirectoryFiltersHashMap = sDirectoryModel.DirectoryFiltersHashMap;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // Writes the whole map, so any stored value that cannot be serialized fails with
                // an IOException that is only printed.
                oos.writeObject(sDirectoryModel);
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void removeModel() {
        try {
            // Private mode truncates the file and only a stream header is written, so the next
            // load hits end of file and starts with an empty cache.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            DirectoryFiltersHashMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Course list hashmap, properties = name, id
    public void setCourseList(String key, List<HashMap<String, String>> value, String graduationRate, List<HashMap<String, String>> value2) {
        // Replaces any entry for key; lastUpdate is set to now and isRefresh cleared.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("courseList", value);
        hashMap.put("campusList", value2);
        hashMap.put("lastUpdate", new Date());
        hashMap.put("isRefresh", false);
        hashMap.put("graduationRange", graduationRate);
        DirectoryFiltersHashMap.put(key, hashMap);
    }

    public List<DirectoryFiltersVO> getCampusList(String key) {
        // Each getter creates a default entry first, so an unknown key yields an empty list rather
        // than a missing entry.
        checkIfKeyExists(key);

        return (List<DirectoryFiltersVO>) DirectoryFiltersHashMap.get(key).get(CAMPUS_LIST);
    }

    public List<DirectoryFiltersVO> getCareerList(String key) {
        checkIfKeyExists(key);

        return (List<DirectoryFiltersVO>) DirectoryFiltersHashMap.get(key).get(CAREER_LIST);
    }

    public List<DirectoryFiltersVO> getGenerationList(String key) {
        checkIfKeyExists(key);

        return (List<DirectoryFiltersVO>) DirectoryFiltersHashMap.get(key).get(GENERATION_LIST);
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) DirectoryFiltersHashMap.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        DirectoryFiltersHashMap.get(key).put("lastUpdate", new Date());
    }

    public void setIsRefresh(String key, Boolean value) {
        checkIfKeyExists(key);
        DirectoryFiltersHashMap.get(key).put("isRefresh", value);
    }

    public boolean getIsRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) DirectoryFiltersHashMap.get(key).get("isRefresh");
    }

    // Creates a default entry for a key that has none yet
    private void checkIfKeyExists(String key) {
        if (!DirectoryFiltersHashMap.containsKey(key)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(CAMPUS_LIST, new ArrayList<DirectoryFiltersVO>());
            hashMap.put(CAREER_LIST, new ArrayList<DirectoryFiltersVO>());
            hashMap.put(GENERATION_LIST, new ArrayList<DirectoryFiltersVO>());
            hashMap.put("isRefresh", false);
            hashMap.put("lastUpdate", new Date(0));
            hashMap.put("graduationRange", "");
            DirectoryFiltersHashMap.put(key, hashMap);
        }
    }

    /**
     * Replaces any previous entry for key, so values such as graduationRange or userExist stored
     * there are dropped; lastUpdate becomes now.
     */
    public void setDirectoryFiltersList(String key, List<DirectoryFiltersVO> campusList, List<DirectoryFiltersVO> careerList, List<DirectoryFiltersVO> generationList) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(CAMPUS_LIST, campusList);
        hashMap.put(CAREER_LIST, careerList);
        hashMap.put(GENERATION_LIST, generationList);
        hashMap.put("lastUpdate", new Date());
        hashMap.put("isRefresh", false);

        DirectoryFiltersHashMap.put(key, hashMap);
    }

    public void setUserExist(String key, String result) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userExist", result);
        hashMap.put("lastUpdate", new Date());
        hashMap.put("isRefresh", false);

        DirectoryFiltersHashMap.put(key, hashMap);
    }

    public String getUserExist(String key) {
        // Unlike the other getters this creates no default entry, so a value must have been stored
        // for key first.
        return (String) DirectoryFiltersHashMap.get(key).get("userExist");
    }
}
