package com.melralor.upn.filter.model;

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
 * Class that contain all model of the current filter application
 */
public class FilterModel implements Serializable {
    /**
     * Must stay fixed while FilterModel.fwd files exist on devices. A different value makes
     * readObject throw, and loadData then falls back to empty maps.
     */
    private static final long serialVersionUID = -4047221829581088072L;
    private static String TAG = "FilterModel";

    private static String FILENAME = "FilterModel.fwd";

    private static FilterModel sFilterModel;

    /**
     * Per source key, one map holds the filter list under FKey plus "lastUpdate" (Date),
     * "isRefresh" (Boolean) and "secondsToRefresh" (String).
     */
    private HashMap<String, HashMap<String, Object>> filterList = new HashMap<String, HashMap<String, Object>>();

    //Keys:id (unique value of the filter's group) value: Filter id selected (list of ids separated by comma)
    private HashMap<String, String> savedFilters = new HashMap<String, String>();


    private FilterModel() {
        loadData();
    }

    /**
     * Method that get the instance of the model
     *
     * @return instance of the model
     */
    public static FilterModel getInstance() {
        if (sFilterModel == null) {
            synchronized (FilterModel.class) {
                // The constructor also assigns sFilterModel from the file. This assignment then
                // replaces it with the new instance, which shares the loaded maps.
                sFilterModel = new FilterModel();
            }
        }
        return sFilterModel;
    }


