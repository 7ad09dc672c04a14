package com.melralor.stubs;

import static com.melralor.stubs.CampusServer.blank;
import static com.melralor.stubs.CampusServer.listParam;
import static com.melralor.stubs.CampusServer.nok;
import static com.melralor.stubs.CampusServer.obj;
import static com.melralor.stubs.CampusServer.ok;
import static com.melralor.stubs.CampusServer.str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the campus "mashup" server (not the app): surveys. The surveys and
 * their questions are the "surveys" records (for the profiles and users they name); each user's
 * answers are kept in "surveyResponses" as the app syncs them, with the time it stamped on each,
 * and a sent survey is "answered". Times are server seconds.
 */
final class SurveyServices {

    static final String ANSWERED = "answered";

    private SurveyServices() {
    }

    static void register(CampusServer s) {
        s.service("surveyGetListClient", (p, c) -> list(s, p));
        s.service("surveyQuestionGetListClient", (p, c) -> questions(s, p));
        s.service("surveySyncQuestionsClient", (p, c) -> sync(s, p, false));
        s.service("surveySendSurveyClient", (p, c) -> sync(s, p, true));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean forUser(Map<String, Object> survey, Map<String, Object> user, String roleId) {
        String profile = LoginServices.profileOf(roleId).isEmpty() ? roleId : LoginServices.profileOf(roleId);
        List<Object> profiles = listParam(survey, "profiles");
        List<Object> users = listParam(survey, "users");
        return (profiles.isEmpty() || profiles.contains(profile)) && (users.isEmpty() || users.contains(str(user, "userId")));
    }

    static List<Map<String, Object>> questionsOf(Map<String, Object> survey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object q : listParam(survey, "questions")) {
            out.add(ProfileServices.asMap(q));
        }
        return out;
    }

    /** The user's answers to the survey, {surveyResponses record}; null (or a new one when create). */
    static Map<String, Object> response(CampusServer s, Map<String, Object> user, Map<String, Object> survey, boolean create) {
        for (Map<String, Object> r : s.list("surveyResponses")) {
            if (str(r, "userId").equals(str(user, "userId")) && str(r, "surveyId").equals(str(survey, "id"))) {
                return r;
            }
        }
        if (!create) {
            return null;
        }
        Map<String, Object> r = obj("userId", str(user, "userId"), "surveyId", str(survey, "id"), "status", "inProgress",
                "answers", new LinkedHashMap<String, Object>());
        s.list("surveyResponses").add(r);
        return r;
    }

    static Map<String, Object> answers(Map<String, Object> response) {
        return response == null ? new LinkedHashMap<>() : CampusServer.objParam(response, "answers");
    }

    static String answerOf(Map<String, Object> answers, String questionId) {
        return str(ProfileServices.asMap(answers.get(questionId)), "answer");
    }

    static boolean selected(String answer, String option) {
        return Arrays.asList(answer.split("\\|")).contains(option);
    }

    /**
     * "true" for each question hidden by its parent's answer, by the app's rule (SurveyTask
     * updateDependency): shown when the parent is shown, the comparator holds for the option
     * dependsValue ("=" selected, "!=" not selected) and a mandatory parent has an answer.
     */
    static Map<String, String> hidden(List<Map<String, Object>> questions, Map<String, Object> answers) {
        Map<String, String> hidden = new HashMap<>();
        Map<String, Map<String, Object>> byId = new HashMap<>();
        for (Map<String, Object> q : questions) {
            String id = str(q, "id");
            byId.put(id, q);
            String parent = str(q, "dependsOn");
            if (blank(parent) || !byId.containsKey(parent)) {
                hidden.put(id, "false");
                continue;
            }
            String parentAnswer = answerOf(answers, parent);
            boolean isSelected = selected(parentAnswer, str(q, "dependsValue"));
            boolean holds = "=".equals(str(q, "dependsComparator")) ? isSelected : "!=".equals(str(q, "dependsComparator")) && !isSelected;
            boolean parentAnswerMissing = Boolean.TRUE.equals(byId.get(parent).get("mandatory")) && parentAnswer.trim().isEmpty();
            hidden.put(id, String.valueOf(!(holds && "false".equals(hidden.get(parent)) && !parentAnswerMissing)));
        }
        return hidden;
    }

