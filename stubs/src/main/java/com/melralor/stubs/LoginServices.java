package com.melralor.stubs;

import static com.melralor.stubs.CampusServer.blank;
import static com.melralor.stubs.CampusServer.copy;
import static com.melralor.stubs.CampusServer.nok;
import static com.melralor.stubs.CampusServer.obj;
import static com.melralor.stubs.CampusServer.objParam;
import static com.melralor.stubs.CampusServer.ok;
import static com.melralor.stubs.CampusServer.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the campus "mashup" server (not the app): the logins. Credentials are
 * checked against the data file's users; a SAML login (nameId + sessionIndex) keeps its session
 * index, which later logins of that user (daily "light" login, profile choice) accept as password.
 * Roles: "3" student, "2" professor, "4" alumni; a user with several roles is "multiprofile".
 */
final class LoginServices {

    static final String LOGIN_RESPONSE = "loginResponse";
    static final String MULTIPROFILE_RESPONSE = "loginMultiprofileResponse";
    static final String HELP_RESPONSE = "helpResponse";

    static final String BAD_CREDENTIALS = "Usuario o contraseña incorrectos.";
    static final String SESSION_EXPIRED = "Tu sesión ha expirado. Vuelve a iniciar sesión.";

    private LoginServices() {
    }

    static void register(CampusServer s) {
        s.service("authLoginClientV3", (p, c) -> "light".equals(str(p, "type")) ? lightLogin(s, p) : passwordLogin(s, p));
        s.service("authLoginClientV4", (p, c) -> samlLogin(s, p, "3"));
        s.service("authLoginClientV5", (p, c) -> samlLogin(s, p, "4"));
        s.service("authLoginMultiprofileClient", (p, c) -> multiprofileLogin(s, p));
        s.service("authLoginHelp", (p, c) -> help(s, p));
    }

    static String profileOf(String roleId) {
        switch (roleId) {
            case "3": return "student";
            case "2": return "professor";
            case "4": return "alumni";
            default: return "";
        }
    }

    static String roleOf(String profile) {
        switch (profile) {
            case "student": return "3";
            case "professor": return "2";
            case "alumni": return "4";
            default: return "";
        }
    }

    static String roleName(String roleId) {
        switch (roleId) {
            case "3": return "alumno";
            case "2": return "docente";
            case "4": return "egresado";
            default: return roleId;
        }
    }

    static List<String> roles(Map<String, Object> user) {
        List<String> out = new ArrayList<>();
        for (Object r : CampusServer.listParam(user, "roles")) {
            out.add(String.valueOf(r));
        }
        return out;
    }