    /**
     * method that read all data written on the file
     */
    private void loadData() {

        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            is = new ObjectInputStream(fis);
            sFilterModel = (FilterModel) is.readObject();
            is.close();
            fis.close();

            // The maps are taken over rather than the read object being kept, so the instance
            // getInstance stores holds the loaded data. On any read failure the empty maps from
            // the field initializers stay.
            filterList = sFilterModel.filterList;
            savedFilters = sFilterModel.savedFilters;

        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * method that save all data (object) on a file
     */
    public void persistData() {
        FileOutputStream fos;
        try {
            // MODE_PRIVATE replaces the whole file each time, so it holds only the latest
            // snapshot.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os;
            try {
                os = new ObjectOutputStream(fos);
                // Writes the static instance, not this. Both are the same object when obtained
                // through getInstance.
                os.writeObject(sFilterModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }

    }

    /**
     * Method that clear all data of the model
     */
    public void removeModel() {
        FileOutputStream fos = null;
        try {
            // Opening in MODE_PRIVATE truncates the file, so a later loadData cannot read an
            // object and starts empty. The maps are cleared only if the file could be opened.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            filterList.clear();
            savedFilters.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * method that assign the value of the filter list from the server response
     *
     * @param key   $key that represent the source list (example. Course Key)
     * @param FKey  $key of the filter data.
     * @param list  list of filters.
     * @param secondsToRefresh seconds until the list has to be refreshed.
     */
    public void setFilterList(String key, String FKey, List<Filter> list, String secondsToRefresh) {
        // Replaces the whole entry for key. Any other FKey list under the same key is dropped,
        // lastUpdate becomes now and isRefresh resets to false.
        HashMap<String, Object> filterList_aux = new HashMap<String, Object>();
        filterList_aux.put(FKey, list);
        filterList_aux.put("lastUpdate", new Date());
        filterList_aux.put("isRefresh", false);
        filterList_aux.put("secondsToRefresh", secondsToRefresh);
        this.filterList.put(key, filterList_aux);
    }

    /**
     * method that get list of filters for one course key (filter key)
     *
     * @param key  $key that represent the source list (example. Course Key)
     * @param FKey $key of the filter data.
     * @return list of filters
     */
    public List<Filter> getFilterList(String key, String FKey) {
        // Creates an entry only for an unknown key. A known key without FKey still yields null
        // here, and the empty list returned is not stored.
        checkIfKeyExists(key, FKey);
        List<Filter> list_aux = (List<Filter>) this.filterList.get(key).get(FKey);
        if (list_aux != null) {
            return list_aux;
        }
        return new ArrayList<Filter>();
    }

    /**
     * method that get the refresh interval in milliseconds from the server or DEFAULT_SECONDS_TO_REFRESH_LIST
     *
     * @param key  filter key
     * @return refresh interval
     */
    public long getSecondsToRefresh(String key) {
        long secondsToRefresh_aux;
        try {
            // A missing key, a missing value or non-numeric text all land in the catch and give
            // the default. Example: "30" gives 30000 ms. Entries made by checkIfKeyExists never
            // hold this value, so they always use the default.
            String secondsToRefresh = this.filterList.get(key).get("secondsToRefresh").toString();
            secondsToRefresh_aux = Long.parseLong(secondsToRefresh) * 1000;
        } catch (Exception e) {
            secondsToRefresh_aux = Constants.DEFAULT_SECONDS_TO_REFRESH_LIST;
        }

        return secondsToRefresh_aux;
    }

    /**
     * method that return if the filter is selected. In case the filter is not create it return false.
     *
     * @param key      filter key
     * @param keyGroup filter group key
     * @param id       filter id
     * @return true if the filter is selected.
     */
    public boolean filterIsSelected(String key, String keyGroup, String id) {
        checkIfKeyExists(key, keyGroup);
        List<Filter> list_aux = (List<Filter>) this.filterList.get(key).get(keyGroup);
        if (list_aux != null) {
            for (Filter filter : list_aux) {
                // The first filter with a matching id decides the result.
                if (filter.getId().equals(id)) {
                    return filter.isSelected();
                }
            }
        }
        return false;
    }

    /**
     * method that save the ids of the selected filters from the specific filter group
     *
     * @param key filter group key
     * @param v   ids selected (separated by comma)
     */
    public void setFiler(String key, String v) {
        this.savedFilters.put(key, v);
    }

    /**
     * method that return the ids selected (separated by comma) of the specific filter group
     *
     * @param key filter group key
     * @return ids selected, or null if none were saved
     */
    public String getFilter(String key) {
        return this.savedFilters.get(key);
    }

    /**
     * method that return the last update of the list.
     *
     * @param key  $key that represent the source list (example. Course Key)
     * @param FKey $Key of the filter data.
     * @return last update date of the list.
     */
    public Date getLastUpdate(String key, String FKey) {
        checkIfKeyExists(key, FKey);
        // FKey only matters when the key is new. The date belongs to the key and is shared by all
        // of its lists.
        return (Date) this.filterList.get(key).get("lastUpdate");
    }

    /**
     * method that set the isRefresh parameter. True if the list has to be refreshed.
     *
     * @param key       $key that represent the source list (example. Course Key)
     * @param isRefresh true if the list has to be refreshed.
     */
    public void setIsRefresh(String key, Boolean isRefresh) {
        // No entry is created here. The key must already exist from setFilterList or a getter,
        // otherwise this throws NullPointerException.
        this.filterList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * method that get isRefresh parameter. True if the list has to be refreshed.
     *
     * @param key $key that represent the source list (example. Course Key)
     * @return getIsRefresh parameter
     */
    public boolean getIsRefresh(String key) {
        // Same precondition as setIsRefresh. The stored Boolean is unboxed.
        return (Boolean) this.filterList.get(key).get("isRefresh");
    }

    /**
     * method that creates the entry on the hash map of filters for one key and create the first level of FILTERS structure
     *
     * @param key  $key that represent the source list (example. Course Key)
     * @param FKey $key of the filter data.
     */
    private void checkIfKeyExists(String key, String FKey) {
        if (!this.filterList.containsKey(key)) {
            HashMap<String, Object> filterList_aux = new HashMap<String, Object>();
            // Epoch date, so a list never fetched has the oldest possible last-update date.
            filterList_aux.put("lastUpdate", new Date(0));
            filterList_aux.put(FKey, new ArrayList<Filter>());
            filterList_aux.put("isRefresh", false);
            this.filterList.put(key, filterList_aux);
        }
    }
}
