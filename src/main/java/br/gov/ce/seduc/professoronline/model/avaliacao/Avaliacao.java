/*
 * Maps one assessment between three forms: a JSON object through Gson's field annotations, a
 * database row read by extract and the row/result helpers, and the ContentValues built by
 * getContentValues. The assessment refers to its group twice: by the server key avaliacaoGrupoId
 * and by the group's local row key avaliacaoGrupoIdSqlite. setAvaliacaoGrupo keeps both keys in
 * step with the in-memory group object. The grades list exists only in JSON and memory and has no
 * column here.
 */
package br.gov.ce.seduc.professoronline.model.avaliacao;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Assessment of a group (sub-table of AvaliacaoContentProvider). Passed between screens as a
 * Serializable extra.
 */
public class Avaliacao extends EntityEditableOffline {
    @SerializedName("ci_avaliacao")
    private Integer avaliacaoId;

    @SerializedName("cd_avaliacao_grupo")
    private Integer avaliacaoGrupoId;

    private Integer avaliacaoGrupoIdSqlite;

    @SerializedName("ds_avaliacao")
    private String nome;

    @SerializedName("nr_peso")
    private Integer peso;

    @SerializedName("tp_avaliacao")
    private TipoAvaliacao tipo;

    /**
     * Not a column; loaded by the services when the grades are needed.
     */
    @SerializedName("notas")
    private List<AvaliacaoNota> notas;

    /**
     * Transient: the group holds this assessment in its own list.
     */
    private transient AvaliacaoGrupo avaliacaoGrupo;

    public static final String AVALIACAO_ID = "avaliacao_id";
    public static final String AVALIACAO_GRUPO_ID = "avaliacao_grupo_id";
    public static final String AVALIACAO_GRUPO_ID_SQLITE = "avaliacao_grupo_id_sqlite";
    public static final String NOME = "nome";
    public static final String PESO = "peso";
    public static final String TIPO = "tipo";

    /**
     * Projection for queries on this table. A column added to extract and getContentValues must
     * also be listed here, or row and result cannot read it.
     */
    public static final String[] PROJECTION = {
            "_id",
            AVALIACAO_ID,
            AVALIACAO_GRUPO_ID,
            AVALIACAO_GRUPO_ID_SQLITE,
            NOME,
            PESO,
            TIPO,
            "created_at",
            "updated_at",
            "sincronizado",
            "deleted"
    };

    /**
     * The base extract fills the new object first, and then this table's own columns are read at
     * the cursor's current position without moving it. The tipo column holds the constant name
     * that getContentValues writes, such as "PONTO_EXTRA", so valueOf finds it. A stored label
     * such as "Ponto extra" would make valueOf throw IllegalArgumentException.
     */
    private static Avaliacao extract(Cursor cursor) {
        Avaliacao item = EntityEditableOffline.extract(cursor, new Avaliacao());
        item.setAvaliacaoId(getInt(cursor, AVALIACAO_ID));
        item.setAvaliacaoGrupoId(getInt(cursor, AVALIACAO_GRUPO_ID));
        item.setAvaliacaoGrupoIdSqlite(getInt(cursor, AVALIACAO_GRUPO_ID_SQLITE));
        item.setNome(getString(cursor, NOME));
        item.setPeso(getInt(cursor, PESO));
        String tipo = getString(cursor, TIPO);
        item.setTipo(tipo != null ? TipoAvaliacao.valueOf(tipo) : null);
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static Avaliacao row(Cursor cursor) {
        Avaliacao item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = extract(cursor);
            }

            // The cursor is closed whether or not a row was found, so the caller must not use it
            // after this call.
            cursor.close();
        }

        return item;
    }

    /**
     * Closes the cursor; empty list when null or empty.
     */
    public static List<Avaliacao> result(Cursor cursor) {
        List<Avaliacao> items = new ArrayList<>();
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

    public Integer getAvaliacaoId() {
        return avaliacaoId;
    }

    public void setAvaliacaoId(Integer avaliacaoId) {
        this.avaliacaoId = avaliacaoId;
    }

    public Integer getAvaliacaoGrupoId() {
        return avaliacaoGrupoId;
    }

    public void setAvaliacaoGrupoId(Integer avaliacaoGrupoId) {
        this.avaliacaoGrupoId = avaliacaoGrupoId;
    }

    public Integer getAvaliacaoGrupoIdSqlite() {
        return avaliacaoGrupoIdSqlite;
    }

    public void setAvaliacaoGrupoIdSqlite(Integer avaliacaoGrupoIdSqlite) {
        this.avaliacaoGrupoIdSqlite = avaliacaoGrupoIdSqlite;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Integer getPeso() {
        return peso;
    }

    public void setPeso(Integer peso) {
        this.peso = peso;
    }

    public TipoAvaliacao getTipo() {
        return tipo;
    }

    public void setTipo(TipoAvaliacao tipo) {
        this.tipo = tipo;
    }

    /**
     * Unlike AvaliacaoGrupo.getAvaliacoes, this returns null until setNotas is called or Gson
     * fills the field.
     */
    public List<AvaliacaoNota> getNotas() {
        return notas;
    }

    public void setNotas(List<AvaliacaoNota> notas) {
        this.notas = notas;
    }

    public AvaliacaoGrupo getAvaliacaoGrupo() {
        return avaliacaoGrupo;
    }

    /**
     * Also copies the group's server and local keys, or clears both when null.
     */
    public void setAvaliacaoGrupo(AvaliacaoGrupo avaliacaoGrupo) {
        // Gson leaves out the transient group object, so these copied keys are what reach JSON and
        // getContentValues.
        this.avaliacaoGrupo = avaliacaoGrupo;
        if (avaliacaoGrupo != null) {
            avaliacaoGrupoId = avaliacaoGrupo.getAvaliacaoGrupoId();
            avaliacaoGrupoIdSqlite = avaliacaoGrupo.getId();
        } else {
            avaliacaoGrupoId = null;
            avaliacaoGrupoIdSqlite = null;
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = setContentValues(new ContentValues());
        contentValues.put(AVALIACAO_ID, avaliacaoId);
        contentValues.put(AVALIACAO_GRUPO_ID, avaliacaoGrupoId);
        contentValues.put(AVALIACAO_GRUPO_ID_SQLITE, avaliacaoGrupoIdSqlite);
        contentValues.put(NOME, nome);
        contentValues.put(PESO, peso);
        // Stores name() rather than label(), because name() is the form extract's valueOf expects
        // back.
        contentValues.put(TIPO, tipo != null ? tipo.name() : null);

        return contentValues;
    }
}
