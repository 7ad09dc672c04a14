/*
 * Keeps a process-wide cache of keyed entries, each a map holding a FileVO list, the time it was
 * last updated and a refresh flag, and saves the whole object with Java serialization to a private
 * app file. The constructor loads that file, so the first getInstance call reads storage. Callers
 * change entries through the setters and must call persistData for the changes to reach disk.
 * Calls with an unknown key to getFileList, getLastUpdate or setLastUpdate first add a placeholder
 * entry, while the refresh-flag methods expect the entry to exist.
 */
package com.melralor.upn.file.model;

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

public class FileModel implements Serializable {

    private static final long serialVersionUID = 5637846967453230043L;

    private static FileModel sFileModel = null;
    private static String FILENAME = "FileModel.fwd";
    private static String TAG = "FileModel";

    /**
     * The outer key is the caller's key; each inner map holds "fileList", "lastUpdate" and
     * "isRefresh".
     */
    private HashMap<String, HashMap<String, Object>>fileList = new HashMap<>();

    private FileModel() {
        loadData();
    }

    /**
     * Builds the instance on first use. The constructor's loadData may already set sFileModel to
     * the stored object, but this assignment then replaces it with the new instance, which shares
     * that object's fileList map.
     */
    public static FileModel getInstance() {
        if (sFileModel == null) {
            synchronized (FileModel.class) {
                sFileModel = new FileModel();
            }
        }
        return sFileModel;
    }

    /**
     * Reads the serialized FileModel and adopts its map. If the file is absent or unreadable, the
     * exception is logged and fileList stays the empty map set by its initializer.
     */
    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                sFileModel = (FileModel) is.readObject();
                is.close();
            } finally {
                fis.close();
            }

            fileList = sFileModel.fileList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Writes sFileModel, the singleton, rather than this, so the file always holds the shared
     * instance; MODE_PRIVATE replaces any earlier contents. Failures are logged and not rethrown.
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sFileModel);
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
     * Truncates the file to a stream with no serialized object, so a later loadData fails to read
     * it and starts empty, then clears the in-memory map. Any failure is logged, and the map is
     * then left as it was.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.reset();
                oos.close();
            } finally {
                fos.close();
            }
            fileList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the key's entry, stamping it with the current time and clearing its refresh flag.
     */
    public void setFileList(String key, List<FileVO> file) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("fileList", file);
        map.put("lastUpdate", new Date());
        map.put("isRefresh", false);
        fileList.put(key, map);
    }

    @SuppressWarnings("unchecked")
    public List<FileVO> getFileList(String key) {
        checkIfKeyExists(key);

        List<FileVO> object = (List<FileVO>) fileList.get(key).get("fileList");
        if (object != null) {
            return object;
        }

        // A placeholder entry stores null, so callers get a fresh empty list that is not stored in
        // the map.
        return new ArrayList<>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // A placeholder entry reports Date(0), the epoch, so any age check treats the key as long
        // stale.
        return (Date) fileList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        fileList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Both refresh-flag methods need an existing entry: for an unknown key fileList.get returns
     * null and the call throws NullPointerException.
     */
    public void setLastRefresh(String key, Boolean value) {
        fileList.get(key).put("isRefresh", value);
    }

    public boolean getLastRefresh(String key) {
        return (Boolean) fileList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!fileList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("lastUpdate", new Date(0));
            map.put("fileList", null);
            map.put("isRefresh", false);
            fileList.put(key, map);
        }
    }
}
