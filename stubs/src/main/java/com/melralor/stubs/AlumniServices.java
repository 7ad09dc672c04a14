package com.melralor.stubs;

import static com.melralor.stubs.CampusServer.blank;
import static com.melralor.stubs.CampusServer.listParam;
import static com.melralor.stubs.CampusServer.nok;
import static com.melralor.stubs.CampusServer.obj;
import static com.melralor.stubs.CampusServer.objParam;
import static com.melralor.stubs.CampusServer.ok;
import static com.melralor.stubs.CampusServer.str;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the campus "mashup" server (not the app): the alumni networking
 * services (directory filters and search, an alumnus's profile, invitations, colleagues in the
 * world, contact us) and the benefits (categories with their benefits, the benefit list with its
 * regions and categories, the notification preferences per category and region).
 * Records: "alumni", "campuses", "careers", "generations", "contactOffices", "benefits",
 * "benefitCategories", "benefitRegions", "benefitPreferences"; invitations go to "invitations".
 */
final class AlumniServices {

    private AlumniServices() {
    }

    static void register(CampusServer s) {
        s.service("directoryGetFilterClientV3", (p, c) -> filters(s));
        s.service("directorySearchFilterClientV3", (p, c) -> search(s, p));
        s.service("alumniInformationClient", (p, c) -> profile(s, p));
        s.service("directorySendInvitationClient", (p, c) -> invite(s, p));
        s.service("colleaguesInTheWorldClient", (p, c) -> colleagues(s, p));
        s.service("contactUsClient", (p, c) -> contacts(s, p));
        s.service("BenefitsListAlumniClientV2", (p, c) -> benefitsByCategory(s, p));
        s.service("benefitsGetBenefitsListClient", (p, c) -> benefitsList(s, p));
        s.service("getUserPreferencesClient", (p, c) -> preferences(s, p));
        s.service("saveUserPreferencesClient", (p, c) -> savePreferences(s, p));
    }

    // ------------------------------------------------------------------ directory

    /** Top level {status, campusList:{campusList:[{field_id, field_name}]}, careerList:{list:[{careerID, description}]}, generationList:{list:[{generationID, generation}]}}. */
    static Object filters(CampusServer s) {
        Map<String, Object> reply = obj("status", "OK");
        reply.put("campusList", obj("campusList", pairs(s.list("campuses"), "field_id", "field_name")));
        reply.put("careerList", obj("list", pairs(s.list("careers"), "careerID", "description")));
        reply.put("generationList", obj("list", pairs(s.list("generations"), "generationID", "generation")));
        return reply;
    }

