/*
 * Serves one SQLite table through the Android ContentProvider API, with each subclass supplying
 * the authority, table name and content URI. Incoming URIs are classified by the shared
 * URI_MATCHER as ALL (the table path) or ROW (table path plus a numeric id), and ROW replaces the
 * caller's selection with an _id filter. Inserts and updates not flagged as synchronized schedule
 * a delayed change notification on the request URI, and returned cursors are registered on that
 * same URI, so observers requery once a burst of writes settles.
 */
package br.gov.ce.seduc.professoronline.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import br.gov.ce.seduc.professoronline.dao.DatabaseHelper;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

abstract public class GenericContentProvider extends ContentProvider {

	protected final static int ALL = 1;
	protected final static int ROW = 2;

	/**
	 * Static, so it is shared by every subclass; each subclass's static block registers its own
	 * authority, and only the authority part of a URI tells providers using the same codes apart.
	 */
	protected final static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	protected SQLiteOpenHelper helperDB;

    private final ScheduledExecutorService exec =
            Executors.newScheduledThreadPool(1);

    /**
     * Most recently scheduled notification; notifyChange cancels it while it is still pending, so
     * several writes in a row collapse into one notification.
     */
    private ScheduledFuture<?> scheduledFuture;

	@Override
	public boolean onCreate() {
		Context context = getContext().getApplicationContext();

        // The helper is requested with the logged-in value from AuthenticationService, read once
        // when the provider is created.
        String cpfLogado = AuthenticationService.getCpfLogado(context);

		helperDB = DatabaseHelper.getInstance(context, cpfLogado);

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		SQLiteDatabase sqLiteDatabase;

		sqLiteQueryBuilder.setTables(getTable());

		String where = selection;
		String order = sortOrder;

		switch (URI_MATCHER.match(uri)) {
			case ROW:
				where = "_id = " + uri.getLastPathSegment();
			break;
			case ALL:
				order = TextUtils.isEmpty(sortOrder)? "_id ASC": sortOrder;
			break;
			default: throw new UnsupportedOperationException("Not yet implemented");
		}

		sqLiteDatabase = helperDB.getReadableDatabase();

		Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, projection, where,
				selectionArgs, null, null, order);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertUri = null;
        SQLiteDatabase sqLiteDatabase = this.helperDB.getWritableDatabase();

		if (URI_MATCHER.match(uri) == ALL) {
			long id = sqLiteDatabase.insertOrThrow(getTable(), null, values);
            // Writes whose values carry sincronizado set to true skip the notification.
            if (!isSinchronized(values)) {
                notifyChange(uri, id);
            }

			// The id returned by insertOrThrow is appended to the content URI, so id 12 yields
			// <content URI>/12.
			insertUri = ContentUris.withAppendedId(getContentUri(), id);
		} else {
			throw new UnsupportedOperationException("URI: " + uri + " not supported.");
		}

		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String where = selection;

		switch (URI_MATCHER.match(uri)) {
			// ROW falls through to ALL after replacing the selection with the id filter; ALL keeps
			// the caller's selection unchanged.
			case ROW: where = "_id = " + uri.getLastPathSegment();
			case ALL: //nothing to do
				break;
			default: throw new UnsupportedOperationException("URI: " + uri + " not supported.");
		}

		SQLiteDatabase sqLiteDatabase = this.helperDB.getWritableDatabase();

		return sqLiteDatabase.delete(getTable(), where, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String where = selection;

		switch (URI_MATCHER.match(uri)) {
			case ROW: where = "_id = " + uri.getLastPathSegment();
			case ALL: //nothing to do
				break;
			default: throw new UnsupportedOperationException("URI: " + uri + " not supported.");
		}

		SQLiteDatabase sqLiteDatabase = this.helperDB.getWritableDatabase();

		int rows = sqLiteDatabase.update(getTable(), values, where, selectionArgs);

        // The affected-row count is passed as the id, so only -1 would suppress the notification;
        // an update touching zero rows still schedules one.
        if (!isSinchronized(values)) {
            notifyChange(uri, rows);
        }

		return rows;
	}

	@Override
	public String getType(Uri uri) {
		String result;

		switch (URI_MATCHER.match(uri)) {
			case ROW:
				// Example: ROW on table aluno yields
				// vnd.Android.cursor.item/vnd.<authority>.aluno, and ALL yields the same with
				// cursor.dir.
				result = "vnd." + "Android.cursor.item" + "/" + "vnd." + getAuthority() + "." + getTable();
			break;
			case ALL:
				result = "vnd." + "Android.cursor.dir" + "/" + "vnd." + getAuthority() + "." + getTable();
			break;

			default:
				throw new RuntimeException("getType No URI Match: " + uri );
		}

		return result;
	}

	/**
	 * Recupera a URI do conteúdo do provider.
	 * 
	 * @return URI do conteúdo do provider.
	 */
	protected abstract Uri getContentUri();

	/**
	 * Recupera o nome do provider.
	 * 
	 * @return O nome do provider.
	 */
	protected abstract String getAuthority();

	/**
	 * Recupera o nome da tabela do conteúdo do provider.
	 * 
	 * @return Nome da tabela do conteúdo do provider.
	 */
	protected abstract String getTable();

    /**
     * Agenda a notificação de mudança da URI para daqui a 3 segundos,
     * cancelando uma notificação pendente.
     */
    protected void notifyChange(final Uri uri, long id) {

        // -1 schedules nothing; any other value cancels a pending notification without
        // interrupting a running one and schedules a fresh one 3 seconds later on the
        // single-thread executor, so only the last write of a burst notifies.
        if (id != -1) {
            if (this.scheduledFuture != null && !this.scheduledFuture.isDone()) {
                this.scheduledFuture.cancel(false);
            }

            this.scheduledFuture =
                    exec.schedule(() -> getContext().getContentResolver().notifyChange(uri, null), 3, TimeUnit.SECONDS);
        }
    }

    protected boolean isSinchronized(ContentValues values) {
        // True only when the sincronizado key holds a true value; a missing key or a null value
        // counts as not synchronized.
        Boolean sincronizado = values.getAsBoolean("sincronizado");

        return (sincronizado != null) && sincronizado.booleanValue();
    }
}
