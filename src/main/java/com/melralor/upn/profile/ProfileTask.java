/*
 * Fetches profile data and related lists from remote services and routes each reply into a cache
 * or the screen that asked for it. Callers set a key with setKey and then call executeTask with an
 * action name. executeTask remembers the action and may start a service call, and the reply comes
 * back through mashupFinishedWithResponse, which switches on that same action to parse it.
 * Profiles and directory filters are stored in singleton models under the key and persisted, while
 * OTP, address and company replies are pushed into the alumni profile fragment. The error
 * callbacks and most replies clear the model's refresh flag for the key.
 */
package com.melralor.upn.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.message.MessageListFragment;
import com.melralor.upn.R;
import com.melralor.upn.directory.model.DirectoryFiltersVO;
import com.melralor.upn.directory.model.DirectoryModel;
import com.melralor.upn.home.HomeActivity;
import com.melralor.upn.profile.model.ProfileCompany;
import com.melralor.upn.profile.model.ProfileModel;
import com.melralor.upn.profile.model.ProfileVO;
import com.melralor.upn.profile.model.alumni_department.City;
import com.melralor.upn.profile.model.alumni_department.Department;
import com.melralor.upn.profile.model.alumni_department.District;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one action: the action and key saved in its fields are read again when the
 * reply arrives, so a new task is built for each request, as the update branch does.
 */
public class ProfileTask extends MelralorTask {
   /**
    * Key under which profiles and directory filters are read and stored in the models, and which
    * is passed to opened screens; setKey must run before executeTask, because the time check reads
    * it at once.
    */
   private String key;
   /**
    * Set by executeTask and read by every callback to choose how the reply is parsed.
    */
   private String action;

   /**
    * Leaves the inherited dialog field as it is; only the other constructor sets it.
    */
   public ProfileTask(Context context) {
      super(context);
   }

   /**
    * The dialog given here goes to the inherited field, which the error callbacks dismiss for the
    * location action and which the update branch hands on to the task it chains.
    */
   public ProfileTask(Context context, ProgressDialog dialog) {
      super(context);
      this.dialog = dialog;
   }

   /**
    * Starts the service call for a known action; an action not listed in the switch starts
    * nothing.
    */
   @Override
   public boolean executeTask(String action, String service, HashMap<String, Object> params) {
      this.action = action;
      // Error display is switched on for every action before any call starts.
      this.showError = true;
      ProfileModel profileModel = ProfileModel.getInstance();
      switch (action){
         case "ACTION_GET_PROFILE":
         case "ACTION_GET_PROFILE_PROFESSOR":
            // For the two cached profile actions a call is made only when no refresh is already
            // marked for the key and the cache is stale or MessageListFragment.forceRefresh is
            // set; for example, with a refresh marked the call is skipped even when the flag is
            // set.
            Date lastUpdate = profileModel.getLastUpdate(key);
            if (!profileModel.isRefresh(key)) {
               // forceRefresh skips only the time check, not the in-progress check above it.
               if (isTimeToRefresh(lastUpdate) || MessageListFragment.forceRefresh) {
                  callMashup(service, params);
               }
            }
            break;

         // The alumni profile is fetched on every call, whatever the cache time or refresh mark.
         case "ACTION_GET_ALUMNI_PROFILE":
            lastUpdate = profileModel.getLastUpdate(key);
            profileModel.isRefresh(key);
            callMashup(service, params);
            break;

         // These actions have no cache, so each request reaches the service directly.
         case "ACTION_GET_ADDRESS_LIST":
         case "ACTION_UPDATE_ALUMNI_PROFILE":
         case "ACTION_GET_COMPANY_SEARCH_LIST":
         case "ACTION_PROFILE_SHARE_MY_LOCATION_CHANGES_STATUS_CLIENT":
         case "ACTION_GET_OTP_CLIENT":
         case "ACTION_VERIFY_OTP_CLIENT":
            callMashup(service, params);
            break;
         case "GET_DIRECTORY_FILTERS":
            callMashup(service, params);
            break;

      }

      // The result is false on every path, whether or not a call was started, so callers cannot
      // learn from it that a request went out.
      return false;
   }

