package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: it answers the query for a picked phone entry (Phone.NUMBER, Phone.DISPLAY_NAME,
 * Phone.PHOTO_URI) from the rows it was given with addPhone.
 */
public class ContactsProvider extends ContentProvider {
	private final List<Object[]> phones = new ArrayList<Object[]>();

	/**
	 * Adds a phone entry and returns the URI that a contact picker would hand back for it.
	 */
	public Uri addPhone(String name, String number, String photoUri) {
		phones.add(new Object[] { number, name, photoUri });
		return ContentUris.withAppendedId(Phone.CONTENT_URI, phones.size());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection and sort order are ignored; the real contacts provider returns
		// only the projected columns.
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.PHOTO_URI });
		int id = (int) ContentUris.parseId(uri);
		if (id >= 1 && id <= phones.size()) {
			cursor.addRow(phones.get(id - 1));
		}
		return cursor;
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
