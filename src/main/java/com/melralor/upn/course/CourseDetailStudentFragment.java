/*
 * Shows a student's view of one course taken from the fragment's "course" argument: its name, its
 * code, its first professor and a grid of buttons that each start a course-scoped activity.
 * onCreateView wires every listener and registers the fragment with NotificationCore's observable,
 * and onDetach unregisters it, so update only runs between those two calls. Badge views are
 * gathered into resourcesToPaint and handed to NotificationCore.highlightingIcon once when the
 * view is built and again on each notification message. Tapping the professor name swaps in a
 * ProfessorListFragment, and tapping the email opens a chooser for a send intent.
 */
package com.melralor.upn.course;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.upn.R;
import com.melralor.upn.announcement.AnnouncementActivity;
import com.melralor.upn.assignment.AssignmentActivity;
import com.melralor.upn.attendance.AttendanceActivity;
import com.melralor.upn.attendance.AttendanceConstants;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.event.EventActivity;
import com.melralor.upn.file.FileActivity;
import com.melralor.upn.grades.GradesActivity;
import com.melralor.upn.grades.GradesConstants;
import com.melralor.upn.messagebb.MessageBBActivity;
import com.melralor.upn.participant.ParticipantActivity;
import com.melralor.upn.schedule.ScheduleActivity;
import com.melralor.upn.schedule.ScheduleConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that NotificationCore can push notification messages that trigger a
 * repaint of the badges.
 */
public class CourseDetailStudentFragment extends FragmentMelralor implements Observer {

