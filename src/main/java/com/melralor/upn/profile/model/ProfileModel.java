/*
 * Keeps a single, file-backed cache of profile data keyed by a string. Each key maps to a small
 * map that holds either a ProfileVO or three lookup lists, plus a lastUpdate Date and an isRefresh
 * flag. getInstance creates the one instance lazily, and its constructor reloads the map that
 * persistData last serialized to the app's private file. Changes stay in memory until persistData
 * is called, while removeModel empties both the map and the file. Getters that go through
 * checkIfKeyExists create a placeholder entry for an unknown key; setIsRefresh and isRefresh
 * expect the entry to exist already.
 */
package com.melralor.upn.profile.model;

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

public class ProfileModel implements Serializable {

    /**
     * Must stay unchanged for files written by persistData to keep loading.
     */
    private static final long serialVersionUID = 5637846962633230043L;
    private static String FILENAME = "ProfileModel.fwd";
    private static volatile ProfileModel sProfileModel = null;
    private static String TAG = "ProfileModel";

    /**
     * Each inner map holds either profile, lastUpdate and isRefresh, or provinceList, countryList,
     * vialList, lastUpdate and isRefresh, depending on which setter built it.
     */
    private HashMap<String,HashMap<String,Object>> profileList = new HashMap<>();

    private ProfileModel() {

        // Deserializing does not rerun this constructor, because the first non-serializable
        // superclass is Object, so loadData cannot recurse.
        loadData();
    }

    /**
     * Double-checked locking on the volatile field ensures only one thread builds the instance and
     * that other threads see it fully constructed.
     */
    public static ProfileModel getInstance() {
        if (sProfileModel == null) {
            synchronized (ProfileModel.class) {
                if (sProfileModel == null) {
                    // During construction, loadData may briefly point sProfileModel at the
                    // deserialized copy. This assignment then replaces it with the new instance,
                    // which has already taken that copy's map.
                    sProfileModel = new ProfileModel();
                }
            }
        }

        return sProfileModel;
    }

    private void loadData() {

        FileInputStream fis = null;
        try {

            // Constants.CONTEXT must be set before the first getInstance call. A null context
            // throws an exception that neither catch handles.
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            ProfileModel object = (ProfileModel) ois.readObject();
            sProfileModel = object;
            ois.close();
            fis.close();
            // Only the map is kept from the file. An IOException (a missing file on first run, an
            // empty stream left by removeModel, or a changed serialVersionUID) or a class error
            // leaves the empty map from the field initializer.
            profileList = sProfileModel.profileList;

        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();

        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Writes the singleton rather than this. Nothing is saved automatically, so changes made since
     * the last call are lost if the process ends before persistData runs.
     */
    public void persistData() {
        FileOutputStream fos = null;
        try {

            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sProfileModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }

    }

    /**
     * Reopening the file in private mode truncates it, and the stream writes only its header, so a
     * later loadData fails at readObject and starts empty. If opening fails, the exception is
     * logged and clear is skipped, leaving the map intact.
     */
    public void removeModel() {

        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            profileList.clear();


        } catch (Exception e) {
                Log.e(TAG, "Error trying delete file ");
        }

    }



    /**
     * Replaces any entry under the key, including lists stored by setDataList, and marks it as
     * fresh with the current time and isRefresh set to false.
     */
    public void setProfile(String key, ProfileVO profile) {

        HashMap<String,Object> componentMap = new HashMap<>();
        componentMap.put("profile",profile);
        componentMap.put("lastUpdate",new Date());
        componentMap.put("isRefresh",false);
        profileList.put(key,componentMap);
    }

    /**
     * Builds the same kind of entry as setProfile but holds the three lists, so it drops any
     * profile stored under the same key.
     */
    public void setDataList(String key, List<HashMap<String,String>> provinceList,
                            List<HashMap<String,String>>countryList,
                            List<HashMap<String,String>>vialList) {

        HashMap<String,Object> componentMap = new HashMap<>();
        componentMap.put("provinceList",provinceList);
        componentMap.put("countryList",countryList);
        componentMap.put("vialList",vialList);
        componentMap.put("lastUpdate",new Date());
        componentMap.put("isRefresh",false);
        profileList.put(key,componentMap);

    }

    public List<HashMap<String,String>> getCountryList(String key) {

        return getItemLit(key,"countryList");

    }

    public List<HashMap<String,String>> getProvinceList(String key) {

       return getItemLit(key,"provinceList");

    }

    public List<HashMap<String,String>> getVialList(String key) {

        return getItemLit(key,"vialList");
    }

    /**
     * Linear search that returns null when nothing matches or the key has no list. Each entry must
     * have an "id", or get returns null and the equals call throws.
     */
    public String getCountryName(String key, String id) {
        List<HashMap<String,String>> countryList = getCountryList(key);
        for (HashMap<String,String> country:countryList) {
            if (country.get("id").equals(id)) {
                return country.get("name");
            }
        }

        return null;

    }

    /**
     * Same rules as getCountryName, applied to the province list.
     */
    public String getProvinceName(String key, String id) {
        List<HashMap<String,String>> provinceList = getProvinceList(key);
        for (HashMap<String,String> country:provinceList) {
            if (country.get("id").equals(id)) {
                return country.get("name");
            }
        }

        return null;

    }

    /**
     * Returns the stored list itself, so edits made by callers change the cache. When the key or
     * item is absent it returns a new empty list that is not stored.
     */
    private List<HashMap<String,String>> getItemLit(String key, String itemName) {
        List<HashMap<String,String>> itemList = new ArrayList<>();
        if (profileList != null && profileList.containsKey(key)) {
            HashMap<String,Object> componentMap = profileList.get(key);
            if (componentMap != null && componentMap.containsKey(itemName)) {
                itemList = (List<HashMap<String, String>>) componentMap.get(itemName);
            }
        }

        return itemList;

    }


    /**
     * For an unknown key this inserts a placeholder and returns null.
     */
    public ProfileVO getProfile(String key) {

        checkIfKeyExists(key);

        return (ProfileVO) profileList.get(key).get("profile");

    }

    /**
     * An unknown key yields the placeholder Date(0), the epoch, which is earlier than any time set
     * by setProfile, setDataList or setLastUpdate.
     */
    public Date getLastUpdate(String key) {

        checkIfKeyExists(key);

        return (Date) profileList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {

        checkIfKeyExists(key);

        profileList.get(key).put("lastUpdate", new Date());
    }

    /**
     * No placeholder is created here. The key must already have an entry, otherwise get returns
     * null and this throws NullPointerException.
     */
    public void setIsRefresh(String key, Boolean isRefresh) {
        profileList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Same precondition as setIsRefresh. A null stored through setIsRefresh would also throw when
     * unboxed.
     */
    public boolean isRefresh(String key) {
        return (Boolean) profileList.get(key).get("isRefresh");
    }

    /**
     * The placeholder uses the same three keys as setProfile, so getProfile, getLastUpdate and
     * isRefresh all work on it.
     */
    private void checkIfKeyExists(String key) {
        if (!profileList.containsKey(key)) {
            HashMap<String,Object> componentMap = new HashMap<>();
            componentMap.put("lastUpdate",new Date(0));
            componentMap.put("profile",null);
            componentMap.put("isRefresh",false);
            profileList.put(key,componentMap);
        }
    }

}
