/*
 * Drives the app under Robolectric as the logged-in user "baker" and checks what the lists, item
 * pages, action bar, feedback threads and attachment handling show. Each test starts a fresh
 * backend and then uses the shared Host to log in, tap, type, go back and settle. The private
 * helpers read results back out of the views on screen: the list adapter, the HTML file the
 * WebView was given, and the action bar menu found by walking the decor view. AnotherDevice calls
 * reach the same backend with a session token of their own choosing, so a test can change server
 * state behind the app's back. page() and follow() need an item page with its WebView on top.
 */
package com.fendevo.bakkerbart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.adapters.ContentAdapter;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages, events, links, feedback and attachments each run from the app's start as a
 * user runs it: log in, tap a home tile, tap through the lists, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own Host with
	 * its own screens and its own record of outside intents.
	 */
	private final Host host = new Host();

	@Before
	public void startBackend() {
		// The counts asserted below assume the same starting server state for every test, such as
		// 2 comments and 0 likes on the sourdough message.
		backend.BackendServer.restart();
	}

	@Test
	public void messagesListLoadOlderAndOpenOne() throws IOException {
		home("News");
		// The first load shows five messages; the load-more check below reads indices 5 and 6, so
		// the older messages must be appended after these five, not swapped in for them.
		assertEquals(Arrays.asList("New sourdough loaf", "Kneading technique", "Holiday opening hours", "Hygiene reminder",
				"Team of the month"), rows());

		host.tap("fragment_message_list_loadmore");
		assertEquals(Arrays.asList("New uniforms", "Welcome to the staff app"), rows().subList(5, 7));

		host.tap("New sourdough loaf");
		assertEquals("New sourdough loaf", host.top().getActionBar().getTitle().toString());
		// page() reads the generated HTML file from disk, so these checks test the markup (the
		// attachment style rule, the body and the attachment list), not any rendering.
		String page = page();
		assertTrue(page.contains("li.attachment {"));
		assertTrue(page.contains("<p>Our new sourdough loaf is in all stores from Monday.</p>"));
		assertTrue(page.contains("<ul class='attachments'>") && page.contains(">price-list.pdf</a></li>"));

		host.back();
		// Colours are compared as resolved ints: the opened message must use the did_read title
		// colour, and an unopened one the plain title colour.
		assertEquals(color(R.color.textcolor_row_title_did_read), ((TextView) host.find("New sourdough loaf")).getCurrentTextColor());
		assertEquals(color(R.color.textcolor_row_title), ((TextView) host.find("Kneading technique")).getCurrentTextColor());

		// "Holiday opening hours" carries the same price list, and keeps it too
		host.tap("Holiday opening hours");
		assertTrue(page().contains(">price-list.pdf</a></li>"));
	}

	@Test
	public void openingSendsOpenedAndReadAndALaterSyncShowsFlagsSetElsewhere() throws IOException {
		home("News");
		host.tap("Kneading technique");
		// Asks the server for menu 1's flags with the app's own session token;
		// "/item-collection/0" selects the first entry, which must be item 106, the message just
		// opened.
		JsonNode flags = new ObjectMapper().readTree(AnotherDevice.call("GET", "menu/1/item/flags", LibraryApp.getCurrent().getCurrentSession().sessionToken, null, null))
				.at("/item-collection/0");
		assertEquals(106, flags.get("item_id").asInt());
		// Opening the message alone must have set both flags, opened and marked_as_read.
		assertTrue(flags.at("/flags/opened").asBoolean() && flags.at("/flags/marked_as_read").asBoolean());

		// The same user reads another message on a second device; the list's refresh syncs the flags.
		String other = AnotherDevice.login("baker", "bread123");
		// Item 104 is the row checked below as "Hygiene reminder"; the PUT body sets only
		// marked_as_read.
		AnotherDevice.call("PUT", "menu/1/item/104/flags", other, null, "{\"marked_as_read\":true}".getBytes(StandardCharsets.UTF_8));
		host.back();
		// Until the list is refreshed, the row keeps the plain colour: a flag changed elsewhere
		// only shows after a sync.
		assertEquals(color(R.color.textcolor_row_title), ((TextView) host.find("Hygiene reminder")).getCurrentTextColor());
		// The refresh action is found by its localized title, so this check holds in any app
		// language.
		action(RuntimeEnvironment.getApplication().getString(R.string.menu_refresh_title));
		assertEquals(color(R.color.textcolor_row_title_did_read), ((TextView) host.find("Hygiene reminder")).getCurrentTextColor());
	}

	@Test
	public void eventsByMonthAndOpenOne() {
		// The backend's page size is set before the list is opened.
		backend.BackendServer.start().setting("page_size", "2");
		home("Promotions");
		assertEquals(Arrays.asList("Bread tasting day", "Christmas pre-orders close", "Two-for-one croissant week"), rows());
		List<String> headers = new ArrayList<>();
		AdapterView<?> list = (AdapterView<?>) host.find("list");
		// getChildCount covers only rows that have been laid out, so this loop relies on all three
		// events being on screen. Only visible headers are collected, so two months for three rows
		// means one row's header is hidden.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView header = (TextView) list.getChildAt(i).findViewById(R.id.lib_row_event_header);
			if (header.getVisibility() == View.VISIBLE) {
				headers.add(header.getText().toString());
			}
		}
		assertEquals(Arrays.asList("December 2026", "January 2027"), headers);

		host.tap("Two-for-one croissant week");
		assertEquals("Two-for-one croissant week", host.top().getActionBar().getTitle().toString());
		assertTrue(page().contains("Two croissants for the price of one, all week."));
	}

	@Test
	public void linksResolvedInAppAndPlainOutside() {
		home("E-learning");
		assertEquals(Arrays.asList("Food safety course", "Allergen guide", "Bakers' association", "Weather forecast"), rows());

		host.tap("Food safety course");
		WebView web = (WebView) host.find("webview");
		String url = shadowOf(web).getLastLoadedUrl();
		// The in-app link is opened with the user name and a session parameter added; url is the
		// failure message, so a wrong URL shows up in the report.
		assertTrue(url, url.startsWith("https://example.org/learning/food-safety?user=baker&session="));
		// Robolectric never finishes a page load, so calling the app's
		// WebViewClient.onPageFinished stands for it, and settle lets the action bar rebuild.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		host.settle();
		// With no history in the WebView, only Stop is offered.
		assertEquals(Arrays.asList("Stop"), actions());
		// The user follows a link in the page: the WebView can go back now.
		shadowOf(web).setCanGoBack(true);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		host.settle();
		// Once the WebView reports history, the next page-finished shows Back ahead of Stop.
		assertEquals(Arrays.asList("Back", "Stop"), actions());
		action("Back");
		// The Back action must call WebView.goBack exactly once.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);

		host.back();
		host.tap("Weather forecast");
		// An outside link is handed to another app as an ACTION_VIEW intent carrying the plain
		// URL; host.outside collects such intents, and the last one is the newest.
		Intent browser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/weather", browser.getDataString());
	}

	@Test
	public void feedbackCountListReplyAndEmptyReply() {
		home("News");
		host.tap("New sourdough loaf");
		host.tap("2 comments");
		assertNotNull(host.find("Looks great!"));
		assertNotNull(host.find("Available in all stores from Monday."));

		// Sending an empty reply only puts the string resource's error on the field.
		host.tap("feedback_reply_send");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_reply_empty_error),
				((TextView) host.find("feedback_reply_message")).getError().toString());

		host.type("feedback_reply_message", "Tasty!");
		host.tap("feedback_reply_send");
		assertNotNull(host.find("Tasty!"));
		// A sent reply shows in the thread, and the field is cleared for the next one.
		assertEquals("", ((TextView) host.find("feedback_reply_message")).getText().toString());
		host.back();
		// Back on the item page, the comment count button has moved from 2 to 3.
		assertNotNull(host.find("3 comments"));
	}

	/** A reply whose answer comes while the user is away is done on return: the field is empty and can be used. */
	@Test
	public void replyAnsweredWhileAwayIsDoneOnReturn() {
		home("News");
		host.tap("New sourdough loaf");
		host.tap("2 comments");
		host.type("feedback_reply_message", "Tasty!");
		// The click goes to the view itself, and the screen is left straight after, so the
		// server's answer arrives while the user is away.
		host.find("feedback_reply_send").performClick();
		host.leave();
		host.reopen();
		TextView reply = (TextView) host.find("feedback_reply_message");
		assertEquals("", reply.getText().toString());
		assertTrue(reply.isEnabled());
	}

	@Test
	public void likeTogglesAndTheCountFollows() {
		home("News");
		host.tap("New sourdough loaf");
		host.tap("item_feedback_count_button");
		// row() is used so the like text and the button are read inside this comment's row, not
		// from some other row.
		View row = row("Available in all stores from Monday.");
		assertEquals("0 likes", text(row, R.id.lib_row_feedback_like));

		host.tap("Like");
		// The row is looked up again after each change rather than reused.
		row = row("Available in all stores from Monday.");
		assertEquals("1 like", text(row, R.id.lib_row_feedback_like));
		assertEquals("Unlike", text(row, R.id.lib_row_feedback_like_button));

		// The button now reads "Unlike", so it is clicked inside the row instead of being tapped
		// by the text "Like".
		row.findViewById(R.id.lib_row_feedback_like_button).performClick();
		host.settle();
		row = row("Available in all stores from Monday.");
		assertEquals("0 likes", text(row, R.id.lib_row_feedback_like));
		assertEquals("Like", text(row, R.id.lib_row_feedback_like_button));
	}

	@Test
	public void attachmentsDownloadOpenOfflineAndVideo() throws IOException {
		home("News");
		File offline = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline_available");
		// Opening the News list has already stored one offline file, the one the sourdough page
		// later shows as an image.
		assertEquals(1, offline.list().length);
		File loaf = new File(offline, offline.list()[0]);
		// Magazine's "Winter issue" has an offline attachment of its own
		host.back();
		Screens.openHomeTile(host, "Magazine");
		host.tap("Issues");
		// Opening Magazine's issues stores a second offline file in the same directory.
		assertEquals(2, offline.list().length);
		host.back();
		// Two backs leave Issues and Magazine to return to the home grid, and News is opened
		// again.
		host.back();
		Screens.openHomeTile(host, "News");

		host.tap("New sourdough loaf");
		String page = page();
		// The page's image points at the stored offline file's file URI instead of a server
		// address.
		assertTrue(page.contains("<img src=\"" + Uri.fromFile(loaf)));
		// Following the price list starts a download; after settling, the first outside intent is
		// the PDF viewer.
		follow(href(page, "price list"));
		host.settle();
		Intent viewer = host.outside.get(0);
		assertEquals("application/pdf", viewer.getType());
		// The viewer gets a content URI from the app's FileProvider, whose path maps under
		// cache/attachments, as the next line resolves it.
		assertEquals("com.fendevo.bakkerbart.android.fileprovider", viewer.getData().getAuthority());
		File stored = new File(RuntimeEnvironment.getApplication().getCacheDir(), "attachments" + viewer.getData().getPath());
		// The stored copy must match the stub backend's file byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/backend/files/price-list.pdf").toPath()), Files.readAllBytes(stored.toPath())));

		host.back();
		host.tap("Kneading technique");
		follow(href(page(), "watch it here"));
		host.settle();
		String stream = shadowOf((VideoView) host.find("activity_video_videoview")).getVideoURIString();
		// A video link opens the app's video screen, which streams from the backend's attachment
		// URL instead of downloading a file.
		assertTrue(stream, stream.startsWith(backend.BackendServer.start().apiUrl() + "attachment/"));
		HttpURLConnection video = (HttpURLConnection) new URL(stream).openConnection();
		assertEquals(200, video.getResponseCode());
		// The stream URL is fetched directly to show that the backend serves it as video/mp4.
		assertEquals("video/mp4", video.getContentType());
	}

	@Test
	public void downloadDismissedGoesOnInANotificationAndAStoredAttachmentOpensAtOnce() throws IOException {
		home("News");
		host.tap("New sourdough loaf");
		String priceList = href(page(), "price list");
		follow(priceList);
		// Only the main looper is idled, not a full settle, so the download dialog with the file
		// name is caught while it is still shown.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(host.find("price-list.pdf"));
		host.tap("dialog_attachment_dismiss");
		// Dismissing the dialog opens no viewer.
		assertTrue(host.outside.isEmpty());
		NotificationManager notes = (NotificationManager) host.top().getSystemService(Context.NOTIFICATION_SERVICE);
		// The download still finishes and posts a notification with the done text; its content
		// intent opens the PDF viewer.
		Notification done = shadowOf(notes).getAllNotifications().get(0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.attachment_notify_download_done),
				shadowOf(done).getContentText().toString());
		assertEquals("application/pdf", shadowOf(done.contentIntent).getSavedIntent().getType());

		follow(priceList);
		// The second follow starts no service, because the already stored file opens at once in
		// the viewer.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		host.settle();
		assertEquals("application/pdf", host.outside.get(0).getType());
	}

	// ------------------------------ what a user does and sees

	/** Logs in and taps the home tile of this menu. */
	private void home(String title) {
		host.login("baker", "bread123");
		Screens.openHomeTile(host, title);
	}

	/** The titles of the shown list, in order. */
	private List<String> rows() {
		// The titles come from the adapter, not from the views, so rows that are off screen count
		// too.
		ContentAdapter<?, ?, ?> adapter = (ContentAdapter<?, ?, ?>) ((AdapterView<?>) host.find("list")).getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getRowContent(i);
			// A row that is not an Item is cast to Link, so any other row type fails with a
			// ClassCastException.
			titles.add(row instanceof Item ? ((Item) row).getTitle() : ((Link) row).getTitle());
		}
		return titles;
	}

	/** The shown list row that holds this text. */
	private View row(String text) {
		View view = host.find(text);
		// Climbs from the text's view until its parent is the list; that view is the row. Text
		// that is not inside an AdapterView fails with an exception during the climb.
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getColor(id);
	}

	/** The titles of the action bar items shown. */
	private List<String> actions() {
		List<String> titles = new ArrayList<>();
		android.view.Menu menu = actionBar();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				titles.add(menu.getItem(i).getTitle().toString());
			}
		}
		return titles;
	}

	/** Taps the action bar item with this title. */
	private void action(String title) {
		android.view.Menu menu = actionBar();
		for (int i = 0; i < menu.size(); i++) {
			// contentEquals compares with the CharSequence title without converting it first. The
			// item is passed to the activity's onMenuItemSelected with FEATURE_OPTIONS_PANEL, the
			// route an action bar tap takes, followed by a settle.
			if (menu.getItem(i).isVisible() && title.contentEquals(menu.getItem(i).getTitle())) {
				host.top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				host.settle();
				return;
			}
		}
		throw new AssertionError("no action " + title);
	}

	private android.view.Menu actionBar() {
		// A breadth-first walk that grows the list while iterating over it and returns the menu of
		// the first ActionMenuView found.
		List<View> views = new ArrayList<>(Arrays.asList(host.top().getWindow().getDecorView()));
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof ActionMenuView) {
				return ((ActionMenuView) views.get(i)).getMenu();
			} else if (views.get(i) instanceof ViewGroup) {
				for (int k = 0; k < ((ViewGroup) views.get(i)).getChildCount(); k++) {
					views.add(((ViewGroup) views.get(i)).getChildAt(k));
				}
			}
		}
		throw new AssertionError("no action bar menu");
	}

	/** The HTML file the item's WebView was given. */
	private String page() {
		try {
			String url = shadowOf((WebView) host.find("webview")).getLastLoadedUrl();
			// The last loaded URL is a file URI; its path is read as UTF-8.
			return new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so the tests that call page() need not
			// declare it.
			throw new IllegalStateException(e);
		}
	}

	private static String href(String page, String linkText) {
		// Captures the href of the first anchor whose text is exactly linkText, allowing other
		// attributes after the href; the text is quoted so regex characters in it match literally.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"[^>]*>" + Pattern.quote(linkText) + "</a>").matcher(page);
		assertTrue(linkText, m.find());
		return m.group(1);
	}

	/** A tap on a link in the item's page: the WebView asks the app's WebViewClient whether to load it. */
	private void follow(String href) {
		WebView web = (WebView) host.find("webview");
		// The returned boolean is ignored; what counts is what the app's client does with the
		// link, such as a download, a viewer or the video screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
	}

	// ------------------------------ the backend replacement, as another device sees it
}