   /**
    * Opens the student profile screen; used only when the reply arrives while the task's context
    * is HomeActivity.
    */
   private void loadProfile(){

      // The opened screen gets the same key under the extra "com.melralor.key".
      Intent intent = new Intent(getContext(), ProfileActivity.class);
      intent.putExtra("com.melralor.key", key);
      getContext().startActivity(intent);
   }
   /**
    * Same as loadProfile but for the professor screen, reached from ACTION_GET_PROFILE_PROFESSOR.
    */
   private void loadProfessorProfile(){

      Intent intent = new Intent(getContext(), ProfileProfessorActivity.class);
      intent.putExtra("com.melralor.key", key);
      getContext().startActivity(intent);
   }
   /**
    * Same as loadProfile but for the alumni screen, reached from ACTION_GET_ALUMNI_PROFILE.
    */
   private void loadAlumniProfile(){
      Intent intent = new Intent(getContext(), ProfileActivityAlumni.class);
      intent.putExtra("com.melralor.key", key);
      getContext().startActivity(intent);
   }

   /**
    * Parses a successful reply according to the saved action; the superclass call comes first, and
    * after it the inherited response object is read below.
    */
   @Override
   public void mashupFinishedWithResponse(Object result) throws MelralorException {
      super.mashupFinishedWithResponse(result);
      // These holders start empty so that a failed lookup leaves an empty object rather than null
      // for the later reads.
      JSONObject responseObject = new JSONObject();
      JSONObject responseObjectAddress = new JSONObject();
      JSONObject responseObjectCompany = new JSONObject();
      JSONObject responseObjectOTP = new JSONObject();
      JSONObject responseObjectVerifyOTP = new JSONObject();
      JSONArray AddressArray = new JSONArray();
      JSONArray CampusArray = new JSONArray();
      JSONArray FaculArray = new JSONArray();
      // Stays "ERR" when the wrapper object or its status field is missing, which sends the reply
      // to the default branch and its generic error toast.
      String status = "ERR";
      switch (action){
         case "ACTION_GET_PROFILE":
            try {
               // Each profile action reads the same "profileResponse" wrapper; only the screen
               // opened or refreshed on success differs.
               responseObject = response.getJSONObject("profileResponse");
               status = responseObject.getString("status");
            } catch (JSONException e) {
               e.printStackTrace();
            }
            switch (status) {
               case "OK":
                  // The "detail" object is taken from a string copy of the wrapper and turned into
                  // a ProfileVO, which replaces the cached profile for the key and is saved before
                  // any screen reads it.
                  JSONObject detail =  JsonParser.getJSONObject(responseObject.toString(), "detail");
                  ProfileVO profile = getProfile(detail);
                  ProfileModel.getInstance().setProfile(key,profile);
                  ProfileModel.getInstance().persistData();
                  // From the home screen a new profile screen is opened; from a visible profile
                  // screen showing the same key the data is refreshed in place; in any other case
                  // the profile is only cached.
                  if(getContext() instanceof HomeActivity){
                     loadProfile();
                  }else if((getContext() instanceof  ProfileActivity) && ProfileActivity.isVisible && (ProfileActivity.key.equals(this.key))){
                     ((ProfileActivity)getContext()).refreshData(profile);
                  }
                  break;
               // A "NOK" reply shows the server's message, or the default error text when it has
               // none.
               case "NOK":
                  showToast(JsonParser.getString(responseObject, "message", getContext().getString(R.string.defaultError)));
                  break;
               // Any other status, including the "ERR" left by a parse failure, shows the default
               // error.
               default:
                  showToast(getContext().getString(R.string.defaultError));
                  break;
            }

            break;

         // Same flow as ACTION_GET_PROFILE, with the alumni screen class in place of
         // ProfileActivity.
         case "ACTION_GET_ALUMNI_PROFILE":
            try {
               responseObject = response.getJSONObject("profileResponse");
               status = responseObject.getString("status");
            } catch (JSONException e) {
               e.printStackTrace();
            }
            switch (status) {
               case "OK":
                  JSONObject detail =  JsonParser.getJSONObject(responseObject.toString(), "detail");
                  ProfileVO profile = getProfile(detail);
                  ProfileModel.getInstance().setProfile(key,profile);
                  ProfileModel.getInstance().persistData();
                  if(getContext() instanceof HomeActivity){
                     loadAlumniProfile();
                  }else if((getContext() instanceof  ProfileActivityAlumni) && ProfileActivityAlumni.isVisible && (ProfileActivityAlumni.key.equals(this.key))){
                     ((ProfileActivityAlumni)getContext()).refreshData(profile);
                  }
                  break;
               case "NOK":
                  showToast(JsonParser.getString(responseObject, "message", getContext().getString(R.string.defaultError)));
                  break;
               default:
                  showToast(getContext().getString(R.string.defaultError));
                  break;
            }

            break;

         // Same flow as ACTION_GET_PROFILE, with the professor screen class in place of
         // ProfileActivity.
         case "ACTION_GET_PROFILE_PROFESSOR":
            try {
               responseObject = response.getJSONObject("profileResponse");
               status = responseObject.getString("status");
            } catch (JSONException e) {
               e.printStackTrace();
            }
            switch (status) {
               case "OK":
                  JSONObject detail =  JsonParser.getJSONObject(responseObject.toString(), "detail");
                  ProfileVO profile = getProfile(detail);
                  ProfileModel.getInstance().setProfile(key,profile);
                  ProfileModel.getInstance().persistData();
                  if(getContext() instanceof HomeActivity){
                     loadProfessorProfile();
                  }else if((getContext() instanceof  ProfileProfessorActivity) && ProfileProfessorActivity.isVisible && (ProfileProfessorActivity.key.equals(this.key))){
                     ((ProfileProfessorActivity)getContext()).refreshData(profile);
                  }
                  break;
               case "NOK":
                  showToast(JsonParser.getString(responseObject, "message", getContext().getString(R.string.defaultError)));
                  break;
               default:
                  showToast(getContext().getString(R.string.defaultError));
                  break;
            }

            break;
         // Address lists arrive under "AddressListResponse" and fill the department, province and
         // district pickers through getDirectoryData.
         case "ACTION_GET_ADDRESS_LIST":
            try {
               responseObjectAddress = response.getJSONObject("AddressListResponse");
               status = responseObjectAddress.getString("status");
            } catch (JSONException e) {
               e.printStackTrace();
            }
            switch (status) {
               case "OK":
                  getDirectoryData(JsonParser.getJSONObject(responseObjectAddress.toString(), "addresses"));
                  break;
               case "NOK":
                  showToast(JsonParser.getString(responseObjectAddress, "message", getContext().getString(R.string.defaultError)));
                  break;
               default:
                  showToast(getContext().getString(R.string.defaultError));
                  break;
            }

            break;
         // The context must be a ProfileActivityAlumni here; any other context makes the cast fail
         // when the status is "OK".
         case "ACTION_GET_OTP_CLIENT":
            try {
               responseObjectOTP = response.getJSONObject("getOTPResponse");
               status = responseObjectOTP.getString("status");
            } catch (JSONException e) {
               e.printStackTrace();
            }
            switch (status) {
               case "OK":
                  ProfilefragmentAlumni fragmentAlumni = ((ProfileActivityAlumni) getContext()).getProfileFragmentAlumniInstance();
                  try {
                     String type = responseObjectOTP.getString("type");
                     // A "type" of "email" opens the email code dialog; any other value, such as
                     // "phone", opens the telephone one, and a missing type shows neither.
                     if(type.equals("email")) {
                        fragmentAlumni.showEmailVerificationDialog();
                     }else{
                        fragmentAlumni.showPhoneVerificationDialog();
                     }
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }
                  break;
               case "NOK":
                  showToast(JsonParser.getString(responseObjectOTP, "message", getContext().getString(R.string.defaultError)));
                  break;
               default:
                  showToast(getContext().getString(R.string.defaultError));
                  break;
            }
            break;
         // Checks an entered code; the reply's "type" says which field was verified.
         case "ACTION_VERIFY_OTP_CLIENT":
            try {
               responseObjectVerifyOTP = response.getJSONObject("verifyOTPResponse");
               status = responseObjectVerifyOTP.getString("status");
            } catch (JSONException e) {
               e.printStackTrace();
            }
            // This cast runs before the status switch, so even a "NOK" or error reply needs the
            // alumni screen as context.
            ProfilefragmentAlumni fragmentAlumni = ((ProfileActivityAlumni) getContext()).getProfileFragmentAlumniInstance();
            switch (status) {
               case "OK":
                  try {
                     String type = responseObjectVerifyOTP.getString("type");
                     if(type.equals("email")) {
                        // Marks the field with the check icon on its right and stores the field's
                        // current text as the verified value, so a later edit can be compared with
                        // it.
                        fragmentAlumni.eEmail.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.verify_check_on_icon,0);
                        fragmentAlumni.isEmailVerified=true;
                        fragmentAlumni.userEmail=fragmentAlumni.eEmail.getText().toString();
                     }else{
                        fragmentAlumni.eTelephone.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.verify_check_on_icon,0);
                        fragmentAlumni.isTelephoneVerified=true;
                        fragmentAlumni.userTelephone=fragmentAlumni.eTelephone.getText().toString();
                     }
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }
                  break;
               case "NOK":
                  showToast(JsonParser.getString(responseObjectVerifyOTP, "message", getContext().getString(R.string.defaultError)));
                  break;
               default:
                  showToast(getContext().getString(R.string.defaultError));
                  break;
            }
            break;

