/*
 * Describes one employment link of a teacher, read from JSON, and works out an effective end date
 * to tell whether the link is active on a given day. getDataFimCalculada picks one end date from
 * four optional dates, and isAtivo compares that date with the date passed in. For links flagged
 * as technical base, the display value is the link type instead of the registration number.
 */
package br.gov.ce.seduc.professoronline.model.professor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Vinculo implements Serializable {
    private String matricula;
    private Date inicio;
    @SerializedName("data_fim_contrato")
    private Date fimContrato;
    @SerializedName("data_fim_contrato_prorrogacao")
    private Date fimContratoProrrogacao;
    @SerializedName("base_tecnica") // 1 = técnica, 0 ou null = não técnica
    private Integer baseTecnica;

    private String tipo; // Tipo do vínculo (para base técnica)

    @SerializedName("data_vacancia")
    private Date dataVacancia;
    @SerializedName("data_aposentadoria")
    private Date dataAposentadoria;

    /**
     * Active when there is no end date, or the end date is later than the given date.
     */
    public boolean isAtivo(Date data) {
        Date dataFim = getDataFimCalculada();
        if (dataFim != null) {
            return dataFim.after(data);
        }

        return true;
    }

    /**
     * The precedence is fimContratoProrrogacao, then fimContrato, then dataAposentadoria;
     * dataVacancia is used only when all three are null. Example: with a contract end and a
     * vacancy date both set, the contract end wins. With none of the four set, the result is null,
     * and isAtivo then treats the link as active.
     */
    public Date getDataFimCalculada() {
        Date dataFim = dataVacancia;
        if (fimContratoProrrogacao != null) {
            dataFim = fimContratoProrrogacao;
        } else if (fimContrato != null) {
            dataFim = fimContrato;
        } else if (dataAposentadoria != null){
            dataFim = dataAposentadoria;
        }

        return dataFim;
    }

    public String getMatricula() {
        return matricula;
    }

    /**
     * For non-technical links this drops the first six characters of matricula. A six-character
     * value gives an empty string, and a shorter one throws StringIndexOutOfBoundsException.
     * Technical links return tipo, which may be null.
     */
    public String getMatriculaVisualizacao() {
        return isBaseTecnica() ? tipo : (matricula != null ? matricula.substring(6) : "");
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public Date getInicio() {
        return inicio;
    }

    public void setInicio(Date inicio) {
        this.inicio = inicio;
    }

    public Date getFimContrato() {
        return fimContrato;
    }

    public void setFimContrato(Date fimContrato) {
        this.fimContrato = fimContrato;
    }

    public Date getFimContratoProrrogacao() {
        return fimContratoProrrogacao;
    }

    public void setFimContratoProrrogacao(Date fimContratoProrrogacao) {
        this.fimContratoProrrogacao = fimContratoProrrogacao;
    }

    public Integer getBaseTecnica() {
        return baseTecnica;
    }

    public void setBaseTecnica(Integer baseTecnica) {
        this.baseTecnica = baseTecnica;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Date getDataVacancia() {
        return dataVacancia;
    }

    public void setDataVacancia(Date dataVacancia) {
        this.dataVacancia = dataVacancia;
    }

    public Date getDataAposentadoria() {
        return dataAposentadoria;
    }

    public void setDataAposentadoria(Date dataAposentadoria) {
        this.dataAposentadoria = dataAposentadoria;
    }

    /**
     * Only the value 1 counts as technical; null and any other number do not.
     */
    public boolean isBaseTecnica() {
        return baseTecnica != null && baseTecnica == 1;
    }
}
