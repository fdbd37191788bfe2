/*
 * Maps the teacher's class between the server's JSON, the local table and the screens, together
 * with the item (grade/course and reference year) it belongs to. extract and getContentValues use
 * the eight columns of PROJECTION; the transient escola is not stored. getItem turns the three
 * item fields into an Item value. Because Item's equals and hashCode use only itemId and
 * anoReferencia, classes of the same item can be grouped through a set or map. Items sort by
 * description, and toString of both types returns the display text.
 */
package br.gov.ce.seduc.professoronline.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Class of the teacher. The "item" (itemId, itemDescricao, anoReferencia) is the grade/course the
 * class belongs to; teaching plans are kept per item and discipline. Shown by its oferta.
 */
public class Turma extends GenericEntity {
    /**
     * Local row key "_id", separate from the server's turmaId.
     */
    private Integer id;

    @SerializedName("ci_turma")
    private Integer turmaId;

    @SerializedName("cd_unidade_trabalho")
    private Integer escolaId;

    /**
     * The text shown for the class: toString returns it.
     */
    @SerializedName("ds_oferta")
    private String oferta;

    /**
     * One of "Manhã", "Tarde", "Noite" or "Integral" (Horario sorts by these names).
     */
    @SerializedName("ds_turno")
    private String turno;

    @SerializedName("cd_item")
    private Integer itemId;

    @SerializedName("ds_item")
    private String itemDescricao;

    @SerializedName("nr_ano_referencia")
    private Integer anoReferencia;

    /**
     * Filled by callers for display.
     */
    private transient Escola escola;

    public static final String TURMA_ID = "turma_id";
    public static final String ESCOLA_ID = "escola_id";
    public static final String OFERTA = "oferta";
    public static final String TURNO = "turno";
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_DESCRICAO = "item_descricao";
    public static final String ANO_REFERENCIA = "ano_referencia";

    public static final String[] PROJECTION = {
            "_id",
            TURMA_ID,
            ESCOLA_ID,
            OFERTA,
            TURNO,
            ITEM_ID,
            ITEM_DESCRICAO,
            ANO_REFERENCIA
    };

    /**
     * Reads all eight columns of the current row by name without moving the cursor. escola is left
     * null for callers to fill.
     */
    private static Turma extract(Cursor cursor) {
        Turma item = new Turma();
        item.setId(getInt(cursor, "_id"));
        item.setTurmaId(getInt(cursor, TURMA_ID));
        item.setEscolaId(getInt(cursor, ESCOLA_ID));
        item.setOferta(getString(cursor, OFERTA));
        item.setTurno(getString(cursor, TURNO));
        item.setItemId(getInt(cursor, ITEM_ID));
        item.setItemDescricao(getString(cursor, ITEM_DESCRICAO));
        item.setAnoReferencia(getInt(cursor, ANO_REFERENCIA));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static Turma row(Cursor cursor) {
        Turma item = null;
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
    public static List<Turma> result(Cursor cursor) {
        List<Turma> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // A do-while, because moveToFirst already placed the cursor on row one.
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

    public Integer getTurmaId() {
        return turmaId;
    }

    public void setTurmaId(Integer turmaId) {
        this.turmaId = turmaId;
    }

    public Integer getEscolaId() {
        return escolaId;
    }

    public void setEscolaId(Integer escolaId) {
        this.escolaId = escolaId;
    }

    public String getOferta() {
        return oferta;
    }

    public void setOferta(String oferta) {
        this.oferta = oferta;
    }

    public String getTurno() {
        return turno;
    }

    public void setTurno(String turno) {
        this.turno = turno;
    }

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public String getItemDescricao() {
        return itemDescricao;
    }

    public void setItemDescricao(String itemDescricao) {
        this.itemDescricao = itemDescricao;
    }

    public Integer getAnoReferencia() {
        return anoReferencia;
    }

    public void setAnoReferencia(Integer anoReferencia) {
        this.anoReferencia = anoReferencia;
    }

    public Escola getEscola() {
        return escola;
    }

    public void setEscola(Escola escola) {
        this.escola = escola;
    }

    /**
     * The item of this class; classes of the same item give equal Items.
     */
    public Item getItem() {
        // Builds a new Item on each call, so later changes to this class's item fields do not
        // reach Items already returned. Example: two classes with itemId 5 and anoReferencia 2
        // give equal Items even when their itemDescricao differ.
        return new Item(itemId, itemDescricao, anoReferencia);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // "_id" is put even when null; escola has no column and is not written.
        contentValues.put("_id", id);
        contentValues.put(TURMA_ID, turmaId);
        contentValues.put(ESCOLA_ID, escolaId);
        contentValues.put(OFERTA, oferta);
        contentValues.put(TURNO, turno);
        contentValues.put(ITEM_ID, itemId);
        contentValues.put(ITEM_DESCRICAO, itemDescricao);
        contentValues.put(ANO_REFERENCIA, anoReferencia);

        return contentValues;
    }

    @Override
    public String toString() {
        // Returns oferta as it is, so the result is null when it is unset.
        return oferta;
    }

    /**
     * Grade/course of one school year; identity is itemId and anoReferencia, order is the
     * description.
     */
    public static class Item implements Serializable, Comparable<Item> {
        /**
         * Set only by the constructor, as no setters exist, so an Item's equality and hash stay
         * fixed while it sits in a set or a map.
         */
        private Integer itemId;
        private String itemDescricao;
        private Integer anoReferencia;

        public Item(Integer itemId, String itemDescricao, Integer anoReferencia) {
            this.itemId = itemId;
            this.itemDescricao = itemDescricao;
            this.anoReferencia = anoReferencia;
        }

        public Integer getItemId() {
            return itemId;
        }

        public String getItemDescricao() {
            return itemDescricao;
        }

        public Integer getAnoReferencia() {
            return anoReferencia;
        }

        @Override
        public int compareTo(Item another) {
            // Compares by description only, which is not consistent with equals. Two Items with
            // the same description but different itemId compare as 0, so a TreeSet or TreeMap
            // would keep only one of them. A null description throws NullPointerException.
            return itemDescricao.compareTo(another.getItemDescricao());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Compares exact classes, so an instance of a subclass is never equal to an Item.
            if (o == null || getClass() != o.getClass()) return false;
            Item item = (Item) o;
            // Objects.equals treats two nulls as equal. Example: two Items with null itemId and
            // the same anoReferencia are equal, whatever their descriptions.
            return Objects.equals(itemId, item.itemId) && Objects.equals(anoReferencia, item.anoReferencia);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal Items always land in the
            // same bucket.
            return Objects.hash(itemId, anoReferencia);
        }

        @Override
        public String toString() {
            // The description is the text shown; it is null when the description is unset.
            return itemDescricao;
        }
    }
}
