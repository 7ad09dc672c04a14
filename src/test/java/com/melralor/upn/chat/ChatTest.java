/*
 * Runs the chat screens end to end under Robolectric against a local CampusServer stub. Before
 * each test, the stub starts, the cached chat model is cleared, a student signs in through the
 * SAML page and taps the dashboard's chat tile; the web-channel activity that opens is kept in
 * web. The first test checks the URL that screen loads, including the user data encoded in its
 * query. The other two open the in-app chat from the web view's menu and compare the list with the
 * messages the stub keeps under "chatConversations".
 */
package com.melralor.upn.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.melralor.upn.publicinfo.LoginTest;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.chat.model.ChatModel;
import com.melralor.upn.chat.model.ChatVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chatbot from the dashboard's Chat tile: its web channel, then the in-app conversation. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Fresh stub for each test; tests edit its lists in place, and later asserts rely on the app's
	 * writes landing in those same list objects.
	 */
	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The activity the chat tile started; both in-app chat tests open the conversation from its
	 * menu.
	 */
	private Activity web;

	@Before
	public void openTheChatbot() {
		server = Start.startServer(0);
		// the conversation cached by an earlier test of this JVM
		ChatModel.getInstance().removeModel();
		Activity home = LoginTest.samlLogin(app, "3", "student", "ana.torres");
		home.findViewById(R.id.dash_chat_btn).performClick();
		// Lets the tile's pending requests finish so the next started activity is the web channel.
		Start.settle();
		web = Start.next(home);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theChatTileOpensTheWebChannelOfTheTokenAndChannelFetched() {
		assertEquals(AvaamoChatWebView.class, web.getClass());
		String url = web.getIntent().getStringExtra(AvaamoChatWebView.KEY_URL);
		// The URL must be this channel page followed by a URL-safe Base64 blob, which is decoded
		// below.
		String prefix = "https://c0.avaamo.com/web_channels/7c3e91a4-upn-campus-web/channel.html?user_info=";
		assertTrue(url, url.startsWith(prefix));
		// Everything after the prefix is decoded as UTF-8 text, giving the JSON of the signed-in
		// user.
		String user = new String(Base64.getUrlDecoder().decode(url.substring(prefix.length())), StandardCharsets.UTF_8);
		// Substring checks rather than parsing, so key order and extra fields in the decoded JSON
		// don't matter.
		assertTrue(user, user.contains("\"uuid\":\"N00123456\"") && user.contains("\"first_name\":\"Ana T.\"")
				&& user.contains("\"email\":\"100101@university.example\""));
		// The web view must load exactly the URL from the extra, unchanged.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.detail_webview)).getLastLoadedUrl());
		assertTrue(Start.texts(web).contains("Chat"));
	}

	@Test
	public void theInAppChatLoadsTheConversationAndSendsMessages() {
		// the web view's menu offers the conversation in the app
		shadowOf(web).clickMenuItem(Menu.FIRST);
		// The in-app chat must be the activity the menu item started.
		Activity chat = Start.next(web);
		assertEquals(ChatActivity.class, chat.getClass());
		Start.settle();
		assertTrue(Start.texts(chat).contains("Hola, ¿dónde veo mi horario de matrícula?"));
		// A live reference to the stub's stored messages; it holds two records here, as the size
		// check after the blank send confirms.
		List<Object> stored = (List<Object>) server.list("chatConversations").get(0).get("messages");

		// an empty message is not sent
		EditText input = chat.findViewById(R.id.chat_list_input_edit_text);
		// Only spaces: the test expects this to count as empty.
		input.setText("   ");
		chat.findViewById(R.id.chat_list_send_msg_btn).performClick();
		Start.settle();
		assertEquals(app.getString(R.string.chat_alert_empty_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Still two records: the blank message reached the stub as nothing.
		assertEquals(2, stored.size());

		// the bot answers from its topics; a question it doesn't know gets the topics as options
		input.setText("¿Hasta qué hora abre la biblioteca?");
		chat.findViewById(R.id.chat_list_send_msg_btn).performClick();
		Start.settle();
		assertTrue(Start.texts(chat).containsAll(List.of("¿Hasta qué hora abre la biblioteca?",
				"La biblioteca atiende de 7:00 a 23:00 de lunes a sábado.")));
		input.setText("Quiero cambiar de sección");
		chat.findViewById(R.id.chat_list_send_msg_btn).performClick();
		Start.settle();
		assertTrue(Start.texts(chat).containsAll(List.of(
				"No encontré una respuesta para «Quiero cambiar de sección». Estos son los temas que conozco:", "Pagos y cuotas")));

		ListView list = chat.findViewById(R.id.chat_list_view);
		// The option is found by position, third from the end of the list, so adding or reordering
		// rows after the topics changes this index.
		int option = list.getCount() - 3;
		assertEquals("Pagos y cuotas", ((ChatVO) list.getItemAtPosition(option)).getMessage());
		// Clicks a freshly built row view, passing the position as both position and id.
		list.performItemClick(list.getAdapter().getView(option, null, list), option, option);
		Start.settle();
		// The newest stored record must be the bot's answer for the chosen topic, and the screen
		// must show that same text.
		Map<String, Object> last = (Map<String, Object>) stored.get(stored.size() - 1);
		assertEquals("Paga tus cuotas en línea o en los bancos afiliados. El cronograma está en https://pagos.campus.example/cronograma", last.get("message"));
		assertTrue(Start.texts(chat).contains(last.get("message")));
	}

	@Test
	public void anOlderPageArrivingAfterLeavingTheChatKeepsTheNewerMessages() {
		// a conversation of two pages: twenty earlier messages before the two of the records
		List<Object> stored = (List<Object>) server.list("chatConversations").get(0).get("messages");
		// Inserts at index i-1, so the twenty copies fill positions 0 to 19 in order and the two
		// original records move to 20 and 21, giving 22 messages.
		for (int i = 1; i <= 20; i++) {
			// A copy of the first record, so setting its text leaves the original map unchanged.
			Map<String, Object> message = new HashMap<>((Map<String, Object>) stored.get(0));
			message.put("message", "Mensaje anterior " + i);
			stored.add(i - 1, message);
		}
		shadowOf(web).clickMenuItem(Menu.FIRST);
		Activity chat = Start.next(web);
		Start.settle();
		EditText input = chat.findViewById(R.id.chat_list_input_edit_text);
		input.setText("¿Hasta qué hora abre la biblioteca?");
		// The question and the bot's answer become the newest messages of the conversation.
		chat.findViewById(R.id.chat_list_send_msg_btn).performClick();
		Start.settle();

		// a swipe asks for the older page, and the user leaves before it arrives
		((ChatListFragment) ((FragmentActivity) chat).getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
		Start.settle();

		shadowOf(web).clickMenuItem(Menu.FIRST);
		chat = Start.next(web);
		Start.settle();
		ListView list = chat.findViewById(R.id.chat_list_view);
		// Twenty rows, the last being the bot's latest answer: the late older page must not have
		// replaced the newest messages.
		assertEquals(20, list.getCount());
		assertEquals("La biblioteca atiende de 7:00 a 23:00 de lunes a sábado.", ((ChatVO) list.getItemAtPosition(19)).getMessage());
	}
}