    /** surveyGetListClient {userId, userNC, roleId}: the user's surveys with their status. */
    static Object list(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.caller(p);
        if (user == null) {
            return nok("surveyListClient", "No encontramos tus encuestas.");
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> survey : s.list("surveys")) {
            if (!forUser(survey, user, str(p, "roleId"))) {
                continue;
            }
            Map<String, Object> response = response(s, user, survey, false);
            String status = response == null ? "pending" : str(response, "status");
            String display = ANSWERED.equals(status) ? "Respondida" : !Boolean.TRUE.equals(survey.get("open")) ? "Cerrada"
                    : response == null ? "Pendiente" : "En progreso";
            List<String> ids = new ArrayList<>();
            for (Map<String, Object> q : questionsOf(survey)) {
                ids.add(str(q, "id"));
            }
            Map<String, Object> item = obj("id", str(survey, "id"), "name", str(survey, "name"), "description", str(survey, "description"),
                    "closeOn", str(survey, "closeOn"), "url", str(survey, "url"), "questions", String.join(",", ids),
                    "userStatus", status, "statusDisplay", display);
            for (String key : new String[] {"subjectId", "subjectName", "professorId", "professorName", "programName",
                    "programCode", "subjectType"}) {
                item.put(key, str(survey, key));
            }
            list.add(item);
        }
        return ok("surveyListClient", obj("list", list));
    }

    /** The survey a request names by surveyId, if it is this user's; else null. */
    static Map<String, Object> survey(CampusServer s, Map<String, Object> p, Map<String, Object> user) {
        for (Map<String, Object> survey : s.list("surveys")) {
            if (str(survey, "id").equals(str(p, "surveyId")) && str(survey, "subjectId").equals(str(p, "subjectId"))) {
                return user != null && forUser(survey, user, str(p, "roleId")) ? survey : null;
            }
        }
        return null;
    }

