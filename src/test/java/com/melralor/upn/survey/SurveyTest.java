/*
 * Tests surveys under Robolectric against a fresh local campus server. It covers a student's list,
 * one survey answered question by question and sent, questions that depend on earlier answers with
 * answers synced between app and server, and a professor's list. The screen field holds the survey
 * activity, so the helpers tap rows, press next and read the latest dialog on it. kept and answer
 * read what the server stored, so the tests check both the screen and the server.
 */
package com.melralor.upn.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.publicinfo.LoginTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** Surveys from the dashboards: the list, one survey answered question by question, sent. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set when the survey activity opens, before any helper reads it; every survey step after that
	 * runs inside this one activity.
	 */
	private Activity screen;

	@Before
	public void startServer() {
		server = Start.startServer(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Activity studentSurveys() {
		Activity home = LoginTest.samlLogin(app, "3", "student", "ana.torres");
		// The survey button is clicked by id, then settle lets the click run before next opens the
		// activity it started.
		home.findViewById(R.id.dash_survey_btn).performClick();
		Start.settle();
		screen = Start.next(home);
		assertEquals(SurveyActivity.class, screen.getClass());
		return home;
	}

	/** Taps the row of the list on screen that shows the text. */
	private void tapRow(int listId, String text) {
		ListView list = screen.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is made fresh by the adapter, so rows not yet laid out are found too. The
			// click passes the position as the item id as well.
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				list.performItemClick(row, i, i);
				Start.settle();
				return;
			}
		}
		throw new AssertionError(text + " is in no row");
	}

	private static boolean shows(View view, String text) {
		// Text is trimmed before comparing, so labels with padding still match.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private void next() {
		Start.tap(screen, screen.getString(R.string.survey_next));
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The answers the stand-in keeps for the student and survey. */
	private Map<String, Object> kept(String surveyId) {
		// Returns the answers of the first stored response with this survey id, or Map.of() when
		// there is none, so answer then yields null.
		for (Map<String, Object> r : server.list("surveyResponses")) {
			if (surveyId.equals(r.get("surveyId"))) {
				return (Map<String, Object>) r.get("answers");
			}
		}
		return Map.of();
	}

	private static String answer(Map<String, Object> answers, String id) {
		Map<String, Object> a = (Map<String, Object>) answers.get(id);
		// Each answer is itself a map, and its answer entry holds the text.
		return a == null ? null : (String) a.get("answer");
	}

	@Test
	public void aStudentAnswersASurveyAndSendsIt() {
		studentSurveys();
		assertTrue(Start.texts(screen).containsAll(List.of("Evaluación docente 2024-2", "Base de Datos - Carlos Mendoza",
				"Cierra: 30/11/2024", "Pendiente", "Satisfacción con los servicios del campus")));
		tapRow(R.id.survey_list, "Evaluación docente 2024-2");
		assertTrue(Start.texts(screen).contains("Tu opinión ayuda a mejorar las clases. Toma unos 5 minutos y tus respuestas son anónimas."));
		Start.tap(screen, "Comenzar");

		// a mandatory question must be answered to go on
		assertTrue(Start.texts(screen).containsAll(List.of("Pregunta 1 de 4", "¿Asististe a la mayoría de las clases del curso?")));
		// Pressing next before answering a mandatory question shows the mandatory alert and stays
		// on question 1.
		next();
		assertEquals(screen.getString(R.string.survey_mandatory_alert), alert());
		Start.tap(screen, "Sí");
		next();
		// "¿Qué te impidió asistir?" only follows a "No"
		assertTrue(Start.texts(screen).containsAll(List.of("Pregunta 2 de 4", "¿Cómo calificas la claridad de las explicaciones del docente?")));
		Start.tap(screen, "Buena");
		next();
		// Both options are kept for one question; they are stored joined by | and shown on the
		// summary joined by a comma.
		Start.tap(screen, "Laboratorios");
		Start.tap(screen, "Lecturas");
		next();
		((EditText) screen.findViewById(R.id.survey_question_answer)).setText("Más horas de laboratorio");
		Start.tap(screen, screen.getString(R.string.survey_finish));

		// the answers reached the stand-in as given
		Map<String, Object> kept = kept("ENC-DOC-2024-2");
		// The answers are on the server before Enviar encuesta is tapped. q2 is not checked, since
		// that question follows only a No.
		assertEquals("Sí", answer(kept, "q1"));
		assertEquals("Buena", answer(kept, "q3"));
		assertEquals("Laboratorios|Lecturas", answer(kept, "q4"));
		assertEquals("Más horas de laboratorio", answer(kept, "q5"));

		assertTrue(Start.texts(screen).containsAll(List.of("100% respondido", "Sí", "Buena", "Laboratorios, Lecturas")));
		Start.tap(screen, "Enviar encuesta");

		// back on the list, the survey is answered and opens on its summary
		assertTrue(Start.texts(screen).contains("Respondida"));
		tapRow(R.id.survey_list, "Evaluación docente 2024-2");
		Start.tap(screen, "Ver respuestas");
		assertTrue(Start.texts(screen).containsAll(List.of("Resumen", "100% respondido", "Laboratorios, Lecturas")));
		assertFalse(Start.texts(screen).contains("Enviar encuesta"));
	}

	@Test
	public void dependentQuestionsFollowTheAnswerAndAnswersSyncBothWays() {
		studentSurveys();
		tapRow(R.id.survey_list, "Satisfacción con los servicios del campus");
		Start.tap(screen, "Comenzar");

		// "No" to the library hides the question about its service; "Sí" shows it
		Start.tap(screen, "No");
		// After No, the next question is 2 of 3, and the server already holds No for s1. Going
		// back and choosing Sí makes it 2 of 4, with the library question added.
		next();
		assertTrue(Start.texts(screen).containsAll(List.of("Pregunta 2 de 3", "¿Qué otros servicios usas?")));
		assertEquals("No", answer(kept("ENC-SERV-2024"), "s1"));
		Start.tap(screen, screen.getString(R.string.survey_previous));
		Start.tap(screen, "Sí");
		next();
		assertTrue(Start.texts(screen).containsAll(List.of("Pregunta 2 de 4", "¿Cómo calificas la atención de la biblioteca?")));
		assertEquals("Sí", answer(kept("ENC-SERV-2024"), "s1"));
		Start.tap(screen, screen.getString(R.string.survey_previous));
		Start.tap(screen, "No");
		// Back on No, two presses of next reach the last question, which is finished unanswered.
		// That leaves 1 of 3 answered, shown as 33%.
		next();
		next();
		Start.tap(screen, screen.getString(R.string.survey_finish));
		assertTrue(Start.texts(screen).containsAll(List.of("33% respondido", "No")));

		// meanwhile another device answered "Sí": sending brings it here, with the question it shows
		Map<String, Object> s1 = (Map<String, Object>) kept("ENC-SERV-2024").get("s1");
		s1.put("answer", "Sí");
		s1.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + 60));
		Start.tap(screen, "Enviar encuesta");
		assertEquals(screen.getString(R.string.survey_send_sync_to_client), alert());
		assertTrue(Start.texts(screen).containsAll(List.of("Sí", "2. ¿Cómo calificas la atención de la biblioteca?", "Sin responder")));

		// now a shown mandatory question has no answer: the survey is not sent
		Start.tap(screen, "Enviar encuesta");
		// The second send is refused with the mandatory alert, the summary stays, and the first
		// stored response is not marked answered.
		assertEquals(screen.getString(R.string.survey_send_mandatory), alert());
		assertTrue(Start.texts(screen).contains("Resumen"));
		assertFalse("answered".equals(server.list("surveyResponses").get(0).get("status")));
	}

	@Test
	public void aProfessorSeesTheirSurveys() {
		Activity home = Start.next(LoginTest.professorLogin(app, "carlos.mendoza", "docente2024", true));
		home.findViewById(R.id.dash_survey_btn).performClick();
		Start.settle();
		screen = Start.next(home);
		// A professor's list holds their own surveys but not the students' course evaluation.
		List<String> texts = Start.texts(screen);
		assertTrue(texts.containsAll(List.of("Autoevaluación docente 2024-2", "Satisfacción con los servicios del campus")));
		assertFalse(texts.contains("Evaluación docente 2024-2"));
	}
}
