/*
 * Maps one discipline row between the server's JSON, the local SQLite table and the screens. Gson
 * uses the server's field names, while extract and getContentValues use the column names in
 * PROJECTION, so any query passed to row or result must select all of those columns. Instances
 * sort by nome, and toString returns nome, so a list of them shows and orders by name.
 */
package br.gov.ce.seduc.professoronline.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Discipline taught in a class; one row per discipline and class. Sorted and shown by name.
 */
public class Disciplina extends GenericEntity implements Comparable<Disciplina> {
    /**
     * Local row key "_id", separate from the server's disciplinaId.
     */
    private Integer id;

    @SerializedName("ci_disciplina")
    private Integer disciplinaId;

    @SerializedName("nm_disciplina")
    private String nome;

    @SerializedName("cd_turma")
    private Integer turmaId;

    public static final String DISCIPLINA_ID = "disciplina_id";
    public static final String NOME = "nome";
    public static final String TURMA_ID = "turma_id";

    public static final String[] PROJECTION = {
            "_id",
            DISCIPLINA_ID,
            NOME,
            TURMA_ID
    };

    /**
     * Reads the current cursor row without moving it. Each column is looked up by name, and a SQL
     * NULL comes back as a null field.
     */
    private static Disciplina extract(Cursor cursor) {
        Disciplina item = new Disciplina();
        item.setId(getInt(cursor, "_id"));
        item.setDisciplinaId(getInt(cursor, DISCIPLINA_ID));
        item.setNome(getString(cursor, NOME));
        item.setTurmaId(getInt(cursor, TURMA_ID));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static Disciplina row(Cursor cursor) {
        Disciplina item = null;
        if (cursor != null) {
            // Only the first row is read; the cursor is closed in every case, including when it is
            // empty.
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
    public static List<Disciplina> result(Cursor cursor) {
        List<Disciplina> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // A do-while, because moveToFirst already placed the cursor on the first row; a
                // loop that tested moveToNext first would skip that row.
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

    public Integer getTurmaId() {
        return turmaId;
    }

    public void setTurmaId(Integer turmaId) {
        this.turmaId = turmaId;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // "_id" is put even when id is null, which stores a SQL NULL in that column.
        contentValues.put("_id", id);
        contentValues.put(DISCIPLINA_ID, disciplinaId);
        contentValues.put(NOME, nome);
        contentValues.put(TURMA_ID, turmaId);

        return contentValues;
    }

    @Override
    public int compareTo(Disciplina another) {
        // Case-sensitive String order, so "Matemática" sorts before "arte" because 'M' (77) is
        // less than 'a' (97). A null nome on either side throws NullPointerException. Equality is
        // Object identity, so two disciplines of the same name in different classes compare as 0
        // without being equal.
        return nome.compareTo(another.getNome());
    }

    @Override
    public String toString() {
        // Returns nome as it is, so the result is null when the name is unset.
        return nome;
    }
}