    /** The user whose username or e-mail is {@code name} (case-insensitive), or null. */
    static Map<String, Object> byLogin(CampusServer s, String name) {
        if (blank(name)) {
            return null;
        }
        for (Map<String, Object> u : s.list("users")) {
            if (name.trim().equalsIgnoreCase(str(u, "username")) || name.trim().equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    /** The user's password, or a session index a SAML login of this user was given. */
    static boolean secretMatches(CampusServer s, Map<String, Object> user, String secret) {
        if (blank(secret)) {
            return false;
        }
        if (secret.equals(str(user, "password"))) {
            return true;
        }
        return CampusServer.listParam(s.map("samlSessions"), str(user, "userId")).contains(secret);
    }

    /** authLoginClientV3 {username, password}: the professor's user and password login. */
    static Object passwordLogin(CampusServer s, Map<String, Object> p) {
        if (blank(str(p, "username").trim()) || blank(str(p, "password"))) {
            return nok(LOGIN_RESPONSE, "Ingresa tu usuario y contraseña.");
        }
        Map<String, Object> user = byLogin(s, str(p, "username"));
        if (user == null || !str(p, "password").equals(str(user, "password"))) {
            return nok(LOGIN_RESPONSE, BAD_CREDENTIALS);
        }
        if (!roles(user).contains("2")) {
            return nok(LOGIN_RESPONSE, "El usuario no tiene perfil de docente. Ingresa con la opción de tu perfil.");
        }
        return ok(LOGIN_RESPONSE, userReply(s, user, null, p));
    }

    /**
     * authLoginClientV4 (student) / V5 (alumni) {username, nameId, password = sessionIndex, profile}:
     * the campus user named by the SAML nameId, who must hold the endpoint's role.
     */
    static Object samlLogin(CampusServer s, Map<String, Object> p, String requiredRole) {
        String nameId = blank(str(p, "nameId")) ? str(p, "username") : str(p, "nameId");
        String sessionIndex = blank(str(p, "sessionIndex")) ? str(p, "password") : str(p, "sessionIndex");
        if (blank(nameId) || blank(sessionIndex)) {
            return nok(LOGIN_RESPONSE, "No se pudo validar tu sesión. Vuelve a intentarlo.");
        }
        Map<String, Object> user = byLogin(s, nameId);
        if (user == null) {
            return nok(LOGIN_RESPONSE, "El usuario " + nameId + " no está registrado en el campus.");
        }
        if (!roles(user).contains(requiredRole)) {
            return nok(LOGIN_RESPONSE, "El usuario no tiene perfil de " + roleName(requiredRole)
                    + ". Ingresa con la opción de tu perfil.");
        }
        @SuppressWarnings("unchecked")
        List<Object> sessions = (List<Object>) s.map("samlSessions")
                .computeIfAbsent(str(user, "userId"), k -> new ArrayList<>());
        if (!sessions.contains(sessionIndex)) {
            sessions.add(sessionIndex);
        }
        Map<String, Object> body = userReply(s, user, null, p);
        body.put("nameId", nameId);
        body.put("sessionIndex", sessionIndex);
        return ok(LOGIN_RESPONSE, body);
    }

    /**
     * authLoginClientV3 with type "light" {username, password, roleId = profile, role}: the
     * periodic re-check; NOK when the credentials (or the session) no longer hold.
     */
    static Object lightLogin(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = byLogin(s, str(p, "username"));
        if (user == null || !secretMatches(s, user, str(p, "password"))) {
            return nok(LOGIN_RESPONSE, SESSION_EXPIRED);
        }
        String profile = str(p, "roleId");
        if (!roleOf(profile).isEmpty() && !roles(user).contains(roleOf(profile))) {
            return nok(LOGIN_RESPONSE, "El usuario ya no tiene perfil de " + roleName(roleOf(profile)) + ".");
        }
        return ok(LOGIN_RESPONSE, userReply(s, user, roleOf(profile).isEmpty() ? null : profile, p));
    }

    /** authLoginMultiprofileClient {username, password, userData, ..., profile}: picks one of the user's roles. */
    static Object multiprofileLogin(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = byLogin(s, str(p, "username"));
        if (user == null) {
            Map<String, Object> userData = objParam(p, "userData");
            user = s.user(str(userData, "userId"));
        }
        if (user == null || !secretMatches(s, user, str(p, "password"))) {
            return nok(MULTIPROFILE_RESPONSE, BAD_CREDENTIALS);
        }
        String profile = str(p, "profile");
        if (roleOf(profile).isEmpty() || !roles(user).contains(roleOf(profile))) {
            return nok(MULTIPROFILE_RESPONSE, "No cuentas con el perfil seleccionado.");
        }
        return ok(MULTIPROFILE_RESPONSE, userReply(s, user, profile, p));
    }

    /** authLoginHelp {lang}: the how-to-login text (HTML) in that language (Spanish by default). */
    static Object help(CampusServer s, Map<String, Object> p) {
        Map<String, Object> help = s.map("help");
        String lang = blank(str(p, "lang")) ? "es" : str(p, "lang");
        String text = help.containsKey(lang) ? str(help, lang) : str(help, "es");
        return ok(HELP_RESPONSE, obj("information", text));
    }

    /**
     * The user's data as the login replies give it; {@code profile} is the one in use (null: the
     * user's only profile, or "multiprofile" for a user with several roles). Records the login.
     */
    static Map<String, Object> userReply(CampusServer s, Map<String, Object> user, String profile,
                                         Map<String, Object> p) {
        List<String> roles = roles(user);
        String roleId;
        if (profile != null) {
            roleId = roleOf(profile);
        } else if (roles.size() == 1) {
            roleId = roles.get(0);
            profile = profileOf(roleId);
        } else {
            roleId = "multiprofile";
            profile = "multiprofile";
        }
        user.put("lastLogin", CampusServer.now());
        user.put("currentProfile", profile);
        if (!blank(str(p, "deviceId"))) {
            user.put("lastDeviceId", str(p, "deviceId"));
        }

        List<Map<String, Object>> roleList = new ArrayList<>();
        for (String r : roles) {
            roleList.add(obj("roleId", r, "profile", profileOf(r)));
        }
        Map<String, Object> userData = copy(objParam(user, "userData"));
        userData.put("userId", str(user, "userId"));
        userData.put("profile", profile);
        userData.put("roleId", roleId);

        return obj(
                "username", str(user, "username"),
                "name", str(user, "name"),
                "shortname", str(user, "shortname"),
                "userFullName", str(user, "userFullName"),
                "email", str(user, "email"),
                "userId", str(user, "userId"),
                "userNC", str(user, "userNC"),
                "userToken", str(user, "userToken"),
                "bannerId", str(user, "bannerId"),
                "imgUrl", str(user, "imgUrl"),
                "profile", profile,
                "roleId", roleId,
                "isMultiprofile", roles.size() > 1,
                "ROLE_STUDENT", roles.contains("3"),
                "ROLE_PROFFESOR", roles.contains("2"),
                "ROLE_ALUMNI", roles.contains("4"),
                "roles", roleList,
                "userData", userData,
                "moreData", copy(objParam(user, "moreData")));
    }
}
