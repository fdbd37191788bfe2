/*
 * Maps the teacher's choice of attendance type for one student, class and discipline, stored
 * locally with the sync columns of EntityEditableOffline. extract lets the base class fill "_id"
 * and the sync state first, then reads its own columns. getContentValues starts from the base
 * setContentValues, so "_id" is put only when set. errorMessage travels only in JSON: it is not in
 * PROJECTION, and it is neither read from nor written to the table. A record is identified by
 * turmaId, disciplinaId and alunoId together.
 */
package br.gov.ce.seduc.professoronline.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How a student is attended in one class and discipline, chosen by the teacher (editable offline).
 */
public class TipoAtendimento extends EntityEditableOffline {

    /**
     * The values a teacher can choose; the first one is the default of a student with no record.
     */
    public static final List<String> TIPO_ATENDIMENTO_AVALIABLE =
            Collections.unmodifiableList(Arrays.asList("Presencial", "Remoto", "Híbrido"));

    /**
     * The server's id of the record, kept apart from the local "_id" inherited from
     * EntityEditableOffline.
     */
    @SerializedName("ci_tipo_atendimento")
    private Integer tipoAtendimentoId;

    @SerializedName("cd_turma")
    private Integer turmaId;

    @SerializedName("cd_disciplina")
    private Integer disciplinaId;

    @SerializedName("cd_aluno")
    private Integer alunoId;

    /**
     * The chosen value, one of TIPO_ATENDIMENTO_AVALIABLE when set by the teacher.
     */
    @SerializedName("ds_tipo_atendimento")
    private String tipoAtendimento;

    /**
     * Only in the server's answer to an upload: why it refused the record (not stored).
     */
    @SerializedName("error_message")
    private String errorMessage;

    public static final String TIPO_ATENDIMENTO_ID = "tipo_atendimento_id";
    public static final String TURMA_ID = "turma_id";
    public static final String DISCIPLINA_ID = "disciplina_id";
    public static final String ALUNO_ID = "aluno_id";
    public static final String TIPO_ATENDIMENTO = "tipo_atendimento";

    /**
     * The last four entries are the column names of the base class's CREATED_AT, UPDATED_AT,
     * SINCRONIZADO and DELETED, written as literals. They must stay, because
     * EntityEditableOffline.extract reads them by name and a missing one throws.
     */
    public static final String[] PROJECTION = {
            "_id",
            TIPO_ATENDIMENTO_ID,
            TURMA_ID,
            DISCIPLINA_ID,
            ALUNO_ID,
            TIPO_ATENDIMENTO,
            "created_at",
            "updated_at",
            "sincronizado",
            "deleted"
    };

    private static TipoAtendimento extract(Cursor cursor) {
        // Fills the base fields on a fresh instance and gets the same instance back, typed as
        // TipoAtendimento, before adding this class's columns.
        TipoAtendimento item = EntityEditableOffline.extract(cursor, new TipoAtendimento());
        item.setTipoAtendimentoId(getInt(cursor, TIPO_ATENDIMENTO_ID));
        item.setTurmaId(getInt(cursor, TURMA_ID));
        item.setDisciplinaId(getInt(cursor, DISCIPLINA_ID));
        item.setAlunoId(getInt(cursor, ALUNO_ID));
        item.setTipoAtendimento(getString(cursor, TIPO_ATENDIMENTO));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static TipoAtendimento row(Cursor cursor) {
        TipoAtendimento item = null;
        if (cursor != null) {
            // Only the first row is read; the cursor is closed in every case.
            if (cursor.moveToFirst()) {
                item = extract(cursor);
            }

            cursor.close();
        }

        return item;
    }

    /**
     * Closes the cursor; empty list when null or empty.
     */
    public static List<TipoAtendimento> result(Cursor cursor) {
        List<TipoAtendimento> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // A do-while, because moveToFirst already sits on the first row.
                do {
                    items.add(extract(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return items;
    }

    public Integer getTipoAtendimentoId() {
        return tipoAtendimentoId;
    }

    public void setTipoAtendimentoId(Integer tipoAtendimentoId) {
        this.tipoAtendimentoId = tipoAtendimentoId;
    }

    public Integer getTurmaId() {
        return turmaId;
    }

    public void setTurmaId(Integer turmaId) {
        this.turmaId = turmaId;
    }

    public Integer getDisciplinaId() {
        return disciplinaId;
    }

    public void setDisciplinaId(Integer disciplinaId) {
        this.disciplinaId = disciplinaId;
    }

    public Integer getAlunoId() {
        return alunoId;
    }

    public void setAlunoId(Integer alunoId) {
        this.alunoId = alunoId;
    }

    public String getTipoAtendimento() {
        return tipoAtendimento;
    }

    public void setTipoAtendimento(String tipoAtendimento) {
        this.tipoAtendimento = tipoAtendimento;
    }

    /**
     * Has no setter; only Gson fills it from the server's answer.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public ContentValues getContentValues() {
        // Unlike the other models, "_id" is present only when id is set. The created/updated dates
        // go in as longs and the sync flags as Booleans. errorMessage is never written.
        ContentValues contentValues = setContentValues(new ContentValues());
        contentValues.put(TIPO_ATENDIMENTO_ID, tipoAtendimentoId);
        contentValues.put(TURMA_ID, turmaId);
        contentValues.put(DISCIPLINA_ID, disciplinaId);
        contentValues.put(ALUNO_ID, alunoId);
        contentValues.put(TIPO_ATENDIMENTO, tipoAtendimento);

        return contentValues;
    }
}
