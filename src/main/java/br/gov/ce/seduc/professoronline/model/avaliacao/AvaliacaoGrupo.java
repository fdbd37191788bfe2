/*
 * Maps one assessment group between JSON through Gson's annotations, a database row read by
 * extract and the row/result helpers, and the ContentValues built by getContentValues. Class,
 * discipline and period ids identify the group. The group carries its calculation type as an enum,
 * which is stored by constant name. Its assessments and any server error message exist only in
 * JSON and memory, and getAvaliacoes creates the list on first use. The nested Media holds one
 * student's computed average with the grades behind it and is never stored.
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
 * The assessments of one class, discipline and period, with the way their average is calculated
 * (main table of AvaliacaoContentProvider).
 */
public class AvaliacaoGrupo extends EntityEditableOffline {
    @SerializedName("ci_avaliacao_grupo")
    private Integer avaliacaoGrupoId;

    @SerializedName("cd_turma")
    private Integer turmaId;

    @SerializedName("cd_disciplina")
    private Integer disciplinaId;

    @SerializedName("nr_periodo")
    private Integer periodoId;

    @SerializedName("tp_calculo")
    private AvaliacaoCalculoType tipo;

    /**
     * Not a column; loaded by the services from the avaliacao sub-table.
     */
    @SerializedName("avaliacoes")
    private List<Avaliacao> avaliacoes;

    /**
     * Not a column; set by the server on a group it refuses.
     */
    @SerializedName("error_message")
    private String errorMessage;

    public static final String AVALIACAO_GRUPO_ID = "avaliacao_grupo_id";
    public static final String TURMA_ID = "turma_id";
    public static final String DISCIPLINA_ID = "disciplina_id";
    public static final String PERIODO_ID = "periodo_id";
    public static final String TIPO = "tipo";

    /**
     * Projection for queries on this table. A column added to extract and getContentValues must
     * also be listed here for row and result to read it.
     */
    public static final String[] PROJECTION = {
            "_id",
            AVALIACAO_GRUPO_ID,
            TURMA_ID,
            DISCIPLINA_ID,
            PERIODO_ID,
            TIPO,
            "created_at",
            "updated_at",
            "sincronizado",
            "deleted"
    };

    /**
     * The base extract fills the new object first, and then this table's columns are read at the
     * cursor's current position. A tipo stored as "ARITMETICA" comes back as ARITMETICA, and a
     * null column gives a null tipo. A label or an unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    private static AvaliacaoGrupo extract(Cursor cursor) {
        AvaliacaoGrupo item = EntityEditableOffline.extract(cursor, new AvaliacaoGrupo());
        item.setAvaliacaoGrupoId(getInt(cursor, AVALIACAO_GRUPO_ID));
        item.setTurmaId(getInt(cursor, TURMA_ID));
        item.setDisciplinaId(getInt(cursor, DISCIPLINA_ID));
        item.setPeriodoId(getInt(cursor, PERIODO_ID));
        String tipo = getString(cursor, TIPO);
        item.setTipo(tipo != null ? AvaliacaoCalculoType.valueOf(tipo) : null);
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static AvaliacaoGrupo row(Cursor cursor) {
        AvaliacaoGrupo item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = extract(cursor);
            }

            // The cursor is closed on every non-null path, whether a row was found or not, so
            // callers must not reuse it.
            cursor.close();
        }

        return item;
    }

    /**
     * Closes the cursor; empty list when null or empty.
     */
    public static List<AvaliacaoGrupo> result(Cursor cursor) {
        List<AvaliacaoGrupo> items = new ArrayList<>();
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

    public Integer getAvaliacaoGrupoId() {
        return avaliacaoGrupoId;
    }

    public void setAvaliacaoGrupoId(Integer avaliacaoGrupoId) {
        this.avaliacaoGrupoId = avaliacaoGrupoId;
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

    public Integer getPeriodoId() {
        return periodoId;
    }

    public void setPeriodoId(Integer periodoId) {
        this.periodoId = periodoId;
    }

    public AvaliacaoCalculoType getTipo() {
        return tipo;
    }

    public void setTipo(AvaliacaoCalculoType tipo) {
        this.tipo = tipo;
    }

    /**
     * Never null: the screens test isEmpty() and index it directly.
     */
    public List<Avaliacao> getAvaliacoes() {
        // The new list is stored in the field, so items a caller adds to the returned list stay in
        // the group. Calling setAvaliacoes(null) brings back this lazy creation.
        if (avaliacoes == null) {
            avaliacoes = new ArrayList<>();
        }
        return avaliacoes;
    }

    public void setAvaliacoes(List<Avaliacao> avaliacoes) {
        this.avaliacoes = avaliacoes;
    }

    /**
     * The field has no setter and no column, and extract never sets it. Groups read through row or
     * result therefore return null here, and only Gson fills the field.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = setContentValues(new ContentValues());
        contentValues.put(AVALIACAO_GRUPO_ID, avaliacaoGrupoId);
        contentValues.put(TURMA_ID, turmaId);
        contentValues.put(DISCIPLINA_ID, disciplinaId);
        contentValues.put(PERIODO_ID, periodoId);
        // Stored as name(), the form extract expects back. getByLabel is meant for the user-facing
        // labels, not for this column.
        contentValues.put(TIPO, tipo != null ? tipo.name() : null);

        return contentValues;
    }

    /**
     * A student's average in a group, with the grades it was computed from (not stored).
     */
    public static class Media {
        private Aluno aluno;
        private AvaliacaoCalculoType type;
        private Double media;
        /**
         * Both lists start empty and have no setters, so callers fill them through the getters.
         * pontosExtra is kept apart from notas, while recuperacaoParalela holds at most one grade.
         */
        private List<AvaliacaoNota> notas = new ArrayList<>();
        private List<AvaliacaoNota> pontosExtra = new ArrayList<>();
        private AvaliacaoNota recuperacaoParalela;

        public Aluno getAluno() {
            return aluno;
        }

        public void setAluno(Aluno aluno) {
            this.aluno = aluno;
        }

        public AvaliacaoCalculoType getType() {
            return type;
        }

        public void setType(AvaliacaoCalculoType type) {
            this.type = type;
        }

        public Double getMedia() {
            return media;
        }

        public void setMedia(Double media) {
            this.media = media;
        }

        public List<AvaliacaoNota> getNotas() {
            return notas;
        }

        public List<AvaliacaoNota> getPontosExtra() {
            return pontosExtra;
        }

        public AvaliacaoNota getRecuperacaoParalela() {
            return recuperacaoParalela;
        }

        public void setRecuperacaoParalela(AvaliacaoNota recuperacaoParalela) {
            this.recuperacaoParalela = recuperacaoParalela;
        }
    }
}
