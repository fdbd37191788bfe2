/*
 * Keeps a discipline content that can be downloaded or made on the device. Gson fills it from JSON
 * by the SerializedName keys. extract rebuilds it from a SQLite row, letting
 * EntityEditableOffline.extract handle the shared part before reading this class's own columns.
 * getContentValues mirrors that by starting from setContentValues. row and result wrap extract for
 * whole cursors and close them.
 */
package br.gov.ce.seduc.professoronline.model.plano_ensino;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of a discipline. A teacher may create one offline (usuarioId is then the author), so
 * conteudoId stays null until the sync. Shown by its name.
 */
public class Conteudo extends EntityEditableOffline {
    @SerializedName("ci_conteudo")
    private Integer conteudoId;

    /**
     * Server key of the discipline only; there is no local discipline key here, unlike
     * Subconteudo, which keeps both keys of its content.
     */
    @SerializedName("cd_disciplina")
    private Integer disciplinaId;

    @SerializedName("ds_conteudo")
    private String nome;

    @SerializedName("cd_usuario")
    private Integer usuarioId;

    public static final String CONTEUDO_ID = "conteudo_id";
    public static final String DISCIPLINA_ID = "disciplina_id";
    public static final String NOME = "nome";
    public static final String USUARIO_ID = "usuario_id";

    /**
     * Ends with the columns shared by the offline-editable entities. A field added here also needs
     * a read in extract and a put in getContentValues.
     */
    public static final String[] PROJECTION = {
            "_id",
            CONTEUDO_ID,
            DISCIPLINA_ID,
            NOME,
            USUARIO_ID,
            "created_at",
            "updated_at",
            "sincronizado",
            "deleted"
    };

    private static Conteudo extract(Cursor cursor) {
        Conteudo item = EntityEditableOffline.extract(cursor, new Conteudo());
        item.setConteudoId(getInt(cursor, CONTEUDO_ID));
        item.setDisciplinaId(getInt(cursor, DISCIPLINA_ID));
        item.setNome(getString(cursor, NOME));
        item.setUsuarioId(getInt(cursor, USUARIO_ID));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static Conteudo row(Cursor cursor) {
        Conteudo item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = extract(cursor);
            }

            // Runs even when the cursor is empty, so the caller's cursor cannot be used after this
            // call.
            cursor.close();
        }

        return item;
    }

    /**
     * Closes the cursor; empty list when null or empty.
     */
    public static List<Conteudo> result(Cursor cursor) {
        List<Conteudo> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // moveToFirst already stands on the first row, so the body runs before moveToNext.
                // An empty cursor adds nothing and returns an empty list.
                do {
                    items.add(extract(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return items;
    }

    public Integer getConteudoId() {
        return conteudoId;
    }

    public void setConteudoId(Integer conteudoId) {
        this.conteudoId = conteudoId;
    }

    public Integer getDisciplinaId() {
        return disciplinaId;
    }

    public void setDisciplinaId(Integer disciplinaId) {
        this.disciplinaId = disciplinaId;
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

    @Override
    public ContentValues getContentValues() {
        // The base helper fills the shared columns first, and the puts below add this class's own.
        // conteudoId is put even when null, so a content made offline is saved with a NULL server
        // key.
        ContentValues contentValues = setContentValues(new ContentValues());
        contentValues.put(CONTEUDO_ID, conteudoId);
        contentValues.put(DISCIPLINA_ID, disciplinaId);
        contentValues.put(NOME, nome);
        contentValues.put(USUARIO_ID, usuarioId);

        return contentValues;
    }

    @Override
    public String toString() {
        return nome;
    }
}
