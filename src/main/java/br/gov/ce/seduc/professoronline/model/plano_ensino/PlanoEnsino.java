/*
 * Holds a teaching plan in three shapes. The first is the JSON the server exchanges, read by Gson
 * through the SerializedName keys. The second is a row of its SQLite table, read by extract and
 * written by getContentValues. The third is an object with extra non-column data: the author name,
 * the item list and the refusal message. Items are attached through getItens or setItens and are
 * not written by this class's getContentValues. row and result turn a query cursor into one plan
 * or a list and close it.
 */
package br.gov.ce.seduc.professoronline.model.plano_ensino;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Teaching plan of an item (grade) and discipline in a school year. planoEnsinoId is the server
 * key, getId the local one. Plans created by Seduc are models that a teacher may copy.
 */
public class PlanoEnsino extends EntityEditableOffline {
    @SerializedName("ci_plano_ensino")
    private Integer planoEnsinoId;

    @SerializedName("cd_item")
    private Integer itemId;

    @SerializedName("cd_disciplina")
    private Integer disciplinaId;

    @SerializedName("nr_ano_letivo")
    private Integer anoLetivo;

    /**
     * Primitive, so a JSON response without fl_seduc leaves it false.
     */
    @SerializedName("fl_seduc")
    private boolean createBySeduc;

    /**
     * Author of a plan found on the server for copying; not a column.
     */
    @SerializedName("nm_professor")
    private String professorNome;

    /**
     * Not a column; the items live in plano_ensino_item and are loaded by the services.
     */
    @SerializedName("itens")
    private List<PlanoEnsinoItem> itens;

    /**
     * Why the server refused the uploaded plan; not a column.
     */
    @SerializedName("error_message")
    private String errorMessage;

    public static final String PLANO_ENSINO_ID = "plano_ensino_id";
    public static final String ITEM_ID = "item_id";
    public static final String DISCIPLINA_ID = "disciplina_id";
    public static final String ANO_LETIVO = "ano_letivo";
    public static final String CREATE_BY_SEDUC = "create_by_seduc";

    /**
     * Lists only the columns of the plan table; the JSON-only fields have no entry. A field added
     * to the class needs its constant, an entry here, a read in extract and a put in
     * getContentValues.
     */
    public static final String[] PROJECTION = {
            "_id",
            PLANO_ENSINO_ID,
            ITEM_ID,
            DISCIPLINA_ID,
            ANO_LETIVO,
            CREATE_BY_SEDUC,
            "created_at",
            "updated_at",
            "sincronizado",
            "deleted"
    };

    private static PlanoEnsino extract(Cursor cursor) {
        PlanoEnsino item = EntityEditableOffline.extract(cursor, new PlanoEnsino());
        item.setPlanoEnsinoId(getInt(cursor, PLANO_ENSINO_ID));
        item.setItemId(getInt(cursor, ITEM_ID));
        item.setDisciplinaId(getInt(cursor, DISCIPLINA_ID));
        item.setAnoLetivo(getInt(cursor, ANO_LETIVO));
        // Any value other than Boolean.TRUE, including null from an empty column, becomes false,
        // so the primitive field never receives null.
        item.setCreateBySeduc(Boolean.TRUE.equals(getBoolean(cursor, CREATE_BY_SEDUC)));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static PlanoEnsino row(Cursor cursor) {
        PlanoEnsino item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = extract(cursor);
            }

            // Closed whether or not a row was found.
            cursor.close();
        }

        return item;
    }

    /**
     * Closes the cursor; empty list when null or empty.
     */
    public static List<PlanoEnsino> result(Cursor cursor) {
        List<PlanoEnsino> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The first row is taken before moveToNext is called. A cursor of n rows yields n
                // plans, none with items loaded.
                do {
                    items.add(extract(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return items;
    }

    public Integer getPlanoEnsinoId() {
        return planoEnsinoId;
    }

    public void setPlanoEnsinoId(Integer planoEnsinoId) {
        this.planoEnsinoId = planoEnsinoId;
    }

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public Integer getDisciplinaId() {
        return disciplinaId;
    }

    public void setDisciplinaId(Integer disciplinaId) {
        this.disciplinaId = disciplinaId;
    }

    public Integer getAnoLetivo() {
        return anoLetivo;
    }

    public void setAnoLetivo(Integer anoLetivo) {
        this.anoLetivo = anoLetivo;
    }

    public boolean isCreateBySeduc() {
        return createBySeduc;
    }

    public void setCreateBySeduc(boolean createBySeduc) {
        this.createBySeduc = createBySeduc;
    }

    public String getProfessorNome() {
        return professorNome;
    }

    public void setProfessorNome(String professorNome) {
        this.professorNome = professorNome;
    }

    /**
     * Has no setter, so the message is filled when Gson parses a server response.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Never null.
     */
    public List<PlanoEnsinoItem> getItens() {
        // The list created here is stored in the field. Items added to the returned list therefore
        // stay with the plan and are included when Gson serializes it.
        if (itens == null) {
            itens = new ArrayList<>();
        }
        return itens;
    }

    public void setItens(List<PlanoEnsinoItem> itens) {
        this.itens = itens;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the shared columns put by the base helper, then adds the plan's own. itens,
        // professorNome and errorMessage are not put.
        ContentValues contentValues = setContentValues(new ContentValues());
        contentValues.put(PLANO_ENSINO_ID, planoEnsinoId);
        contentValues.put(ITEM_ID, itemId);
        contentValues.put(DISCIPLINA_ID, disciplinaId);
        contentValues.put(ANO_LETIVO, anoLetivo);
        contentValues.put(CREATE_BY_SEDUC, createBySeduc);

        return contentValues;
    }
}
