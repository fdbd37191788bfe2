/*
 * Adds a second table reached through the same authority as the main one. URIs matching
 * SUBTABLE_ALL or SUBTABLE_ROW are served from getSubTable() under the parent's rules: _id
 * ordering by default, an id filter for rows, and a delayed notification unless the values are
 * marked synchronized. Every other URI is handed to the GenericContentProvider method of the same
 * name.
 */
package br.gov.ce.seduc.professoronline.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

abstract public class GenericSubTableContentProvider extends GenericContentProvider {

	/**
	 * Numbered after ALL and ROW (1 and 2) in the shared matcher; AvaliacaoContentProvider
	 * continues with 5 and 6.
	 */
	protected static final int SUBTABLE_ALL = 3;
	protected static final int SUBTABLE_ROW = 4;

	/***** Métodos a seres extendidos *****/
	/**
	 * Recupera a URI do sub conteúdo do provider.
	 * 
	 * @return URI do sub conteúdo do provider.
	 */
	protected abstract Uri getSubContentUri();

	/**
	 * Recupera o nome da sub tabela do conteúdo do provider.
	 * 
	 * @return Nome da sub tabela do conteúdo do provider.
	 */
	protected abstract String getSubTable();

	/***** Métodos extendidos *****/
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String where = selection;
		String order = sortOrder;
		SQLiteQueryBuilder sqLiteQueryBuilder;
		SQLiteDatabase sqLiteDatabase;

		switch (URI_MATCHER.match(uri)) {
			case SUBTABLE_ALL:
				order = TextUtils.isEmpty(sortOrder)? "_id ASC": sortOrder;
			break;

			case SUBTABLE_ROW:
				where = "_id = " + uri.getLastPathSegment();
			break;

			default:
				// The parent handles ALL and ROW and throws for any remaining code.
				return super.query(uri, projection, where, selectionArgs, order);
		}

		sqLiteQueryBuilder = new SQLiteQueryBuilder();

		sqLiteQueryBuilder.setTables(getSubTable());

		sqLiteDatabase = helperDB.getReadableDatabase();

		Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, projection, where,
				selectionArgs, null, null, order);

        cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertUri = null;

		if (URI_MATCHER.match(uri) == SUBTABLE_ALL) {
			SQLiteDatabase sqLiteDatabase;

			sqLiteDatabase = this.helperDB.getWritableDatabase();

			long id = sqLiteDatabase.insertOrThrow(getSubTable(), null, values);
            if (!isSinchronized(values)) {
                notifyChange(uri, id);
            }

			// Example: a new subtable row with id 4 returns getSubContentUri() with /4 appended,
			// not the main content URI.
			insertUri = ContentUris.withAppendedId(getSubContentUri(), id);
		} else {
			// Non-subtable inserts go to the parent, which accepts only ALL.
			insertUri = super.insert(uri, values);
		}

		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase sqLiteDatabase;

		String where = selection;

		switch (URI_MATCHER.match(uri)) {
			// SUBTABLE_ROW falls through to SUBTABLE_ALL once the selection is replaced by the id
			// filter.
			case SUBTABLE_ROW: where = "_id = " + uri.getLastPathSegment();
			case SUBTABLE_ALL: //nothing to do
				break;
			default: return super.delete(uri, where, selectionArgs);
		}

		sqLiteDatabase = this.helperDB.getWritableDatabase();

		return sqLiteDatabase.delete(getSubTable(), where, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase sqLiteDatabase;

		String where = selection;

		switch (URI_MATCHER.match(uri)) {
			case SUBTABLE_ROW: where = "_id = " + uri.getLastPathSegment();
			case SUBTABLE_ALL: //nothing to do
				break;
			default: return super.update(uri, values, where, selectionArgs);
		}

		sqLiteDatabase = this.helperDB.getWritableDatabase();

		int rows = sqLiteDatabase.update(getSubTable(), values, where, selectionArgs);

        // As in the parent, the affected-row count is passed as the id, so only a count of -1
        // would suppress the notification.
        if (!isSinchronized(values)) {
            notifyChange(uri, rows);
        }

		return rows;
	}
}