         // A successful update is followed by a fresh private alumni profile request, so the
         // screen shows what the server now holds.
         case "ACTION_UPDATE_ALUMNI_PROFILE":
            try {
               responseObject = response.getJSONObject("profileUpdateAlumniResponse");
               status = responseObject.getString("status");
            } catch (JSONException e) {
               e.printStackTrace();
            }
            switch (status) {
               case "OK":
                  // After a successful update the alumni profile is reloaded with a new task under
                  // the fixed key "com.melralor.alumni", whatever key this task has. Missing
                  // preferences go in as null, except userToken, which falls back to "NOMOODLE".
                  SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                  HashMap<String, Object> params = new HashMap<>();
                  params.put("userId",preferences.getString("userId", null));
                  params.put("userNC",preferences.getString("userNC", null));
                  params.put("roleId",preferences.getString("profile", null));
                  params.put("userData",preferences.getString("userData", null));
                  params.put("userToken",preferences.getString("userToken", "NOMOODLE"));
                  params.put("typeProfile","PRIVATE");
                  // The chained task gets this task's dialog and its own key, and its reply is
                  // handled by its own callbacks.
                  ProfileTask profileTask = new ProfileTask(context,dialog);
                  profileTask.setKey("com.melralor.alumni");
                  profileTask.executeTask("ACTION_GET_ALUMNI_PROFILE", "profileClientV3", params);
                  break;
               case "NOK":
                  showToast(JsonParser.getString(responseObject, "message", getContext().getString(R.string.defaultError)));
                  break;
               default:
                  showToast(getContext().getString(R.string.defaultError));
                  break;
            }

