/*
 * Maps a school period between three forms. Gson reads it from the server's JSON through the
 * SerializedName keys, and extract builds it from a SQLite row whose columns are named by the
 * string constants. getContentValues turns it back into a row for insert or update. row and result
 * are the entry points for query cursors: both call extract for each row they read and close the
 * cursor themselves. Unlike the offline-editable entities, its PROJECTION has no sync or deletion
 * columns.
 */
package br.gov.ce.seduc.professoronline.model.notas;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.GenericEntity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * School period of a school year; periodoId is the period number (1 to 4) of PeriodoEnum.
 */
public class Periodo extends GenericEntity {
    /**
     * Local key, written to and read from the _id column, unlike the other fields, which use the
     * named constants.
     */
    private Integer id;

    @SerializedName("nr_periodo")
    private Integer periodoId;

    @SerializedName("cd_unidade_trabalho")
    private Integer escolaId;

    @SerializedName("ds_periodo")
    private String nome;

    @SerializedName("nr_ano_letivo")
    private Integer anoLetivo;

    public static final String PERIODO_ID = "periodo_id";
    public static final String ESCOLA_ID = "escola_id";
    public static final String NOME = "nome";
    public static final String ANO_LETIVO = "ano_letivo";

    /**
     * Column list for queries whose cursor goes to row or result. A field added to the class needs
     * its constant, an entry here, a read in extract and a put in getContentValues.
     */
    public static final String[] PROJECTION = {
            "_id",
            PERIODO_ID,
            ESCOLA_ID,
            NOME,
            ANO_LETIVO
    };

    private static Periodo extract(Cursor cursor) {
        Periodo item = new Periodo();
        item.setId(getInt(cursor, "_id"));
        item.setPeriodoId(getInt(cursor, PERIODO_ID));
        item.setEscolaId(getInt(cursor, ESCOLA_ID));
        item.setNome(getString(cursor, NOME));
        item.setAnoLetivo(getInt(cursor, ANO_LETIVO));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static Periodo row(Cursor cursor) {
        Periodo item = null;
        if (cursor != null) {
            // Only the first row is read; any further rows are ignored.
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
    public static List<Periodo> result(Cursor cursor) {
        List<Periodo> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // do/while because moveToFirst already placed the cursor on row one, and a plain
                // while on moveToNext would skip it. Example: a cursor of three rows gives three
                // items, in cursor order.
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

    public Integer getPeriodoId() {
        return periodoId;
    }

    public void setPeriodoId(Integer periodoId) {
        this.periodoId = periodoId;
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

    public Integer getAnoLetivo() {
        return anoLetivo;
    }

    public void setAnoLetivo(Integer anoLetivo) {
        this.anoLetivo = anoLetivo;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", id);
        contentValues.put(PERIODO_ID, periodoId);
        contentValues.put(ESCOLA_ID, escolaId);
        contentValues.put(NOME, nome);
        contentValues.put(ANO_LETIVO, anoLetivo);

        return contentValues;
    }

    @Override
    public String toString() {
        return nome;
    }
}
