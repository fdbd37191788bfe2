/*
 * Exposes the sync table through the inherited generic provider and stamps timestamps on each
 * write before passing it to the superclass. Insert sets both created_at and updated_at to the
 * current time, and update refreshes only updated_at.
 */
package br.gov.ce.seduc.professoronline.provider;

import android.content.ContentValues;
import android.net.Uri;

import br.gov.ce.seduc.professoronline.model.GenericEntity;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import java.util.Date;

public class SyncContentProvider extends GenericContentProvider {
	private static final String TABLE = "sync";
	private static final String AUTHORITY = SyncUtils.SYNC.getAuthority();
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	static {
		URI_MATCHER.addURI(AUTHORITY, TABLE, ALL);
		URI_MATCHER.addURI(AUTHORITY, TABLE + "/#", ROW);
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A single value is stamped into both columns, so a new row starts with created_at equal
		// to updated_at.
		Long now = GenericEntity.toLong(new Date());

		// Writes into the caller's ContentValues and overrides any timestamps it held; a null
		// values throws NullPointerException here.
		values.put("created_at", now);
		values.put("updated_at", now);
		
		return super.insert(uri, values);
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// created_at is left untouched unless the caller's values set it.
		values.put("updated_at", GenericEntity.toLong(new Date()));
		
		return super.update(uri, values, selection, selectionArgs);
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
	protected String getTable() {
		return TABLE;
	}
}
