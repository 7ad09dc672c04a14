package com.melralor.stubs;

import static com.melralor.stubs.CampusServer.blank;
import static com.melralor.stubs.CampusServer.copy;
import static com.melralor.stubs.CampusServer.listParam;
import static com.melralor.stubs.CampusServer.nok;
import static com.melralor.stubs.CampusServer.obj;
import static com.melralor.stubs.CampusServer.ok;
import static com.melralor.stubs.CampusServer.str;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the campus "mashup" server (not the app): the chatbot. Its web
 * channel's id and its topics are the "chatbot" record; the in-app conversations are the
 * "chatConversations" records, to which each message sent and the bot's answer are added.
 */
final class ChatServices {

    static final String TOKEN_RESPONSE = "chatbotResponse";
    static final String OUTPUT = "output";
    static final int PAGE_SIZE = 20;

    private ChatServices() {
    }

    static void register(CampusServer s) {
        s.service("chatbotGetTokenAndChannelClient", (p, c) -> token(s, p));
        s.service("msgChatBotGetMessages", (p, c) -> messages(s, p));
        s.service("msgChatBotSendMessage", (p, c) -> send(s, p));
    }

    /**
     * {userId, studentID, firstName, lastName, email}: the web channel's id and the user_info
     * token the channel reads (the chatting user, as base64url JSON).
     */
    static Object token(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userId"));
        if (user == null) {
            return nok(TOKEN_RESPONSE, "No encontramos tu usuario para el chat.");
        }
        Map<String, Object> info = obj("uuid", str(user, "userId"), "first_name", str(p, "firstName"),
                "last_name", str(p, "lastName"), "email", str(p, "email").toLowerCase(),
                "custom_properties", obj("studentID", str(p, "studentID"), "profile", str(user, "currentProfile")));
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(Json.write(info).getBytes(StandardCharsets.UTF_8));
        return ok(TOKEN_RESPONSE, obj("details", obj("token", token, "channelId", str(s.map("chatbot"), "channelId"))));
    }

    /** The user's conversation of this id, else their latest; a new one when {@code create}. */
    static Map<String, Object> conversation(CampusServer s, Map<String, Object> user, String id, boolean create) {
        Map<String, Object> latest = null;
        for (Map<String, Object> c : s.list("chatConversations")) {
            if (str(c, "userId").equals(str(user, "userId"))) {
                if (!blank(id) && id.equals(str(c, "conversationId"))) {
                    return c;
                }
                latest = c;
            }
        }
        if (latest == null && create) {
            latest = obj("conversationId", "cv" + s.nextId("chatConversation"), "userId", str(user, "userId"),
                    "messages", new ArrayList<>());
            s.list("chatConversations").add(latest);
        }
        return latest;
    }

    /**
     * msgChatBotGetMessages {userId, conversationId, page, lang}: one page of the conversation,
     * oldest first; page 1 holds the newest messages. {output:{status, list, totalPages}}.
     */
    static Object messages(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userId"));
        if (user == null) {
            return nok(OUTPUT, "No encontramos tu usuario para el chat.");
        }
        Map<String, Object> conversation = conversation(s, user, str(p, "conversationId"), false);
        List<Object> all = conversation == null ? new ArrayList<>() : listParam(conversation, "messages");
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page;
        try {
            page = Math.min(pages, Math.max(1, Integer.parseInt(str(p, "page"))));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int end = all.size() - (page - 1) * PAGE_SIZE;
        List<Object> list = copy(new ArrayList<>(all.subList(Math.max(0, end - PAGE_SIZE), end)));
        return ok(OUTPUT, obj("list", list, "totalPages", String.valueOf(pages)));
    }

    /**
     * msgChatBotSendMessage {userId, roleId, message, conversationId, lang}: adds the message and
     * the bot's answer to the conversation. {output:{status, conversationId}}.
     */
    @SuppressWarnings("unchecked")
    static Object send(CampusServer s, Map<String, Object> p) {
        Map<String, Object> user = s.user(str(p, "userId"));
        String text = str(p, "message").trim();
        if (user == null) {
            return nok(OUTPUT, "No encontramos tu usuario para el chat.");
        }
        if (text.isEmpty()) {
            return nok(OUTPUT, "Escribe un mensaje.");
        }
        Map<String, Object> conversation = conversation(s, user, str(p, "conversationId"), true);
        List<Object> messages = (List<Object>) conversation.computeIfAbsent("messages", k -> new ArrayList<>());
        String time = CampusServer.now();
        messages.add(obj("message", text, "sender", str(user, "name"), "time", time, "type", "customer", "url", "", "options", false));
        messages.addAll(answer(s, text, time));
        return ok(OUTPUT, obj("conversationId", str(conversation, "conversationId")));
    }

    /**
     * The bot's turn, from the "chatbot" record: the answer of each topic the text names (by its
     * title or a keyword, without regard to case or accents); else the fallback line quoting the
     * text, with one option row per topic.
     */
    static List<Object> answer(CampusServer s, String text, String time) {
        Map<String, Object> bot = s.map("chatbot");
        String name = str(bot, "botName");
        String folded = ProfileServices.fold(text);
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> topics = new ArrayList<>();
        for (Object o : listParam(bot, "topics")) {
            Map<String, Object> topic = ProfileServices.asMap(o);
            topics.add(topic);
            boolean named = folded.contains(ProfileServices.fold(str(topic, "title")));
            for (Object keyword : listParam(topic, "keywords")) {
                named |= folded.contains(ProfileServices.fold(String.valueOf(keyword)));
            }
            if (named) {
                String url = str(topic, "url");
                out.add(obj("message", str(topic, "answer") + (url.isEmpty() ? "" : " " + url), "sender", name,
                        "time", time, "type", "bot", "url", url, "options", false));
            }
        }
        if (out.isEmpty()) {
            out.add(obj("message", String.format(str(bot, "fallback"), text), "sender", name, "time", time,
                    "type", "bot", "url", "", "options", false));
            for (Map<String, Object> topic : topics) {
                out.add(obj("message", str(topic, "title"), "sender", name, "time", time, "type", "bot", "url", "", "options", true));
            }
        }
        return out;
    }
}
