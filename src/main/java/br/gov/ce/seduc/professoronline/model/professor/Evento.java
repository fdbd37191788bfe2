/*
 * Holds one school calendar event, with its date split into day, month and year integers, and
 * moves it between JSON, a ContentValues row and a Cursor. Gson fills most fields by their own
 * names, but escolaId is read from the JSON key cd_unidade_trabalho and stored in the escola_id
 * column. getContentValues writes the row, and row and result read it back through extract, using
 * the column names listed in PROJECTION.
 */
package br.gov.ce.seduc.professoronline.model.professor;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.GenericEntity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Evento extends GenericEntity {
    private Integer id;
    private Integer dia;
    private Integer mes;
    private Integer ano;
    private String evento;

    @SerializedName("cd_unidade_trabalho")
    private Integer escolaId;

    public static final String DIA = "dia";
    public static final String MES = "mes";
    public static final String ANO = "ano";
    public static final String EVENTO = "evento";
    public static final String ESCOLA_ID = "escola_id";

    /**
     * These are the columns to request when querying. extract reads exactly these six, so a column
     * added here also needs a line in extract and in getContentValues.
     */
    public static final String[] PROJECTION = {
            "_id",
            DIA,
            MES,
            ANO,
            EVENTO,
            ESCOLA_ID
    };

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDia() {
        return dia;
    }

    public void setDia(Integer dia) {
        this.dia = dia;
    }

    public Integer getMes() {
        return mes;
    }

    public void setMes(Integer mes) {
        this.mes = mes;
    }

    public Integer getAno() {
        return ano;
    }

    public void setAno(Integer ano) {
        this.ano = ano;
    }

    public String getEvento() {
        return evento;
    }

    public void setEvento(String evento) {
        this.evento = evento;
    }

    public Integer getEscolaId() {
        return escolaId;
    }

    public void setEscolaId(Integer escolaId) {
        this.escolaId = escolaId;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", id);
        contentValues.put(DIA, dia);
        contentValues.put(MES, mes);
        contentValues.put(ANO, ano);
        contentValues.put(EVENTO, evento);
        contentValues.put(ESCOLA_ID, escolaId);

        return contentValues;
    }

    /**
     * Reads only the row the cursor is on now, so the caller must already have moved the cursor to
     * a valid row.
     */
    private static Evento extract(Cursor cursor) {
        Evento item = new Evento();
        item.setId(getInt(cursor, "_id"));
        item.setDia(getInt(cursor, DIA));
        item.setMes(getInt(cursor, MES));
        item.setAno(getInt(cursor, ANO));
        item.setEvento(getString(cursor, EVENTO));
        item.setEscolaId(getInt(cursor, ESCOLA_ID));

        return item;
    }

    /**
     * Returns the first row, or null when the cursor is null or empty. A non-null cursor is closed
     * in both cases, so the caller must not use it afterwards.
     */
    public static Evento row(Cursor cursor) {
        Evento item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = extract(cursor);
            }

            cursor.close();
        }

        return item;
    }

    /**
     * Collects every row from the first onward. A null or empty cursor gives an empty list rather
     * than null, and the cursor is closed afterwards.
     */
    public static List<Evento> result(Cursor cursor) {
        List<Evento> items = new ArrayList<>();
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
}