    private static List<Map<String, Object>> pairs(List<Map<String, Object>> records, String idKey, String nameKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : records) {
            out.add(obj(idKey, str(r, "id"), nameKey, str(r, "name")));
        }
        return out;
    }

    /** The name of the record with this id in a list of {id, name}, or "". */
    private static String nameOf(CampusServer s, String list, String id) {
        Map<String, Object> r = byId(s.list(list), id);
        return r == null ? "" : str(r, "name");
    }

    private static Map<String, Object> byId(List<Map<String, Object>> records, String id) {
        for (Map<String, Object> r : records) {
            if (!blank(id) && id.equals(str(r, "id"))) {
                return r;
            }
        }
        return null;
    }

    /** Lower case without accents, for "contains" matches of typed text. */
    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    private static boolean contains(String value, String typed) {
        return blank(typed) || plain(value).contains(plain(typed));
    }

    private static boolean sameId(String value, String wanted) {
        return blank(wanted) || wanted.equals(value);
    }

    /** An alumnus who uses the app: marked registered, or a user of the campus. */
    private static boolean registered(CampusServer s, Map<String, Object> alumnus) {
        return Boolean.TRUE.equals(alumnus.get("registered")) || s.user(str(alumnus, "bannerId")) != null;
    }

    /**
     * {userId, name, carrerID, generationID, campusID, company, companyPosition}: the alumni whose
     * name, company and position contain the typed texts and whose career, generation and campus
     * are the ones picked (blank = any). Reply {searchFinalResult:{status, list:[{bannerId, name,
     * email, campus, course, generation, exist, rosterData, profileName, company, companyPosition}]}}.
     */
    static Object search(CampusServer s, Map<String, Object> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : s.list("alumni")) {
            if (!contains(str(a, "name"), str(p, "name")) || !contains(str(a, "company"), str(p, "company"))
                    || !contains(str(a, "companyPosition"), str(p, "companyPosition"))
                    || !sameId(str(a, "careerId"), str(p, "carrerID"))
                    || !sameId(str(a, "generationId"), str(p, "generationID"))
                    || !sameId(str(a, "campusId"), str(p, "campusID"))) {
                continue;
            }
            String id = str(a, "bannerId");
            out.add(obj("bannerId", id, "name", str(a, "name"), "email", str(a, "email"),
                    "campus", nameOf(s, "campuses", str(a, "campusId")),
                    "course", nameOf(s, "careers", str(a, "careerId")),
                    "generation", nameOf(s, "generations", str(a, "generationId")),
                    "exist", String.valueOf(registered(s, a)),
                    "rosterData", obj("user", id, "name", str(a, "name")),
                    "profileName", "Egresado", "company", str(a, "company"),
                    "companyPosition", str(a, "companyPosition")));
        }
        out.sort((x, y) -> str(x, "name").compareTo(str(y, "name")));
        return ok("searchFinalResult", obj("list", out));
    }

    private static Map<String, Object> alumnus(CampusServer s, String bannerId) {
        for (Map<String, Object> a : s.list("alumni")) {
            if (!blank(bannerId) && bannerId.equalsIgnoreCase(str(a, "bannerId"))) {
                return a;
            }
        }
        return null;
    }

    /**
     * {roleId, userId = the alumnus's id, typeProfile, exist}: one alumnus's profile; the work block
     * only when the alumnus shares it. Reply {alumniProfileResponse:{status, exist, id, name,
     * programName, campus, generation, companyName, companyPosition, workType, imageUrl, email, shareWorkExp}}.
     */
    static Object profile(CampusServer s, Map<String, Object> p) {
        Map<String, Object> a = alumnus(s, str(p, "userId"));
        if (a == null) {
            return nok("alumniProfileResponse", "No se encontró al egresado.");
        }
        boolean share = Boolean.TRUE.equals(a.get("shareWorkExp"));
        Map<String, Object> body = obj("exist", String.valueOf(registered(s, a)), "id", str(a, "bannerId"),
                "name", str(a, "name"), "programName", nameOf(s, "careers", str(a, "careerId")),
                "campus", nameOf(s, "campuses", str(a, "campusId")),
                "generation", nameOf(s, "generations", str(a, "generationId")),
                "companyName", share ? str(a, "company") : "", "companyPosition", share ? str(a, "companyPosition") : "",
                "workType", share ? str(a, "workType") : "", "email", str(a, "email"),
                "shareWorkExp", String.valueOf(share));
        if (!blank(str(a, "imageUrl"))) {
            body.put("imageUrl", str(a, "imageUrl"));
        }
        return ok("alumniProfileResponse", body);
    }

    /**
     * {senderName, recipientName, email, lang, userData}: stores an invitation to an alumnus who
     * doesn't use the app yet. Refused without an e-mail, for a registered alumnus, or when this
     * sender already invited that address. Reply {response:{status, message}}.
     */
    static Object invite(CampusServer s, Map<String, Object> p) {
        String email = str(p, "email").trim();
        String sender = str(objParam(p, "userData"), "userId");
        if (blank(email)) {
            return nok("response", "El egresado no tiene un correo registrado.");
        }
        for (Map<String, Object> a : s.list("alumni")) {
            if (email.equalsIgnoreCase(str(a, "email")) && registered(s, a)) {
                return nok("response", str(a, "name") + " ya usa la app: envíale un mensaje.");
            }
        }
        for (Map<String, Object> i : s.list("invitations")) {
            if (email.equalsIgnoreCase(str(i, "email")) && sender.equals(str(i, "senderUserId"))) {
                return nok("response", "Ya invitaste a " + str(i, "recipientName") + " el " + str(i, "date") + ".");
            }
        }
        s.list("invitations").add(obj("id", "i" + s.nextId("invitation"), "senderUserId", sender,
                "senderName", str(p, "senderName"), "recipientName", str(p, "recipientName"), "email", email,
                "lang", str(p, "lang"), "date", CampusServer.now()));
        return ok("response", obj("message", "Enviamos tu invitación a " + str(p, "recipientName") + "."));
    }

    /**
     * {roleId, userId, userNC, userData, lang}: the registered alumni who share their location,
     * other than the user. Reply {colleaguesResponse:{status, list:[{userId, name, email, lat, long, ...}]}}.
     */
    static Object colleagues(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.caller(p);
        if (user == null) {
            return nok("colleaguesResponse", "Usuario no encontrado");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : s.list("alumni")) {
            String id = str(a, "bannerId");
            if (id.equals(str(user, "userId")) || !registered(s, a) || !Boolean.TRUE.equals(a.get("shareLocation"))) {
                continue;
            }
            String career = nameOf(s, "careers", str(a, "careerId"));
            String generation = nameOf(s, "generations", str(a, "generationId"));
            out.add(obj("userId", id, "name", str(a, "name"), "fullName", str(a, "name"), "email", str(a, "email"),
                    "profileName", "Egresado", "description", career + " · " + generation,
                    "imageURL", str(a, "imageUrl"), "careerDescription", career, "programName", career,
                    "yearGeneration", generation, "campus", nameOf(s, "campuses", str(a, "campusId")),
                    "lat", str(a, "lat"), "long", str(a, "long"), "company", str(a, "company"),
                    "companyPosition", str(a, "companyPosition"),
                    "shareWorkExp", String.valueOf(Boolean.TRUE.equals(a.get("shareWorkExp")))));
        }
        return ok("colleaguesResponse", obj("list", out));
    }

    /**
     * {userId, userNC, roleId}: the contact offices for that profile, the user's campus first; each
     * office is a header row followed by its entries. Reply {contactUs:{status, list:[{name, cellId, type}]}}.
     */
    static Object contacts(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userId"));
        String campus = str(objParam(user, "userData"), "brancheId");
        String profile = LoginServices.profileOf(str(p, "roleId")).isEmpty() ? str(p, "roleId")
                : LoginServices.profileOf(str(p, "roleId"));
        List<Map<String, Object>> offices = new ArrayList<>();
        for (Map<String, Object> o : s.list("contactOffices")) {
            List<Object> profiles = listParam(o, "profiles");
            if (profiles.isEmpty() || blank(profile) || profiles.contains(profile)) {
                offices.add(campus.equals(str(o, "campus")) ? 0 : offices.size(), o);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : offices) {
            out.add(obj("name", str(o, "name"), "cellId", "header", "type", "header"));
            for (Object e : listParam(o, "entries")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> entry = (Map<String, Object>) e;
                out.add(obj("name", str(entry, "value"), "cellId", "contact", "type", str(entry, "type")));
            }
        }
        return ok("contactUs", obj("list", out));
    }

    // ------------------------------------------------------------------ benefits

    /** The benefits meant for this profile (a benefit without "profiles" is for everyone). */
    private static List<Map<String, Object>> benefitsFor(CampusServer s, Map<String, Object> p) {
        String profile = LoginServices.profileOf(str(p, "roleId")).isEmpty() ? str(p, "roleId")
                : LoginServices.profileOf(str(p, "roleId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : s.list("benefits")) {
            List<Object> profiles = listParam(b, "profiles");
            if (profiles.isEmpty() || blank(profile) || "public".equals(profile) || profiles.contains(profile)) {
                out.add(b);
            }
        }
        return out;
    }

    /**
     * {userId, userNC, roleId, lang}: the categories, each with its benefits. A benefit without
     * image has no "src"; one without a page has no "detail". Reply {BenefitsListAlumniResponse:
     * {status, benefits:[{categoryName, categoryImage, list:[{title, desc, startDate, endDate, src, detail}]}]}}.
     */
    static Object benefitsByCategory(CampusServer s, Map<String, Object> p) {
        List<Map<String, Object>> mine = benefitsFor(s, p);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> cat : s.list("benefitCategories")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> b : mine) {
                if (!listParam(b, "categories").contains(str(cat, "id"))) {
                    continue;
                }
                Map<String, Object> item = obj("title", str(b, "title"), "desc", str(b, "desc"),
                        "startDate", str(b, "startDate"), "endDate", str(b, "endDate"));
                if (!blank(str(b, "img"))) {
                    item.put("src", str(b, "img"));
                }
                if (!blank(str(b, "url"))) {
                    item.put("detail", obj("hasDetail", true, "url", str(b, "url")));
                }
                list.add(item);
            }
            if (!list.isEmpty()) {
                out.add(obj("categoryName", str(cat, "name"), "categoryImage", str(cat, "image"), "list", list));
            }
        }
        return ok("BenefitsListAlumniResponse", obj("benefits", out));
    }

    private static List<Map<String, Object>> categories(CampusServer s, List<Object> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : s.list("benefitCategories")) {
            if (ids == null || ids.contains(str(c, "id"))) {
                out.add(obj("id", str(c, "id"), "color", str(c, "color"), "name", str(c, "name")));
            }
        }
        return out;
    }

    private static List<Map<String, Object>> regions(CampusServer s, List<Object> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : s.list("benefitRegions")) {
            if (ids == null || ids.contains(str(r, "id"))) {
                out.add(obj("id", str(r, "id"), "name", str(r, "name")));
            }
        }
        return out;
    }

    /**
     * {userId, userNC, roleId, userData}: every benefit for the profile with its regions and
     * categories, and the region and category lists. Reply {benefitsGetBenefitsListResponse:{status,
     * regionList, categoryList, benefitsList:[{title, desc, pub_date, end_date, img, imgSmall,
     * user_id, url, creation_date, region, category}]}}.
     */
    static Object benefitsList(CampusServer s, Map<String, Object> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : benefitsFor(s, p)) {
            list.add(obj("title", str(b, "title"), "desc", str(b, "desc"), "pub_date", str(b, "startDate"),
                    "end_date", str(b, "endDate"), "img", str(b, "img"), "imgSmall", str(b, "imgSmall"),
                    "user_id", str(b, "publishedBy"), "url", str(b, "url"), "creation_date", str(b, "startDate"),
                    "region", regions(s, listParam(b, "regions")), "category", categories(s, listParam(b, "categories"))));
        }
        return ok("benefitsGetBenefitsListResponse", obj("regionList", regions(s, null),
                "categoryList", categories(s, null), "benefitsList", list));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> savedPreferences(CampusServer s, String userId) {
        return (Map<String, Object>) s.map("benefitPreferences").computeIfAbsent(userId,
                k -> obj("categories", new ArrayList<>(), "regions", new ArrayList<>()));
    }

    /**
     * {userId}: the categories and regions with the ones the user is notified about. Reply
     * {getUserPreferencesClientResponse:{status, categoryList, userCategory, regionList, userRegion}}.
     */
    static Object preferences(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userId"));
        if (user == null) {
            return nok("getUserPreferencesClientResponse", "Usuario no encontrado");
        }
        Map<String, Object> saved = savedPreferences(s, str(user, "userId"));
        return ok("getUserPreferencesClientResponse", obj("categoryList", categories(s, null),
                "userCategory", categories(s, listParam(saved, "categories")), "regionList", regions(s, null),
                "userRegion", regions(s, listParam(saved, "regions"))));
    }

    /**
     * {userId, category_id = "1,3", region_id = "20"}: replaces the user's choices; refused for an
     * unknown user or an id that is not (or no longer) a category or region. Reply
     * {saveUserPreferencesClientResponse:{status, message}}.
     */
    static Object savePreferences(CampusServer s, Map<String, Object> p) {
        String wrapper = "saveUserPreferencesClientResponse";
        Map<String, Object> user = s.user(str(p, "userId"));
        if (user == null) {
            return nok(wrapper, "Usuario no encontrado");
        }
        List<Object> cats = ids(str(p, "category_id"));
        List<Object> regs = ids(str(p, "region_id"));
        for (Object id : cats) {
            if (byId(s.list("benefitCategories"), (String) id) == null) {
                return nok(wrapper, "La categoría " + id + " ya no existe. Vuelve a cargar tus preferencias.");
            }
        }
        for (Object id : regs) {
            if (byId(s.list("benefitRegions"), (String) id) == null) {
                return nok(wrapper, "La región " + id + " ya no existe. Vuelve a cargar tus preferencias.");
            }
        }
        Map<String, Object> saved = savedPreferences(s, str(user, "userId"));
        saved.put("categories", cats);
        saved.put("regions", regs);
        return ok(wrapper, obj("message", "Preferencias guardadas"));
    }

    private static List<Object> ids(String joined) {
        List<Object> out = new ArrayList<>();
        for (String id : Arrays.asList(blank(joined) ? new String[0] : joined.split(","))) {
            if (!id.trim().isEmpty() && !out.contains(id.trim())) {
                out.add(id.trim());
            }
        }
        return out;
    }
}
