/*
 * Maps one student row between the server's JSON, the local SQLite table and the screens. Gson
 * fills alunoId, nome and turmaId from the server's field names, while extract and
 * getContentValues use the local column names listed in PROJECTION. A query passed to row or
 * result must therefore select every PROJECTION column, or the cursor helpers throw. The local
 * "_id" is kept apart from the server's alunoId.
 */
package br.gov.ce.seduc.professoronline.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Student of a class, downloaded from the server; one row per student and class.
 */
public class Aluno extends GenericEntity {
    /**
     * Local row key read from and written to "_id"; it is separate from alunoId, which is the
     * server's key.
     */
    private Integer id;

    @SerializedName("ci_aluno")
    private Integer alunoId;

    @SerializedName("nm_aluno")
    private String nome;

    @SerializedName("cd_turma")
    private Integer turmaId;

    /**
     * Not a column: the screen fills it from the tipo_atendimento table before listing.
     */
    private transient String tipoAtendimento;

    public static final String ALUNO_ID = "aluno_id";
    public static final String NOME = "nome";
    public static final String TURMA_ID = "turma_id";

    public static final String[] PROJECTION = {
            "_id",
            ALUNO_ID,
            NOME,
            TURMA_ID
    };

    /**
     * Reads only the row the cursor is on and never moves it, so row and result must position it
     * first; a SQL NULL becomes a null field.
     */
    private static Aluno extract(Cursor cursor) {
        Aluno item = new Aluno();
        item.setId(getInt(cursor, "_id"));
        item.setAlunoId(getInt(cursor, ALUNO_ID));
        item.setNome(getString(cursor, NOME));
        item.setTurmaId(getInt(cursor, TURMA_ID));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static Aluno row(Cursor cursor) {
        Aluno item = null;
        if (cursor != null) {
            // Only the first row is read and any further rows are ignored; the cursor is closed
            // whether or not a row was found.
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
    public static List<Aluno> result(Cursor cursor) {
        List<Aluno> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // A do-while, because moveToFirst already sits on row one. Example: with 3 rows,
                // row one is added, moveToNext succeeds twice and then returns false after the
                // third.
                do {
                    items.add(extract(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return items;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAlunoId() {
        return alunoId;
    }

    public void setAlunoId(Integer alunoId) {
        this.alunoId = alunoId;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Integer getTurmaId() {
        return turmaId;
    }

    public void setTurmaId(Integer turmaId) {
        this.turmaId = turmaId;
    }

    public String getTipoAtendimento() {
        return tipoAtendimento;
    }

    public void setTipoAtendimento(String tipoAtendimento) {
        this.tipoAtendimento = tipoAtendimento;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // "_id" is put even when id is null. The transient tipoAtendimento is not written, as it
        // has no column.
        contentValues.put("_id", id);
        contentValues.put(ALUNO_ID, alunoId);
        contentValues.put(NOME, nome);
        contentValues.put(TURMA_ID, turmaId);

        return contentValues;
    }
}
