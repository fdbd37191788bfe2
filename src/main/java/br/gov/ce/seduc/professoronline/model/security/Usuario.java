/*
 * Holds the user fields that Gson fills from the login answer (RestApi.Sessao.usuario), with plain
 * getters and setters and no logic of its own.
 */
package br.gov.ce.seduc.professoronline.model.security;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user, as returned by the login; kept in the session, not in the database.
 */
public class Usuario {
    /**
     * Integer rather than int, so an id missing from the JSON stays null instead of becoming 0.
     */
    private Integer id;
    private String cpf;
    private String nome;

    /**
     * Gson reads this field from the snake_case JSON key named here, so the Java field can be
     * renamed freely but the annotation must match the server.
     */
    @SerializedName("nome_reduzido")
    private String nomeReduzido;

    @SerializedName("foto_url")
    private String fotoUrl;

    public Integer getId() {
        return id;
    }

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

    public String getNomeReduzido() {
        return nomeReduzido;
    }

    public void setNomeReduzido(String nomeReduzido) {
        this.nomeReduzido = nomeReduzido;
    }

    public String getFotoUrl() {
        return fotoUrl;
    }

    public void setFotoUrl(String fotoUrl) {
        this.fotoUrl = fotoUrl;
    }
}
