package com.fendevo.bakkerbart.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.welvodex.incrowd.android.framework.fragment.mediastream.MediaRowContent;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import backend.BackendServer;

/** The media stream of menu 6 ("Inspiration"), opened from the home grid after logging in as baker. */
@RunWith(RobolectricTestRunner.class)
public class MediaStreamTest {

	private Host host;

	@Before
	public void openStream() {
		BackendServer.restart();
		host = new Host();
		host.login("baker", "bread123");
		Screens.openHomeTile(host, "Inspiration");
	}

	/** Browse: newest first with user, date, message and picture; swiping to the end loads the older ones. */
	@Test
	public void browse() throws InterruptedException {
		assertEquals(Arrays.asList(67, 66, 65, 64, 63), ids());
		assertEquals("Max Manager", text("row_media_username"));
		assertFalse(text("row_media_date").isEmpty());
		assertEquals("Christmas window #window", text("row_media_message"));
		assertTrue(picture((ImageView) host.find("row_media_image")));
		for (int i = 0; i < 20 && ids().size() < 7; i++) {
			host.scroll("list");
		}
		assertEquals(Arrays.asList(67, 66, 65, 64, 63, 62, 61), ids());
		assertNull(host.find("row_media_gap_button"));
	}

	/** Refresh asks for what is newer than the top item; a full page leaves a gap row that loads what lies between. */
	@Test
	public void refreshLeavesGapThatLoadsBetween() throws IOException {
		String pastry = pastry();
		for (String message : new String[] { "Bake 1", "Bake 2" }) {
			AnotherDevice.call("POST", "menu/6/mediastream", pastry, "multipart/form-data; boundary=b",
					("--b\r\nContent-Disposition: form-data; name=\"message\"\r\n\r\n" + message + "\r\n--b--\r\n").getBytes(UTF_8));
		}
		BackendServer.start().setting("page_size", "1");
		host.tap("Refresh");
		assertEquals(Arrays.asList("Bake 2", "Christmas window #window"), messages().subList(0, 2));
		assertTrue(item(0).getGapAfterItem());
		host.tap("row_media_gap_button");
		assertEquals(new HashSet<>(Arrays.asList("Bake 1", "Bake 2")), new HashSet<>(messages().subList(0, 2)));
		assertEquals(Arrays.asList(67, 66, 65, 64, 63), ids().subList(2, 7));
		assertFalse(item(0).getGapAfterItem() || item(1).getGapAfterItem());
	}

	/** Like toggles the item's state and count on the server too; the count lists the likers; a swipe syncs others' likes. */
	@Test
	public void likeAndLikers() throws IOException {
		host.tap("row_media_like_button");
		assertEquals("Liked", text("row_media_like_button"));
		assertEquals("2 likes", text("row_media_count_button"));
		host.tap("row_media_count_button");
		assertNotNull(host.find("2 people like this"));
		assertNotNull(host.find("Petra Pastry"));
		assertNotNull(host.find("Bart Baker"));
		host.back();
		host.tap("row_media_like_button");
		assertEquals("Like", text("row_media_like_button"));
		assertEquals("1 like", text("row_media_count_button"));
		AnotherDevice.call("PUT", "menu/6/mediastream/67/like", pastry(), null, null);
		host.scroll("list");
		assertEquals(0, (int) item(0).getLikeCount());
	}

	/** Filter: tapping a hashtag opens the stream of the items that carry it. */
	@Test
	public void hashtagFiltersStream() {
		host.tap("#window");
		assertNotNull(host.find("window"));
		assertEquals(Arrays.asList("Christmas window #window", "Window display ready #window", "Our new counter #window"), messages());
	}

	/** Post: compose from the action bar, pick a picture, write (the count follows), post: it heads the stream with its picture. */
	@Test
	public void postWithPicture() throws IOException {
		File picture = picked();
		host.tap("New post");
		host.tap("fragment_media_compose_gallery");
		assertNotNull(host.find("fragment_media_compose_media"));
		host.type("fragment_media_compose_input", "Fresh rye #rye");
		assertEquals("14 / 300", text("fragment_media_compose_char_count"));
		host.tap("Post");
		assertTrue(item("Fresh rye #rye").isFromCurrentUser());
		String link = item("Fresh rye #rye").getAttachments().get(0).getLinkUri();
		assertArrayEquals(Files.readAllBytes(picture.toPath()),
				AnotherDevice.call("GET", "attachment/" + link.substring("attachment://".length()) + "/binary", pastry(), null, null));
	}

