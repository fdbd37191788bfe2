package br.gov.ce.seduc.professoronline.model.frequencia;

import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Turma;

/**
 * A Frequencia with its class and discipline attached, for the list of records the server refused.
 */
public class FrequenciaPogo extends Frequencia {
    private transient Turma turma;
    private transient Disciplina disciplina;

    /**
     * Copies every field of the record except the student rows.
     */
    public FrequenciaPogo(Frequencia frequencia) {
        setId(frequencia.getId());
        setCreatedAt(frequencia.getCreatedAt());
        setUpdatedAt(frequencia.getUpdatedAt());
        setSincronizado(frequencia.getSincronizado());
        setDeleted(frequencia.getDeleted());
        setFrequenciaId(frequencia.getFrequenciaId());
        setTurmaId(frequencia.getTurmaId());
        setDisciplinaId(frequencia.getDisciplinaId());
        setDataAula(frequencia.getDataAula());
        setNumeroAula(frequencia.getNumeroAula());
        setErrorMessage(frequencia.getErrorMessage());
    }

    public Turma getTurma() {
        return turma;
    }

    public void setTurma(Turma turma) {
        this.turma = turma;
    }

    public Disciplina getDisciplina() {
        return disciplina;
    }

    public void setDisciplina(Disciplina disciplina) {
        this.disciplina = disciplina;
    }
}
