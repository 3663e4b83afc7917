/*
 * Lets the user pick one contact from a list sorted by name and sets the ringtone URI this screen
 * was started with as that contact's custom ringtone. onCreate binds the contacts query to the
 * list in single-choice mode. onContactChosen reads the checked row back through the adapter's
 * cursor, writes the ringtone, shows the contact's name and closes the screen.
 */
package com.zenretia.gtmusic;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

/**
 * Lists the contacts, marking those with a ringtone of their own and the starred ones; the one
 * tapped gets the ringtone of the intent data.
 */
public class ChooseContactActivity extends ListActivity {
	private SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_contact);
		// managedQuery ties the cursor to this activity's lifecycle, and the _ID column is what
		// onContactChosen uses to build the contact's URI.
		Cursor cursor = managedQuery(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE, Contacts.STARRED }, null,
				null, Contacts.DISPLAY_NAME);
		adapter = new SimpleCursorAdapter(this, R.layout.contact_row, cursor,
				new String[] { Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE, Contacts.STARRED },
				new int[] { R.id.name, R.id.row_ringtone, R.id.row_starred });
		adapter.setViewBinder(new ContactViewBinder(this));
		setListAdapter(adapter);
		// Single-choice mode is what lets getCheckedItemPosition in onContactChosen return the
		// tapped row.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setOnItemClickListener(new ContactItemClickListener(this));
	}

	/** Gives the contact just tapped, the list's checked one, the ringtone and closes. */
	void onContactChosen() {
		Cursor cursor = (Cursor) adapter.getItem(getListView().getCheckedItemPosition());
		ContentValues values = new ContentValues();
		// The intent data is the ringtone URI, stored here in its string form.
		values.put(Contacts.CUSTOM_RINGTONE, getIntent().getData().toString());
		getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI,
				cursor.getLong(cursor.getColumnIndexOrThrow(Contacts._ID))), values, null, null);
		Toast.makeText(this, cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME)), Toast.LENGTH_SHORT).show();
		finish();
	}
}
