/*
 * Links a teaching plan to one subcontent for a given period, and keeps each link twice: the
 * server key that Gson reads from JSON and the local SQLite key of the row on the device.
 * setPlanoEnsino and setSubconteudo fill both keys from the linked object at call time. The plain
 * key setters, which extract uses for a database row, leave the objects untouched.
 * getContentValues writes only the keys and the period, so the linked objects and the selection
 * flag never reach the table. row and result read cursors through extract and close them.
 */
package br.gov.ce.seduc.professoronline.model.plano_ensino;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A subcontent planned for one period (PeriodoEnum.value()) of a teaching plan, holding both the
 * server and the local key of each side.
 */
public class PlanoEnsinoItem extends EntityEditableOffline {
    @SerializedName("ci_plano_ensino_item")
    private Integer planoEnsinoItemId;

    @SerializedName("cd_plano_ensino")
    private Integer planoEnsinoId;

    /**
     * Local _id of the plan row, filled through setPlanoEnsino or extract and stored in its own
     * column.
     */
    private Integer planoEnsinoIdSqlite;

    @SerializedName("cd_subconteudo")
    private Integer subconteudoId;

    private Integer subconteudoIdSqlite;

    /**
     * Uses the same numbers as PeriodoEnum.value(). PeriodoEnum.getPeriodo(2) gives
     * SEGUNDO_PERIODO, and a number outside 1 to 4 gives null.
     */
    @SerializedName("nr_periodo")
    private Integer periodoId;

    /**
     * Kept through the JSON round trip of the plan, since screens read it afterwards.
     */
    private Subconteudo subconteudo;

    /**
     * Transient, so Gson does not cycle through the plan's item list.
     */
    private transient PlanoEnsino planoEnsino;

    /**
     * Selection state of the pick list; UI only.
     */
    private transient boolean selected;

    public static final String PLANO_ENSINO_ITEM_ID = "plano_ensino_item_id";
    public static final String PLANO_ENSINO_ID = "plano_ensino_id";
    public static final String PLANO_ENSINO_ID_SQLITE = "plano_ensino_id_sqlite";
    public static final String SUBCONTEUDO_ID = "subconteudo_id";
    public static final String SUBCONTEUDO_ID_SQLITE = "subconteudo_id_sqlite";
    public static final String PERIODO_ID = "periodo_id";

    /**
     * Both plan keys and both subcontent keys are columns, so a row stores its link through the
     * local keys even while the server keys are null.
     */
    public static final String[] PROJECTION = {
            "_id",
            PLANO_ENSINO_ITEM_ID,
            PLANO_ENSINO_ID,
            PLANO_ENSINO_ID_SQLITE,
            SUBCONTEUDO_ID,
            SUBCONTEUDO_ID_SQLITE,
            PERIODO_ID,
            "created_at",
            "updated_at",
            "sincronizado",
            "deleted"
    };

    /**
     * The linked objects are not loaded and stay null.
     */
    private static PlanoEnsinoItem extract(Cursor cursor) {
        PlanoEnsinoItem item = EntityEditableOffline.extract(cursor, new PlanoEnsinoItem());
        item.setPlanoEnsinoItemId(getInt(cursor, PLANO_ENSINO_ITEM_ID));
        item.setPlanoEnsinoId(getInt(cursor, PLANO_ENSINO_ID));
        item.setPlanoEnsinoIdSqlite(getInt(cursor, PLANO_ENSINO_ID_SQLITE));
        item.setSubconteudoId(getInt(cursor, SUBCONTEUDO_ID));
        item.setSubconteudoIdSqlite(getInt(cursor, SUBCONTEUDO_ID_SQLITE));
        item.setPeriodoId(getInt(cursor, PERIODO_ID));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static PlanoEnsinoItem row(Cursor cursor) {
        PlanoEnsinoItem item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = extract(cursor);
            }

            // Closed even when the cursor is empty.
            cursor.close();
        }

        return item;
    }

    /**
     * Closes the cursor; empty list when null or empty.
     */
    public static List<PlanoEnsinoItem> result(Cursor cursor) {
        List<PlanoEnsinoItem> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // moveToFirst already placed the cursor on the first row, so the do body reads it
                // before moveToNext advances.
                do {
                    items.add(extract(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return items;
    }

    public Integer getPlanoEnsinoItemId() {
        return planoEnsinoItemId;
    }

    public void setPlanoEnsinoItemId(Integer planoEnsinoItemId) {
        this.planoEnsinoItemId = planoEnsinoItemId;
    }

    public Integer getPlanoEnsinoId() {
        return planoEnsinoId;
    }

    public void setPlanoEnsinoId(Integer planoEnsinoId) {
        this.planoEnsinoId = planoEnsinoId;
    }

    public Integer getPlanoEnsinoIdSqlite() {
        return planoEnsinoIdSqlite;
    }

    public void setPlanoEnsinoIdSqlite(Integer planoEnsinoIdSqlite) {
        this.planoEnsinoIdSqlite = planoEnsinoIdSqlite;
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

    public Integer getPeriodoId() {
        return periodoId;
    }

    public void setPeriodoId(Integer periodoId) {
        this.periodoId = periodoId;
    }

    public PlanoEnsino getPlanoEnsino() {
        return planoEnsino;
    }

    /**
     * Keeps both plan keys in step with the object; null clears both.
     */
    public void setPlanoEnsino(PlanoEnsino planoEnsino) {
        this.planoEnsino = planoEnsino;
        if (planoEnsino != null) {
            // The keys are copied, not linked, so if the plan later gains a server key this item
            // keeps the old value until setPlanoEnsino runs again. Example: a plan made offline
            // with getId() 7 and no server key gives planoEnsinoId null and planoEnsinoIdSqlite 7.
            planoEnsinoId = planoEnsino.getPlanoEnsinoId();
            planoEnsinoIdSqlite = planoEnsino.getId();
        } else {
            planoEnsinoId = null;
            planoEnsinoIdSqlite = null;
        }
    }

    public Subconteudo getSubconteudo() {
        return subconteudo;
    }

    /**
     * Copies the server and local subcontent keys from the object, or clears both when null.
     */
    public void setSubconteudo(Subconteudo subconteudo) {
        this.subconteudo = subconteudo;
        // As with the plan, the keys are copied once, so a later server key on the subcontent is
        // not seen here until this setter runs again.
        if (subconteudo != null) {
            subconteudoId = subconteudo.getSubconteudoId();
            subconteudoIdSqlite = subconteudo.getId();
        } else {
            subconteudoId = null;
            subconteudoIdSqlite = null;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public ContentValues getContentValues() {
        // Shared columns come first from the base helper. The subconteudo and planoEnsino objects
        // and selected are not put, so the table holds only keys and the period.
        ContentValues contentValues = setContentValues(new ContentValues());
        contentValues.put(PLANO_ENSINO_ITEM_ID, planoEnsinoItemId);
        contentValues.put(PLANO_ENSINO_ID, planoEnsinoId);
        contentValues.put(PLANO_ENSINO_ID_SQLITE, planoEnsinoIdSqlite);
        contentValues.put(SUBCONTEUDO_ID, subconteudoId);
        contentValues.put(SUBCONTEUDO_ID_SQLITE, subconteudoIdSqlite);
        contentValues.put(PERIODO_ID, periodoId);

        return contentValues;
    }
}
