/*
 * Holds the contract every row model implements (id access and conversion to ContentValues) and
 * the static cursor helpers they share. Each helper looks its column up by name. Dates travel as
 * epoch-millisecond longs, and booleans as integers read back as nonzero.
 */
package br.gov.ce.seduc.professoronline.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of every row model. The cursor helpers look columns up by name and return null for SQL
 * NULL; dates are stored as epoch milliseconds.
 */
public abstract class GenericEntity implements Serializable {

    public abstract Integer getId();

    public abstract void setId(Integer id);

    public abstract ContentValues getContentValues();

    /**
     * A null date becomes null, so the column stays NULL and getDate reads it back as null.
     */
    public static Long toLong(Date date) {
        return date != null ? date.getTime() : null;
    }

    public static Integer getInt(Cursor cursor, String column) {
        // Throws IllegalArgumentException when the cursor lacks the column, so a query missing a
        // projected column fails at once.
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    public static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    public static Double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getDouble(index);
    }

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    public static Boolean getBoolean(Cursor cursor, String column) {
        Integer value = getInt(cursor, column);
        // Any nonzero value reads as true. Example: 1 gives true, 0 gives false, and NULL gives
        // null.
        return value != null ? value != 0 : null;
    }

    public static Date getDate(Cursor cursor, String column) {
        Long value = getLong(cursor, column);
        // Example: a stored 0 gives the Date of the epoch, while NULL gives null.
        return value != null ? new Date(value) : null;
    }
}
