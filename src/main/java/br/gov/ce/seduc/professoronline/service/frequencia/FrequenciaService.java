/*
 * Handles attendance on the phone: each Frequencia row is one lesson of a class on a day, with one
 * FrequenciaAluno row per student. A screen reads a day's records with findByTurmaAndDataAndAulas,
 * turns them into one row per student with agrupar for editing, turns the edited rows back into
 * one record per lesson with desagrupar, and stores them with saveAllCascade. saveAllCascade
 * writes each parent before its children, so the children can copy its local id. Records the
 * server refused are listed by findAllWithError and can be removed from the phone with
 * deleteDoCelular.
 */
package br.gov.ce.seduc.professoronline.service.frequencia;

import android.content.Context;

import br.gov.ce.seduc.professoronline.adapter.frequencia.AulaFrequencia;
import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.frequencia.AlunoFrequenciaPojo;
import br.gov.ce.seduc.professoronline.model.frequencia.Frequencia;
import br.gov.ce.seduc.professoronline.model.frequencia.FrequenciaAluno;
import br.gov.ce.seduc.professoronline.provider.FrequenciaContentProvider;
import br.gov.ce.seduc.professoronline.service.GenericService;
import br.gov.ce.seduc.professoronline.util.DataUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrequenciaService extends GenericService {
    /**
     * Lessons are numbered from 1 up to this value.
     */
    private static final int AULAS_POR_DIA = 6;

    public FrequenciaService(Context context) {
        super(context);
    }

    /**
     * The lessons of a day that attendance can be taken for: 1ª to 6ª aula.
     */
    public List<AulaFrequencia> getAulas() {
        List<AulaFrequencia> aulas = new ArrayList<>();
        for (int numero = 1; numero <= AULAS_POR_DIA; numero++) {
            aulas.add(new AulaFrequencia(numero));
        }
        return aulas;
    }

    /**
     * The class's records of the day of data (whatever its time) for those lessons, with their
     * students' rows.
     */
    public List<Frequencia> findByTurmaAndDataAndAulas(Integer turmaId, Date data, List<AulaFrequencia> aulas) {
        // The day window runs from midnight of data to the next midnight in the device's time
        // zone, as millisecond counts compared with data_aula; a date at 14:30 gives that day's
        // 00:00 up to the next day's 00:00, the end excluded.
        Calendar dia = Calendar.getInstance();
        dia.setTime(DataUtils.clearTime(data));
        long inicio = dia.getTimeInMillis();
        // Calendar.add is used rather than adding a fixed 24 hours, so the window still ends at
        // the next midnight on a day with a daylight-saving change.
        dia.add(Calendar.DAY_OF_MONTH, 1);
        List<Frequencia> result = new ArrayList<>();
        for (Frequencia frequencia : Frequencia.result(query(FrequenciaContentProvider.CONTENT_URI, Frequencia.PROJECTION,
                "turma_id = ? AND data_aula >= ? AND data_aula < ? AND deleted = 0", turmaId, inicio, dia.getTimeInMillis()))) {
            // Only records whose lesson number is among the requested lessons are kept; contains
            // matches through AulaFrequencia.equals against a new instance built from the record's
            // number.
            if (aulas.contains(new AulaFrequencia(frequencia.getNumeroAula()))) {
                // The students' rows are loaded only for the kept records, by the record's local
                // id, with soft-deleted rows skipped.
                frequencia.setAlunos(FrequenciaAluno.result(query(FrequenciaContentProvider.SUBCONTENT_URI, FrequenciaAluno.PROJECTION,
                        FrequenciaAluno.FREQUENCIA_ID_SQLITE + " = ? AND deleted = 0", frequencia.getId())));
                result.add(frequencia);
            }
        }
        return result;
    }

    /**
     * One row per student, holding the stored presence of each lesson (see
     * AlunoFrequenciaPojo.getFrequencia for the lessons with nothing stored).
     */
    public List<AlunoFrequenciaPojo> agrupar(List<Aluno> alunos, List<Frequencia> frequencias, Date data,
                                             Integer disciplinaId, Integer turmaId) {
        // The map finds a student's row by alunoId, while the list keeps the order of the students
        // passed in.
        Map<Integer, AlunoFrequenciaPojo> porAluno = new HashMap<>();
        List<AlunoFrequenciaPojo> result = new ArrayList<>();
        for (Aluno aluno : alunos) {
            AlunoFrequenciaPojo pojo = new AlunoFrequenciaPojo();
            pojo.setAluno(aluno);
            pojo.setTurmaId(turmaId);
            pojo.setDisciplinaId(disciplinaId);
            pojo.setDataAula(data);
            porAluno.put(aluno.getAlunoId(), pojo);
            result.add(pojo);
        }
        for (Frequencia frequencia : frequencias) {
            for (FrequenciaAluno frequenciaAluno : frequencia.getAlunos()) {
                AlunoFrequenciaPojo pojo = porAluno.get(frequenciaAluno.getAlunoId());
                // Presences of students who are not in the list are dropped, and a later record
                // with the same lesson number overwrites an earlier one in the student's map.
                if (pojo != null) {
                    pojo.getFrequencias().put(frequencia.getNumeroAula(), frequenciaAluno);
                }
            }
        }
        return result;
    }

    /**
     * One record per lesson with every student's row; a lesson already stored keeps its ids.
     */
    public List<Frequencia> desagrupar(List<AlunoFrequenciaPojo> pojos, List<AulaFrequencia> aulas) {
        List<Frequencia> result = new ArrayList<>();
        for (AulaFrequencia aula : aulas) {
            Frequencia frequencia = new Frequencia();
            // Class, discipline and date are taken from the first row, so pojos must not be empty
            // (get(0) throws otherwise); the rows are taken to share these values, as agrupar sets
            // them.
            frequencia.setTurmaId(pojos.get(0).getTurmaId());
            frequencia.setDisciplinaId(pojos.get(0).getDisciplinaId());
            frequencia.setDataAula(pojos.get(0).getDataAula());
            frequencia.setNumeroAula(aula.getNumero());
            for (AlunoFrequenciaPojo pojo : pojos) {
                FrequenciaAluno frequenciaAluno = pojo.getFrequencia(aula.getNumero());
                // If any student's row already belongs to a stored record, this lesson's record
                // takes that record's local and server ids, so saving updates it instead of
                // inserting a duplicate; if none does, the record stays new.
                if (frequenciaAluno.getFrequenciaIdSqlite() != null) {
                    frequencia.setId(frequenciaAluno.getFrequenciaIdSqlite());
                    frequencia.setFrequenciaId(frequenciaAluno.getFrequenciaId());
                }
                frequencia.getAlunos().add(frequenciaAluno);
            }
            result.add(frequencia);
        }
        return result;
    }

    /**
     * Inserts or updates each record and its students' rows, unsynchronized.
     */
    public void saveAllCascade(List<Frequencia> frequencias) {
        for (Frequencia frequencia : frequencias) {
            // The parent is written first, so a new record has its local id before its children
            // copy it.
            saveUnsynced(FrequenciaContentProvider.CONTENT_URI, frequencia);
            for (FrequenciaAluno frequenciaAluno : frequencia.getAlunos()) {
                // Each child takes the parent's local and server ids; children without a local id
                // are then inserted by write.
                frequenciaAluno.setFrequenciaIdSqlite(frequencia.getId());
                frequenciaAluno.setFrequenciaId(frequencia.getFrequenciaId());
                saveUnsynced(FrequenciaContentProvider.SUBCONTENT_URI, frequenciaAluno);
            }
        }
    }

    /**
     * The records the server refused (error_message set).
     */
    public List<Frequencia> findAllWithError() {
        // Soft-deleted records are excluded.
        return Frequencia.result(query(FrequenciaContentProvider.CONTENT_URI, Frequencia.PROJECTION,
                "error_message IS NOT NULL AND deleted = 0"));
    }

    /**
     * Removes the record and its students' rows from the phone only; they are not synchronized.
     */
    public void deleteDoCelular(Integer id) {
        // This is a hard delete of the rows rather than deleteSoft: first the students' rows, by
        // the parent's local id, then the record itself.
        context.getContentResolver().delete(FrequenciaContentProvider.SUBCONTENT_URI,
                FrequenciaAluno.FREQUENCIA_ID_SQLITE + " = ?", new String[]{String.valueOf(id)});
        context.getContentResolver().delete(FrequenciaContentProvider.CONTENT_URI, "_id = ?", new String[]{String.valueOf(id)});
    }
}
