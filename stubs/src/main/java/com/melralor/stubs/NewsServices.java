package com.melralor.stubs;

import static com.melralor.stubs.CampusServer.blank;
import static com.melralor.stubs.CampusServer.listParam;
import static com.melralor.stubs.CampusServer.obj;
import static com.melralor.stubs.CampusServer.ok;
import static com.melralor.stubs.CampusServer.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the campus "mashup" server (not the app): the campus news list
 * (methodName = BenefitsConstant.NEWS_GET_NEWS_CLIENT, "newsGetNewsClient").
 */
final class NewsServices {

    static final String NEWS_RESPONSE = "newsGetNewsResponse";

    private NewsServices() {
    }

    static void register(CampusServer s) {
        s.service("newsGetNewsClient", (p, c) -> news(s, p));
    }

    /**
     * {userId, roleId or profile (the profile in use), numMax optional}: the news meant for that
     * profile (a news record without "profiles" is for everyone), newest first.
     * Reply {newsGetNewsResponse:{status, news:[{id, title, desc, date, src, url, category,
     * detail:{hasDetail, url}}]}}.
     */
    static Object news(CampusServer s, Map<String, Object> p) {
        String profile = blank(str(p, "profile")) ? str(p, "roleId") : str(p, "profile");
        if (!LoginServices.profileOf(profile).isEmpty()) {
            profile = LoginServices.profileOf(profile);
        }
        if (blank(profile)) {
            profile = str(s.user(str(p, "userId")), "currentProfile");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : s.list("news")) {
            List<Object> profiles = listParam(n, "profiles");
            if (!profiles.isEmpty() && !blank(profile) && !"multiprofile".equals(profile)
                    && !profiles.contains(profile)) {
                continue;
            }
            String url = str(n, "url");
            out.add(obj("id", str(n, "id"), "title", str(n, "title"), "desc", str(n, "desc"),
                    "date", str(n, "date"), "src", str(n, "src"), "url", url,
                    "category", str(n, "category"),
                    "detail", obj("hasDetail", !url.isEmpty(), "url", url)));
        }
        out.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        String max = blank(str(p, "numMax")) ? str(p, "numMaxList") : str(p, "numMax");
        try {
            int limit = Integer.parseInt(max.trim());
            if (limit > 0 && out.size() > limit) {
                out = new ArrayList<>(out.subList(0, limit));
            }
        } catch (NumberFormatException ignored) {
            // no limit given
        }
        return ok(NEWS_RESPONSE, obj("news", out));
    }
}