	/** A photo taken with the camera app, which writes it where the composer asks and hands back no data, is attached. */
	@Test
	public void photoFromCameraIsAttached() throws IOException {
		host.tap("New post");
		host.tap("fragment_media_compose_camera");
		Intent camera = host.outside.get(host.outside.size() - 1);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(new File("stubs/backend/files/loaf.png").toPath(), new File(RuntimeEnvironment.getApplication().getCacheDir(), output.getPath()).toPath());
		shadowOf(host.top()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		host.settle();
		assertNotNull(host.find("fragment_media_compose_media"));
	}

	/** A post whose answer comes while the user is away closes the composer on return, and the post heads the stream. */
	@Test
	public void postAnsweredWhileAwayClosesComposer() {
		host.tap("New post");
		host.type("fragment_media_compose_input", "Fresh rye");
		host.find("fragment_media_compose_send").performClick();
		host.leave();
		host.reopen();
		assertNull(host.find("fragment_media_compose_input"));
		assertEquals("Fresh rye", messages().get(0));
	}

	/** Compose asks before leaving unsent text and before posting a picture without text; text alone posts at once. */
	@Test
	public void composeAsks() throws IOException {
		picked();
		host.tap("New post");
		host.type("fragment_media_compose_input", "Only text");
		host.back();
		host.tap("Keep editing");
		host.back();
		host.tap("Discard");
		assertEquals(5, ids().size());
		host.tap("New post");
		host.tap("fragment_media_compose_gallery");
		host.tap("Post");
		host.tap("Add text");
		assertNotNull(host.find("fragment_media_compose_media"));
		host.tap("Post");
		host.tap("Post without text");
		assertEquals(1, item("").getAttachments().size());
		host.tap("New post");
		host.type("fragment_media_compose_input", "Only text");
		host.tap("Post");
		assertTrue(item("Only text").getAttachments().isEmpty());
	}

	/** Delete: only the user's own item (63) offers it; after confirming, the item is gone here and on the server. */
	@Test
	public void deleteOwnItemOnly() throws IOException {
		assertNull(host.find("row_media_delete_button"));
		APIServiceHelper.deleteMediaItem(host.top(), item(0));
		host.settle();
		for (int i = 0; i < 20 && host.find("row_media_delete_button") == null; i++) {
			host.scroll("list");
		}
		ListView list = (ListView) host.find("list");
		assertEquals(63, (int) item(list.getPositionForView(host.find("row_media_delete_button"))).getItemId());
		host.tap("row_media_delete_button");
		host.tap("Delete");
		assertFalse(ids().contains(63));
		String stream = new String(AnotherDevice.call("GET", "menu/6/mediastream?limit=20", pastry(), null, null), UTF_8);
		assertTrue(stream.contains("\"id\":67") && !stream.contains("\"id\":63"));
	}

	/** Full screen: tapping a picture shows it over the stream; back closes it. */
	@Test
	public void pictureFullScreen() throws InterruptedException {
		host.tap("row_media_image");
		assertTrue(picture((ImageView) host.find("fragment_arena_fullscreen")));
		host.back();
		assertNull(host.find("fragment_arena_fullscreen"));
		assertNotNull(host.find("row_media_image"));
	}

	private MediaItem item(int position) {
		return ((MediaRowContent) ((ListView) host.find("list")).getItemAtPosition(position)).getContent();
	}

	private MediaItem item(String message) {
		int position = messages().indexOf(message);
		return position < 0 ? null : item(position);
	}

	private List<Integer> ids() {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < ((ListView) host.find("list")).getCount(); i++) {
			ids.add(item(i).getItemId());
		}
		return ids;
	}

	private List<String> messages() {
		List<String> messages = new ArrayList<>();
		for (int i = 0; i < ((ListView) host.find("list")).getCount(); i++) {
			messages.add(item(i).getMessage());
		}
		return messages;
	}

	private String text(String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	/** Waits for the image loader to put a picture into the view. */
	private boolean picture(ImageView view) throws InterruptedException {
		for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50);
			host.settle();
		}
		return view.getDrawable() instanceof BitmapDrawable;
	}

	/** A picture on the phone that the gallery hands back when asked, as Android's picker does. */
	private File picked() throws IOException {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rye.png");
		Files.copy(new File("stubs/backend/files/loaf.png").toPath(), picture.toPath());
		host.results.put(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(picture)));
		return picture;
	}

	/** Another user's phone: logs in as pastry and returns the session token. */
	private static String pastry() throws IOException {
		return AnotherDevice.login("pastry", "cream456");
	}
}
