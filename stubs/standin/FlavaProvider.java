/*
 * Each query is answered from its URI's last path segment alone, ignoring projection, selection,
 * arguments and sort order, so any URI that does not end in profile gets the note rows.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Properties;

import net.braremex.flavacover.AppEnv;
import net.braremex.flavacover.types.AttachmentType;
import net.braremex.flavacover.types.NoteType;

/**
 * Stand-in for the provider that the Flava app (another app) serves at
 * content://net.braremex.flava.cover, working from Flava's own folder AppEnv.APP_PATH:
 * /serendipity answers one photo note row per image file in AppEnv.IMAGE_PATH (at most
 * AppEnv.SERENDIPITY_NOTE_MAX_COUNT); /profile answers one row (name, birthday in milliseconds,
 * gender) from profile.properties (name=, birthday=yyyy-MM-dd, gender=), and openFile gives
 * profile.jpg. Absent files give no rows.
 */
public class FlavaProvider extends ContentProvider {
	public static final String PROFILE_FILE = "profile.properties";
	public static final String PROFILE_PHOTO = "profile.jpg";

	// every public field of FlavaNote that Serendipity reads, and the photo's file
	static final String[] NOTE_COLUMNS = {
		"idx", "pid", "created_date", "modified_date", "title", "contents", "contents_ext", "cover_type",
		"flags", "user_latitude", "user_longitude", "text_tags", "icon_tags", "attached_contents_flags",
		"photo_file"
	};

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return "profile".equals(uri.getLastPathSegment()) ? queryProfile() : queryNotes();
	}

	private Cursor queryNotes() {
		MatrixCursor cursor = new MatrixCursor(NOTE_COLUMNS);
		File[] images = new File(AppEnv.IMAGE_PATH).listFiles();
		if (images != null) {
			Arrays.sort(images);
			for (int i = 0; i < images.length && i < AppEnv.SERENDIPITY_NOTE_MAX_COUNT; i++) {
				String name = images[i].getName();
				long date = images[i].lastModified();
				cursor.addRow(new Object[] {
					i, name, date, date, name, null, null, NoteType.PHOTO.getFlag(),
					0, 360, 360, null, 0, AttachmentType.PHOTO.getFlag(), name
				});
			}
		}
		return cursor;
	}

	private Cursor queryProfile() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "name", "birthday", "gender" });
		File file = new File(AppEnv.APP_PATH, PROFILE_FILE);
		if (file.exists()) {
			Properties profile = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				profile.load(in);
				long birthday = new SimpleDateFormat("yyyy-MM-dd").parse(profile.getProperty("birthday")).getTime();
				cursor.addRow(new Object[] {
					profile.getProperty("name"), birthday, Integer.parseInt(profile.getProperty("gender", "0"))
				});
			} catch (IOException | ParseException e) {
				e.printStackTrace();
			}
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File photo = new File(AppEnv.APP_PATH, PROFILE_PHOTO);
		if (!photo.exists()) {
			throw new FileNotFoundException(photo.getPath());
		}
		return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
