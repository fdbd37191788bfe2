/*
 * Maps one lesson's attendance header between JSON through Gson's annotations, a database row read
 * by extract and the row/result helpers, and the ContentValues built by getContentValues. Unlike
 * the assessment group, its errorMessage is a real column with a setter, so a refusal from the
 * server persists in the database. The per-student rows travel only in the alunos list, which
 * getAlunos creates on first use.
 */
package br.gov.ce.seduc.professoronline.model.frequencia;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Attendance of one lesson (class, discipline, day and lesson number); the students' presences are
 * rows of frequencia_aluno (sub-table of FrequenciaContentProvider).
 */
public class Frequencia extends EntityEditableOffline {
    @SerializedName("ci_frequencia")
    private Integer frequenciaId;

    @SerializedName("cd_turma")
    private Integer turmaId;

    @SerializedName("cd_disciplina")
    private Integer disciplinaId;

    /**
     * The date is stored through toLong and read back through getDate, so those two helpers must
     * agree on the encoding.
     */
    @SerializedName("dt_aula")
    private Date dataAula;

    @SerializedName("nr_aula")
    private Integer numeroAula;

    /**
     * Set when the server refused the record; the row then stays unsynchronized.
     */
    @SerializedName("error_message")
    private String errorMessage;

    /**
     * Not a column; loaded and saved by the services through the sub-table.
     */
    @SerializedName("alunos")
    private List<FrequenciaAluno> alunos;

    public static final String FREQUENCIA_ID = "frequencia_id";
    public static final String TURMA_ID = "turma_id";
    public static final String DISCIPLINA_ID = "disciplina_id";
    public static final String DATA_AULA = "data_aula";
    public static final String NUMERO_AULA = "numero_aula";
    public static final String ERROR_MESSAGE = "error_message";

    /**
     * Projection for queries on this table, including error_message. A column added to extract and
     * getContentValues must be listed here too.
     */
    public static final String[] PROJECTION = {
            "_id",
            FREQUENCIA_ID,
            TURMA_ID,
            DISCIPLINA_ID,
            DATA_AULA,
            NUMERO_AULA,
            ERROR_MESSAGE,
            "created_at",
            "updated_at",
            "sincronizado",
            "deleted"
    };

    /**
     * The base extract fills the new object first, and then this table's columns, the date
     * included, are read at the cursor's current position.
     */
    private static Frequencia extract(Cursor cursor) {
        Frequencia item = EntityEditableOffline.extract(cursor, new Frequencia());
        item.setFrequenciaId(getInt(cursor, FREQUENCIA_ID));
        item.setTurmaId(getInt(cursor, TURMA_ID));
        item.setDisciplinaId(getInt(cursor, DISCIPLINA_ID));
        item.setDataAula(getDate(cursor, DATA_AULA));
        item.setNumeroAula(getInt(cursor, NUMERO_AULA));
        item.setErrorMessage(getString(cursor, ERROR_MESSAGE));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static Frequencia row(Cursor cursor) {
        Frequencia item = null;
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
    public static List<Frequencia> result(Cursor cursor) {
        List<Frequencia> items = new ArrayList<>();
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

    public Integer getFrequenciaId() {
        return frequenciaId;
    }

    public void setFrequenciaId(Integer frequenciaId) {
        this.frequenciaId = frequenciaId;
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

    public Date getDataAula() {
        return dataAula;
    }

    public void setDataAula(Date dataAula) {
        this.dataAula = dataAula;
    }

    public Integer getNumeroAula() {
        return numeroAula;
    }

    public void setNumeroAula(Integer numeroAula) {
        this.numeroAula = numeroAula;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<FrequenciaAluno> getAlunos() {
        // The new list is kept in the field, so students added to the returned list stay attached.
        // Calling setAlunos(null) brings back lazy creation.
        if (alunos == null) {
            alunos = new ArrayList<>();
        }
        return alunos;
    }

    public void setAlunos(List<FrequenciaAluno> alunos) {
        this.alunos = alunos;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = setContentValues(new ContentValues());
        contentValues.put(FREQUENCIA_ID, frequenciaId);
        contentValues.put(TURMA_ID, turmaId);
        contentValues.put(DISCIPLINA_ID, disciplinaId);
        contentValues.put(DATA_AULA, toLong(dataAula));
        contentValues.put(NUMERO_AULA, numeroAula);
        // The error is written back on every save, so a message set by the server stays on the row
        // until setErrorMessage(null) clears it.
        contentValues.put(ERROR_MESSAGE, errorMessage);

        return contentValues;
    }
}
