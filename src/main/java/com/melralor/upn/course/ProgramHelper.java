/*
 * Converts a JSON array of programs into a list of string maps that keep only programID,
 * programName, branch and campus.
 */
package com.melralor.upn.course;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramHelper {
    public static ArrayList<HashMap<String, String>> getProgramList(JSONArray programList){
        ArrayList<HashMap<String, String>> retorno = new ArrayList();

        String[] schemal = new String[]{"programID", "programName", "branch", "campus"};

        // Keys missing from an element are left out of its map rather than set to empty. A
        // JSONException stops the loop and returns the maps built so far, e.g. with three elements
        // whose second is not an object, only the first map is returned.
        try {
            for (int i=0;i< programList.length();i++) {
                JSONObject data = programList.getJSONObject(i);
                HashMap<String,String> map = new HashMap<String,String>();
                for (String schamaData: schemal){
                    if(data.has(schamaData)){
                        map.put(schamaData, data.getString(schamaData));
                    }
                }
                retorno.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retorno;
    }
}
