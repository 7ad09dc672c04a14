package com.melralor.stubs;

import static com.melralor.stubs.CampusServer.blank;
import static com.melralor.stubs.CampusServer.copy;
import static com.melralor.stubs.CampusServer.listParam;
import static com.melralor.stubs.CampusServer.nok;
import static com.melralor.stubs.CampusServer.obj;
import static com.melralor.stubs.CampusServer.ok;
import static com.melralor.stubs.CampusServer.str;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the campus "mashup" server (not the app): the core services - device
 * configuration, notifications (sync, mark read, categories and their preferences) and push
 * registration.
 */
final class CoreServices {

    private CoreServices() {
    }

    static void register(CampusServer s) {
        s.service("deviceConfig", (p, c) -> deviceConfig(s, p, c));
        s.service("notificationSync", (p, c) -> notificationSync(s, p));
        s.service("notificationMarkRead", (p, c) -> notificationMarkRead(s, p));
        s.service("notificationGetCategories", (p, c) -> notificationGetCategories(s, p));
        s.service("notifSaveUserPreference", (p, c) -> notifSaveUserPreference(s, p));
        s.service("pushDeregister", (p, c) -> pushDeregister(s, p, c));
    }

    /** Stores the device and answers the urls and intervals of the "config" record. */
    static Object deviceConfig(CampusServer s, Map<String, Object> p, CampusServer.Call c) {
        String deviceId = blank(str(p, "deviceId")) ? c.field("uuid") : str(p, "deviceId");
        Map<String, Object> config = s.map("config");
        Map<String, Object> device = copy(p);
        device.put("lastSeen", CampusServer.now());
        s.map("devices").put(deviceId, device);

        boolean forceUpdate = version(str(p, "version")) < version(str(config, "minVersion"));
        Map<String, Object> body = obj(
                "urls", copy(s.map("config").getOrDefault("urls", obj())),
                "moreConfigData", copy(config.getOrDefault("moreConfigData", obj())),
                "forceUpdateApp", forceUpdate);
        for (String key : new String[] {"secondsToSyncDeviceConfig", "secondsToRefreshList",
                "secondsToCheckDailyLogin", "secondsToSyncNotifications"}) {
            body.put(key, config.get(key));
        }
        return ok("deviceConfigResponse", body);
    }

