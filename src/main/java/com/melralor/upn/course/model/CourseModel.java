/*
 * Keeps one app-wide map from a course type key to its cached course list, the time that list was
 * stored and a refresh flag. The map is saved to a private app file by Java serialization. The
 * first getInstance call builds the instance, whose constructor reads the saved file and adopts
 * its map. Accessors then edit that shared map in memory, and only persistData writes it back.
 * getCourseGroupedList turns one type's list into a sorted list with header copies of courses
 * tagged by level.
 */
package com.melralor.upn.course.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.upn.course.CourseConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CourseModel implements Serializable {

    private static final long serialVersionUID = 9145581238127206465L;
    private static String TAG = "CourseModel";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile CourseModel sCourseListModel;
    private static String FILENAME = "CourseModel.fwd";
    /**
     * Per type key, an inner map with "courseList" (List<CourseVO>), "lastUpdate" (Date) and
     * "isRefresh" (Boolean); every value must be serializable for persistData to succeed.
     */
    private HashMap<String, HashMap<String, Object>> courseList = new HashMap<>();

    public static CourseModel getInstance() {
        if (sCourseListModel == null) {
            synchronized (CourseModel.class) {
                if (sCourseListModel == null) {
                    // The constructor's loadData briefly points sCourseListModel at the
                    // deserialized copy; this assignment then replaces it with the new instance,
                    // which has already taken that copy's map.
                    sCourseListModel = new CourseModel();
                }
            }
        }
        return sCourseListModel;
    }

    /**
     * Constants.CONTEXT must be set before the first getInstance call, since loading opens the
     * file through it.
     */
    private CourseModel() {
        loadData();
    }

    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                // Deserializing does not run this private constructor (Java calls only Object's
                // no-arg constructor here), so loading does not recurse.
                sCourseListModel = (CourseModel) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }
            courseList = sCourseListModel.courseList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole singleton, every type at once; failures are only logged, so callers can't
     * tell whether the file was saved.
     */
    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(sCourseListModel);
                oos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }

    }

    /**
     * Opening with MODE_PRIVATE truncates the file and only a stream header is written, so a later
     * load finds no object, logs the IOException and starts empty; the map is cleared only if the
     * file steps succeed.
     */
    public void removeModel() {
        try{
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            oos.close();
            courseList.clear();
        }
        catch (Exception ex){
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any earlier entry for type, stamping it with the current time and clearing its
     * refresh flag; the list is kept by reference, so getCourseGroupedList's in-place sort
     * reorders it.
     */
    public void setCourseList(String type, List<CourseVO> courseList) {
        HashMap<String, Object> courseListUpdate = new HashMap<>();
        courseListUpdate.put("courseList", courseList);
        courseListUpdate.put("lastUpdate", new Date());
        courseListUpdate.put("isRefresh", false);
        this.courseList.put(type, courseListUpdate);
    }

    public List<CourseVO> getCourseList(String type) {
        checkIfKeyExists(type);
        return (List<CourseVO>) this.courseList.get(type).get("courseList");
    }

    public List<CourseVO> getCourseGroupedList(String type, List<CourseVO> courseList, String filter) {
        if (courseList == null) {
            courseList = getCourseList(type);
        }
        Collections.sort(courseList, new Comparator<CourseVO>() {
            @Override
            public int compare(CourseVO o1, CourseVO o2) {
                return o1.getCourseName().compareTo(o2.getCourseName());
            }
        });
        List<CourseVO> courseListGrouped = new ArrayList<>();
        if (courseList.size() == 0 || courseList.isEmpty()) {
            return new ArrayList<>();
        }

        List<String> categories = new ArrayList<>();
        String category;
        int level = 0;
        // Seeds one header per grouping method from the first course that passes the filter, with
        // levels 0, 1, … in METHOD_TO_GROUP order. Recording its values lets the main loop start
        // out matching.
        for (String method : CourseConstants.METHOD_TO_GROUP) {
            for (int i = 0; i < courseList.size(); i++) {
                // If no course matches the filter, categories stays empty; the main loop then
                // skips every course, so the result is empty and categories is never indexed.
                if (filter == null || getMethodResult(courseList.get(i), CourseConstants.METHOD_TO_FILTER).equals(filter)) {
                    category = getMethodResult(courseList.get(i), method);
                    categories.add(category);
                    CourseVO courseCopy = null;
                    try {
                        courseCopy = (CourseVO) courseList.get(i).clone();
                        courseCopy.setLevel(level);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    courseListGrouped.add(courseCopy);
                    level++;
                    break;
                }
            }
        }

        //Se generan las categorías
        for (CourseVO course : courseList) {
            if (filter != null) {
                if (!getMethodResult(course, CourseConstants.METHOD_TO_FILTER).equals(filter)) {
                    continue;
                }
            }
            for (int i = 0; i < CourseConstants.METHOD_TO_GROUP.length; i++) {
                category = getMethodResult(course, CourseConstants.METHOD_TO_GROUP[i]);
                // A change at level i starts a new group at every deeper level too: headers for i
                // through the last level are added and their recorded values updated, so later i
                // in this loop compare equal.
                if (!categories.get(i).equals(category)) {
                    for (int j = i; j < CourseConstants.METHOD_TO_GROUP.length; j++) {
                        CourseVO courseCopy = null;
                        try {
                            courseCopy = (CourseVO) course.clone();
                            courseCopy.setLevel(j);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        courseListGrouped.add(courseCopy);
                        category = getMethodResult(course, CourseConstants.METHOD_TO_GROUP[j]);
                        categories.set(j, category);
                    }
                }
            }
            courseListGrouped.add(course);
        }
        return courseListGrouped;
    }

    /**
     * Calls the named public no-argument method by reflection and casts its result to String; any
     * failure, such as a missing method or a non-String return, is printed and yields "".
     */
    private String getMethodResult(CourseVO course, String method) {
        String result;
        try {
            Method m = course.getClass().getMethod(method);
            result = (String) m.invoke(course);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    public int getSizeList(String type) {
        checkIfKeyExists(type);
        return ((List<CourseVO>) this.courseList.get(type).get("courseList")).size();
    }

    /**
     * An unknown type gets the Date(0) from checkIfKeyExists, the epoch, so it reads as older than
     * any real update.
     */
    public Date getLastUpdate(String type) {
        checkIfKeyExists(type);
        return (Date) this.courseList.get(type).get("lastUpdate");
    }

    public void setLastUpdate(String type) {
        checkIfKeyExists(type);
        this.courseList.get(type).put("lastUpdate", new Date());
    }

    public void setLastUpdate(String type, Date lastUpdate) {
        checkIfKeyExists(type);
        this.courseList.get(type).put("lastUpdate", lastUpdate);
    }

    /**
     * Unlike most accessors this does not call checkIfKeyExists, so type must already have an
     * entry; getIsRefresh has the same precondition.
     */
    public void setIsRefresh(String type, Boolean isReset) {
        this.courseList.get(type).put("isRefresh", isReset);
    }

    public boolean getIsRefresh(String type) {
        return (boolean) this.courseList.get(type).get("isRefresh");
    }

    /**
     * Adds a default entry only when type is absent: epoch lastUpdate, empty list, isRefresh
     * false.
     */
    private void checkIfKeyExists(String type) {
        if (!this.courseList.containsKey(type)) {
            HashMap<String, Object> courseListUpdate = new HashMap<>();
            courseListUpdate.put("lastUpdate", new Date(0));
            List<CourseVO> courseList = new ArrayList<>();
            courseListUpdate.put("courseList", courseList);
            courseListUpdate.put("isRefresh", false);
            this.courseList.put(type, courseListUpdate);
        }
    }
}
