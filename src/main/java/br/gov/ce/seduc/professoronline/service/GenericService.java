package br.gov.ce.seduc.professoronline.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;

import java.util.Date;

/**
 * Base of the services that read and write the local database through the content providers. A
 * user's edit is saved with sincronizado=false, so the provider asks for a sync of its authority;
 * write keeps the flags as they are set (a sync stores the server's answer through it).
 */
public class GenericService {
    protected final Context context;
    private final ContentResolver resolver;

    public GenericService(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * The selection's "?" take the args in order, as text; sorted by _id.
     */
    public Cursor query(Uri uri, String[] projection, String selection, Object... args) {
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            selectionArgs[i] = String.valueOf(args[i]);
        }
        return resolver.query(uri, projection, selection, selectionArgs, null);
    }

    /**
     * Inserts the row when it has no local id (and sets it), else updates the row with that id.
     */
    public void write(Uri uri, EntityEditableOffline entity) {
        if (entity.getId() == null) {
            entity.setId((int) ContentUris.parseId(resolver.insert(uri, entity.getContentValues())));
        } else {
            resolver.update(uri, entity.getContentValues(), "_id = ?", new String[]{String.valueOf(entity.getId())});
        }
    }

    /**
     * A user's edit: stamped and written unsynchronized.
     */
    public void saveUnsynced(Uri uri, EntityEditableOffline entity) {
        Date agora = new Date();
        if (entity.getCreatedAt() == null) {
            entity.setCreatedAt(agora);
        }
        entity.setUpdatedAt(agora);
        entity.setSincronizado(false);
        write(uri, entity);
    }

    /**
     * A user's removal: the row stays, deleted and unsynchronized, until the sync sends it.
     */
    public void deleteSoft(Uri uri, EntityEditableOffline entity) {
        entity.setDeleted(true);
        saveUnsynced(uri, entity);
    }

    protected static boolean iguais(Integer a, Integer b) {
        return a != null && a.equals(b);
    }
}
