/*
 * A plain Gson-mapped news item: under Gson's default naming each field uses its own name as the
 * JSON key, except imagemUrl, which is read from "imagem_url".
 */
package br.gov.ce.seduc.professoronline.model.dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * News item of the home screen, read from the server (and its cache); not stored in the database.
 */
public class Noticia {
    private String titulo;
    private String resumo;

    @SerializedName("imagem_url")
    private String imagemUrl;

    private String link;
    /**
     * This date is parsed by whatever date handling the Gson instance that reads it is configured
     * with, so the server's date format must match that setup.
     */
    private Date data;

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getResumo() {
        return resumo;
    }

    public void setResumo(String resumo) {
        this.resumo = resumo;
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

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }
}
