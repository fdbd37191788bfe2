/*
 * Links a lesson record to one subcontent it covered, keeping two ids for each side: the server id
 * taken from JSON and the local SQLite row id. setRegistroAula and setSubconteudo copy both ids
 * from the object given, and RegistroAula.contains relies on this when it finds items by
 * subconteudoIdSqlite. EntityEditableOffline supplies the shared sync columns, and extract and
 * getContentValues handle the five id columns of this class.
 */
package br.gov.ce.seduc.professoronline.model.registro_aula;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RegistroAulaItem extends EntityEditableOffline {
    @SerializedName("ci_registro_aula_item")
    private Integer registroAulaItemId;

    @SerializedName("cd_registro_aula")
    private Integer registroAulaId;

    /**
     * This field has no JSON name override, so Gson uses the field name.
     */
    private Integer registroAulaIdSqlite;

    private RegistroAula registroAula;

    @SerializedName("cd_subconteudo")
    private Integer subconteudoId;

    private Integer subconteudoIdSqlite;

    private Subconteudo subconteudo;

    public static final String REGISTRO_AULA_ITEM_ID = "registro_aula_item_id";
    public static final String REGISTRO_AULA_ID = "registro_aula_id";
    public static final String REGISTRO_AULA_ID_SQLITE = "registro_aula_id_sqlite";
    public static final String SUBCONTEUDO_ID = "subconteudo_id";
    public static final String SUBCONTEUDO_ID_SQLITE = "subconteudo_id_sqlite";
    public static final String DATA_CADASTRO = "data_cadastro";

    public static final String[] PROJECTION = {
            "_id",
            REGISTRO_AULA_ITEM_ID,
            REGISTRO_AULA_ID,
            REGISTRO_AULA_ID_SQLITE,
            SUBCONTEUDO_ID,
            SUBCONTEUDO_ID_SQLITE,
            DATA_CADASTRO,
            "deleted",
            "created_at",
            "updated_at",
            "sincronizado"
    };


    /**
     * Builds the item through EntityEditableOffline.extract, then reads the five id columns. The
     * registroAula and subconteudo objects stay null.
     */
    private static RegistroAulaItem extract(Cursor cursor) {
        RegistroAulaItem item = EntityEditableOffline.extract(cursor, new RegistroAulaItem());
        item.setRegistroAulaItemId(getInt(cursor, REGISTRO_AULA_ITEM_ID));
        item.setRegistroAulaId(getInt(cursor, REGISTRO_AULA_ID));
        item.setRegistroAulaIdSqlite(getInt(cursor, REGISTRO_AULA_ID_SQLITE));
        item.setSubconteudoId(getInt(cursor, SUBCONTEUDO_ID));
        item.setSubconteudoIdSqlite(getInt(cursor, SUBCONTEUDO_ID_SQLITE));
        return item;
    }

    /**
     * Returns the first row, or null for a null or empty cursor, and closes a non-null cursor
     * either way.
     */
    public static RegistroAulaItem row(Cursor cursor) {
        RegistroAulaItem item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = extract(cursor);
            }

            cursor.close();
        }

        return item;
    }

    /**
     * Returns every row, or an empty list for a null or empty cursor, and closes the cursor
     * afterwards.
     */
    public static List<RegistroAulaItem> result(Cursor cursor) {
        List<RegistroAulaItem> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    items.add(extract(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return items;
    }

    public Integer getRegistroAulaItemId() {
        return registroAulaItemId;
    }

    public void setRegistroAulaItemId(Integer registroAulaItemId) {
        this.registroAulaItemId = registroAulaItemId;
    }

    public Integer getRegistroAulaId() {
        return registroAulaId;
    }

    public void setRegistroAulaId(Integer registroAulaId) {
        this.registroAulaId = registroAulaId;
    }

    public Integer getRegistroAulaIdSqlite() {
        return registroAulaIdSqlite;
    }

    public void setRegistroAulaIdSqlite(Integer registroAulaIdSqlite) {
        this.registroAulaIdSqlite = registroAulaIdSqlite;
    }

    public RegistroAula getRegistroAula() {
        return registroAula;
    }

    /**
     * Copies the parent's server id and local id at the moment of the call, and clears both ids
     * when given null. If the parent's ids change later, this must be called again, or the stored
     * ids go stale.
     */
    public void setRegistroAula(RegistroAula registroAula) {
        this.registroAula = registroAula;
        if (registroAula != null) {
            registroAulaId = registroAula.getRegistroAulaId();
            registroAulaIdSqlite = registroAula.getId();
        } else {
            registroAulaId = null;
            registroAulaIdSqlite = null;
        }
    }

    public Integer getSubconteudoId() {
        return subconteudoId;
    }

    public void setSubconteudoId(Integer subconteudoId) {
        this.subconteudoId = subconteudoId;
    }

    public Integer getSubconteudoIdSqlite() {
        return subconteudoIdSqlite;
    }

    public void setSubconteudoIdSqlite(Integer subconteudoIdSqlite) {
        this.subconteudoIdSqlite = subconteudoIdSqlite;
    }

    public Subconteudo getSubconteudo() {
        return subconteudo;
    }

    /**
     * Follows the same pattern for the subcontent: the server id comes from getSubconteudoId and
     * the local id from getId, and both are cleared on null. Calling setSubconteudoId or
     * setSubconteudoIdSqlite afterwards changes the id without changing the held object.
     */
    public void setSubconteudo(Subconteudo subconteudo) {
        this.subconteudo = subconteudo;
        if (subconteudo != null) {
            subconteudoId = subconteudo.getSubconteudoId();
            subconteudoIdSqlite = subconteudo.getId();
        } else {
            subconteudoId = null;
            subconteudoIdSqlite = null;
        }
    }

    /**
     * Writes the shared columns first through setContentValues, then the five ids. The held
     * registroAula and subconteudo objects are not stored.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = setContentValues(new ContentValues());
        contentValues.put(REGISTRO_AULA_ITEM_ID, registroAulaItemId);
        contentValues.put(REGISTRO_AULA_ID, registroAulaId);
        contentValues.put(REGISTRO_AULA_ID_SQLITE, registroAulaIdSqlite);
        contentValues.put(SUBCONTEUDO_ID, subconteudoId);
        contentValues.put(SUBCONTEUDO_ID_SQLITE, subconteudoIdSqlite);

        return contentValues;
    }
}
