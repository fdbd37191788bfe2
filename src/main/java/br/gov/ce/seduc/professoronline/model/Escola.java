/*
 * Maps one school row between the server's JSON, the local SQLite table and the screens. Only
 * "_id", escola_id and nome are columns. The periodos list arrives only through Gson or
 * setPeriodos: extract leaves it null and getContentValues does not write it. getPeriodos replaces
 * a null list with an empty one, so a school read from the database reports no periods until they
 * are attached.
 */
package br.gov.ce.seduc.professoronline.model;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.notas.Periodo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * School ("unidade de trabalho" on the server). Its periods of the current school year live in the
 * periodo table and are attached by the service.
 */
public class Escola extends GenericEntity {
    /**
     * Local row key "_id", separate from the server's escolaId.
     */
    private Integer id;

    @SerializedName("cd_unidade_trabalho")
    private Integer escolaId;

    @SerializedName("nm_unidade_trabalho")
    private String nome;

    /**
     * Filled by Gson when it is present in the JSON. It has no column, so it is lost on a round
     * trip through the table.
     */
    @SerializedName("periodos")
    private List<Periodo> periodos;

    public static final String ESCOLA_ID = "escola_id";
    public static final String NOME = "nome";

    public static final String[] PROJECTION = {
            "_id",
            ESCOLA_ID,
            NOME
    };

    /**
     * Reads the current row by column name without moving the cursor. periodos stays null here.
     */
    private static Escola extract(Cursor cursor) {
        Escola item = new Escola();
        item.setId(getInt(cursor, "_id"));
        item.setEscolaId(getInt(cursor, ESCOLA_ID));
        item.setNome(getString(cursor, NOME));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static Escola row(Cursor cursor) {
        Escola item = null;
        if (cursor != null) {
            // Only the first row is read; the cursor is closed even when it is empty.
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
    public static List<Escola> result(Cursor cursor) {
        List<Escola> items = new ArrayList<>();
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

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEscolaId() {
        return escolaId;
    }

    public void setEscolaId(Integer escolaId) {
        this.escolaId = escolaId;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Never null: callers test isEmpty() directly.
     */
    public List<Periodo> getPeriodos() {
        // The new list is stored in the field, so later calls return that same instance and
        // anything a caller adds to it stays on this object.
        if (periodos == null) {
            periodos = new ArrayList<>();
        }
        return periodos;
    }

    public void setPeriodos(List<Periodo> periodos) {
        this.periodos = periodos;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // "_id" is put even when null; periodos is not written.
        contentValues.put("_id", id);
        contentValues.put(ESCOLA_ID, escolaId);
        contentValues.put(NOME, nome);

        return contentValues;
    }

    @Override
    public String toString() {
        // Returns nome as it is, so the result is null when the name is unset.
        return nome;
    }
}
