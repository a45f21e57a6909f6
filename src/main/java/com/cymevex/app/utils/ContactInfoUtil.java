package com.cymevex.app.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/** A picked contact's name, first number and photo, from its row of the contacts provider. */
public class ContactInfoUtil {

	public static String getContactName(Cursor contact) {
		return contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	}

	public static String getContactPhone(Context context, Cursor contact) {
		String id = contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID));
		Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
		if (phones == null) {
			return "";
		}
		try {
			return phones.moveToFirst() ? phones.getString(0) : "";
		} finally {
			phones.close();
		}
	}

	/** The contact's photo, or null when it has none. */
	public static Bitmap getContactHeadPic(Context context, Cursor contact) {
		long id = contact.getLong(contact.getColumnIndex(ContactsContract.Contacts._ID));
		InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
		if (photo == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(photo);
		} finally {
			try {
				photo.close();
			} catch (IOException ignored) {
			}
		}
	}
}