	/**
	 * Kept as a field because sendEmail reads the text shown here to decide whether there is an
	 * address to send to.
	 */
	private TextView mProfessorEmail;
	/**
	 * Set from the arguments in onCreateView and read by every click listener and by update, so
	 * all of them depend on onCreateView having run first.
	 */
	private CourseVO course;
	private static final String SCREEN_NAME = "COURSE DETAIL";
	/**
	 * Badge views keyed by short codes, filled in onCreateView and repainted by
	 * NotificationCore.highlightingIcon for this course's id.
	 */
	HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.course_detail_student_normal_p_style1, container,
				false);
		v.setBackgroundColor(getResources().getColor(android.R.color.white));

		screenName = SCREEN_NAME;
		// java.util.Observable.addObserver ignores an observer that is already registered, so
		// creating the view again while the fragment stays attached does not add a second entry.
		NotificationCore.getObservableObject().addObserver(this);

		CourseActivity activity = ((CourseActivity)getActivity());
		activity.setTitle(getString(R.string.course_detail_title_text_view)); 
		activity.setSubtitle(null);

		TextView textViewCourseName = (TextView) v.findViewById(R.id.coursedetail_coursename);
		TextView textViewCourseCode = (TextView) v.findViewById(R.id.coursedetail_coursecode);

		Bundle extras = this.getArguments();
		// The argument must be a CourseVO; CourseListFragment.onItemClick stores it with
		// putSerializable under the same "course" key.
		course = (CourseVO) extras.get("course");
		textViewCourseName.setText(course.getCourseName());
		textViewCourseCode.setText(course.getCourseCode() + "      ");

		TextView textViewProfessorName = (TextView) v.findViewById(R.id.coursedetail_professor_name);
		mProfessorEmail = (TextView) v.findViewById(R.id.coursedetail_professor_email);
		ArrayList<HashMap<String, String>> professorList = course.getProfessorList();
		if (professorList != null && professorList.size() > 0) {
			// Only the first professor is shown, with the name built from the "userGiveName" and
			// "userFamilyName" entries joined by a space.
			textViewProfessorName.setText( professorList.get(0).get("userGiveName") + " " +professorList.get(0).get("userFamilyName"));
			// The literal "Not avaliable" is compared exactly as written, and a match puts a
			// single space in the view instead of the address.
			if(  ( professorList.get(0).get("email") ).equals("Not avaliable") )
				mProfessorEmail.setText( " " );
			else
				mProfessorEmail.setText( professorList.get(0).get("email") );

			// The listener is attached even when the view shows a blank, because sendEmail itself
			// returns early on the blank or placeholder text.
			mProfessorEmail.setOnClickListener(sendEmail);

			// The name becomes tappable only with two or more professors; with exactly one, the
			// full list would add nothing to what is already shown.
			if (professorList.size() > 1) {
				textViewProfessorName.setOnClickListener(loadProfessorList);
			}
		} else {
			// In this branch no email listener is set, so the "-" placeholder can never be tapped.
			textViewProfessorName.setText("-");
			mProfessorEmail.setText("-");
		}

		ImageView buttonMessage = (ImageView) v.findViewById(R.id.coursedetail_message_btn);
		ImageView buttonAnnouncement = (ImageView) v.findViewById(R.id.coursedetail_announcement_btn);
		ImageView buttonEvent = (ImageView) v.findViewById(R.id.coursedetail_event_btn);
		ImageView buttonParticipant = (ImageView) v.findViewById(R.id.coursedetail_participant_btn);
		ImageView buttonFiles = (ImageView) v.findViewById(R.id.coursedetail_files_btn);
		ImageView buttonTask = (ImageView) v.findViewById(R.id.coursedetail_task_btn);
		ImageView buttonGrade = (ImageView) v.findViewById(R.id.coursedetail_grade_btn);
		ImageView buttonSchedule = (ImageView) v.findViewById(R.id.coursedetail_schedule_btn);
		ImageView buttonAttendance = (ImageView) v.findViewById(R.id.coursedetail_attendance_btn);

		RelativeLayout rel = (RelativeLayout) v.findViewById(R.id.schedule_container); 
		// INVISIBLE hides the schedule entry for virtual courses but keeps its layout space, so
		// the other buttons do not shift.
		if(course!=null){
			if(course.isVirtual()){
				rel.setVisibility(View.INVISIBLE);
			}else{
				rel.setVisibility(View.VISIBLE);
			}
		}	

		buttonMessage.setOnClickListener(loadMessage);
		buttonAnnouncement.setOnClickListener(loadAnnouncement);
		buttonEvent.setOnClickListener(loadEvent);
		buttonParticipant.setOnClickListener(loadParticipant);
		buttonFiles.setOnClickListener(loadFiles);
		buttonTask.setOnClickListener(loadTask);
		buttonGrade.setOnClickListener(loadGrades);
		buttonSchedule.setOnClickListener(loadSchedule);
		buttonAttendance.setOnClickListener(loadAttendance);

		// View.setAlpha, which onTouch calls, exists only from API 11, so the dimming feedback is
		// wired only above API 10; the schedule button is not given this listener.
		if (Constants.API > 10) {
			buttonMessage.setOnTouchListener(onTouch);
			buttonAnnouncement.setOnTouchListener(onTouch);
			buttonEvent.setOnTouchListener(onTouch);
			buttonParticipant.setOnTouchListener(onTouch);
			buttonFiles.setOnTouchListener(onTouch);
			buttonTask.setOnTouchListener(onTouch);
			buttonGrade.setOnTouchListener(onTouch);
			buttonAttendance.setOnTouchListener(onTouch);
		}

		// The keys "ann", "evt", "grd", "asg" and "fil" name the announcement, event, grade, task
		// and file badges for highlightingIcon.
		resourcesToPaint.put("ann", (TextView) v.findViewById(R.id.courses_badge_ann) );
		resourcesToPaint.put("evt", (TextView) v.findViewById(R.id.courses_badge_evt) );
		resourcesToPaint.put("grd", (TextView) v.findViewById(R.id.courses_badge_grd) );
		resourcesToPaint.put("asg", (TextView) v.findViewById(R.id.courses_badge_task) );
		resourcesToPaint.put("fil", (TextView) v.findViewById(R.id.courses_badge_files) );
		
		// The first paint happens here; later repaints come only through update.
		NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId() );

		return v;
	}

	/**
	 * The professor name gets this listener only when the list has more than one entry.
	 */
	private android.view.View.OnClickListener loadProfessorList = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ProfessorListFragment fragment = new ProfessorListFragment();
			Bundle args = new Bundle();
			// The whole professor list is passed under "PROFESSORS", the same tag later used for
			// the back stack entry.
			args.putSerializable("PROFESSORS",course.getProfessorList());
			fragment.setArguments(args);

			// Replaces whatever sits in main_container, and the back stack entry lets the back
			// button return to this detail screen.
			ft.replace(R.id.main_container, fragment);
			ft.addToBackStack("PROFESSORS");
			ft.commit();
			// Runs the commit right away instead of on a later pass of the main thread, so the new
			// fragment is in place as soon as onClick returns.
			fm.executePendingTransactions();

		}
	};

	/**
	 * Messages, announcements and events receive a "com.melralor.content" map with type
	 * "TYPE_COURSE", the course id as key, and the course itself.
	 */
	private android.view.View.OnClickListener loadMessage = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MessageBBActivity.class);		
			HashMap<String, Object> myContent = new HashMap<String, Object>();
			myContent.put("com.melralor.key", course.getCourseId());
			myContent.put("com.melralor.type", "TYPE_COURSE");
			myContent.put("course", course);
			intent.putExtra("com.melralor.content", myContent);
			startActivity(intent);
		}
	};

	private android.view.View.OnClickListener loadAnnouncement = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
			HashMap<String, Object> myContent = new HashMap<String, Object>();
			myContent.put("com.melralor.type", "TYPE_COURSE");
			myContent.put("com.melralor.key", course.getCourseId());
			myContent.put("course", course);
			intent.putExtra("com.melralor.content", myContent);
			startActivity(intent);
		}
	};

	private android.view.View.OnClickListener loadEvent = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), EventActivity.class);
			HashMap<String, Object> myContent = new HashMap<String, Object>();
			myContent.put("com.melralor.key", course.getCourseId());
			myContent.put("com.melralor.type", "TYPE_COURSE");
			myContent.put("course", course);
			intent.putExtra("com.melralor.content", myContent);
			startActivity(intent);
		}
	};

	/**
	 * Unlike messages, announcements and events, participants are asked for with type "TYPE_LIST"
	 * while still keyed by the course id.
	 */
	private android.view.View.OnClickListener loadParticipant = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ParticipantActivity.class);
			HashMap<String, Object> myContent = new HashMap<String, Object>();
			myContent.put("com.melralor.type", "TYPE_LIST");
			myContent.put("com.melralor.key", course.getCourseId());
			myContent.put("course", course);
			intent.putExtra("com.melralor.content", myContent);
			startActivity(intent);
		}
	};

	/**
	 * Files and assignments take the key and the course straight as intent extras, with no
	 * "com.melralor.content" map.
	 */
	private android.view.View.OnClickListener loadFiles = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), FileActivity.class);
			intent.putExtra("com.melralor.key", course.getCourseId());
			intent.putExtra("course", course);
			startActivity(intent);
		}
	};

	private android.view.View.OnClickListener loadTask = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), AssignmentActivity.class);
			intent.putExtra("com.melralor.key", course.getCourseId());
			intent.putExtra("course", course);
			startActivity(intent);
		}
	};

	private android.view.View.OnClickListener loadGrades = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), GradesActivity.class);
			HashMap<String, Object> myContent = new HashMap<String, Object>();
			// Grades use a typed constant instead of a string, so GradesActivity tells the
			// student-in-course case apart from other entry points.
			myContent.put("com.melralor.type", GradesConstants.TYPE.STUDENT_COURSE);
			myContent.put("com.melralor.key", course.getCourseId());
			// "com.melralor.tabs" is false here, the same flag attendance passes.
			myContent.put("com.melralor.tabs", false);
			myContent.put("course", course);
			intent.putExtra("com.melralor.content", myContent);

			startActivity(intent);
		}
	};

	private android.view.View.OnClickListener loadSchedule = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			// The schedule also uses flat extras, but unlike files it also sends a type,
			// ScheduleConstants.TYPE.COURSE.
			Intent intent = new Intent(getActivity(), ScheduleActivity.class);
			intent.putExtra("com.melralor.key", course.getCourseId());
			intent.putExtra("com.melralor.type", ScheduleConstants.TYPE.COURSE);
			intent.putExtra("course", course);
			startActivity(intent);
		}
	};

	private android.view.View.OnClickListener loadAttendance = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), AttendanceActivity.class);
			HashMap<String, Object> myContent = new HashMap<String, Object>();
			myContent.put("com.melralor.type", AttendanceConstants.TYPE.STUDENT_DASH);
			myContent.put("com.melralor.key", course.getCourseId());
			myContent.put("com.melralor.tabs", false);
			myContent.put("course", course);
			// Only attendance passes a screen name inside the content map.
			myContent.put("SCREEN_NAME", "ATTENDANCE STUDENT");
			intent.putExtra("com.melralor.content", myContent);
			
			startActivity(intent);
		}
	};

	private android.view.View.OnClickListener sendEmail = new android.view.View.OnClickListener() {
		public void onClick(View view) {
			// "-" is the placeholder set when the course has no professor, and a single space is
			// shown when the email is not available, so there is no address to send to.
			if ( mProfessorEmail.getText().toString().equals("-") || mProfessorEmail.getText().toString().equals(" ") ) 
				return ;

			// Whatever text the view shows becomes the single recipient.
			String [] recipients = new String[]{mProfessorEmail.getText().toString()};
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setData(Uri.parse("mailto:"));
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

			// Wrapping the intent in a chooser lets the user pick a mail app; if no activity can
			// handle it, a short toast is shown instead of the exception being thrown.
			try { startActivity(Intent.createChooser(emailIntent, 
					getString(R.string.course_detail_choose_email)));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private View.OnTouchListener onTouch = new View.OnTouchListener() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public boolean onTouch(View v, MotionEvent event) {
			// A press dims the button to half opacity, and a release or cancel restores it to full
			// opacity.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha((float) 0.5);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha((float) 1);
			}
			// Returning false leaves the event unconsumed, so the click listener on the same view
			// still fires.
			return false;
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the addObserver in onCreateView so a detached fragment no longer receives
		// notification messages.
		NotificationCore.getObservableObject().deleteObserver(this);
	}
	
	/**
	 * Receives every message posted to NotificationCore's observable; data must be non-null, since
	 * toString is called on it.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Repaints only for the "com.melralor.notification" message and only while visible. Hidden
		// fragments are repainted when their view is next created.
		if ( "com.melralor.notification".equals( data.toString() )  && isVisible() ) {
			NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId() );
		}
	}
}
