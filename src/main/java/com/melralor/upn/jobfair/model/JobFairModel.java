/*
 * Caches job fair event lists in memory, one entry per string key, and saves them to an
 * app-private file with Java serialization. getInstance creates the single instance, whose
 * constructor restores the map from that file; callers then use the key-based accessors and call
 * persistData to write everything back. Each entry is a small map holding the event list, when it
 * was stored and a refresh flag. Every key-taking accessor except setEventList first creates a
 * missing entry with defaults.
 */
package com.melralor.upn.jobfair.model;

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

public class JobFairModel implements Serializable {

    private static final long serialVersionUID = -4019864409775976800L;

    private static String TAG = "JobFairModel";
    private static String FILENAME = "JobFairModel.fwd";
    private static JobFairModel sJobFairModel;

    private HashMap<String, HashMap<String, Object>> eventList = new HashMap<String, HashMap<String, Object>>();

    private JobFairModel(){
        loadData();
    }
    public static JobFairModel getInstance()
    {
        if (sJobFairModel == null){
            synchronized(JobFairModel.class) {
                // loadData inside the constructor may set this field to the object read from disk,
                // but this assignment runs after it. The field ends up holding the new instance,
                // which shares that object's event map.
                sJobFairModel = new JobFairModel();
            }
        }
        return sJobFairModel;
    }
    private void loadData(){

        FileInputStream fis = null;
        try {
            // Deserializing never runs this constructor, as Java serialization calls only the
            // no-argument constructor of the first non-serializable superclass, so readObject
            // cannot recurse into loadData.
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream in = new ObjectInputStream(fis);
            sJobFairModel = (JobFairModel) in.readObject();
            in.close();
            fis.close();

            // A missing file or a failed read skips this step and keeps the empty map from the
            // field initializer.
            this.eventList = sJobFairModel.eventList;
            // No request outlives the process, so a saved running refresh is over.
            for (HashMap<String, Object> data : eventList.values()) {
                data.put("isRefresh", Boolean.FALSE);
            }

        } catch (IOException e) {
            Log.e(TAG,"Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG,"Error while deserializing");
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void persistData(){
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out;
            try {
                out = new ObjectOutputStream(fos);
                // Writes the static instance, which getInstance has made this same object.
                out.writeObject(sJobFairModel);
                out.close();
            } catch (IOException e) {
                Log.e(TAG,"Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG,"Error while writing the file ");
            e.printStackTrace();
        }
    }
    public void removeModel(){
        FileOutputStream fos = null;

        try {

            // MODE_PRIVATE overwrites the file, so the next loadData finds no saved map; the
            // in-memory map is cleared only if this open succeeds.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.reset();
            eventList.clear();
        }
        catch (Exception e) {

            Log.e(TAG,"Error trying delete file ");

        }
        finally {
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
     * Replaces the key's whole entry, keeping the given list itself, stamping the current time and
     * clearing the refresh flag.
     */
    public void setEventList(String key, List<JobFairVO> events) {

        HashMap<String,Object> data = new HashMap<String,Object>();
        data.put("eventList", events);
        data.put("lastUpdate", new Date());
        data.put("isRefresh", Boolean.FALSE);
        eventList.put(key, data);
    }
    public List<JobFairVO> getEventList(String key) {

        checkIfKeyExists(key);
        return (List<JobFairVO>) eventList.get(key).get("eventList");
    }
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) eventList.get(key).get("lastUpdate");
    }
    public void setLastUpdate(String key) {

        checkIfKeyExists(key);
        (eventList.get(key)).put("lastUpdate", new Date());
    }

    public void setIsRefresh(String key, Boolean isRefress) {

        checkIfKeyExists(key);
        (eventList.get(key)).put("isRefresh", isRefress);
    }

    public boolean getIsRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) (eventList.get(key)).get("isRefresh");
    }

    /**
     * A missing key gets an empty list, a lastUpdate of time 0 and no refresh running, so the
     * getters never meet a null entry.
     */
    private void checkIfKeyExists(String key){
        if(!eventList.containsKey(key)){
            HashMap<String,Object> data = new HashMap<String,Object>();
            data.put("lastUpdate", new Date(0));
            data.put("eventList", new ArrayList<JobFairVO>());
            data.put("isRefresh", Boolean.FALSE);
            eventList.put(key, data);
        }
    }

}
