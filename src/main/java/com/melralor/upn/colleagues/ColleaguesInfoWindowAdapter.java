/*
 * Builds the info window for a colleague marker. It deserializes the DirectoryVO that setMapReady
 * stored in the marker title, then fills in the name, description and photo.
 */
package com.melralor.upn.colleagues;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melralor.appcore.utils.ObjectSerializer;
import com.melralor.upn.R;
import com.melralor.upn.directory.model.DirectoryVO;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ColleaguesInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

  private Activity activity;

  public ColleaguesInfoWindowAdapter(Activity activity) {
    this.activity = activity;
  }

  @Override
  public View getInfoWindow(Marker marker) {
    // Returning a view here makes the map use it as the whole window, so getInfoContents only
    // serves as a fallback that builds the same view.
    return setInfoWindow(marker);
  }

  @Override
  public View getInfoContents(Marker marker) {
    return setInfoWindow(marker);
  }

  private View setInfoWindow(Marker marker) {
    View myContentsView = activity.getLayoutInflater().inflate(R.layout.colleagues_info_window,
      null);
    ImageView image = (ImageView) myContentsView.findViewById(R.id.colleague_image);
    TextView name = (TextView) myContentsView.findViewById(R.id.colleague_name);
    TextView desc = (TextView) myContentsView.findViewById(R.id.colleague_desc);

    try {
      DirectoryVO guild = (DirectoryVO) ObjectSerializer.deserialize(marker.getTitle());
      // A null result leaves the text and image empty, and so does a decode error below.
      if (guild != null) {
        name.setText(guild.getName());
        desc.setText(guild.getDescription());
        // An empty URL loads the placeholder drawable directly, and a remote image that fails to
        // load also falls back to it.
        if(!guild.getImageURL().equals("")){
          Picasso.get().load(guild.getImageURL()).error(R.drawable.user_img_placeholder)
            .placeholder(R.drawable.user_img_placeholder).into(image);
        }else {
          Picasso.get().load(R.drawable.user_img_placeholder).error(R.drawable.user_img_placeholder)
            .placeholder(R.drawable.user_img_placeholder).into(image);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return myContentsView;
  }
}
