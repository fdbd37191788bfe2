/*
 * Refreshes the teacher's reference data from the server in a fixed order, with one REST call per
 * table. Most tables are wiped and refilled through substituir. Conteúdos are merged before
 * subconteúdos, because each subconteúdo needs the local id of its parent conteúdo. The model
 * plans are deleted and reinserted after that, because their items need the local subconteúdo ids.
 * A failed call throws out of executar and stops the remaining steps, leaving the tables already
 * written as they are.
 */
package br.gov.ce.seduc.professoronline.service.sincronizador;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.notas.Periodo;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Conteudo;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.provider.AlunoContentProvider;
import br.gov.ce.seduc.professoronline.provider.ConteudoContentProvider;
import br.gov.ce.seduc.professoronline.provider.DisciplinaContentProvider;
import br.gov.ce.seduc.professoronline.provider.EscolaContentProvider;
import br.gov.ce.seduc.professoronline.provider.EventoContentProvider;
import br.gov.ce.seduc.professoronline.provider.HorarioContentProvider;
import br.gov.ce.seduc.professoronline.provider.PlanoEnsinoContentProvider;
import br.gov.ce.seduc.professoronline.provider.ProfessorContentProvider;
import br.gov.ce.seduc.professoronline.provider.TurmaContentProvider;
import br.gov.ce.seduc.professoronline.rest.RestApi;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads the teacher's reference data: the tables that only the server changes are replaced
 * (professor, schools and periods, classes, disciplines, students, timetable, calendar, Seduc's model
 * plans); conteúdos and subconteúdos are merged by server id, as plan and lesson items point at
 * their local ids.
 */
public class ReferenciaSincronizador extends Sincronizador {

    public ReferenciaSincronizador(Context context) {
        super(context);
    }

    @Override
    public SyncUtils.Syncable getSyncable() {
        return SyncUtils.PROFESSOR;
    }

    @Override
    public String sincronizar() throws Exception {
        RestApi api = getApi();
        // The server returns a single professor, so it is wrapped in a one-element list to fit
        // substituir, which clears the table first.
        substituir(ProfessorContentProvider.CONTENT_URI, Collections.singletonList(executar(api.getProfessor())));
        List<Escola> escolas = executar(api.getEscolas());
        // The periods come nested in each school, so they are collected here so that both tables
        // can be refilled from this one call.
        List<Periodo> periodos = new ArrayList<>();
        for (Escola escola : escolas) {
            periodos.addAll(escola.getPeriodos());
        }
        substituir(EscolaContentProvider.CONTENT_URI, escolas);
        substituir(EscolaContentProvider.SUBCONTENT_URI, periodos);
        substituir(TurmaContentProvider.CONTENT_URI, executar(api.getTurmas()));
        substituir(DisciplinaContentProvider.CONTENT_URI, executar(api.getDisciplinas()));
        substituir(AlunoContentProvider.CONTENT_URI, executar(api.getAlunos()));
        substituir(HorarioContentProvider.CONTENT_URI, executar(api.getHorarios()));
        substituir(EventoContentProvider.CONTENT_URI, executar(api.getEventos()));

        // This must run before the subconteúdo loop, whose localId lookup finds a parent conteúdo
        // only once it has been saved here. A subconteúdo whose parent is absent gets a null local
        // conteúdo id.
        for (Conteudo conteudo : executar(api.getConteudos())) {
            salvar(ConteudoContentProvider.CONTENT_URI, Conteudo.CONTEUDO_ID, conteudo.getConteudoId(), conteudo);
        }
        for (Subconteudo subconteudo : executar(api.getSubconteudos())) {
            subconteudo.setConteudoIdSqlite(localId(ConteudoContentProvider.CONTENT_URI, Conteudo.CONTEUDO_ID, subconteudo.getConteudoId()));
            salvar(ConteudoContentProvider.SUBCONTENT_URI, Subconteudo.SUBCONTEUDO_ID, subconteudo.getSubconteudoId(), subconteudo);
        }

        // The items go first because the subquery finds them through plan rows that still have the
        // Seduc flag. Deleting the plans first would leave their items orphaned. Plans without the
        // flag are not touched.
        resolver.delete(PlanoEnsinoContentProvider.SUBCONTENT_URI, PlanoEnsinoItem.PLANO_ENSINO_ID_SQLITE
                + " IN (SELECT _id FROM plano_ensino WHERE " + PlanoEnsino.CREATE_BY_SEDUC + " = 1)", null);
        resolver.delete(PlanoEnsinoContentProvider.CONTENT_URI, PlanoEnsino.CREATE_BY_SEDUC + " = 1", null);
        for (PlanoEnsino plano : executar(api.getPlanosSeduc())) {
            // The plan's local id is set before its items are given the plan, so inserting them
            // links them to the new row.
            plano.setId(inserir(PlanoEnsinoContentProvider.CONTENT_URI, plano));
            for (PlanoEnsinoItem item : plano.getItens()) {
                item.setPlanoEnsino(plano);
                // When no subconteúdo row has the item's server id, localId returns null.
                item.setSubconteudoIdSqlite(localId(ConteudoContentProvider.SUBCONTENT_URI, Subconteudo.SUBCONTEUDO_ID, item.getSubconteudoId()));
                inserir(PlanoEnsinoContentProvider.SUBCONTENT_URI, item);
            }
        }
        // Nothing is uploaded here, so no record can be refused; errors reach the caller as
        // exceptions instead.
        return null;
    }
}
