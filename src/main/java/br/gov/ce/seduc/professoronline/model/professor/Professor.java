/*
 * Carries the teacher's personal data between the server's JSON and one SQLite row; Gson reads the
 * JSON, with three fields renamed by SerializedName keys. extract reads every column in PROJECTION
 * into a new object, and getContentValues writes the same columns back, with _id taken from the id
 * field. The birth date is the one field that changes type on the way: it is a Date in the object
 * and passes through the inherited toLong and getDate helpers at the table. row and result are the
 * cursor entry points and close the cursor they are given.
 */
package br.gov.ce.seduc.professoronline.model.professor;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.GenericEntity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Personal data of the logged-in teacher, downloaded from the server and found by CPF.
 */
public class Professor extends GenericEntity {
    /**
     * Local key, written to and read from the _id column; the class has no separate server key
     * field.
     */
    private Integer id;
    private String cpf;
    private String nome;
    private String email;

    /**
     * Kept as a Date here. getContentValues stores it through toLong and extract reads it back
     * through getDate, so those two helpers must stay inverse for the date to survive a save and
     * load.
     */
    @SerializedName("data_nascimento")
    private Date nascimento;

    private String rg;
    private String escolaridade;

    @SerializedName("pis_pasep")
    private String pispasep;

    private String cidade;
    private String uf;
    private String endereco;

    @SerializedName("foto_url")
    private String fotoUrl;

    public static final String CPF = "cpf";
    public static final String NOME = "nome";
    public static final String EMAIL = "email";
    public static final String NASCIMENTO = "nascimento";
    public static final String RG = "rg";
    public static final String ESCOLARIDADE = "escolaridade";
    public static final String PISPASEP = "pispasep";
    public static final String CIDADE = "cidade";
    public static final String UF = "uf";
    public static final String ENDERECO = "endereco";
    public static final String FOTO_URL = "foto_url";

    /**
     * Lists every column extract reads. A field added to the class needs its constant, an entry
     * here, a read in extract and a put in getContentValues.
     */
    public static final String[] PROJECTION = {
            "_id",
            CPF,
            NOME,
            EMAIL,
            NASCIMENTO,
            RG,
            ESCOLARIDADE,
            PISPASEP,
            CIDADE,
            UF,
            ENDERECO,
            FOTO_URL
    };

    private static Professor extract(Cursor cursor) {
        Professor item = new Professor();
        // _id fills id, so a loaded teacher keeps its local key for a later update.
        item.setId(getInt(cursor, "_id"));
        item.setCpf(getString(cursor, CPF));
        item.setNome(getString(cursor, NOME));
        item.setEmail(getString(cursor, EMAIL));
        item.setNascimento(getDate(cursor, NASCIMENTO));
        item.setRg(getString(cursor, RG));
        item.setEscolaridade(getString(cursor, ESCOLARIDADE));
        item.setPispasep(getString(cursor, PISPASEP));
        item.setCidade(getString(cursor, CIDADE));
        item.setUf(getString(cursor, UF));
        item.setEndereco(getString(cursor, ENDERECO));
        item.setFotoUrl(getString(cursor, FOTO_URL));
        return item;
    }

    /**
     * Closes the cursor; null when there is no row.
     */
    public static Professor row(Cursor cursor) {
        Professor item = null;
        if (cursor != null) {
            // Only the first row is read. If several rows match, the rest are ignored and the
            // cursor is still closed.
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
    public static List<Professor> result(Cursor cursor) {
        List<Professor> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // moveToFirst already stands on row one, so the do body reads it before moveToNext
                // moves on. An empty cursor leaves the list empty.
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

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getNascimento() {
        return nascimento;
    }

    public void setNascimento(Date nascimento) {
        this.nascimento = nascimento;
    }

    public String getRg() {
        return rg;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public String getEscolaridade() {
        return escolaridade;
    }

    public void setEscolaridade(String escolaridade) {
        this.escolaridade = escolaridade;
    }

    public String getPispasep() {
        return pispasep;
    }

    public void setPispasep(String pispasep) {
        this.pispasep = pispasep;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getFotoUrl() {
        return fotoUrl;
    }

    public void setFotoUrl(String fotoUrl) {
        this.fotoUrl = fotoUrl;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // id is put as _id even when null; the other puts use the same constants that extract
        // reads.
        contentValues.put("_id", id);
        contentValues.put(CPF, cpf);
        contentValues.put(NOME, nome);
        contentValues.put(EMAIL, email);
        // The only field converted on write; the rest are strings put as they are.
        contentValues.put(NASCIMENTO, toLong(nascimento));
        contentValues.put(RG, rg);
        contentValues.put(ESCOLARIDADE, escolaridade);
        contentValues.put(PISPASEP, pispasep);
        contentValues.put(CIDADE, cidade);
        contentValues.put(UF, uf);
        contentValues.put(ENDERECO, endereco);
        contentValues.put(FOTO_URL, fotoUrl);

        return contentValues;
    }
}