    /**
     * surveyQuestionGetListClient {roleId, userNC, surveyId, subjectId, professorId, programCode,
     * sequence}: the questions with the user's answers, the hidden flags these give, the question
     * to resume from and the server time. {questionClient:{status, list, startIndex, timestamp}}.
     */
    static Object questions(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userNC"));
        Map<String, Object> survey = survey(s, p, user);
        if (survey == null) {
            return nok("questionClient", "La encuesta no está disponible.");
        }
        Map<String, Object> answers = answers(response(s, user, survey, false));
        List<Map<String, Object>> questions = questionsOf(survey);
        Map<String, String> hidden = hidden(questions, answers);
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> q : questions) {
            ids.add(str(q, "id"));
        }
        List<Object> list = new ArrayList<>();
        int start = -1;
        for (int i = 0; i < questions.size(); i++) {
            Map<String, Object> q = questions.get(i);
            String id = str(q, "id");
            Map<String, Object> given = ProfileServices.asMap(answers.get(id));
            String answer = str(given, "answer");
            List<Object> options = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (Object option : listParam(q, "options")) {
                names.add(String.valueOf(option));
                options.add(obj("optionName", String.valueOf(option), "optionSelected", String.valueOf(selected(answer, String.valueOf(option)))));
            }
            String parent = blank(str(q, "dependsOn")) ? "null" : str(q, "dependsOn");
            list.add(obj("id", id, "questionId", id, "surveyId", str(survey, "id"), "order", String.valueOf(i + 1),
                    "category", str(q, "category"), "questionStatement", str(q, "statement"), "questionStatementDisplay", str(q, "statement"),
                    "qtype", str(q, "qtype"), "questionOptions", String.join("|", names), "options", options,
                    "mandatory", Boolean.TRUE.equals(q.get("mandatory")) ? "1" : "0",
                    "dependsOn", parent, "dependsComparator", str(q, "dependsComparator"), "dependsValue", str(q, "dependsValue"),
                    "hasDependency", String.valueOf(!"null".equals(parent)), "indexParent", String.valueOf(Math.max(0, ids.indexOf(parent))),
                    "hidden", hidden.get(id), "answer", answer.isEmpty() ? "MelralorNull" : answer,
                    "answered", given.isEmpty() ? "[]" : Json.write(List.of(given)),
                    "timestamp", given.isEmpty() ? "0" : str(given, "timestamp"), "sync", true));
            if (start < 0 && "false".equals(hidden.get(id)) && answer.isEmpty()) {
                start = i;
            }
        }
        return ok("questionClient", obj("list", list, "startIndex", String.valueOf(Math.max(0, start)),
                "timestamp", String.valueOf(now())));
    }

    /**
     * surveySyncQuestionsClient / surveySendSurveyClient {roleId, userNC, surveyId, subjectId,
     * professorId, programCode, timestamp (the server time the app last saw), answers:[{id,
     * timestamp, hidden, answer ("MelralorNull" when empty)}], previousClientTS, actualClientTS,
     * force}: stores each answer not older than the one kept (all with "FORCE_UPLOAD"); answers
     * kept that are newer than the app's (or than its time, for those it didn't send) go back to
     * it ("syncToClient"). Sending also needs
     * every shown mandatory question answered, and marks the survey answered.
     */
    static Object sync(CampusServer s, Map<String, Object> p, boolean send) {
        String wrapper = send ? "sendSurveyClient" : "syncClient";
        Map<String, Object> user = s.user(str(p, "userNC"));
        Map<String, Object> survey = survey(s, p, user);
        if (survey == null) {
            return nok(wrapper, "La encuesta no está disponible.");
        }
        String time = String.valueOf(now());
        Map<String, Object> response = response(s, user, survey, true);
        if (!Boolean.TRUE.equals(survey.get("open")) || ANSWERED.equals(str(response, "status"))) {
            return obj(wrapper, obj("status", "surveyClosed", "timestampLastUpdate", time, "message",
                    ANSWERED.equals(str(response, "status")) ? "Ya enviaste esta encuesta." : "La encuesta ya cerró."));
        }
        Map<String, Object> answers = answers(response);
        response.put("answers", answers);
        List<Map<String, Object>> questions = questionsOf(survey);
        Set<String> ids = new HashSet<>();
        for (Map<String, Object> q : questions) {
            ids.add(str(q, "id"));
        }
        boolean force = "FORCE_UPLOAD".equals(str(p, "force"));
        Map<String, Long> given = new HashMap<>();
        for (Object o : listParam(p, "answers")) {
            Map<String, Object> a = ProfileServices.asMap(o);
            String id = str(a, "id");
            if (!ids.contains(id)) {
                continue;
            }
            long stamp = number(str(a, "timestamp"));
            given.put(id, stamp);
            Map<String, Object> kept = ProfileServices.asMap(answers.get(id));
            if (kept.isEmpty() || force || stamp >= number(str(kept, "timestamp"))) {
                String answer = "MelralorNull".equals(str(a, "answer")) ? "" : str(a, "answer");
                answers.put(id, obj("answer", answer, "timestamp", String.valueOf(stamp), "hidden", str(a, "hidden")));
            }
        }
        long seen = number(str(p, "timestamp"));
        Map<String, Object> toApp = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : answers.entrySet()) {
            Map<String, Object> kept = ProfileServices.asMap(e.getValue());
            if (number(str(kept, "timestamp")) > given.getOrDefault(e.getKey(), seen)) {
                toApp.put(e.getKey(), obj("answer", str(kept, "answer").isEmpty() ? "null" : str(kept, "answer"),
                        "timestamp", str(kept, "timestamp")));
            }
        }
        response.put("lastUpdate", CampusServer.now());
        if (!toApp.isEmpty()) {
            return obj(wrapper, obj("status", "syncToClient", "timestampLastUpdate", time, "answers", toApp));
        }
        if (send) {
            Map<String, String> hidden = hidden(questions, answers);
            for (Map<String, Object> q : questions) {
                if (Boolean.TRUE.equals(q.get("mandatory")) && "false".equals(hidden.get(str(q, "id")))
                        && answerOf(answers, str(q, "id")).trim().isEmpty()) {
                    return nok(wrapper, "Falta responder: " + str(q, "statement"));
                }
            }
            response.put("status", ANSWERED);
            response.put("sentOn", CampusServer.now());
        }
        return obj(wrapper, obj("status", "upToDate", "timestampLastUpdate", time));
    }
}
