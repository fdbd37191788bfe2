/*
 * Maps one student's grade in one assessment between JSON through Gson's annotations, a database
 * row read by extract and the row/result helpers, and the ContentValues built by getContentValues.
 * It refers to its assessment by the server key avaliacaoId and the local key avaliacaoIdSqlite,
 * which setAvaliacao keeps in step. It refers to its student by alunoId. The linked Avaliacao and
 * Aluno objects are transient and live in memory only.
 */
package br.gov.ce.seduc.professoronline.model.avaliacao;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A student's grade in an assessment (third table of AvaliacaoContentProvider). A null nota means
 * no grade entered.
 */
public class AvaliacaoNota extends EntityEditableOffline {
    @SerializedName("ci_avaliacao_nota")
    private Integer avaliacaoNotaId;

    @SerializedName("cd_avaliacao")
    private Integer avaliacaoId;

    private Integer avaliacaoIdSqlite;

    @SerializedName("cd_aluno")
    private Integer alunoId;

    /**
     * This is a Double, so a missing grade is null rather than 0.0. Code that averages grades must
     * skip nulls instead of unboxing them.
     */
    @SerializedName("nr_nota")
    private Double nota;

    /**
     * Transient, so Gson does not follow the assessment back to its grades; filled by callers.
     */
    private transient Avaliacao avaliacao;
    /**
     * Unlike avaliacao, setting this field does not touch alunoId, so callers must keep the two
     * consistent themselves.
     */
    private transient Aluno aluno;

    public static final String AVALIACAO_NOTA_ID = "avaliacao_nota_id";
    public static final String AVALIACAO_ID = "avaliacao_id";
    public static final String AVALIACAO_ID_SQLITE = "avaliacao_id_sqlite";
    public static final String ALUNO_ID = "aluno_id";
    public static final String NOTA = "nota";

    public static final String[] PROJECTION = {
            "_id",
            AVALIACAO_NOTA_ID,
            AVALIACAO_ID,
            AVALIACAO_ID_SQLITE,
            ALUNO_ID,
            NOTA,
            "created_at",
            "updated_at",
            "sincronizado",
            "deleted"
    };

    /**
     * The base extract fills the new object first, and then this table's columns are read at the
     * cursor's current position.
     */
    private static AvaliacaoNota extract(Cursor cursor) {
        AvaliacaoNota item = EntityEditableOffline.extract(cursor, new AvaliacaoNota());
        item.setAvaliacaoNotaId(getInt(cursor, AVALIACAO_NOTA_ID));
        item.setAvaliacaoId(getInt(cursor, AVALIACAO_ID));
        item.setAvaliacaoIdSqlite(getInt(cursor, AVALIACAO_ID_SQLITE));
        item.setAlunoId(getInt(cursor, ALUNO_ID));
        item.setNota(getDouble(cursor, NOTA));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static AvaliacaoNota row(Cursor cursor) {
        AvaliacaoNota item = null;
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
    public static List<AvaliacaoNota> result(Cursor cursor) {
        List<AvaliacaoNota> items = new ArrayList<>();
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

    public Integer getAvaliacaoNotaId() {
        return avaliacaoNotaId;
    }

    public void setAvaliacaoNotaId(Integer avaliacaoNotaId) {
        this.avaliacaoNotaId = avaliacaoNotaId;
    }

    public Integer getAvaliacaoId() {
        return avaliacaoId;
    }

    public void setAvaliacaoId(Integer avaliacaoId) {
        this.avaliacaoId = avaliacaoId;
    }

    public Integer getAvaliacaoIdSqlite() {
        return avaliacaoIdSqlite;
    }

    public void setAvaliacaoIdSqlite(Integer avaliacaoIdSqlite) {
        this.avaliacaoIdSqlite = avaliacaoIdSqlite;
    }

    public Integer getAlunoId() {
        return alunoId;
    }

    public void setAlunoId(Integer alunoId) {
        this.alunoId = alunoId;
    }

    public Double getNota() {
        return nota;
    }

    public void setNota(Double nota) {
        this.nota = nota;
    }

    public Avaliacao getAvaliacao() {
        return avaliacao;
    }

    /**
     * Also copies the assessment's server and local keys, or clears both when null.
     */
    public void setAvaliacao(Avaliacao avaliacao) {
        this.avaliacao = avaliacao;
        if (avaliacao != null) {
            avaliacaoId = avaliacao.getAvaliacaoId();
            // The keys are copied once. A key the assessment receives later does not reach this
            // grade until setAvaliacao is called again.
            avaliacaoIdSqlite = avaliacao.getId();
        } else {
            avaliacaoId = null;
            avaliacaoIdSqlite = null;
        }
    }

    public Aluno getAluno() {
        return aluno;
    }

    public void setAluno(Aluno aluno) {
        this.aluno = aluno;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = setContentValues(new ContentValues());
        contentValues.put(AVALIACAO_NOTA_ID, avaliacaoNotaId);
        contentValues.put(AVALIACAO_ID, avaliacaoId);
        contentValues.put(AVALIACAO_ID_SQLITE, avaliacaoIdSqlite);
        contentValues.put(ALUNO_ID, alunoId);
        // A null nota is put as is, which keeps "no grade" distinct from a grade of zero in the
        // row.
        contentValues.put(NOTA, nota);

        return contentValues;
    }
}
