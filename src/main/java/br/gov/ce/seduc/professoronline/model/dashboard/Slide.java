/*
 * A plain Gson-mapped carousel slide: under Gson's default naming each field uses its own name as
 * the JSON key, except imagemUrl, which is read from "imagem_url". Nothing here is persisted or
 * computed.
 */
package br.gov.ce.seduc.professoronline.model.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * Slide of the home carousel, read from the server (and its cache); not stored in the database.
 */
public class Slide {
    private String nome;
    private String legenda;

    /**
     * This is the only renamed field; renaming any other field changes its JSON key.
     */
    @SerializedName("imagem_url")
    private String imagemUrl;

    private String link;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getLegenda() {
        return legenda;
    }

    public void setLegenda(String legenda) {
        this.legenda = legenda;
    }

    public String getImagemUrl() {
        return imagemUrl;
    }

    public void setImagemUrl(String imagemUrl) {
        this.imagemUrl = imagemUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
