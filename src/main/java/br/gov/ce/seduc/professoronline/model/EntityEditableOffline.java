package br.gov.ce.seduc.professoronline.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

/**
 * Row that the user can edit offline. A local edit is saved with sincronizado=false and a removal
 * with deleted=true until the sync sends it; these fields are kept by Gson and Java serialization.
 */
public abstract class EntityEditableOffline extends GenericEntity {
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String SINCRONIZADO = "sincronizado";
    public static final String DELETED = "deleted";

    private Integer id;
    private Date createdAt;
    private Date updatedAt;
    private Boolean sincronizado = false;
    private Boolean deleted = false;

    /**
     * Fills the local id and the sync columns; the cursor must hold them (see the PROJECTIONs).
     */
    public static <T extends EntityEditableOffline> T extract(Cursor cursor, T entity) {
        entity.setId(getInt(cursor, "_id"));
        entity.setCreatedAt(getDate(cursor, CREATED_AT));
        entity.setUpdatedAt(getDate(cursor, UPDATED_AT));
        entity.setSincronizado(Boolean.TRUE.equals(getBoolean(cursor, SINCRONIZADO)));
        entity.setDeleted(Boolean.TRUE.equals(getBoolean(cursor, DELETED)));
        return entity;
    }

    /**
     * Puts the local id (only when set, as SQLite refuses a null INTEGER PRIMARY KEY on update)
     * and the sync columns.
     */
    public ContentValues setContentValues(ContentValues contentValues) {
        if (id != null) {
            contentValues.put("_id", id);
        }
        contentValues.put(CREATED_AT, toLong(createdAt));
        contentValues.put(UPDATED_AT, toLong(updatedAt));
        contentValues.put(SINCRONIZADO, sincronizado);
        contentValues.put(DELETED, deleted);
        return contentValues;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Boolean getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }
}
