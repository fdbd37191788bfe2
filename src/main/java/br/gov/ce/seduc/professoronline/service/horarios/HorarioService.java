/*
 * Loads the timetable slots from HorarioContentProvider, then fills each slot with its turma and
 * disciplina by looking them up one at a time through TurmaService and DisciplinaService.
 */
package br.gov.ce.seduc.professoronline.service.horarios;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.professor.Horario;
import br.gov.ce.seduc.professoronline.provider.HorarioContentProvider;
import br.gov.ce.seduc.professoronline.service.notas.DisciplinaService;
import br.gov.ce.seduc.professoronline.service.notas.TurmaService;

import java.util.List;

/**
 * The teacher's weekly timetable.
 */
public class HorarioService {
    private final Context context;

    public HorarioService(Context context) {
        this.context = context;
    }

    /**
     * Every slot with its turma and disciplina filled (the turma's shift orders the slots).
     */
    public List<Horario> findAll() {
        // No sort order is passed, so the slots come in the provider's default order.
        List<Horario> horarios = Horario.result(context.getContentResolver().query(HorarioContentProvider.CONTENT_URI,
                Horario.PROJECTION, null, null, null));
        TurmaService turmaService = new TurmaService(context);
        DisciplinaService disciplinaService = new DisciplinaService(context);
        for (Horario horario : horarios) {
            // Two extra queries run per slot. A slot whose class or discipline is not stored can
            // end with a null turma or disciplina.
            horario.setTurma(turmaService.findByTurmaId(horario.getTurmaId()));
            horario.setDisciplina(disciplinaService.findByDisciplinaId(horario.getDisciplinaId()));
        }
        return horarios;
    }
}
