/*
 * Handles taps on the info window of a colleague. It decodes the DirectoryVO from the marker title
 * and, if that colleague shares work experience, shows a bottom sheet. The edit row of that sheet
 * requests the colleague's private profile through ColleaguesTask.
 */
package com.melralor.upn.colleagues;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melralor.appcore.utils.ObjectSerializer;
import com.melralor.upn.R;
import com.melralor.upn.directory.model.DirectoryVO;

import java.io.IOException;
import java.util.HashMap;

public class ColleaguesInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

  private Activity activity;
  /**
   * Holds the last decoded colleague, which the click handler inside the bottom sheet reads when
   * it is tapped.
   */
  private DirectoryVO colleague;

  public ColleaguesInfoWindowClickListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onInfoWindowClick(Marker marker) {
    try {
      colleague = (DirectoryVO) ObjectSerializer.deserialize(marker.getTitle());
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Colleagues who do not share work experience get no sheet, so the tap does nothing.
    if (colleague != null && colleague.isShareWorkExp()) {
      BottomSheetDialog dialog = new BottomSheetDialog(activity);
      final View bottomSheetFriendRequest = activity.getLayoutInflater().inflate(R.layout
        .bottom_sheet_style1, null);
      dialog.setContentView(bottomSheetFriendRequest);
      dialog.show();

      LinearLayout bottomSheetEdit = (LinearLayout) bottomSheetFriendRequest.findViewById(R.id
        .fragment_history_bottom_sheet_edit);

      bottomSheetEdit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          ProgressDialog progress = new ProgressDialog(activity);
          progress.setMessage("Cargando. Por favor, espere.");
          progress.setCancelable(false);

          SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(),
            Context.MODE_PRIVATE);

          // Request body for the profile call: role alumni, profile type PRIVATE and exist as the
          // string true, plus the colleague's userId.
          HashMap<String, Object> requestObject = new HashMap<>();
          requestObject.put("roleId", "alumni");
          requestObject.put("userId", colleague.getUserId());
          requestObject.put("typeProfile", "PRIVATE");
          requestObject.put("exist", "true");

          ColleaguesTask task = new ColleaguesTask(activity, progress);
          // Same key that ColleaguesActivity reads from ColleaguesModel.
          task.setKey("com.melralor.alumni");
          task.setActivity(activity);
          // Sends the profile action and client names from ColleaguesConstants. The task gets the
          // activity both in its constructor and through setActivity.
          task.executeTask(ColleaguesConstants.ACTION_GET_COLLEAGUES_PROFILE_CLIENT, ColleaguesConstants.COLLEAGUES_PROFILE_CLIENT, requestObject);
        }
      });
    }
  }
}
