/*
 * Keeps one process-wide, file-backed map from string keys to attendance entries. Each entry is a
 * HashMap holding an AttendanceVO list, a display-data map, an isRefresh flag and a lastUpdate
 * Date. getInstance creates the single instance, and its constructor reads the saved map from
 * app-private storage through Constants.CONTEXT. The accessors then change the map only in memory,
 * so changes reach the file only when persistData is called. Only the list and date accessors
 * create a default entry for an unknown key; the others expect the key to be present.
 */
package com.melralor.upn.attendance.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AttendanceModel implements Serializable
{

	private static final long   serialVersionUID    = 5637846962633230043L;
	private static String       TAG                 = "AttendanceModel";

	/**
	 * lastUpdate | Date <br>
	 * isRefresh | Boolean <br>
	 * attendanceList | List<AttendanceVO> <br>
	 * data | HashMap<String, String> <br>
	 */

		private static AttendanceModel sAttendanceModel;
		private HashMap<String, HashMap<String, Object>> attendanceList;

		private AttendanceModel()
		{
			attendanceList = new HashMap<String, HashMap<String, Object>>();
			loadData();
		}

		public static AttendanceModel getInstance()
		{
			if (sAttendanceModel == null)
				synchronized (AttendanceModel.class)
				{
					if (sAttendanceModel == null)
						sAttendanceModel = new AttendanceModel();
				}
			return sAttendanceModel;
		}


		/**
		 * Function that checks if we have the Model on the file system and then deserializes him.
		 */
		private void loadData()
		{
			attendanceList = new HashMap<>();
			try
			{
				FileInputStream fIn = Constants.CONTEXT.openFileInput("AttendanceModel.fwd");
				try
				{
					ObjectInputStream oInStream = new ObjectInputStream(fIn);
					// readObject does not run this class's constructor, because its nearest
					// non-serializable superclass is Object, so loading does not recurse. The
					// loaded object sits in the static field only until getInstance stores the
					// instance under construction. Only its map is kept, on the line below.
					sAttendanceModel = (AttendanceModel) oInStream.readObject();
					oInStream.close();
				}
				finally
				{
					fIn.close();
				}
				attendanceList = sAttendanceModel.attendanceList;
			}
			catch (IOException e)
			{
				Log.e(TAG, "Error while reading the file ");
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				Log.e(TAG, "Error while deserializing");
				e.printStackTrace();
			}
		}

		/**
		 * Function that persists the model on the file system.
		 */
		public void persistData()
		{
			try
			{
				FileOutputStream fOut = Constants.CONTEXT.openFileOutput("AttendanceModel.fwd", Context.MODE_PRIVATE);
				try
				{
					ObjectOutputStream oOutStream = new ObjectOutputStream(fOut);
					oOutStream.writeObject(sAttendanceModel);
					oOutStream.close();
				}
				catch (IOException e)
				{
					Log.e(TAG, "Error while writing the file ");
					e.printStackTrace();
				}
				finally
				{
					fOut.close();
				}
			}
			catch (IOException e)
			{
				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			}
		}
		
		/**
		 * Function that removes the Model
		 */
		public void removeModel()
		{
			try
			{
				// Opening with MODE_PRIVATE truncates the file and this stream writes no model
				// object. The next loadData therefore reads nothing, logs an error and starts with
				// an empty map. The in-memory map is cleared only if opening and writing succeed.
				FileOutputStream fos = Constants.CONTEXT.openFileOutput("AttendanceModel.fwd", Context.MODE_PRIVATE);
				try
				{
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.reset();
					os.close();
				}
				finally
				{
					fos.close();
				}
				attendanceList.clear();
			}catch(Exception e)
			{
				Log.e(TAG, "Error trying delete file ");
			}
		}

		/**
		 * Replaces any entry for key. A null list or display map is stored as null: getAttList
		 * turns a null list into a new empty list, but getAttFragmetData returns the null map.
		 * isRefresh resets to false and lastUpdate becomes now.
		 */
		public void setAttList(String key, List<AttendanceVO> aAttendanceList, HashMap<String, String> aAttGraphData)
		{
			HashMap<String, Object> data = new HashMap<>();
			data.put("attendanceList", null);
			data.put("data", null);
			if(aAttendanceList != null)
				data.put("attendanceList", aAttendanceList);
			if(aAttGraphData != null)
				data.put("data", aAttGraphData);
			data.put("isRefresh", false);
			data.put("lastUpdate", new Date());
			attendanceList.put(key, data);
		}
		
		/**
		 * Creates no default entry. The key must already exist, from setAttList or a checking
		 * accessor; otherwise get(key) is null and the chained get throws. setLastRefresh and
		 * getLastRefresh share this precondition.
		 */
		public HashMap<String, String> getAttFragmetData(String key)
		{
			return (HashMap<String, String>) attendanceList.get(key).get("data");
		}

		public List<AttendanceVO> getAttList(String key) 
		{
			checkIfKeyExists(key);
			List<AttendanceVO> attList = (List<AttendanceVO>) attendanceList.get(key).get("attendanceList");
			if(attList != null)
				return attList;
			else
				return new ArrayList<>();
		}
		
		public Date getLastUpdate(String key) {
			checkIfKeyExists(key);
			return (Date) attendanceList.get(key).get("lastUpdate");
		}

		public void setLastUpdate(String key) {
			checkIfKeyExists(key);
			attendanceList.get(key).put("lastUpdate", new Date());
		}
		
		public void setLastRefresh(String key, Boolean isRefresh) {
			attendanceList.get(key).put("isRefresh", isRefresh);
		}

		public boolean getLastRefresh(String key){
			return (boolean) attendanceList.get(key).get("isRefresh");
		}
		
		/**
		 * Default for an unseen key. lastUpdate is new Date(0), the epoch, which is earlier than
		 * any real update time. The list is null, which getAttList returns as an empty list. The
		 * display map shows "-" for allowed, absence and total, with a black status color.
		 */
		private void checkIfKeyExists(String key) {
			if (!attendanceList.containsKey(key)) {
				HashMap<String, Object> data = new HashMap<>();
				data.put("lastUpdate", new Date(0));
				data.put("isRefresh", false);
				data.put("attendanceList", null);
				
				HashMap<String, String> dataMap = new HashMap<>();
				dataMap.put("allowed", "-");
				dataMap.put("absence", "-");
				dataMap.put("total", "-");
				dataMap.put("statusColor", "#000000");
				data.put("data", dataMap);
				
				attendanceList.put(key, data);
			}
		}
}
