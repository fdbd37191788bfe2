/*
 * Serves plano_ensino and its plano_ensino_item sub-table through the inherited generic sub-table
 * provider, and also handles the conteudo and subconteudo tables under the same authority. Each of
 * query, insert, delete and update matches the URI against the inherited URI_MATCHER. The four
 * conteudo and subconteudo codes are handled here against the database from helperDB, and every
 * other code is passed to the superclass unchanged. Insert and update call notifyChange only when
 * isSinchronized(values) returns false, while query registers its cursor for change notification
 * on the requested URI.
 */
package br.gov.ce.seduc.professoronline.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import br.gov.ce.seduc.professoronline.util.SyncUtils;

public class PlanoEnsinoContentProvider extends GenericSubTableContentProvider {
	private static final String TABLE = "plano_ensino";
	private static final String SUBTABLE = "plano_ensino_item";
	private static final String TABLE_CONTEUDO = "conteudo";
	private static final String TABLE_SUBCONTEUDO = "subconteudo";
	private static final String AUTHORITY = SyncUtils.PLANO_ENSINO.getAuthority();

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
	public static final Uri SUBCONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SUBTABLE);
	public static final Uri CONTEUDO_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CONTEUDO);
	public static final Uri SUBCONTEUDO_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_SUBCONTEUDO);

	// used for the UriMatcher
	protected static final int SUBCONTEUDO_ALL = 102;
	protected static final int SUBCONTEUDO_ROW = 103;

	/**
	 * These four codes must differ from the inherited ALL, ROW, SUBTABLE_ALL and SUBTABLE_ROW
	 * values, because the switches below choose a table by code alone.
	 */
	protected static final int CONTEUDO_ALL = 100;
	protected static final int CONTEUDO_ROW = 101;

	static {
		// Adds this authority's patterns to the inherited matcher; '#' matches only digits, so a
		// ROW URI always ends in a numeric id.
		URI_MATCHER.addURI(AUTHORITY, TABLE, ALL);
		URI_MATCHER.addURI(AUTHORITY, TABLE + "/#", ROW);

		URI_MATCHER.addURI(AUTHORITY, SUBTABLE, SUBTABLE_ALL);
		URI_MATCHER.addURI(AUTHORITY, SUBTABLE + "/#", SUBTABLE_ROW);

		URI_MATCHER.addURI(AUTHORITY, TABLE_CONTEUDO, CONTEUDO_ALL);
		URI_MATCHER.addURI(AUTHORITY, TABLE_CONTEUDO + "/#", CONTEUDO_ROW);

		URI_MATCHER.addURI(AUTHORITY, TABLE_SUBCONTEUDO, SUBCONTEUDO_ALL);
		URI_MATCHER.addURI(AUTHORITY, TABLE_SUBCONTEUDO + "/#", SUBCONTEUDO_ROW);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String table;
		int uriType = URI_MATCHER.match(uri);
		switch (uriType) {
		
		case CONTEUDO_ROW:
			table = TABLE_CONTEUDO;
			// Replaces any caller selection with the id from the path, e.g. .../conteudo/7 becomes
			// "_id = 7".
			selection = BaseColumns._ID + " = " + uri.getLastPathSegment();
			break;
		case CONTEUDO_ALL:
			table = TABLE_CONTEUDO;
			// Uses ascending _id order when the caller passes a null or empty sort order.
			sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID + " ASC" : sortOrder;
			break;
		case SUBCONTEUDO_ROW:
			table = TABLE_SUBCONTEUDO;
			selection = BaseColumns._ID + " = " + uri.getLastPathSegment();
			break;
		case SUBCONTEUDO_ALL:
			table = TABLE_SUBCONTEUDO;
			sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID + " ASC" : sortOrder;
			break;
		default:
			// plano_ensino and plano_ensino_item URIs, and unmatched ones, are left to the
			// inherited query.
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		
		// Using the SQLiteQueryBuilder instead of simply using a querystring
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(table);
		Cursor cursor = queryBuilder.query(this.helperDB.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		
		// Observers of this cursor are told when a change is later notified on the same URI.
		cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
		return cursor;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table;
		int uriType = URI_MATCHER.match(uri);
		switch (uriType) {
		// Only collection URIs insert here; a row URI such as .../conteudo/7 goes to the
		// superclass.
		case CONTEUDO_ALL:
			table = TABLE_CONTEUDO;
			break;
		case SUBCONTEUDO_ALL:
			table = TABLE_SUBCONTEUDO;
			break;
		default:
			return super.insert(uri, values);
		}

		SQLiteDatabase database = this.helperDB.getWritableDatabase();
		// insertOrThrow raises SQLException on failure instead of returning -1, so object_id is a
		// real row id below.
		long object_id = database.insertOrThrow(table, null, values);

		if (!this.isSinchronized(values)) {
			this.notifyChange(uri, object_id);
		}
		// Returns the collection URI with the new id appended, e.g. .../subconteudo with id 5
		// gives .../subconteudo/5.
		return ContentUris.withAppendedId(uri, object_id);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table;
		int uriType = URI_MATCHER.match(uri);
		switch (uriType) {
		// No break here: the row case sets the id filter and then falls into the collection case,
		// which assigns table. The caller's selection is discarded for row URIs.
		case CONTEUDO_ROW:
			selection = BaseColumns._ID + " = " + uri.getLastPathSegment();
		case CONTEUDO_ALL:
			table = TABLE_CONTEUDO;
			break;
		case SUBCONTEUDO_ROW:
			selection = BaseColumns._ID + " = " + uri.getLastPathSegment();
		case SUBCONTEUDO_ALL:
			table = TABLE_SUBCONTEUDO;
			break;
		default:
			return super.delete(uri, selection, selectionArgs);
		}
		SQLiteDatabase database = this.helperDB.getWritableDatabase();
		// Returns the number of rows deleted, and no change is notified on this path.
		return database.delete(table, selection, selectionArgs);
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table;
		int uriType = URI_MATCHER.match(uri);
		switch (uriType) {
		// Same fall-through as in delete: a row URI narrows the update to its _id, then shares the
		// table choice with the collection case.
		case CONTEUDO_ROW:
			selection = BaseColumns._ID + " = " + uri.getLastPathSegment();
		case CONTEUDO_ALL:
			table = TABLE_CONTEUDO;
			break;
		case SUBCONTEUDO_ROW:
			selection = BaseColumns._ID + " = " + uri.getLastPathSegment();
		case SUBCONTEUDO_ALL:
			table = TABLE_SUBCONTEUDO;
			break;
		default:
			return super.update(uri, values, selection, selectionArgs);
		}
		SQLiteDatabase database = this.helperDB.getWritableDatabase();
		int rowsUpdated = database.update(table, values, selection, selectionArgs);

		if (!this.isSinchronized(values)) {
			// The second argument passed is the updated row count, not a row id.
			this.notifyChange(uri, rowsUpdated);
		}
		return rowsUpdated;
	}

	/**
	 * These getters give the inherited sub-table provider the names and URIs it uses for the cases
	 * passed to super.
	 */
	@Override
	protected Uri getSubContentUri() {
		return SUBCONTENT_URI;
	}

	@Override
	protected String getAuthority() {
		return AUTHORITY;
	}

	@Override
	protected Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	protected String getSubTable() {
		return SUBTABLE;
	}

	@Override
	protected String getTable() {
		return TABLE;
	}
}