            break;

         // The company search reply has no status check: whatever array the lookup finds is handed
         // to the fragment, and the fragment is refreshed on every reply.
         case "ACTION_GET_COMPANY_SEARCH_LIST":
            try {
               responseObjectCompany = response.getJSONObject("companySearchResponse");
            } catch (JSONException e) {
               e.printStackTrace();
            }

            // The companies are read from the field "compony" exactly as spelled here; a reply
            // using any other name yields no array from this lookup.
            JSONArray ompanyArray =  JsonParser.getJSONArray(responseObjectCompany.toString(), "compony");
            ((ProfileActivityAlumni) getContext()).getProfileFragmentAlumniInstance().refreshCompanySearchList(
                    getCompanySearchArrayList(ompanyArray));
            break;
         // The status of the filters reply sits at the top level of the response, not inside a
         // wrapper object.
         case "GET_DIRECTORY_FILTERS":
            try {
               // A missing status or any malformed list throws to the catch below, so nothing is
               // stored and no toast is shown.
               status = response.getString("status");
               if("OK".equals(status) ){
                  // Each assignment below is guarded by its own if. A list that is absent is
                  // stored empty.
                  if(response.has("campusList") && response.getJSONObject("campusList").has("campusList"))
                     AddressArray = response.getJSONObject("campusList").getJSONArray("campusList");
                  if(response.has("careerList") && response.getJSONObject("careerList").has("list"))
                     CampusArray = response.getJSONObject("careerList").getJSONArray("list");
                  if(response.has("generationList") && response.getJSONObject("generationList").has("list"))
                     FaculArray = response.getJSONObject("generationList").getJSONArray("list");
                        List<DirectoryFiltersVO> campusFiltersList = getList( AddressArray, "campus");
                        // Stored under the directory's key, so these are the directory's pickers.
                        List<DirectoryFiltersVO> carrerFiltersList = getList( CampusArray, "career");
                        List<DirectoryFiltersVO> facultyFiltersList = getList(FaculArray, "generation");
                        // The three lists replace the directory filters for this task's key and
                        // are saved at once.
                        DirectoryModel.getInstance().setDirectoryFiltersList(this.key, campusFiltersList, carrerFiltersList, facultyFiltersList);
                        DirectoryModel.getInstance().persistData();
               }else if("NOK".equals(status)){
                  // The server's message is shown, or the default error text when it is missing or
                  // not a string.
                  status = getStringFromJSON(response, "message",getContext().getString(R.string.defaultError) );
                  showToast(status);
               }else{
                  showToast(getContext().getString(R.string.defaultError));
               }

            } catch (JSONException e) {
               e.printStackTrace();
            }
            break;
         // The location action reads every field from the "shareMyLocationPreferenceResponse"
         // wrapper; a reply without it throws on the first read and ends in the catch with no
         // toast.
         case "ACTION_PROFILE_SHARE_MY_LOCATION_CHANGES_STATUS_CLIENT":
            try {
               // Resets the status so that a wrapper without a status field falls to the generic
               // error branch.
               status = "ERR";
               if(response.getJSONObject("shareMyLocationPreferenceResponse").has("status"))
               status = response.getJSONObject("shareMyLocationPreferenceResponse").getString("status");
               if("OK".equals(status) ){

                  if(response.has("shareMyLocationPreferenceResponse")){
                        String message  = response.getJSONObject("shareMyLocationPreferenceResponse").getString("message");
                        showToast(message);
                        SharedPreferences preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        ProfileVO profile = ProfileModel.getInstance().getProfile(this.key);
                        // The new sharing state is inferred from the message text: a message
                        // containing this fixed phrase means sharing is off, and any other message
                        // means it is on.
                        if (message.contains("La ubicaci\u00f3n compartida fue eliminada")){
                           // commit writes the preference synchronously before the cached profile
                           // is changed.
                           editor.putBoolean("LocationShare", false);
                           editor.commit();
                           profile.setShareLocation(false);

                        }else{
                           editor.putBoolean("LocationShare", true);
                           editor.commit();
                           profile.setShareLocation(true);
                        }

                        // The cached profile under this key is updated and saved so that it agrees
                        // with the stored preference.
                        ProfileModel.getInstance().setProfile(this.key,profile);
                        ProfileModel.getInstance().persistData();
                  }
               }else if("NOK".equals(status)){
                  status = response.getJSONObject("shareMyLocationPreferenceResponse").getString("message");
                  showToast(status);
               }else{
                  showToast(getContext().getString(R.string.defaultError));
               }

            } catch (JSONException e) {
               e.printStackTrace();
            }
            break;
      }
      // The location action leaves the refresh flag untouched; every other action clears it once
      // its reply is handled, even on "NOK".
      if(!action.equals("ACTION_PROFILE_SHARE_MY_LOCATION_CHANGES_STATUS_CLIENT")){
         setIsRefresh(false);
      }
   }

   /**
    * A server error clears the refresh flag so the next request for the key is not blocked.
    */
   @Override
   public void mashupFinishedWithError(Object response) throws MelralorException {
      super.mashupFinishedWithError(response);
      setIsRefresh(false);
      // Only the location action dismisses the dialog here, through the inherited field.
      if(action.equals("ACTION_PROFILE_SHARE_MY_LOCATION_CHANGES_STATUS_CLIENT")) dialog.dismiss();
   }

   /**
    * Same handling as mashupFinishedWithError, for network failures.
    */
   @Override
   public void mashupNetworkError(Object response) throws MelralorException {
      super.mashupNetworkError(response);
      setIsRefresh(false);
      if(action.equals("ACTION_PROFILE_SHARE_MY_LOCATION_CHANGES_STATUS_CLIENT")) dialog.dismiss();
   }


   /**
    * Builds a profile from the "detail" object; with a null detail an empty ProfileVO is returned
    * without any field set.
    */
   private ProfileVO getProfile(JSONObject detail) {
      ProfileVO profile = new ProfileVO();
      if(detail!= null){
         // Some fields are set more than once below and the last call wins: a missing "phone"
         // first gets "-" and is then overwritten with "", and field_name ends with its "" default
         // from the alumni block.
         profile.setBirthDate(JsonParser.getString(detail, "birthDate", ""));
         profile.setCode(JsonParser.getString(detail, "code", ""));
         profile.setFullName(JsonParser.getString(detail, "fullName", ""));
         profile.setImageLowResolution(JsonParser.getString(detail, "imageLowResolution", "http://www.placeholder.example/noimage"));
         profile.setImageHighResolution(JsonParser.getString(detail, "imageHighResolution", "http://www.placeholder.example/noimage"));
         profile.setBarCodeUrl(JsonParser.getString(detail, "barCodeUrl", ""));
         profile.setQrCodeUrl(JsonParser.getString(detail, "qrCodeUrl", ""));
         profile.setField_name(JsonParser.getString(detail, "field_name", ""));
         profile.setField_id(JsonParser.getString(detail, "field_id", ""));
         profile.setCompanyAddress(JsonParser.getString(detail, "companyAddress", ""));
         profile.setCompanyPosition(JsonParser.getString(detail, "companyPosition", ""));
         profile.setCompanyName(JsonParser.getString(detail, "companyName", ""));

         // getStringFromJSON keeps the value only when it is a JSON string; a number such as
         // "dni": 12345678 gives the default "".
         profile.setField_name(getStringFromJSON(detail, "field_name","-" ) );
         profile.setDni(getStringFromJSON(detail, "dni", "" ) );
         profile.setAddress(getStringFromJSON(detail, "address", "" ) );
         profile.setBarcode(getStringFromJSON(detail, "barCode", "" ) );
         profile.setBarcodeUrl(getStringFromJSON(detail, "barCodeURL", "" ) );
         profile.setCareer(getStringFromJSON(detail, "carrer", "" ) );
         profile.setCity(getStringFromJSON(detail, "city", "" ) );
         profile.setCounrty(getStringFromJSON(detail, "country", "" ) );
         profile.setPhone(getStringFromJSON(detail, "phone", "-" ) );
         profile.setImageUrl(getStringFromJSON(detail, "imageURL", "" ) );
         profile.setEmail(getStringFromJSON(detail, "email", "-" ) );
         profile.setCampus(getStringFromJSON(detail, "campus", "-" ) );
         profile.setRegimen(getStringFromJSON(detail, "regimen", "-" ) );
         profile.setStudenLeader(getStringFromJSON(detail, "studenLeader", "-" ) );

        // Any exception here stops the rest of this block, keeping the setters already run; the
        // share flags below are read either way.
        try {// For alumni params

           profile.setPersonalEmail(getStringFromJSON(detail, "personalEmail", "-"));
           profile.setDepartment(getStringFromJSON(detail, "deparment", "-"));
           profile.setDistrict(getStringFromJSON(detail, "district", "-"));
           profile.setLinkedinUrl(getStringFromJSON(detail, "linkedinUrl", ""));
           profile.setWorkType(getStringFromJSON(detail, "workType", ""));
           profile.setProvince(getStringFromJSON(detail, "province", ""));
           profile.setJobStatus(getStringFromJSON(detail, "jobStatus", ""));
           profile.setCicle(getStringFromJSON(detail, "cicle", ""));
           profile.setPhone(getStringFromJSON(detail, "phone", ""));
           profile.setAddress2(getStringFromJSON(detail, "address2", ""));
           profile.setAddress1(getStringFromJSON(detail, "address1", ""));
           profile.setBossPosition(getStringFromJSON(detail, "bossPosition", ""));
           profile.setContactLastName(getStringFromJSON(detail, "contactLastName", ""));
           profile.setCompanyRuc(getStringFromJSON(detail, "companyRuc", ""));
           profile.setStatus(getStringFromJSON(detail, "status", ""));
           profile.setPersonalEmail(getStringFromJSON(detail, "personalEmail", ""));
           profile.setContactPhone(getStringFromJSON(detail, "contactPhone", ""));
           profile.setEmploymentType(getStringFromJSON(detail, "employmentType", ""));
           profile.setBossTelephone(getStringFromJSON(detail, "bossTelephone", ""));
           profile.setBossName(getStringFromJSON(detail, "bossName", ""));
           profile.setContactName(getStringFromJSON(detail, "contactName", ""));
           // The third setting of field_name, and the one that stays unless an exception stops the
           // block earlier.
           profile.setField_name(getStringFromJSON(detail, "field_name", ""));
           // Modalities are read from a string copy of the detail object and reduced to their
           // names.
           profile.setModalities(getModalitiesArrayList(JsonParser.getJSONArray(detail.toString(), "modalities")));
           profile.setId(getStringFromJSON(detail, "id", ""));
        }catch( Exception ex){
           ex.printStackTrace();
        }
         // Only the string "true" in any letter case enables sharing; a JSON boolean true is not a
         // String, so it reads as the default "false".
         if ( getStringFromJSON(detail, "shareLocation", "false" ).equalsIgnoreCase("true"))
         profile.setShareLocation(true);
         else
            profile.setShareLocation(false);

         if ( getStringFromJSON(detail, "shareWorkExp", "false" ).equalsIgnoreCase("true"))
            profile.setShareWorkExp(true);
         else
            profile.setShareWorkExp(false);
         // The field values are used as the log tags and the fixed text as the message.
         Log.d(profile.getRegimen(),"=-=======regimen========");
         Log.d(profile.getBarcodeUrl(),"=-=======getBarcodeUrl========");
      }
      return profile;
   }

   /**
    * Must be called before executeTask; the key is read for the cache check, for storage and for
    * the screens opened.
    */
   public void setKey(String key) {
      this.key = key;
   }

   /**
    * Writes the flag for the current key and persists it, so a stuck flag would block later cached
    * requests in executeTask.
    */
   private void setIsRefresh(boolean isRefresh){
      ProfileModel.getInstance().setIsRefresh(key,isRefresh);
      ProfileModel.getInstance().persistData();
   }

   /**
    * The "campus", "career" and "generation" criteria add items with the field names DirectoryTask
    * reads. Any other criterion, and an empty array, give an empty list. An element that is not an
    * object throws JSONException to the caller.
    */
   private List<DirectoryFiltersVO> getList(JSONArray json, String criteria) throws JSONException {
      List<DirectoryFiltersVO> directoryFiltersVOList = new ArrayList<>();
      if(json.length() > 0){
         for(int i = 0; i < json.length(); i++){
            JSONObject item = json.getJSONObject(i);
            if(criteria.equals("campus")){
               directoryFiltersVOList.add(getCampusObject(item, "field_id", "field_name"));
            } else if(criteria.equals("career")){
               directoryFiltersVOList.add(getCampusObject(item, "careerID", "description"));
            } else if(criteria.equals("generation")){
               directoryFiltersVOList.add(getCampusObject(item, "generationID", "generation"));
            }
         }
      }
      return directoryFiltersVOList;
   }

   /**
    * Reads the id and name fields, each "" unless it is a JSON string.
    */
   private DirectoryFiltersVO getCampusObject(JSONObject item, String idField, String nameField) {
      DirectoryFiltersVO directoryFiltersVO = new DirectoryFiltersVO();
      directoryFiltersVO.setId(getStringFromJSON(item, idField,""));
      directoryFiltersVO.setName(getStringFromJSON(item, nameField, ""));
      return directoryFiltersVO;
   }
   /**
    * Returns the field only when it holds a java String; a missing field, JSONObject.NULL,
    * numbers, booleans and nested objects all give defaultValue.
    */
   protected String getStringFromJSON(JSONObject jsonObject, String field, String defaultValue){
      String result;
      try {
         Object resultObject = jsonObject.get(field);
         // The exact class check means {"id": 7} returns the default, not "7".
         if(resultObject.getClass().equals(String.class)) {
            result = resultObject.toString();
         }
         else{
            result = defaultValue;
         }
      } catch (JSONException e) {
         result = defaultValue;
      }
      return result;
   }

   /**
    * Fills the alumni fragment's picker lists from the address reply and then asks it to redraw;
    * the context must be a ProfileActivityAlumni or the cast fails.
    */
   void getDirectoryData(JSONObject jsonObject){
      ProfilefragmentAlumni fragmentAlumni = ((ProfileActivityAlumni) getContext()).getProfileFragmentAlumniInstance();
      //Setting data for departent
      try {
         // A list is replaced only when its key is present; an absent key leaves the fragment's
         // earlier list in place.
         if(jsonObject.has("dept")) {
            JSONArray deptJ = jsonObject.getJSONArray("dept");
            try {
               fragmentAlumni.departmentArrayList = getDeptArrayList(deptJ);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         //Setting data for provinces district
         if(jsonObject.has("province")) {
            // If a present key holds something other than an array, this throws to the outer
            // catch, skipping the later lists and the refresh.
            JSONArray provJ = jsonObject.getJSONArray("province");
            try {
               fragmentAlumni.districtArrayList = getDistrictArrayList(provJ);
            }catch( Exception e){
               e.printStackTrace();
            }
         }

         //Setting data for Districts cities
         if(jsonObject.has("district")) {
            JSONArray distJ = jsonObject.getJSONArray("district");
            try {
               fragmentAlumni.cityArrayList = getCityArrayList(distJ);
            }catch( Exception e){
               e.printStackTrace();
            }
         }
      // The redraw runs even when none of the three keys was present, and its own exceptions are
      // only logged.
      try {
         fragmentAlumni.refreshDepartmentData();
      }catch(Exception e){
         e.printStackTrace();
      }

      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * Builds departments with a prompt entry first: index 0 holds only the title from the
    * profile_select_department string, and the real departments follow from index 1.
    */
   ArrayList<Department> getDeptArrayList(JSONArray deptArray) {
      ArrayList<Department> arrayList = new ArrayList<>();
      Department sel = new Department();
      sel.setTitle(context.getString(R.string.profile_select_department));
      arrayList.add(sel);

      if (deptArray != null) {
         for (int i=0;i<deptArray.length();i++){
            // An element that is not an object leaves this null, and the loop still goes on to
            // build an entry from it.
            JSONObject dept_obj = null;
            try {
               dept_obj = deptArray.getJSONObject(i);
            } catch (JSONException e) {
               e.printStackTrace();
            }
            Department department = new Department();
            // Missing ids become 0 and missing texts "", as the JsonParser defaults given here.
            department.setId_departamento(JsonParser.getInt(dept_obj, "id_departamento", 0));
            department.setName_departamento(JsonParser.getString(dept_obj, "name_departamento", ""));
            department.setTitle(JsonParser.getString(dept_obj, "title", ""));
            arrayList.add(department);
         }
      }

      return arrayList;
   }

   /**
    * Builds provinces with their department id and name; unlike departments, no prompt entry is
    * added first, so index 0 is the first element of the array.
    */
   ArrayList<District> getDistrictArrayList(JSONArray districtArray) {
      ArrayList<District> arrayList = new ArrayList<>();

      if (districtArray != null) {
         for (int i=0;i<districtArray.length();i++){
            JSONObject district_obj = null;
            try {
               district_obj = districtArray.getJSONObject(i);
            } catch (JSONException e) {
               e.printStackTrace();
            }
            District velicher = new District();
            velicher.setId_dept(JsonParser.getInt(district_obj, "id_dept", 0));
            velicher.setName_dept(JsonParser.getString(district_obj, "name_dept", ""));
            velicher.setId_province(JsonParser.getInt(district_obj, "id_province", 0));
            velicher.setName_province(JsonParser.getString(district_obj, "name_province", ""));
            velicher.setTitle(JsonParser.getString(district_obj, "title", ""));
            arrayList.add(velicher);
         }
      }

      return arrayList;
   }

   /**
    * Builds districts carrying both department and province ids, so the fragment can filter them
    * by the chosen parent; a null array gives an empty list.
    */
   ArrayList<City> getCityArrayList(JSONArray cityArray) {
      ArrayList<City> arrayList = new ArrayList<>();

      if (cityArray != null) {
         for (int i=0;i<cityArray.length();i++){
            JSONObject city_obj = null;
            try {
               city_obj = cityArray.getJSONObject(i);
            } catch (JSONException e) {
               e.printStackTrace();
            }
            City van = new City();
            van.setDeptId(JsonParser.getInt(city_obj, "deptId", 0));
            van.setProId(JsonParser.getInt(city_obj, "proId", 0));
            van.setId_dist(JsonParser.getInt(city_obj, "id_dist", 0));
            van.setName_dest(JsonParser.getString(city_obj, "name_dest", ""));
            van.setName_prov(JsonParser.getString(city_obj, "name_prov", ""));
            van.setName_dist(JsonParser.getString(city_obj, "name_dist", ""));
            van.setCode(JsonParser.getString(city_obj, "code", ""));
            van.setTitle(JsonParser.getString(city_obj, "title", ""));
            arrayList.add(van);
         }
      }

      return arrayList;
   }

   /**
    * Maps each company object to a ProfileCompany with id, address, business name, tax id and
    * telephone, each "" when absent; a null array gives an empty list.
    */
   List<ProfileCompany> getCompanySearchArrayList(JSONArray cArray) {
      List<ProfileCompany> arrayList = new ArrayList<>();

      if (cArray != null) {
         for (int i=0;i<cArray.length();i++){
            JSONObject city_obj = null;
            try {
               city_obj = cArray.getJSONObject(i);
            } catch (JSONException e) {
               e.printStackTrace();
            }
            ProfileCompany van = new ProfileCompany();
            van.set_id(JsonParser.getString(city_obj, "_id", ""));
            van.setS_direccion(JsonParser.getString(city_obj, "s_direccion", ""));
            van.setS_razonsocial(JsonParser.getString(city_obj, "s_razonsocial", ""));
            van.setS_ruc(JsonParser.getString(city_obj, "s_ruc", ""));
            van.setS_telefono(JsonParser.getString(city_obj, "s_telefono", ""));
            arrayList.add(van);
         }
      }

      return arrayList;
   }

   /**
    * Collects only the "name" of each modality object, one entry per array element in the same
    * order; a null array gives an empty list.
    */
   ArrayList<String> getModalitiesArrayList(JSONArray mArray) {
      ArrayList<String> arrayList = new ArrayList<>();

      if (mArray != null) {
         for (int i=0;i<mArray.length();i++){
            JSONObject mod_obj = null;
            try {
               mod_obj = mArray.getJSONObject(i);
            } catch (JSONException e) {
               e.printStackTrace();
            }
            // An entry is added for every element, even when its name is missing, so the list
            // length always equals the array length.
            arrayList.add(JsonParser.getString(mod_obj, "name", ""));
         }
      }

      return arrayList;
   }

}
