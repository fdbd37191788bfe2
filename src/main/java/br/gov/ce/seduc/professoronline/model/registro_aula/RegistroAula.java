/*
 * Represents a lesson record: what a teacher taught to one class group in one subject on one date,
 * with its list of content items. EntityEditableOffline's extract and setContentValues handle the
 * shared columns such as created_at, sincronizado and deleted, and this class adds its own columns
 * on top. The items are not stored in this row. equals and hashCode treat two records as the same
 * when class group, subject and date match, whatever their ids.
 */
package br.gov.ce.seduc.professoronline.model.registro_aula;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.util.DataUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegistroAula extends EntityEditableOffline implements Serializable {
    @SerializedName("ci_registro_aula")
    private Integer registroAulaId;

    @SerializedName("ds_registro_aula")
    private String descricao;

    @SerializedName("cd_professor")
    private Integer professorId;

    @SerializedName("cd_turma")
    private Integer turmaId;

    @SerializedName("cd_disciplina")
    private Integer disciplinaId;

    @SerializedName("dt_registro")
    private Date dataRegistro;

    /**
     * Filled from JSON or by the caller. extract and getContentValues ignore it, and both contains
     * methods need it to be non-null.
     */
    private List<RegistroAulaItem> itens;

    /**
     * Both fields are transient, so Gson and Java serialization skip them, and this class's
     * extract never sets them.
     */
    private transient Turma turma;
    private transient Disciplina disciplina;

    @SerializedName("error_message")
    private String errorMessage;

    public static final String REGISTRO_AULA_ID = "registro_aula_id";
    public static final String DESCRICAO = "descricao";
    public static final String PROFESSOR_ID = "professor_id";
    public static final String TURMA_ID = "turma_id";
    public static final String DISCIPLINA_ID = "disciplina_id";
    public static final String DATA_REGISTRO = "data_registro";
    public static final String ERROR_MESSAGE = "error_message";

    public static final String[] PROJECTION = {
            "_id",
            REGISTRO_AULA_ID,
            DESCRICAO,
            PROFESSOR_ID,
            TURMA_ID,
            DISCIPLINA_ID,
            DATA_REGISTRO,
            "created_at",
            "updated_at",
            "sincronizado",
            "deleted",
            ERROR_MESSAGE,
    };

    /**
     * Passes a new instance to EntityEditableOffline.extract for the shared columns, then sets
     * this class's own columns from the row the cursor is on.
     */
    private static RegistroAula extract(Cursor cursor) {
        RegistroAula item = EntityEditableOffline.extract(cursor, new RegistroAula());
        item.setRegistroAulaId(getInt(cursor, REGISTRO_AULA_ID));
        item.setDescricao(getString(cursor, DESCRICAO));
        item.setProfessorId(getInt(cursor, PROFESSOR_ID));
        item.setTurmaId(getInt(cursor, TURMA_ID));
        item.setDisciplinaId(getInt(cursor, DISCIPLINA_ID));
        item.setDataRegistro(getDate(cursor, DATA_REGISTRO));
        item.setErrorMessage(getString(cursor, ERROR_MESSAGE));

        return item;
    }

    /**
     * Returns the first row, or null for a null or empty cursor, and closes a non-null cursor
     * either way. itens is not loaded.
     */
    public static RegistroAula row(Cursor cursor) {
        RegistroAula item = null;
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
    public static List<RegistroAula> result(Cursor cursor) {
        List<RegistroAula> items = new ArrayList<>();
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

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Turma getTurma() {
        return turma;
    }

    public void setTurma(Turma turma) {
        this.turma = turma;
    }

    public Disciplina getDisciplina() {
        return disciplina;
    }

    public void setDisciplina(Disciplina disciplina) {
        this.disciplina = disciplina;
    }

    public Integer getRegistroAulaId() {
        return registroAulaId;
    }

    public void setRegistroAulaId(Integer registroAulaId) {
        this.registroAulaId = registroAulaId;
    }

    public Integer getProfessorId() {
        return professorId;
    }

    public void setProfessorId(Integer professorId) {
        this.professorId = professorId;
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

    public Date getDataRegistro() {
        return dataRegistro;
    }

    /**
     * Every date stored here goes through DataUtils.clearTime, including dates set by extract.
     * equals and hashCode therefore compare the value that method returns, not the raw input.
     */
    public void setDataRegistro(Date dataRegistro) {
        this.dataRegistro = DataUtils.clearTime(dataRegistro);
    }

    public List<RegistroAulaItem> getItens() {
        return itens;
    }

    public void setItens(List<RegistroAulaItem> itens) {
        this.itens = itens;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Matches on the local SQLite subcontent id. It returns true as soon as any item's
     * subconteudoIdSqlite equals the plan item's, and false when the argument or its id is null.
     */
    public boolean contains(PlanoEnsinoItem planoEnsinoItem) {
        if (planoEnsinoItem != null && planoEnsinoItem.getSubconteudoIdSqlite() != null) {
            for (RegistroAulaItem item : itens) {
                if (planoEnsinoItem.getSubconteudoIdSqlite().equals(item.getSubconteudoIdSqlite())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the Subconteudo's getId, which is the same value RegistroAulaItem.setSubconteudo copies
     * into subconteudoIdSqlite. An item built from this Subconteudo therefore matches.
     */
    public boolean contains(Subconteudo subconteudo) {
        if (subconteudo != null && subconteudo.getId() != null) {
            for (RegistroAulaItem item : itens) {
                if (subconteudo.getId().equals(item.getSubconteudoIdSqlite())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The shared columns come from setContentValues. The date is written as epoch milliseconds
     * from getTime, or as null when unset, and itens is not written.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = setContentValues(new ContentValues());
        contentValues.put(REGISTRO_AULA_ID, registroAulaId);
        contentValues.put(DESCRICAO, descricao);
        contentValues.put(PROFESSOR_ID, professorId);
        contentValues.put(TURMA_ID, turmaId);
        contentValues.put(DISCIPLINA_ID, disciplinaId);
        contentValues.put(DATA_REGISTRO, dataRegistro != null ? dataRegistro.getTime() : null);
        contentValues.put(ERROR_MESSAGE, errorMessage);

        return contentValues;
    }

    /**
     * Ignores the ids, the description and the items. Two records for the same turma, disciplina
     * and date are equal, so a set or a list lookup treats them as one lesson record.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegistroAula that = (RegistroAula) o;

        if (turmaId != null ? !turmaId.equals(that.turmaId) : that.turmaId != null) return false;
        if (disciplinaId != null ? !disciplinaId.equals(that.disciplinaId) : that.disciplinaId != null) return false;
        return dataRegistro != null ? dataRegistro.equals(that.dataRegistro) : that.dataRegistro == null;
    }

    /**
     * Hashes the same three fields as equals, chained with the multiplier 31, so records that are
     * equal share a hash.
     */
    @Override
    public int hashCode() {
        int result = turmaId != null ? turmaId.hashCode() : 0;
        result = 31 * result + (disciplinaId != null ? disciplinaId.hashCode() : 0);
        result = 31 * result + (dataRegistro != null ? dataRegistro.hashCode() : 0);
        return result;
    }
}
