/*
 * Tests ManagedObjectStorage through a small Note entity that NoteStorage registers in
 * onConstruction. Covered are saving, filtering, sorting, limiting, replacing by primary key, and
 * deleting single, batched and all objects. Rows must persist across close and reopen at the same
 * version, while opening at a higher version leaves the tables empty. Every test opens the same
 * DB_notes.db and deletes it at the end, so the next test starts from no file.
 */
package com.welvodex.android.cdac.managedobjectstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Managed objects kept in a storage built the way the framework builds its own (a
 * ManagedObjectStorage subclass registering its entities), over the SQLCipher replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagedObjectStorageTest {

	public static class Note extends ManagedObject {
		private Integer id;
		private Integer menuId;
		private String title;
		private Date created;
		private Boolean read;

		/**
		 * Properties are registered by field name; only id is marked as primary key, and only read
		 * gets a default, FALSE.
		 */
		public static void registerProperties(EntityDescription e) {
			e.registerProperty(EntityProperty.buildProperty("id", Integer.class, null, null, EntityProperty.OPTION_PRIMARY_KEY));
			e.registerProperty(EntityProperty.buildProperty("menuId", Integer.class));
			e.registerProperty(EntityProperty.buildProperty("title", String.class));
			e.registerProperty(EntityProperty.buildProperty("created", Date.class));
			e.registerProperty(EntityProperty.buildProperty("read", Boolean.class, Boolean.FALSE));
		}

		public Note() {
		}

		Note(int id, int menuId, String title, long created, Boolean read) {
			this.id = id;
			this.menuId = menuId;
			this.title = title;
			this.created = new Date(created);
			this.read = read;
		}
	}

	static class NoteStorage extends ManagedObjectStorage {
		/**
		 * Every storage built here uses the same file name, so what one instance saves is seen by
		 * the next one opened at the same version.
		 */
		NoteStorage(Context context, int version) {
			super(context, "DB_notes.db", version, "secret");
		}

		@Override
		protected void onConstruction() {
			registerEntity(Note.class);
		}
	}

	private static List<Note> fetchAll(ManagedObjectStorage storage) {
		return new FetchRequest.Builder<Note>(Note.class, storage).build().fetch();
	}

	@Test
	public void fetchFiltersSortsAndLimitsTheSavedObjects() {
		NoteStorage storage = new NoteStorage(RuntimeEnvironment.getApplication(), 1);
		// Trace: menuId 7 keeps ids 1, 2 and 4 with created 1000, 3000 and 2000. Sorting by
		// created descending gives 2, 4, 1, and the limit of 2 keeps ids 2 and 4.
		storage.save(Arrays.asList(new Note(1, 7, "oldest", 1000L, true), new Note(2, 7, "newest", 3000L, true),
				new Note(3, 8, "other menu", 5000L, true), new Note(4, 7, "middle", 2000L, null)));

		List<Note> notes = new FetchRequest.Builder<Note>(Note.class, storage).setPredicate("menuId = ?", "7")
				.addSortDescriptor(new SortDescriptor("created", SortDescriptor.DESC)).setFetchLimit(2).build().fetch();

		assertEquals(2, notes.size());
		assertEquals(Integer.valueOf(2), notes.get(0).id);
		assertEquals("newest", notes.get(0).title);
		assertEquals(new Date(3000L), notes.get(0).created);
		assertEquals(Boolean.TRUE, notes.get(0).read);
		// a NULL column reads back as the property's default value
		assertEquals(Integer.valueOf(4), notes.get(1).id);
		assertEquals(Boolean.FALSE, notes.get(1).read);
		storage.deleteStorage();
	}

	@Test
	public void saveReplacesTheRowWithTheSameKeyAndDeleteRemovesIt() {
		NoteStorage storage = new NoteStorage(RuntimeEnvironment.getApplication(), 1);
		Note note = new Note(1, 7, "draft", 1000L, false);
		// The second save uses the same id 1, so it replaces the row and the fetch finds one note
		// titled "final".
		note.save(storage);
		note.title = "final";
		note.save(storage);

		List<Note> notes = fetchAll(storage);
		assertEquals(1, notes.size());
		assertEquals("final", notes.get(0).title);

		note.delete(storage);
		assertTrue(fetchAll(storage).isEmpty());

		storage.save(Arrays.asList(new Note(2, 7, "a", 1L, false), new Note(3, 7, "b", 2L, false), new Note(4, 7, "c", 3L, false)));
		// These notes carry only keys, with the other fields blank, yet rows 2 and 3 are removed
		// and row 4 stays, so delete matches on the primary key.
		storage.delete(Arrays.asList(new Note(2, 0, null, 0L, null), new Note(3, 0, null, 0L, null)));
		assertEquals(Integer.valueOf(4), fetchAll(storage).get(0).id);
		storage.deleteAll(Note.class);
		assertTrue(fetchAll(storage).isEmpty());
		storage.deleteStorage();
	}

	@Test
	public void rowsSurviveReopeningButAnUpgradeRecreatesTheTables() {
		Context context = RuntimeEnvironment.getApplication();
		NoteStorage storage = new NoteStorage(context, 1);
		new Note(1, 7, "kept", 1000L, true).save(storage);
		storage.closeStorage();

		storage = new NoteStorage(context, 1);
		assertEquals("kept", fetchAll(storage).get(0).title);
		storage.closeStorage();

		// Opening at version 2 over a file written at version 1 recreates the tables: the earlier
		// row is gone, but new saves work.
		storage = new NoteStorage(context, 2);
		assertTrue(fetchAll(storage).isEmpty());
		new Note(2, 7, "after upgrade", 2000L, true).save(storage);
		assertEquals(1, fetchAll(storage).size());
		storage.deleteStorage();
	}
}
