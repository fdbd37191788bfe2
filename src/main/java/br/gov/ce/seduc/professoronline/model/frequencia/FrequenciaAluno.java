/*
 * Maps one student's presence in one lesson between JSON through Gson's annotations, a database
 * row read by extract and the row/result helpers, and the ContentValues built by getContentValues.
 * It points at its parent Frequencia by the server key frequenciaId and the local key
 * frequenciaIdSqlite, and at the student by alunoId. No method here links the parent object, so
 * callers set both parent keys themselves.
 */
package br.gov.ce.seduc.professoronline.model.frequencia;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One student's presence in one lesson: a row of the frequencia_aluno table, child of Frequencia.
 */
public class FrequenciaAluno extends EntityEditableOffline {
    @SerializedName("ci_frequencia_aluno")
    private Integer frequenciaAlunoId;

    @SerializedName("cd_frequencia")
    private Integer frequenciaId;

    /**
     * Local key of the parent, needed while the parent has no server id yet.
     */
    private Integer frequenciaIdSqlite;

    @SerializedName("cd_aluno")
    private Integer alunoId;

    /**
     * This is a Boolean, so null stays distinct from false. AlunoFrequenciaPojo.getFrequencia
     * starts each new row at true.
     */
    @SerializedName("fl_presente")
    private Boolean presente;

    public static final String FREQUENCIA_ALUNO_ID = "frequencia_aluno_id";
    public static final String FREQUENCIA_ID = "frequencia_id";
    public static final String FREQUENCIA_ID_SQLITE = "frequencia_id_sqlite";
    public static final String ALUNO_ID = "aluno_id";
    public static final String PRESENTE = "presente";

    /**
     * Projection for queries on this table. A column added to extract and getContentValues must be
     * listed here too for row and result to read it.
     */
    public static final String[] PROJECTION = {
            "_id",
            FREQUENCIA_ALUNO_ID,
            FREQUENCIA_ID,
            FREQUENCIA_ID_SQLITE,
            ALUNO_ID,
            PRESENTE,
            "created_at",
            "updated_at",
            "sincronizado",
            "deleted"
    };

    /**
     * The base extract fills the new object first, and then this table's columns are read at the
     * cursor's current position without moving it.
     */
    private static FrequenciaAluno extract(Cursor cursor) {
        FrequenciaAluno item = EntityEditableOffline.extract(cursor, new FrequenciaAluno());
        item.setFrequenciaAlunoId(getInt(cursor, FREQUENCIA_ALUNO_ID));
        item.setFrequenciaId(getInt(cursor, FREQUENCIA_ID));
        item.setFrequenciaIdSqlite(getInt(cursor, FREQUENCIA_ID_SQLITE));
        item.setAlunoId(getInt(cursor, ALUNO_ID));
        item.setPresente(getBoolean(cursor, PRESENTE));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static FrequenciaAluno row(Cursor cursor) {
        FrequenciaAluno item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = extract(cursor);
            }

            // The cursor is closed whether or not a row was found, so callers must not reuse it.
            cursor.close();
        }

        return item;
    }

    /**
     * Closes the cursor; empty list when null or empty.
     */
    public static List<FrequenciaAluno> result(Cursor cursor) {
        List<FrequenciaAluno> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // This is a do-while because moveToFirst already stands on the first row; a loop
                // that began with moveToNext would skip that row.
                do {
                    items.add(extract(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return items;
    }

    public Integer getFrequenciaAlunoId() {
        return frequenciaAlunoId;
    }

    public void setFrequenciaAlunoId(Integer frequenciaAlunoId) {
        this.frequenciaAlunoId = frequenciaAlunoId;
    }

    public Integer getFrequenciaId() {
        return frequenciaId;
    }

    public void setFrequenciaId(Integer frequenciaId) {
        this.frequenciaId = frequenciaId;
    }

    public Integer getFrequenciaIdSqlite() {
        return frequenciaIdSqlite;
    }

    public void setFrequenciaIdSqlite(Integer frequenciaIdSqlite) {
        this.frequenciaIdSqlite = frequenciaIdSqlite;
    }

    public Integer getAlunoId() {
        return alunoId;
    }

    public void setAlunoId(Integer alunoId) {
        this.alunoId = alunoId;
    }

    public Boolean getPresente() {
        return presente;
    }

    public void setPresente(Boolean presente) {
        this.presente = presente;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = setContentValues(new ContentValues());
        contentValues.put(FREQUENCIA_ALUNO_ID, frequenciaAlunoId);
        contentValues.put(FREQUENCIA_ID, frequenciaId);
        // Both parent keys are written as held, null included; nothing here fills frequenciaId
        // from frequenciaIdSqlite.
        contentValues.put(FREQUENCIA_ID_SQLITE, frequenciaIdSqlite);
        contentValues.put(ALUNO_ID, alunoId);
        contentValues.put(PRESENTE, presente);

        return contentValues;
    }
}
