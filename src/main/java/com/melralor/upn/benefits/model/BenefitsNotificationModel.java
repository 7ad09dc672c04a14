/*
 * Keeps, per caller key, the region and category lists plus the user's own region and category
 * lists, with a last-update date and a refresh flag. These live in a single lazily created
 * instance that is saved to a private app file by Java serialization. The constructor restores the
 * saved copy's map, callers change entries through setBenefitsFiltersList and the setters, and
 * persistData must be called to write them back. Most getters create a default entry for an
 * unknown key, but setLastRefresh and getLastRefresh do not, so an entry must exist before they
 * are used.
 */
package com.melralor.upn.benefits.model;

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

public class BenefitsNotificationModel implements Serializable {

    private static final long serialVersionUID = -1853950904898817317L;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads. loadData also points it briefly at the deserialized copy.
     */
    private static volatile BenefitsNotificationModel sBenefitsNotificationModel;
    private static String FILENAME = "BenefitsNotificationModel.fwd";

    private static String CATEGORY_LIST         = "categoryList";
    private static String USER_CATEGORY_LIST    = "userCategoryList";
    private static String REGION_LIST           = "regionList";
    private static String USER_REGION__LIST     = "userRegionList";

    private HashMap<String, HashMap<String, Object> > BenefitsNotificationHashMap;

    private BenefitsNotificationModel() {
        loadData();
    }

    /**
     * The unsynchronized test skips locking once the instance exists. The second test inside the
     * lock stops two threads that both passed the first test from each building an instance.
     */
    public static BenefitsNotificationModel getInstance(){
        if (sBenefitsNotificationModel == null) {
            synchronized (BenefitsNotificationModel.class) {
                if (sBenefitsNotificationModel == null) {
                    sBenefitsNotificationModel = new BenefitsNotificationModel();
                }
            }
        }
        return sBenefitsNotificationModel;
    }

    @SuppressWarnings("unchecked")
    private void loadData(){
        // Starts empty, so a missing file (FileNotFoundException is an IOException) or a failed
        // read leaves an empty cache.
        BenefitsNotificationHashMap  = new HashMap<String, HashMap<String, Object>>();

        try {
            // READING
            FileInputStream fi = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream si = new ObjectInputStream(fi);
                // Deserializing does not call the private constructor, so this does not re-enter
                // loadData.
                sBenefitsNotificationModel  = (BenefitsNotificationModel) si.readObject();

                si.close();

                // Placed inside the try so the map is only adopted when readObject and the cast
                // both succeeded.
                BenefitsNotificationHashMap = sBenefitsNotificationModel.BenefitsNotificationHashMap;
            } finally {
                fi.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole shared instance over the file. A value that is not Serializable makes
     * writeObject throw, and that error is only logged.
     */
    public void persistData(){
        try {
            FileOutputStream fo = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream so = new ObjectOutputStream(fo);
                so.writeObject(sBenefitsNotificationModel);
                so.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopening the file in private mode truncates it, and no model object is written to it. The
     * entries held in memory are then cleared.
     */
    public void removeModel(){
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            fos.close();
            BenefitsNotificationHashMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new entry that replaces the key's old one, stamped now with a false refresh flag.
     * Null lists are left out, except regions, which are stored as null; the getters return empty
     * lists in both cases. Example: passing only userRegionList makes getRegiontList,
     * getCategoryList and getUserCategoryList return new empty lists.
     */
    public void setBenefitsFiltersList(String key, List<RegionVO> regionList,
                                   List<CategoryVO> categoryList,
                                   List<RegionVO> userRegionList,
                                   List<CategoryVO> userCategoryList){

        HashMap<String, Object> hashMap  = new HashMap<String, Object>();

        hashMap.put(REGION_LIST, null);
        if (regionList != null) {
            hashMap.put(REGION_LIST, regionList);
        }

        if (categoryList != null) {
            hashMap.put(CATEGORY_LIST, categoryList);
        }

        if (userRegionList != null) {
            hashMap.put(USER_REGION__LIST, userRegionList);
        }

        if (userCategoryList != null) {
            hashMap.put(USER_CATEGORY_LIST, userCategoryList);
        }

        hashMap.put("lastUpdate", new Date());
        hashMap.put("isRefresh", false);

        BenefitsNotificationHashMap.put(key, hashMap);
    }

    /**
     * Returns the cached list itself, not a copy, so editing it edits the entry. A fresh empty
     * list, which is not stored, is returned when nothing is cached.
     */
    @SuppressWarnings("unchecked")
    public List<CategoryVO> getCategoryList(String key){
        checkIfKeyExists(key);

        List<CategoryVO> list = (List<CategoryVO>) BenefitsNotificationHashMap.get(key).get(CATEGORY_LIST);
        if (list != null) {
            return list;
        }
        return new ArrayList<CategoryVO>();
    }

    @SuppressWarnings("unchecked")
    public List<RegionVO> getRegiontList(String key){
        checkIfKeyExists(key);
        List<RegionVO> list = (List<RegionVO>) BenefitsNotificationHashMap.get(key).get(REGION_LIST);
        if (list != null) {
            return list;
        }
        return new ArrayList<RegionVO>();
    }

    /**
     * Reads the user's category list, which is stored under its own key apart from the plain
     * category list, with the same empty-list fallback.
     */
    @SuppressWarnings("unchecked")
    public List<CategoryVO> getUserCategoryList(String key){
        checkIfKeyExists(key);

        List<CategoryVO> list = (List<CategoryVO>) BenefitsNotificationHashMap.get(key).get(USER_CATEGORY_LIST);
        if (list != null) {
            return list;
        }
        return new ArrayList<CategoryVO>();
    }

    @SuppressWarnings("unchecked")
    public List<RegionVO> getUserRegionList(String key){
        checkIfKeyExists(key);
        List<RegionVO> list = (List<RegionVO>) BenefitsNotificationHashMap.get(key).get(USER_REGION__LIST);
        if (list != null) {
            return list;
        }
        return new ArrayList<RegionVO>();
    }




    /**
     * Gives new Date(0) for a key that was never set, taken from the seeded default entry.
     */
    public Date getLastUpdate(String key){
        checkIfKeyExists(key);
        return (Date) BenefitsNotificationHashMap.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key){
        checkIfKeyExists(key);
        BenefitsNotificationHashMap.get(key).put("lastUpdate", new Date());
    }

    /**
     * Unlike the getters, this does not seed a missing key. For an unknown key, get(key) returns
     * null and the put throws NullPointerException.
     */
    public void setLastRefresh(String key, Boolean isRefresh){
        BenefitsNotificationHashMap.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Also needs an existing entry. It throws as well if the stored flag is null, because the
     * Boolean is unboxed.
     */
    public boolean getLastRefresh(String key){
        return (Boolean) BenefitsNotificationHashMap.get(key).get("isRefresh");
    }

    /**
     * Seeds all six fields of an entry: an epoch date, four null lists and a false flag. The entry
     * stays in the map and is persisted with the rest.
     */
    private void checkIfKeyExists(String key){
        if (!BenefitsNotificationHashMap.containsKey(key)) {
            HashMap<String, Object> hashMap  = new HashMap<String, Object>();
            hashMap.put("lastUpdate", new Date(0));
            hashMap.put(CATEGORY_LIST, null);
            hashMap.put(REGION_LIST, null);
            hashMap.put(USER_CATEGORY_LIST, null);
            hashMap.put(USER_REGION__LIST, null);
            hashMap.put("isRefresh", false);
            BenefitsNotificationHashMap.put(key , hashMap);
        }
    }

}
