package com.melralor.stubs;

import static com.melralor.stubs.CampusServer.blank;
import static com.melralor.stubs.CampusServer.copy;
import static com.melralor.stubs.CampusServer.listParam;
import static com.melralor.stubs.CampusServer.nok;
import static com.melralor.stubs.CampusServer.obj;
import static com.melralor.stubs.CampusServer.objParam;
import static com.melralor.stubs.CampusServer.ok;
import static com.melralor.stubs.CampusServer.str;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the campus "mashup" server (not the app): the profile card of a
 * student or professor, the alumni profile and its edit (departments, provinces and districts,
 * company search, one-time codes for a changed e-mail or phone) and the alumni's location-sharing
 * choice. A profile is the user's record joined with the "profiles" record of that userId; what
 * the app saves is stored in the latter (and in the alumni directory's record of the user).
 */
final class ProfileServices {

    static final String PROFILE_RESPONSE = "profileResponse";
    static final String UPDATE_RESPONSE = "profileUpdateAlumniResponse";
    static final String OTP_RESPONSE = "getOTPResponse";
    static final String VERIFY_RESPONSE = "verifyOTPResponse";
    static final String LOCATION_RESPONSE = "shareMyLocationPreferenceResponse";
    /** ProfileTask takes a reply holding this text as "sharing is off". */
    static final String LOCATION_REMOVED = "La ubicación compartida fue eliminada.";

    private ProfileServices() {
    }

    static void register(CampusServer s) {
        s.service("profileClient", (p, c) -> profile(s, p, false));
        s.service("profileClientV3", (p, c) -> profile(s, p, true));
        s.service("AddressListClient", (p, c) -> addresses(s));
        s.service("companySearchClient", (p, c) -> companies(s, p));
        s.service("profileUpdateAlumniClient", (p, c) -> update(s, p));
        s.service("getOTPClient", (p, c) -> sendCode(s, p));
        s.service("verifyOTPClient", (p, c) -> verifyCode(s, p));
        s.service("profileShareMyLocationChangeStatusClient", (p, c) -> shareLocation(s, p));
    }

    /** Lower case without accents, for searches. */
    static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** The value as an object (a record of a list), or an empty one. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    static boolean isAlumnus(Map<String, Object> user) {
        return user != null && LoginServices.roles(user).contains("4");
    }

    /** The "profiles" record of the user (created empty), where saved changes go. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> record(CampusServer s, Map<String, Object> user) {
        return (Map<String, Object>) s.map("profiles").computeIfAbsent(str(user, "userId"), k -> new LinkedHashMap<>());
    }

    /**
     * profileClient {userId, userNC, userToken, userData, roleId, bannerId?} and, for alumni only,
     * profileClientV3 {..., typeProfile}: {profileResponse:{status, detail:{...}}}.
     */
    static Object profile(CampusServer s, Map<String, Object> p, boolean alumni) {
        Map<String, Object> user = s.user(str(p, "userId"));
        if (user == null) {
            user = s.user(str(p, "userNC"));
        }
        if (user == null) {
            return nok(PROFILE_RESPONSE, "No encontramos tu perfil.");
        }
        if (alumni && !isAlumnus(user)) {
            return nok(PROFILE_RESPONSE, "Este perfil es solo para egresados.");
        }
        return ok(PROFILE_RESPONSE, obj("detail", detail(s, user)));
    }

    /** The detail as ProfileTask reads it (its keys "carrer" and "deparment" as they are). */
    static Map<String, Object> detail(CampusServer s, Map<String, Object> user) {
        Map<String, Object> userData = objParam(user, "userData");
        List<Object> programs = listParam(userData, "programs");
        Map<String, Object> program = programs.isEmpty() ? obj() : asMap(programs.get(0));
        String photo = str(user, "imgUrl");
        Map<String, Object> detail = obj("fullName", str(user, "userFullName"), "code", str(user, "bannerId"),
                "email", str(user, "email"), "imageLowResolution", photo, "imageHighResolution", photo,
                "imageURL", photo, "campus", str(userData, "campus"), "carrer", str(program, "programName"),
                "cicle", str(program, "cycle"));
        detail.putAll(copy(record(s, user)));
        detail.remove("location");
        if (isAlumnus(user)) {
            List<Object> modalities = new ArrayList<>();
            for (Object name : s.list("jobModalities")) {
                modalities.add(obj("name", String.valueOf(name)));
            }
            detail.put("modalities", modalities);
        }
        return detail;
    }

    /**
     * AddressListClient: the "departments" records (each with its provinces and their districts)
     * as the three flat lists the alumni form cascades: {AddressListResponse:{status,
     * addresses:{dept, province, district}}}.
     */
    static Object addresses(CampusServer s) {
        List<Object> dept = new ArrayList<>();
        List<Object> province = new ArrayList<>();
        List<Object> district = new ArrayList<>();
        for (Map<String, Object> d : s.list("departments")) {
            dept.add(obj("id_departamento", d.get("id"), "name_departamento", str(d, "name"), "title", str(d, "name")));
            for (Object po : listParam(d, "provinces")) {
                Map<String, Object> pr = asMap(po);
                province.add(obj("id_dept", d.get("id"), "name_dept", str(d, "name"), "id_province", pr.get("id"),
                        "name_province", str(pr, "name"), "title", str(pr, "name")));
                for (Object dio : listParam(pr, "districts")) {
                    Map<String, Object> di = asMap(dio);
                    district.add(obj("deptId", d.get("id"), "proId", pr.get("id"), "id_dist", di.get("id"),
                            "name_dest", str(d, "name"), "name_prov", str(pr, "name"), "name_dist", str(di, "name"),
                            "code", str(di, "id"), "title", str(di, "name")));
                }
            }
        }
        return ok("AddressListResponse", obj("addresses", obj("dept", dept, "province", province, "district", district)));
    }

    /** companySearchClient {searchText, spaces as %20}: the companies whose name or RUC holds it. */
    static Object companies(CampusServer s, Map<String, Object> p) {
        String text = fold(str(p, "searchText").replace("%20", " ").trim());
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> c : s.list("companies")) {
            if (!text.isEmpty() && (fold(str(c, "s_razonsocial")).contains(text) || str(c, "s_ruc").startsWith(text))) {
                found.add(copy(c));
            }
        }
        return ok("companySearchResponse", obj("compony", found));
    }

    static Map<String, Object> company(CampusServer s, String name) {
        for (Map<String, Object> c : s.list("companies")) {
            if (str(c, "s_razonsocial").equalsIgnoreCase(name.trim())) {
                return c;
            }
        }
        return null;
    }

    /**
     * profileUpdateAlumniClient {userId, id, email, phone, jobStatus, companyName, companyPosition,
     * companyRuc, companyAddress, employmentType, workType, linkedinUrl, shareWorkExp,
     * shareLocation, field_id, address:{address1, department, province, district}}: stored in the
     * alumnus' record. A new e-mail or phone must have been verified with a one-time code, and a
     * new company must be one of the records.
     */
    static Object update(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userId"));
        if (!isAlumnus(user)) {
            return nok(UPDATE_RESPONSE, "No encontramos tu perfil de egresado.");
        }
        Map<String, Object> rec = record(s, user);
        if (!blank(str(p, "id")) && !str(p, "id").equals(str(rec, "id"))) {
            return nok(UPDATE_RESPONSE, "El perfil enviado no es el tuyo.");
        }
        String email = str(p, "email").trim();
        String phone = str(p, "phone").trim();
        if (!email.equalsIgnoreCase(str(rec, "personalEmail")) && !verified(s, user, "email", email)) {
            return nok(UPDATE_RESPONSE, "Verifica tu nuevo correo antes de guardarlo.");
        }
        if (!phone.equals(str(rec, "phone")) && !verified(s, user, "phone", phone)) {
            return nok(UPDATE_RESPONSE, "Verifica tu nuevo teléfono antes de guardarlo.");
        }
        String companyName = str(p, "companyName").trim();
        if (!companyName.isEmpty() && !companyName.equalsIgnoreCase(str(rec, "companyName")) && company(s, companyName) == null) {
            return nok(UPDATE_RESPONSE, "Empresa no encontrada: " + companyName);
        }
        Map<String, Object> address = objParam(p, "address");
        rec.put("personalEmail", email);
        rec.put("phone", phone);
        rec.put("jobStatus", "YES".equals(str(p, "jobStatus")) ? "YES" : "NO");
        for (String key : new String[] {"companyName", "companyPosition", "companyRuc", "companyAddress",
                "employmentType", "workType", "linkedinUrl"}) {
            rec.put(key, str(p, key).trim());
        }
        rec.put("shareWorkExp", String.valueOf("true".equals(str(p, "shareWorkExp"))));
        rec.put("shareLocation", String.valueOf("true".equals(str(p, "shareLocation"))));
        rec.put("address1", str(address, "address1").trim());
        rec.put("deparment", str(address, "department"));
        rec.put("province", str(address, "province"));
        rec.put("district", str(address, "district"));
        String area = str(p, "field_id");
        if (!blank(area) && !area.equals(str(rec, "field_id"))) {
            rec.put("field_id", area);
            rec.put("field_name", areaName(s, user, area));
        }
        rec.put("lastUpdate", CampusServer.now());
        Map<String, Object> entry = directoryEntry(s, user);
        if (entry != null) {
            entry.put("company", rec.get("companyName"));
            entry.put("companyPosition", rec.get("companyPosition"));
            entry.put("shareWorkExp", "true".equals(rec.get("shareWorkExp")));
        }
        return ok(UPDATE_RESPONSE, obj("message", "Tu perfil se actualizó."));
    }

    /**
     * The alumni directory's record of the user (AlumniServices' "alumni", by bannerId), which
     * follows what the alumnus saves here: company, position and location sharing. Null if none.
     */
    static Map<String, Object> directoryEntry(CampusServer s, Map<String, Object> user) {
        for (Map<String, Object> a : s.list("alumni")) {
            if (!blank(str(user, "bannerId")) && str(a, "bannerId").equals(str(user, "bannerId"))) {
                return a;
            }
        }
        return null;
    }

    /**
     * The name of an area (the directory filters' campus list that the form's area picker shows):
     * asked of the directory filter service, whose records those are; the id when none answers.
     */
    static String areaName(CampusServer s, Map<String, Object> user, String id) {
        CampusServer.Service filters = s.service("directoryGetFilterClientV3");
        if (filters != null) {
            try {
                Map<String, Object> q = obj("userId", str(user, "userId"), "userNC", str(user, "userNC"),
                        "roleId", "alumni", "userData", objParam(user, "userData"));
                String name = findName(filters.call(q, new CampusServer.Call("directoryGetFilterClientV3", new HashMap<>())), id);
                if (name != null) {
                    return name;
                }
            } catch (Exception e) {
                // no answer: the id stands for the name
            }
        }
        return id;
    }

    private static String findName(Object reply, String id) {
        if (reply instanceof Map) {
            Map<String, Object> m = asMap(reply);
            if (id.equals(str(m, "field_id")) && m.containsKey("field_name")) {
                return str(m, "field_name");
            }
            reply = new ArrayList<>(m.values());
        }
        if (reply instanceof List) {
            for (Object item : (List<?>) reply) {
                String name = findName(item, id);
                if (name != null) {
                    return name;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ one-time codes

    /** The code last made for this user and type ("email" or "phone"), or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> code(CampusServer s, Map<String, Object> user, String type) {
        return (Map<String, Object>) s.map("oneTimeCodes").get(str(user, "userId") + "|" + type);
    }

    static boolean verified(CampusServer s, Map<String, Object> user, String type, String value) {
        Map<String, Object> code = code(s, user, type);
        return code != null && Boolean.TRUE.equals(code.get("verified")) && value.equalsIgnoreCase(str(code, "target"));
    }

    /**
     * getOTPClient {userId, name, type, email, phone}: makes a new six-digit code for the new
     * e-mail or phone (the one made before stops verifying) and "sends" it: the stand-in prints
     * the message it would deliver. {getOTPResponse:{status, type, message}}.
     */
    static Object sendCode(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userId"));
        String type = "email".equals(str(p, "type")) ? "email" : "phone";
        String target = str(p, type).trim();
        if (!isAlumnus(user)) {
            return nok(OTP_RESPONSE, "No encontramos tu perfil de egresado.");
        }
        if ("email".equals(type) ? !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !target.replaceAll("[\\s+()-]", "").matches("\\d{7,15}")) {
            return nok(OTP_RESPONSE, "email".equals(type) ? "El correo no es válido." : "El teléfono no es válido.");
        }
        long n = s.nextId("oneTimeCode");
        String code = String.format("%06d", Math.floorMod((str(user, "userId") + type + target).hashCode() * 7919L + n * 104729L, 1000000L));
        s.map("oneTimeCodes").put(str(user, "userId") + "|" + type,
                obj("type", type, "target", target, "code", code, "made", CampusServer.now(), "verified", false));
        System.out.println("[campus stand-in] " + ("email".equals(type) ? "e-mail" : "SMS") + " to " + target
                + ": tu código de verificación es " + code);
        return ok(OTP_RESPONSE, obj("type", type, "message", "Enviamos un código a " + target + "."));
    }

    /** verifyOTPClient {userId, code, type}: OK only for the last code made for that type. */
    static Object verifyCode(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userId"));
        String type = "email".equals(str(p, "type")) ? "email" : "phone";
        Map<String, Object> code = user == null ? null : code(s, user, type);
        if (code == null || blank(str(code, "code"))) {
            return nok(VERIFY_RESPONSE, "Primero solicita un código de verificación.");
        }
        if (!str(code, "code").equals(str(p, "code").trim())) {
            return nok(VERIFY_RESPONSE, "El código no es válido.");
        }
        code.put("verified", true);
        code.put("code", "");
        return ok(VERIFY_RESPONSE, obj("type", type, "message", "Verificamos " + str(code, "target") + "."));
    }

    /**
     * profileShareMyLocationChangeStatusClient {userId, shouldShare "T"/"F", lat, longitude,
     * profileInfo, ...}: stores the choice (and the position while shared) in the alumnus' record.
     */
    static Object shareLocation(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userId"));
        if (!isAlumnus(user)) {
            return nok(LOCATION_RESPONSE, "No encontramos tu perfil de egresado.");
        }
        Map<String, Object> rec = record(s, user);
        boolean share = "T".equals(str(p, "shouldShare"));
        rec.put("shareLocation", String.valueOf(share));
        Map<String, Object> entry = directoryEntry(s, user);
        if (entry != null) {
            entry.put("shareLocation", share);
            entry.put("lat", share ? str(p, "lat") : "");
            entry.put("long", share ? str(p, "longitude") : "");
        }
        if (!share) {
            rec.remove("location");
            return ok(LOCATION_RESPONSE, obj("message", LOCATION_REMOVED));
        }
        rec.put("location", obj("lat", p.get("lat"), "longitude", p.get("longitude"), "date", CampusServer.now()));
        return ok(LOCATION_RESPONSE, obj("message", "Tus colegas egresados ya ven tu ubicación."));
    }
}