    /** Leading number of a version text ("2.1" -> 2.1); 0 when there is none. */
    private static double version(String v) {
        StringBuilder n = new StringBuilder();
        boolean dot = false;
        for (char ch : v.trim().toCharArray()) {
            if (Character.isDigit(ch) || (ch == '.' && !dot)) {
                dot |= ch == '.';
                n.append(ch);
            } else {
                break;
            }
        }
        try {
            return n.length() == 0 ? 0 : Double.parseDouble(n.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The notifications of this user for the profile in use (a notification with a "profile" is
     * for that profile only; "multiprofile" or no profile gets them all), newest first.
     */
    static Object notificationSync(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.caller(p);
        List<Map<String, Object>> out = new ArrayList<>();
        if (user != null) {
            String profile = str(p, "profile");
            for (Map<String, Object> n : s.list("notifications")) {
                if (!str(user, "userId").equals(str(n, "userId"))) {
                    continue;
                }
                String forProfile = str(n, "profile");
                if (!forProfile.isEmpty() && !blank(profile) && !"multiprofile".equals(profile)
                        && !forProfile.equals(profile)) {
                    continue;
                }
                out.add(obj("id", str(n, "id"), "code", str(n, "code"), "idA", str(n, "idA"),
                        "idB", str(n, "idB"), "title", str(n, "title"), "message", str(n, "message"),
                        "date", str(n, "date"), "read", Boolean.TRUE.equals(n.get("read"))));
            }
        }
        out.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        return ok("notificationResponse", obj("notifications", out));
    }

    /** Marks read every unread notification of the user with this code and, where given, idA / idB. */
    static Object notificationMarkRead(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userId"));
        if (user == null) {
            return nok("notificationMarkReadResponse", "Usuario no encontrado");
        }
        String code = str(p, "code");
        String idA = str(p, "idA");
        String idB = str(p, "idB");
        int marked = 0;
        for (Map<String, Object> n : s.list("notifications")) {
            if (str(user, "userId").equals(str(n, "userId")) && !Boolean.TRUE.equals(n.get("read"))
                    && (blank(code) || code.equals(str(n, "code")))
                    && (blank(idA) || idA.equals(str(n, "idA")))
                    && (blank(idB) || idB.equals(str(n, "idB")))) {
                n.put("read", true);
                marked++;
            }
        }
        return ok("notificationMarkReadResponse", obj("marked", marked));
    }

    /** The notification categories of the profile in use, each with the user's on/off choice. */
    static Object notificationGetCategories(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.caller(p);
        String profile = blank(str(p, "profile")) ? str(p, "roleId") : str(p, "profile");
        Map<String, Object> prefs = user == null ? obj() : preferences(s, str(user, "userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> cat : s.list("notificationCategories")) {
            List<Object> profiles = listParam(cat, "profiles");
            if (!blank(profile) && !"multiprofile".equals(profile) && !profiles.isEmpty()
                    && !profiles.contains(profile)) {
                continue;
            }
            String code = str(cat, "code");
            out.add(obj("id", code, "code", code, "name", str(cat, "name"),
                    "description", str(cat, "description"), "active", !Boolean.FALSE.equals(prefs.get(code))));
        }
        return ok("categoriesResponse", obj("categories", out));
    }

    private static Map<String, Object> preferences(CampusServer s, String userId) {
        Map<String, Object> all = s.map("notificationPreferences");
        @SuppressWarnings("unchecked")
        Map<String, Object> mine = (Map<String, Object>) all.computeIfAbsent(userId, k -> obj());
        return mine;
    }

    /**
     * Stores the user's category choices: "categories" = {code: true/false} (what the settings
     * screen sends), or "categories" (or "preferences") = [{code, active}], or one {code, active}.
     * Later category lists show them.
     */
    static Object notifSaveUserPreference(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userId"));
        if (user == null) {
            return nok("notifSaveUserPreferenceResponse", "Usuario no encontrado");
        }
        List<Object> items = listParam(p, "categories");
        if (items.isEmpty()) {
            items = listParam(p, "preferences");
        }
        if (items.isEmpty() && !blank(str(p, "code"))) {
            items.add(p);
        }
        for (Map.Entry<String, Object> e : CampusServer.objParam(p, "categories").entrySet()) {
            items.add(obj("code", e.getKey(), "active", e.getValue()));
        }
        Map<String, Object> prefs = preferences(s, str(user, "userId"));
        int saved = 0;
        for (Object o : items) {
            if (!(o instanceof Map)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> item = (Map<String, Object>) o;
            String code = blank(str(item, "code")) ? str(item, "id") : str(item, "code");
            String enabled = blank(str(item, "active")) ? str(item, "enabled") : str(item, "active");
            if (!blank(code)) {
                prefs.put(code, !("false".equals(enabled) || "0".equals(enabled) || "F".equals(enabled)));
                saved++;
            }
        }
        return ok("notifSaveUserPreferenceResponse", obj("saved", saved));
    }

    /** POST /melralor-rt/push/register: keeps the device's push token (and its user). */
    static Map<String, Object> pushRegister(CampusServer s, Map<String, String> f) {
        String uuid = f.getOrDefault("uuid", "");
        String token = f.getOrDefault("token", "");
        if (blank(uuid) || blank(token)) {
            return obj("status", "NOK", "message", "Faltan el dispositivo o el token");
        }
        s.map("pushRegistrations").put(uuid, obj("uuid", uuid, "token", token,
                "isGCMToken", f.getOrDefault("isGCMToken", ""), "userId", f.getOrDefault("userId", ""),
                "date", CampusServer.now()));
        return obj("status", "OK");
    }

    /** Drops this device's push registration for the user (the other devices of the user keep theirs). */
    static Object pushDeregister(CampusServer s, Map<String, Object> p, CampusServer.Call c) {
        String userId = str(p, "userId");
        int removed = 0;
        Iterator<Object> it = s.map("pushRegistrations").values().iterator();
        while (it.hasNext()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> reg = (Map<String, Object>) it.next();
            if (!blank(userId) && userId.equals(str(reg, "userId")) && c.field("uuid").equals(str(reg, "uuid"))) {
                it.remove();
                removed++;
            }
        }
        return ok("pushDeregisterResponse", obj("removed", removed));
    }
}
