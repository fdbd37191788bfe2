package br.gov.ce.seduc.professoronline.model.frequencia;

import br.gov.ce.seduc.professoronline.model.Aluno;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One row of the attendance screen: a student with his presence row for each lesson number of the
 * day. The adapter edits the FrequenciaAluno objects in place; the service splits the rows back
 * into one Frequencia per lesson. Sorted by the student's name.
 */
public class AlunoFrequenciaPojo implements Comparable<AlunoFrequenciaPojo> {
    private Aluno aluno;
    private Integer turmaId;
    private Integer disciplinaId;
    private Date dataAula;

    /**
     * Keyed by lesson number (AulaFrequencia.getNumero(), Frequencia.getNumeroAula()).
     */
    private Map<Integer, FrequenciaAluno> frequencias = new HashMap<>();

    public Aluno getAluno() {
        return aluno;
    }

    public void setAluno(Aluno aluno) {
        this.aluno = aluno;
    }

    public Integer getTurmaId() {
        return turmaId;
    }

    public void setTurmaId(Integer turmaId) {
        this.turmaId = turmaId;
    }

    public Integer getDisciplinaId() {
        return disciplinaId;
    }

    public void setDisciplinaId(Integer disciplinaId) {
        this.disciplinaId = disciplinaId;
    }

    public Date getDataAula() {
        return dataAula;
    }

    public void setDataAula(Date dataAula) {
        this.dataAula = dataAula;
    }

    public Map<Integer, FrequenciaAluno> getFrequencias() {
        return frequencias;
    }

    /**
     * The student's row for the lesson; a lesson with nothing stored gets a new row, present by
     * default.
     */
    public FrequenciaAluno getFrequencia(Integer numeroAula) {
        FrequenciaAluno frequencia = frequencias.get(numeroAula);
        if (frequencia == null) {
            frequencia = new FrequenciaAluno();
            frequencia.setAlunoId(aluno.getAlunoId());
            frequencia.setPresente(true);
            frequencias.put(numeroAula, frequencia);
        }
        return frequencia;
    }

    @Override
    public int compareTo(AlunoFrequenciaPojo another) {
        return aluno.getNome().compareTo(another.getAluno().getNome());
    }
}
