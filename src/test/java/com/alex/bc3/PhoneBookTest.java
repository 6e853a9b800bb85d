/*
 * Tests finding friends in the phone's contacts: an in-memory ContentProvider registered under the
 * contacts authority holds the phone book, and contact() inserts Phone rows through the app's
 * ContentResolver. setupContentProvider must run before any contact() call, or the inserts reach
 * no provider. The test then opens the phone-book screen, filters by a number prefix, adds the
 * contact who is a registered user and invites the other by SMS.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 27: phone-book friends, from the contacts the phone holds. */
public class PhoneBookTest extends AppTestSupport {

	/** The phone's contacts: the phone numbers (Phone rows) put in by insert. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row is {display name, number} in insertion order, and query hands them back in that
		 * order.
		 */
		private final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection, args and sort order are all ignored, so every query returns
			// every row with these two columns; any filtering or ordering the list shows comes
			// from the app.
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			for (Object[] row : rows) c.addRow(row);
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(new Object[] { values.getAsString(Phone.DISPLAY_NAME), values.getAsString(Phone.NUMBER) });
			// The returned Uri ends in the new row count, so the second insert gives the content
			// URI plus "/2".
			return Uri.withAppendedPath(uri, "" + rows.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Delete and update change nothing and report 0 rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void contact(String name, String number) {
		ContentValues v = new ContentValues();
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, v);
	}

	@Test
	public void aRegisteredContactIsAddedAndAnotherInvitedBySms() throws Exception {
		newUser("13930000001", "pw1111", "阿明");
		newUser("13930000002", "pw2222", "Bella");
		// Registers Contacts under ContactsContract.AUTHORITY, which Phone.CONTENT_URI belongs to,
		// so contact() inserts land here.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The +86 prefix is stripped somewhere between here and the invitation, which goes to
		// smsto:13930000009.
		contact("老王", "+8613930000009");
		// This number belongs to the user Bella, but the list shows the contact name 贝拉.
		contact("贝拉", "13930000002");

		MainActivity main = startLoggedIn("13930000001", "pw1111");
		click(main, R.id.rl_jiaoyou);
		click(main, R.id.btn_add_friend);
		NewAddPeopleActivityPaging add = follow(main, NewAddPeopleActivityPaging.class);
		add.findViewById(R.id.btn_add_phone_people).performClick();
		PhoneBookUserActivity book = follow(add, PhoneBookUserActivity.class);
		type(book, R.id.et_key, "1393");
		ListView lv = (ListView) book.findViewById(R.id.lv_phone_friend);
		// Both contacts pass the key "1393", the +86 one included, so the list settles at 2 rows.
		idleUntil(() -> lv.getAdapter().getCount() == 2);
		// the registered one comes first, with 添加; the other gets an invitation
		assertEquals("贝拉", ((TextView) row(lv, 0).findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btn_invite_friend).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.btn_add_friend).getVisibility());

		row(lv, 0).findViewById(R.id.btn_add_friend).performClick();
		// The button turns into 已添加 only after the add request returns, hence the wait before
		// checking that it is disabled.
		idleUntil(() -> "已添加".equals(((Button) row(lv, 0).findViewById(R.id.btn_add_friend)).getText().toString()));
		assertFalse(row(lv, 0).findViewById(R.id.btn_add_friend).isEnabled());
		// The server's own friend list for the logged-in session confirms the add, with Bella's
		// nickname rather than the contact name.
		JSONArray friends = call("method", "list_friend", "sessionId", session()).getJSONArray("data");
		assertEquals("Bella", friends.getJSONObject(0).getJSONObject("friend").getString("nickname"));

		row(lv, 1).findViewById(R.id.btn_invite_friend).performClick();
		// Robolectric records the started intent instead of opening an SMS app, so its action and
		// smsto data are read from the shadow.
		Intent sms = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13930000009", sms.getDataString());
	}
}
