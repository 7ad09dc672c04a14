/*
 * Keeps a per-key cache of region, category and benefit lists, each with a last-update date and a
 * refresh flag, in one process-wide instance that is saved to and restored from a private app file
 * by Java serialization. getInstance builds the instance, and its constructor reads the saved copy
 * and adopts that copy's map. Callers fill entries with setBenefitsFiltersList or the setters and
 * must call persistData themselves, because no setter writes the file. Every getter first makes
 * sure an entry exists, so reads of an unknown key return defaults instead of failing.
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

public class BenefitsModel implements Serializable {

    private static final long serialVersionUID = -1853950904898817317L;
    /**
     * The shared instance. loadData briefly points it at the deserialized copy, then getInstance
     * replaces it with the new object that adopted that copy's map.
     */
    private static BenefitsModel                           sBenefitsModel;
    private static String FILENAME                              = "BenefitsFiltersModel.fwd";

    private static String CATEGORY_LIST     = "categoryList";
    private static String REGION_LIST       = "regionList";
    private static String BENEFITS_LIST     = "benefitsList";

    /**
     * Maps each caller key to an entry map holding lists under the three list keys, a Date under
     * "lastUpdate" and a Boolean under "isRefresh".
     */
    private HashMap<String, HashMap<String, Object> >            BenefitsFiltersHashMap;


    private BenefitsModel() {
        loadData();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards. The first call
     * reads the file, so Constants.CONTEXT must already be set, or the NullPointerException
     * escapes the IOException catches.
     */
    public static BenefitsModel getInstance(){
        if (sBenefitsModel == null) {
            synchronized (BenefitsModel.class) {
                sBenefitsModel = new BenefitsModel();
            }
        }
        return sBenefitsModel;
    }

    @SuppressWarnings("unchecked")
    private void loadData(){
        // Starts empty so that a missing or unreadable file, caught below, leaves an empty cache
        // rather than null.
        BenefitsFiltersHashMap  = new HashMap<String, HashMap<String, Object>>();

        try {
            // READING
            FileInputStream fi = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream si = new ObjectInputStream(fi);
                // readObject builds the copy without running the private constructor, so loading
                // does not recurse into loadData.
                sBenefitsModel  = (BenefitsModel) si.readObject();

                si.close();
            } finally {
                fi.close();
            }

            // Adopts the loaded entries. This is only reached when reading succeeded, since any
            // failure jumps to the catch blocks.
            BenefitsFiltersHashMap = sBenefitsModel.BenefitsFiltersHashMap;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the shared instance, map included, over the whole file. Every list and value
     * stored in the entries must be Serializable, or writeObject throws and the error is only
     * logged.
     */
    public void persistData(){
        try {
            FileOutputStream fo = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream so = new ObjectOutputStream(fo);
                so.writeObject(sBenefitsModel);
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
     * Reopening in private mode truncates the file, and no model object is written into it. The
     * in-memory map is then emptied, so later reads on this instance see seeded default entries.
     */
    public void removeModel(){
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            oos.close();
            BenefitsFiltersHashMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier entry for the key with a fresh one stamped with the current time and a
     * false refresh flag. A null list stays absent, and regions are stored as null; the getters
     * treat both cases as empty. Example: null regions and two categories make getRegiontList
     * return a new empty list and getCategoryList return those two.
     */
    public void setBenefitsFiltersList(String key, List<RegionVO> regionList,
                                   List<CategoryVO> categoryList, List<BenefitsVO> benefitsList){

        HashMap<String, Object> hashMap  = new HashMap<String, Object>();

        hashMap.put(REGION_LIST, null);
        if (regionList != null) {
            hashMap.put(REGION_LIST, regionList);
        }

        if (categoryList != null) {
            hashMap.put(CATEGORY_LIST, categoryList);
        }

        if (benefitsList != null) {
            hashMap.put(BENEFITS_LIST, benefitsList);
        }

        hashMap.put("lastUpdate", new Date());

        hashMap.put("isRefresh", false);

        BenefitsFiltersHashMap.put(key, hashMap);
    }

    /**
     * Returns the stored list itself, so changes to it alter the cache. When nothing is stored, it
     * returns a new empty list that is not kept in the entry.
     */
    @SuppressWarnings("unchecked")
    public List<CategoryVO> getCategoryList(String key){
        checkIfKeyExists(key);

        List<CategoryVO> list = (List<CategoryVO>) BenefitsFiltersHashMap.get(key).get(CATEGORY_LIST);
        if (list != null) {
            return list;
        }
        return new ArrayList<CategoryVO>();
    }

    @SuppressWarnings("unchecked")
    public List<RegionVO> getRegiontList(String key){
        checkIfKeyExists(key);
        List<RegionVO> list = (List<RegionVO>) BenefitsFiltersHashMap.get(key).get(REGION_LIST);
        if (list != null) {
            return list;
        }
        return new ArrayList<RegionVO>();
    }

    @SuppressWarnings("unchecked")
    public List<BenefitsVO> getBenefitsList(String key){
        checkIfKeyExists(key);
        List<BenefitsVO> list = (List<BenefitsVO>) BenefitsFiltersHashMap.get(key).get(BENEFITS_LIST);
        if (list != null) {
            return list;
        }
        return new ArrayList<BenefitsVO>();
    }

    /**
     * For a key that was never filled, this is new Date(0), the epoch value seeded by
     * checkIfKeyExists.
     */
    public Date getLastUpdate(String key){
        checkIfKeyExists(key);
        return (Date) BenefitsFiltersHashMap.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key){
        checkIfKeyExists(key);
        BenefitsFiltersHashMap.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean isRefresh){
        checkIfKeyExists(key);
        BenefitsFiltersHashMap.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Unboxes the stored flag, so a null passed to setLastRefresh makes this throw
     * NullPointerException.
     */
    public boolean getLastRefresh(String key){
        checkIfKeyExists(key);
        return (Boolean) BenefitsFiltersHashMap.get(key).get("isRefresh");
    }

    /**
     * Seeds a missing key with an epoch date, null lists and a false flag, so every caller can
     * dereference get(key). The seeded entry stays in the map and is saved by the next
     * persistData.
     */
    private void checkIfKeyExists(String key){
        if (!BenefitsFiltersHashMap.containsKey(key)) {
            HashMap<String, Object> hashMap  = new HashMap<String, Object>();
            hashMap.put("lastUpdate", new Date(0));
            hashMap.put(CATEGORY_LIST, null);
            hashMap.put(REGION_LIST, null);
            hashMap.put(BENEFITS_LIST, null);
            hashMap.put("isRefresh", false);
            BenefitsFiltersHashMap.put(key , hashMap);
        }
    }
}
