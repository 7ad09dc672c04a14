/*
 * Caches a paged list of ChatVO per key in memory and saves the whole cache to a private app file
 * by Java serialization. Each entry holds the list, a totalPages string, a lastUpdate Date and an
 * isRefresh flag. Getters call checkIfKeyExists first, so reading an unknown key adds a default
 * entry. Changes reach disk only through persistData.
 */
package com.melralor.upn.chat.model;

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

public class ChatModel implements Serializable {

  private static final long serialVersionUID = -1463537793802792030L;

  private static String TAG = ChatModel.class.getSimpleName();

  private static String FILENAME = "ChatModel.fwd";

  private static ChatModel sChatModel;

  private HashMap<String, HashMap<String, Object>> chatList = new HashMap<String, HashMap<String, Object>>();

  private ChatModel(){
      loadData();
  }

  /**
   * Because the method is synchronized, the null check and the creation run under one lock, and
   * only the first call builds an instance.
   */
  public static synchronized ChatModel getInstance(){
    if(sChatModel == null){
      synchronized (ChatModel.class) {
        sChatModel = new ChatModel();
      }
    }
    return sChatModel;
  }

  /**
   * A missing file raises FileNotFoundException, which is an IOException, and chatList keeps the
   * empty map from its initializer.
   */
  private void loadData(){
    FileInputStream fis = null;
    try {
      fis = Constants.CONTEXT.openFileInput(FILENAME);
      ObjectInputStream is = new ObjectInputStream(fis);
      // sChatModel briefly holds the deserialized object so its map can be copied. Once the
      // constructor returns, getInstance overwrites sChatModel with this constructed instance,
      // which now holds that map.
      sChatModel = (ChatModel) is.readObject();
      is.close();
      fis.close();

        chatList = sChatModel.chatList;

    }catch (IOException e){
      Log.e(TAG, "Error while reading the file ");
      e.printStackTrace();
    }catch (ClassNotFoundException e){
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

  public void persistData() {
    try {
      FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
      try {
        ObjectOutputStream os = new ObjectOutputStream(fos);
        os.writeObject(sChatModel);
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
    }catch (FileNotFoundException e){
      Log.e(TAG, "Error while writing the file ");
      e.printStackTrace();
    }
  }

  /**
   * MODE_PRIVATE replaces the file with only a stream header, so the next loadData reads no model
   * and starts empty. The memory map is cleared only if the file was opened.
   */
  public void removeModel(){
    FileOutputStream fos;

    try{
      fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
      ObjectOutputStream os = new ObjectOutputStream(fos);
      os.reset();
      os.close();
      chatList.clear();
    } catch(Exception exception){
      Log.e(TAG, "Error trying delete file ");
    }
  }

  public void setChatList(String key, List<ChatVO> chatVOs, String totalPages) {
      HashMap<String, Object> data = new HashMap<>();
      data.put("list", chatVOs);
      data.put("totalPages", totalPages);
      data.put("lastUpdate", new Date());
      data.put("isRefresh", false);
      if (chatList != null) {
          chatList.put(key, data);
      }
  }

  public List<ChatVO> getChatList(String key) {
    checkIfKeyExists(key);
      List<ChatVO> listRequest = (List<ChatVO>) chatList.get(key).get("list");
      if (listRequest != null) {
        return listRequest;
      } else {
        // An unknown key gets the default entry with a null list, so callers receive a new empty
        // list instead of null. That empty list is not stored.
        return new ArrayList<ChatVO>();
      }
    }

  public String getTotalPages(String key) {
    checkIfKeyExists(key);
    return (String) chatList.get(key).get("totalPages");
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
   * Skips checkIfKeyExists, so the key must already have an entry or the put throws a
   * NullPointerException.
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
      data.put("lastUpdate", new Date(0));
      data.put("list", null);
      data.put("isRefresh", false);
      data.put("totalPages", null);
      chatList.put(key, data);
    }
  }
}
