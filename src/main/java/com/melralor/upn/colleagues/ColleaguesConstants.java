/*
 * Names of the remote clients and the matching action keys handed to ColleaguesTask. The profile
 * pair is sent when the info window sheet of a colleague is tapped.
 */
package com.melralor.upn.colleagues;

public class ColleaguesConstants {

  public static final String COLLEAGUES_CLIENT = "colleaguesInTheWorldClient";
  public static final String COLLEAGUES_PROFILE_CLIENT = "alumniInformationClient";

  public static final String ACTION_GET_COLLEAGUES_CLIENT = "ACTION_GET_COLLEAGUES_CLIENT";
  public static final String ACTION_GET_COLLEAGUES_PROFILE_CLIENT =
    "ACTION_GET_COLLEAGUES_PROFILE_CLIENT";

}
