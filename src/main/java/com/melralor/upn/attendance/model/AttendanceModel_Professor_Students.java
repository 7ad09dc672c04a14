/*
 * Keeps one process-wide, file-backed map from string keys to entries. Each entry holds a list of
 * Attendance_Professor_StudentsVO, an optional graph-data map, an isRefresh flag and a lastUpdate
 * Date. The constructor, run once by getInstance, loads the saved map from app-private storage;
 * the accessors change it in memory, and persistData must be called to write it back. Entries made
 * by setAttList can carry graph data, but the defaults from checkIfKeyExists never do.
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

public class AttendanceModel_Professor_Students implements Serializable
{

	private static final long   serialVersionUID    = 1261883011787217361L;
	private static String       TAG                 = "AttendanceModel_Professor_Students";

	/**
	 * lastUpdate | Date <br>
	 * isRefresh | Boolean <br>
	 * attendanceList_Professor_Students | List<Attendance_Professor_StudentsVO> <br>
	 * data | HashMap<String, Object> <br>
	 */

		private static AttendanceModel_Professor_Students sAttendanceModel;
		private HashMap<String, HashMap<String, Object>> attendanceList_Professor_Students;

		private AttendanceModel_Professor_Students()
		{
			attendanceList_Professor_Students = new HashMap<>();
			loadData();
		}

		/**
		 * The method itself is synchronized on the class, so only one thread at a time runs the
		 * null test and creation. The inner block re-enters that same class lock.
		 */
		public static synchronized AttendanceModel_Professor_Students getInstance()
		{
			if (sAttendanceModel == null)
				synchronized (AttendanceModel_Professor_Students.class)
				{
					sAttendanceModel = new AttendanceModel_Professor_Students();
				}
			return sAttendanceModel;
		}


		/**
		 * Function that checks if we have the Model on the file system and then deserializes him.
		 */
		private void loadData()
		{
			attendanceList_Professor_Students = new HashMap<>();
			// try-with-resources closes both streams even when reading fails. A missing file
			// raises FileNotFoundException, an IOException, which leaves the empty map created on
			// the line above.
			try (FileInputStream fIn = Constants.CONTEXT.openFileInput("AttendanceModel_Professor_Students.fwd");
				 ObjectInputStream oInStream = new ObjectInputStream(fIn))
			{
				// Deserializing does not invoke the constructor, so loading does not recurse. Only
				// the loaded map survives, because getInstance later stores the instance under
				// construction in the static field.
				sAttendanceModel = (AttendanceModel_Professor_Students) oInStream.readObject();
				attendanceList_Professor_Students = sAttendanceModel.attendanceList_Professor_Students;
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
				FileOutputStream fOut = Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Students.fwd", Context.MODE_PRIVATE);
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
			// MODE_PRIVATE truncates the file and no model object is written to it, so the next
			// load reads nothing and starts empty. The map is cleared only if both streams open.
			try (FileOutputStream fos = Constants.CONTEXT.openFileOutput("AttendanceModel_Professor_Students.fwd", Context.MODE_PRIVATE);
				 ObjectOutputStream os = new ObjectOutputStream(fos))
			{
				os.reset();
				attendanceList_Professor_Students.clear();
			}catch(Exception e)
			{
				Log.e(TAG, "Error trying delete file ");
			}
		}

		/**
		 * Replaces the entry for key. A null list is stored as null and getAttList returns it as a
		 * new empty list. A null graph map adds no "data" entry, so getGraphData then returns
		 * null. isRefresh resets to false and lastUpdate becomes now.
		 */
		public void setAttList(String key, List<Attendance_Professor_StudentsVO> aAttendanceList, HashMap<String, Object> aAttGraphData)
		{
			HashMap<String, Object> aData = new HashMap<>();
			aData.put("attendanceList_Professor_Students", null);
			if(aAttendanceList != null)
				aData.put("attendanceList_Professor_Students", aAttendanceList);
			if(aAttGraphData != null)
				aData.put("data", aAttGraphData);
			aData.put("isRefresh", false);
			aData.put("lastUpdate", new Date());
			attendanceList_Professor_Students.put(key, aData);
		}
		
		/**
		 * Creates no default entry: an unknown key makes get(key) null and this line throws. For
		 * defaults made by checkIfKeyExists it returns null, since they hold no "data".
		 */
		public HashMap<String, Object> getGraphData(String key)
		{
			return (HashMap<String, Object>) attendanceList_Professor_Students.get(key).get("data");
		}

		public List<Attendance_Professor_StudentsVO> getAttList(String key) 
		{
			checkIfKeyExists(key);
			List<Attendance_Professor_StudentsVO> attList = (List<Attendance_Professor_StudentsVO>) attendanceList_Professor_Students.get(key).get("attendanceList_Professor_Students");
			if(attList != null)
				return attList;
			else
				return new ArrayList<>();
		}
		
		public Date getLastUpdate(String key) {
			checkIfKeyExists(key);
			return (Date) attendanceList_Professor_Students.get(key).get("lastUpdate");
		}

		public void setLastUpdate(String key) {
			checkIfKeyExists(key);
			attendanceList_Professor_Students.get(key).put("lastUpdate", new Date());
		}
		
		public void setLastRefresh(String key, Boolean isRefresh) {
			attendanceList_Professor_Students.get(key).put("isRefresh", isRefresh);
		}

		/**
		 * Unboxes the stored flag, so the entry must exist and the flag must be non-null.
		 */
		public boolean getLastRefresh(String key){
			return (boolean) attendanceList_Professor_Students.get(key).get("isRefresh");
		}
		
		/**
		 * Default for an unseen key: lastUpdate at the epoch (Date(0)), earlier than any real
		 * update; isRefresh false; a null list.
		 */
		private void checkIfKeyExists(String key) {
			if (!attendanceList_Professor_Students.containsKey(key)) {
				HashMap<String, Object> aData = new HashMap<>();
				aData.put("lastUpdate", new Date(0));
				aData.put("isRefresh", false);
				aData.put("attendanceList_Professor_Students", null);
				attendanceList_Professor_Students.put(key, aData);
			}
		}
}
