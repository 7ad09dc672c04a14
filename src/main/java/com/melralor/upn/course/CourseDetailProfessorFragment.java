/*
 * Shows a course's detail screen for a professor: name, code, the first professor with a tappable
 * email, and buttons that open message, announcement, event, participant, file, task, grade,
 * schedule and attendance screens for that course. The course comes in as the "course" argument,
 * and each button passes its id and the object to the target activity. Badge views for four
 * resource codes are painted from the notification core when the view is built. They are painted
 * again whenever the core signals a notification while the fragment is visible. The fragment
 * observes the core from onCreateView until onDetach.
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

public class CourseDetailProfessorFragment extends FragmentMelralor implements Observer {
    /**
     * Kept as a field so sendEmail reads the address shown, including the "-" placeholder.
     */
    private TextView mProfessorEmail;
    private CourseVO course;
    private static final String SCREEN_NAME = "COURSE DETAIL";
    /**
     * Badge views keyed by resource code; only ann, evt, asg and fil are held, so only these
     * badges are repainted.
     */
    HashMap<String, TextView> resourcesToPaint = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.course_detail_professor_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        //notifications
        NotificationCore.getObservableObject().addObserver(this);


        // The cast throws ClassCastException if the host is any activity other than
        // CourseActivity.
        CourseActivity activity = (CourseActivity) getActivity();
        activity.setTitle(getString(R.string.course_detail_title_text_view));
        activity.setSubtitle(null);

        TextView courseName = (TextView) rootView.findViewById(R.id.coursedetail_coursename);
        TextView courseCode = (TextView) rootView.findViewById(R.id.coursedetail_coursecode);
        // The argument must be a CourseVO stored under "course"; if it is missing, the next line
        // throws.
        course = (CourseVO) getArguments().get("course");
        courseName.setText(course.getCourseName());
        courseCode.setText(course.getCourseCode());

        TextView professorName = (TextView) rootView.findViewById(R.id.coursedetail_professor_name);
        mProfessorEmail = (TextView) rootView.findViewById(R.id.coursedetail_professor_email);
        ArrayList<HashMap<String, String>> professorList = course.getProfessorList();

        // Only the first professor is shown. Tapping the name opens the full list, and that
        // listener is set only when there are two or more professors.
        if (professorList != null && professorList.size() > 0) {
            professorName.setText(professorList.get(0).get("userGiveName"));
            mProfessorEmail.setText(professorList.get(0).get("email"));
            mProfessorEmail.setOnClickListener(sendEmail);
            if (professorList.size() > 1) {
                professorName.setOnClickListener(loadProfessorList);
            }
        } else {
            // The "-" placeholder also tells sendEmail to do nothing; no email listener is set in
            // this branch anyway.
            professorName.setText("-");
            mProfessorEmail.setText("-");
        }

        ImageView messageButton = (ImageView) rootView.findViewById(R.id.coursedetail_message_btn);
        ImageView announcementButton = (ImageView) rootView.findViewById(R.id.coursedetail_announcement_btn);
        ImageView eventButton = (ImageView) rootView.findViewById(R.id.coursedetail_event_btn);
        ImageView participantButton = (ImageView) rootView.findViewById(R.id.coursedetail_participant_btn);
        ImageView filesButton = (ImageView) rootView.findViewById(R.id.coursedetail_files_btn);
        ImageView taskButton = (ImageView) rootView.findViewById(R.id.coursedetail_task_btn);
        ImageView gradeButton = (ImageView) rootView.findViewById(R.id.coursedetail_grade_btn);
        ImageView scheduleButton = (ImageView) rootView.findViewById(R.id.coursedetail_schedule_btn);
        ImageView attendanceButton = (ImageView) rootView.findViewById(R.id.coursedetail_attendance_btn);
        RelativeLayout scheduleContainer = (RelativeLayout) rootView.findViewById(R.id.schedule_container);

        // hide the schedule button for virtual courses
        if (course != null){
            if (course.isVirtual()){
                // INVISIBLE rather than GONE keeps the container's space in the layout.
                scheduleContainer.setVisibility(View.INVISIBLE);
            } else {
                scheduleContainer.setVisibility(View.VISIBLE);
            }
        }

        messageButton.setOnClickListener(loadMessage);
        announcementButton.setOnClickListener(loadAnnouncement);
        eventButton.setOnClickListener(loadEvent);
        participantButton.setOnClickListener(loadParticipant);
        filesButton.setOnClickListener(loadFiles);
        taskButton.setOnClickListener(loadTask);
        gradeButton.setOnClickListener(loadGrades);
        scheduleButton.setOnClickListener(loadSchedule);
        attendanceButton.setOnClickListener(loadAttendance);

        // The touch listener calls View.setAlpha, which needs API 11 (Honeycomb), as its TargetApi
        // annotation says; without this branch the buttons get no pressed feedback.
        if (Constants.API > 10) {
            messageButton.setOnTouchListener(onTouch);
            announcementButton.setOnTouchListener(onTouch);
            eventButton.setOnTouchListener(onTouch);
            participantButton.setOnTouchListener(onTouch);
            filesButton.setOnTouchListener(onTouch);
            taskButton.setOnTouchListener(onTouch);
            gradeButton.setOnTouchListener(onTouch);
            scheduleButton.setOnTouchListener(onTouch);
            attendanceButton.setOnTouchListener(onTouch);
        }

        resourcesToPaint.put("ann", (TextView) rootView.findViewById(R.id.courses_badge_ann));
        resourcesToPaint.put("evt", (TextView) rootView.findViewById(R.id.courses_badge_evt));
        resourcesToPaint.put("asg", (TextView) rootView.findViewById(R.id.courses_badge_task));
        resourcesToPaint.put("fil", (TextView) rootView.findViewById(R.id.courses_badge_files));


        // Paints the badges once now; update repaints them when later notifications arrive.
        NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());

        return rootView;
    }


    /**
     * Opens the professor list in the main container; adding it to the back stack lets Back return
     * to this detail view.
     */
    private View.OnClickListener loadProfessorList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ProfessorListFragment ft2 = new ProfessorListFragment();
            Bundle extras = new Bundle();
            extras.putSerializable("PROFESSORS", course.getProfessorList());
            ft2.setArguments(extras);
            ft.replace(R.id.main_container, ft2);
            ft.addToBackStack("PROFESSORS");
            ft.commit();
            fm.executePendingTransactions();
        }
    };

    /**
     * Message, announcement, event, participant, grades and attendance get their input as a
     * HashMap under "com.melralor.content"; files, tasks and schedule get plain extras.
     */
    private View.OnClickListener loadMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each listener reads course when tapped, so it uses the course set in onCreateView.
            Intent intent = new Intent(getActivity(), MessageBBActivity.class);
            HashMap<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("com.melralor.key", course.getCourseId());
            bundle.put("com.melralor.type", "TYPE_COURSE");
            bundle.put("course", course);
            intent.putExtra("com.melralor.content", bundle);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
            HashMap<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("com.melralor.type", "TYPE_COURSE");
            bundle.put("com.melralor.key", course.getCourseId());
            bundle.put("course", course);
            intent.putExtra("com.melralor.content", bundle);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), EventActivity.class);
            HashMap<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("com.melralor.key", course.getCourseId());
            bundle.put("com.melralor.type", "TYPE_COURSE");
            intent.putExtra("com.melralor.content", bundle);
            bundle.put("course", course);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadParticipant = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ParticipantActivity.class);
            HashMap<String, Object> bundle = new HashMap<String, Object>();
            // Participants get TYPE_LIST, while message, announcement and event pass TYPE_COURSE.
            bundle.put("com.melralor.type", "TYPE_LIST");
            bundle.put("com.melralor.key", course.getCourseId());
            bundle.put("course", course);
            intent.putExtra("com.melralor.content", bundle);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadFiles = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FileActivity.class);
            // Plain extras: the target reads the key and course straight from the intent, not from
            // a content map.
            intent.putExtra("com.melralor.key", course.getCourseId());
            intent.putExtra("course", course);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadTask = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AssignmentActivity.class);
            intent.putExtra("com.melralor.key", course.getCourseId());
            intent.putExtra("course", course);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadGrades = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), GradesActivity.class);
            HashMap<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("com.melralor.type", GradesConstants.TYPE.PROFESSOR_COURSE);
            bundle.put("com.melralor.key", course.getCourseId());
            // Grades open with tabs; attendance, further down, passes false.
            bundle.put("com.melralor.tabs", true);
            bundle.put("course", course);
            intent.putExtra("com.melralor.content", bundle);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadSchedule = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ScheduleActivity.class);
            intent.putExtra("com.melralor.key", course.getCourseId());
            // Schedule also passes its type as a plain extra.
            intent.putExtra("com.melralor.type", ScheduleConstants.TYPE.COURSE);
            intent.putExtra("course", course);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadAttendance = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AttendanceActivity.class);
            HashMap<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("com.melralor.type", AttendanceConstants.TYPE.PROFESSOR_DASH);
            bundle.put("com.melralor.key", course.getCourseId());
            bundle.put("com.melralor.tabs", false);
            bundle.put("course", course);
            intent.putExtra("com.melralor.content", bundle);
            startActivity(intent);
        }
    };

    private View.OnClickListener sendEmail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Mail
            if (mProfessorEmail.getText().toString().equals("-")) {
                return;
            }
            String emails[] = {mProfessorEmail.getText().toString()};
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setData(Uri.parse("mailto:"));
            sendIntent.setType("text/plain");
            // The address goes in EXTRA_EMAIL as a one-element array, which mail apps read as the
            // To list.
            sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
            try {
                startActivity(Intent.createChooser(sendIntent, getString(R.string.course_detail_choose_email)));
            } catch (ActivityNotFoundException anfe) {
                // Shown when no installed activity can handle the send intent.
                Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Dims the button to half opacity while the finger is down.
                view.setAlpha((float) 0.5);
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                // CANCEL is handled too, so dragging off the button restores full opacity.
                view.setAlpha((float) 1.0);
            }
            // Returns false so the event is not consumed and the click listener still fires.
            return false;
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        // Repaints only for the notification tag and only while visible; a hidden fragment gets
        // fresh badges the next time its view is built.
        if ("com.melralor.notification".equals(data.toString()) && this.isVisible()) {
            NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters so the notification core stops holding and calling this fragment after
        // detach.
        NotificationCore.getObservableObject().deleteObserver(this);
    }
}
