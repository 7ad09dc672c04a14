/*
 * Caches one chat object per key in memory and saves the whole cache to a private app file by Java
 * serialization. getInstance creates the single instance under double-checked locking on a
 * volatile field, and the constructor reloads the file through loadData. Getters call
 * checkIfKeyExists first, so reading an unknown key adds a default entry. Changes reach disk only
 * when persistData is called.
 */
package com.melralor.upn.chat.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.UtilsMelralor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class AvaamoChatModel implements Serializable {

  private static final long serialVersionUID = -2175740668669752458L;

  private static String TAG = AvaamoChatModel.class.getSimpleName();

  private static String FILENAME = "AvaamoChatModel.fwd";

  private static volatile AvaamoChatModel sAvaamoChatModel;

    private HashMap<String, HashMap<String, Object>> chatList = new HashMap<String, HashMap<String, Object>>();

  private AvaamoChatModel(){
      loadData();
  }

  public static AvaamoChatModel getInstance(){
    if(sAvaamoChatModel == null){
      synchronized (AvaamoChatModel.class) {
        if(sAvaamoChatModel == null){
          sAvaamoChatModel = new AvaamoChatModel();
        }
      }
    }
    return sAvaamoChatModel;
  }

  /**
   * On first run the file is missing, so openFileInput throws FileNotFoundException, which is an
   * IOException. chatList then stays the empty map from its initializer, and an unreadable file
   * ends the same way.
   */
  private void loadData(){
    FileInputStream fis = null;
    try {
      fis = Constants.CONTEXT.openFileInput(FILENAME);
      ObjectInputStream is = new ObjectInputStream(fis);
        AvaamoChatModel loaded = (AvaamoChatModel) is.readObject();
      is.close();
      fis.close();

        // Only the loaded map is kept. getInstance assigns this constructed object to the static
        // field once the constructor returns.
        chatList = loaded.chatList;

    }catch (IOException e){
      Log.e(TAG, "Error while reading the file ");
      e.printStackTrace();
    }catch (ClassNotFoundException e){
      Log.e(TAG, "Error while deserializing");
      e.printStackTrace();
    } finally {
      UtilsMelralor.closeQuietly(fis);
    }

  }

  /**
   * Serializes the singleton, including chatList; static fields such as FILENAME are not written.
   * Any write failure is only logged, and the in-memory data is kept.
   */
  public void persistData() {
    try {
      FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
      try {
        ObjectOutputStream os = new ObjectOutputStream(fos);
        os.writeObject(sAvaamoChatModel);
        os.close();
      } catch (IOException e) {
        Log.e(TAG, "Error while writing the file ");
        e.printStackTrace();
      } finally {
        UtilsMelralor.closeQuietly(fos);
      }
    }catch (FileNotFoundException e){
      Log.e(TAG, "Error while writing the file ");
      e.printStackTrace();
    }
  }

  /**
   * Opening with MODE_PRIVATE replaces the file contents, so the next loadData cannot read the old
   * map and starts empty. The memory map is cleared only if opening the file succeeded.
   */
  public void removeModel(){
    FileOutputStream fos = null;

    try{
      fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
      ObjectOutputStream os = new ObjectOutputStream(fos);
      os.reset();
      chatList.clear();
    } catch(Exception exception){
      Log.e(TAG, "Error trying delete file ");
    } finally {
      UtilsMelralor.closeQuietly(fos);
    }
  }

  public void setChatVO(String key, AvaamoChatVO chatVO) {
      HashMap<String, Object> data = new HashMap<>();
      data.put("chatVO", chatVO);
      data.put("lastUpdate", new Date());
      data.put("isRefresh", false);
      if (chatList != null) {
        chatList.put(key, data);
      }
  }

  /**
   * Returns null when the entry has no "chatVO", including a key first seen here, because the
   * default entry has none.
   */
  public AvaamoChatVO getChatVO(String key) {
    checkIfKeyExists(key);
      AvaamoChatVO listRequest = (AvaamoChatVO) chatList.get(key).get("chatVO");
      if (listRequest != null) {
        return listRequest;
      } else {
        return null;
      }
    }

  public Date getLastUpdate(String key) {
    checkIfKeyExists(key);
    return (Date) chatList.get(key).get("lastUpdate");
  }

  public void setLastUpdate(String key) {
    checkIfKeyExists(key);
    chatList.get(key).put("lastUpdate", new Date());
  }

  /**
   * Unlike the other accessors this skips checkIfKeyExists, so the key must already have an entry;
   * otherwise chatList.get(key) is null and the put throws.
   */
  public void setLastRefresh(String key, Boolean isRefresh) {
    chatList.get(key).put("isRefresh", isRefresh);
  }

  public boolean getLastRefresh(String key) {
    checkIfKeyExists(key);
    return (boolean) chatList.get(key).get("isRefresh");
  }

  private void checkIfKeyExists(String key) {
    if (!chatList.containsKey(key)) {
        HashMap<String, Object> data = new HashMap<>();
      // Date(0) is the epoch, earlier than any Date stored by setChatVO or setLastUpdate.
      data.put("lastUpdate", new Date(0));
      data.put("list", null);
      data.put("isRefresh", false);
      chatList.put(key, data);
    }
  }
}
