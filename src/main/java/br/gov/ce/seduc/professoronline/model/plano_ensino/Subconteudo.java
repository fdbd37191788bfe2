/*
 * Keeps a subcontent under its parent content through two keys. One is the server key conteudoId,
 * which Gson reads from cd_conteudo; the other is the local conteudoIdSqlite of the content row,
 * which has no JSON key. setConteudo fills both from a Conteudo object, while extract and the
 * plain setters fill them from columns and leave the object null. row and result read cursors
 * through extract and close them. getContentValues writes the shared columns plus this class's
 * own.
 */
package br.gov.ce.seduc.professoronline.model.plano_ensino;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Subcontent of a content, the unit planned and recorded in lessons. May be created offline like
 * Conteudo. Shown by its name.
 */
public class Subconteudo extends EntityEditableOffline {
    @SerializedName("ci_subconteudo")
    private Integer subconteudoId;

    @SerializedName("cd_conteudo")
    private Integer conteudoId;

    /**
     * Local _id of the parent content. It lets a subcontent point at a content made offline whose
     * conteudoId is still null.
     */
    private Integer conteudoIdSqlite;

    @SerializedName("ds_subconteudo")
    private String nome;

    @SerializedName("cd_usuario")
    private Integer usuarioId;

    /**
     * Not a column; loaded by the services for display (content name beside the subcontent).
     */
    private Conteudo conteudo;

    public static final String SUBCONTEUDO_ID = "subconteudo_id";
    public static final String CONTEUDO_ID = "conteudo_id";
    public static final String CONTEUDO_ID_SQLITE = "conteudo_id_sqlite";
    public static final String NOME = "nome";
    public static final String USUARIO_ID = "usuario_id";

    /**
     * Holds conteudo_id_sqlite beside conteudo_id, so both links are saved. Keep extract and
     * getContentValues in step with any column added here.
     */
    public static final String[] PROJECTION = {
            "_id",
            SUBCONTEUDO_ID,
            CONTEUDO_ID,
            CONTEUDO_ID_SQLITE,
            NOME,
            USUARIO_ID,
            "created_at",
            "updated_at",
            "sincronizado",
            "deleted"
    };

    private static Subconteudo extract(Cursor cursor) {
        Subconteudo item = EntityEditableOffline.extract(cursor, new Subconteudo());
        item.setSubconteudoId(getInt(cursor, SUBCONTEUDO_ID));
        item.setConteudoId(getInt(cursor, CONTEUDO_ID));
        item.setConteudoIdSqlite(getInt(cursor, CONTEUDO_ID_SQLITE));
        item.setNome(getString(cursor, NOME));
        item.setUsuarioId(getInt(cursor, USUARIO_ID));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static Subconteudo row(Cursor cursor) {
        Subconteudo item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = extract(cursor);
            }

            // Closed even when no row was read.
            cursor.close();
        }

        return item;
    }

    /**
     * Closes the cursor; empty list when null or empty.
     */
    public static List<Subconteudo> result(Cursor cursor) {
        List<Subconteudo> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The body runs before moveToNext, so the row moveToFirst landed on is not
                // skipped. An empty cursor returns an empty list.
                do {
                    items.add(extract(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return items;
    }

    public Integer getSubconteudoId() {
        return subconteudoId;
    }

    public void setSubconteudoId(Integer subconteudoId) {
        this.subconteudoId = subconteudoId;
    }

    public Integer getConteudoId() {
        return conteudoId;
    }

    public void setConteudoId(Integer conteudoId) {
        this.conteudoId = conteudoId;
    }

    public Integer getConteudoIdSqlite() {
        return conteudoIdSqlite;
    }

    public void setConteudoIdSqlite(Integer conteudoIdSqlite) {
        this.conteudoIdSqlite = conteudoIdSqlite;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Integer getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(Integer usuarioId) {
        this.usuarioId = usuarioId;
    }

    public Conteudo getConteudo() {
        return conteudo;
    }

    /**
     * Copies the content's server and local keys, or clears both when null.
     */
    public void setConteudo(Conteudo conteudo) {
        this.conteudo = conteudo;
        // Example: a content created offline with getId() 12 and no server key gives conteudoId
        // null and conteudoIdSqlite 12. The keys are copies and do not follow later changes to the
        // content.
        if (conteudo != null) {
            conteudoId = conteudo.getConteudoId();
            conteudoIdSqlite = conteudo.getId();
        } else {
            conteudoId = null;
            conteudoIdSqlite = null;
        }
    }

    @Override
    public ContentValues getContentValues() {
        // Shared columns come from the base helper first. The conteudo object itself is not put,
        // only its two keys.
        ContentValues contentValues = setContentValues(new ContentValues());
        contentValues.put(SUBCONTEUDO_ID, subconteudoId);
        contentValues.put(CONTEUDO_ID, conteudoId);
        contentValues.put(CONTEUDO_ID_SQLITE, conteudoIdSqlite);
        contentValues.put(NOME, nome);
        contentValues.put(USUARIO_ID, usuarioId);

        return contentValues;
    }

    @Override
    public String toString() {
        return nome;
    }
}
