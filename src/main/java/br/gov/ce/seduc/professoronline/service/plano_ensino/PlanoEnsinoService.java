package br.gov.ce.seduc.professoronline.service.plano_ensino;

import android.content.Context;
import android.util.SparseArray;

import br.gov.ce.seduc.professoronline.factory.RestFactory;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.provider.PlanoEnsinoContentProvider;
import br.gov.ce.seduc.professoronline.service.GenericService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Plans are read with their non-deleted items, each with its subcontent. The teacher's own plan is
 * the one not created by Seduc (a NULL create_by_seduc counts as own).
 */
public class PlanoEnsinoService extends GenericService {
    private static final String POR_ITEM_DISCIPLINA_ANO = "item_id = ? AND disciplina_id = ? AND ano_letivo = ? AND deleted = 0";

    private final PlanoEnsinoItemService planoEnsinoItemService;
    private final SubconteudoService subconteudoService;

    public PlanoEnsinoService(Context context) {
        super(context);
        planoEnsinoItemService = new PlanoEnsinoItemService(context);
        subconteudoService = new SubconteudoService(context);
    }

    /**
     * The teacher's own plan; null if none.
     */
    public PlanoEnsino findByItemAndDisciplinaAndAnoLetivo(Integer itemId, Integer disciplinaId, Integer anoLetivo) {
        List<PlanoEnsino> planos = find(POR_ITEM_DISCIPLINA_ANO + " AND (create_by_seduc = 0 OR create_by_seduc IS NULL)",
                itemId, disciplinaId, anoLetivo);
        return planos.isEmpty() ? null : planos.get(0);
    }

    /**
     * The Seduc models stored on the phone.
     */
    public List<PlanoEnsino> findFromSeducByItemAndDisciplinaAndAnoLetivo(Integer itemId, Integer disciplinaId, Integer anoLetivo) {
        return find(POR_ITEM_DISCIPLINA_ANO + " AND create_by_seduc = 1", itemId, disciplinaId, anoLetivo);
    }

    /**
     * By the server key (planoEnsinoId); null if not stored.
     */
    public PlanoEnsino findById(Integer planoEnsinoId) {
        List<PlanoEnsino> planos = find("plano_ensino_id = ? AND deleted = 0", planoEnsinoId);
        return planos.isEmpty() ? null : planos.get(0);
    }

    /**
     * Other teachers' plans on the server whose teacher's name holds professorNome.
     */
    public Call<List<PlanoEnsino>> findByProfessorNomeLikeAndItemAndDisciplinaAndAnoLetivo(String professorNome, Integer itemId,
                                                                                         Integer disciplinaId, Integer anoLetivo) {
        return RestFactory.getApi(context).getPlanosEnsino(professorNome, itemId, disciplinaId, anoLetivo);
    }

    /**
     * Any plan on the server by its server id, its items with their subcontent.
     */
    public Call<PlanoEnsino> findByIdRest(Integer planoEnsinoId) {
        return RestFactory.getApi(context).getPlanoEnsino(planoEnsinoId);
    }

    /**
     * The plan alone (not its items); a new plan gets its local id.
     */
    public void save(PlanoEnsino planoEnsino) {
        saveUnsynced(PlanoEnsinoContentProvider.CONTENT_URI, planoEnsino);
    }

    /**
     * The items by period (periodoId), in their order.
     */
    public SparseArray<List<PlanoEnsinoItem>> agrupar(List<PlanoEnsinoItem> itens) {
        SparseArray<List<PlanoEnsinoItem>> grupos = new SparseArray<>();
        for (PlanoEnsinoItem item : itens) {
            if (grupos.get(item.getPeriodoId()) == null) {
                grupos.put(item.getPeriodoId(), new ArrayList<>());
            }
            grupos.get(item.getPeriodoId()).add(item);
        }
        return grupos;
    }

    /**
     * Copies the origin's items (subcontent and period) into the teacher's plan of the same item,
     * discipline and year, created if needed; a subcontent the plan already has is skipped. Nothing
     * happens for a null origin (not loaded yet).
     */
    public void copyFrom(PlanoEnsino origem) {
        if (origem == null) {
            return;
        }
        PlanoEnsino destino = findByItemAndDisciplinaAndAnoLetivo(origem.getItemId(), origem.getDisciplinaId(), origem.getAnoLetivo());
        if (destino == null) {
            destino = new PlanoEnsino();
            destino.setItemId(origem.getItemId());
            destino.setDisciplinaId(origem.getDisciplinaId());
            destino.setAnoLetivo(origem.getAnoLetivo());
        }
        save(destino);
        for (PlanoEnsinoItem item : origem.getItens()) {
            // The origin is a server plan: its subcontent is found here by the server key.
            Subconteudo subconteudo = subconteudoService.findById(null, item.getSubconteudoId());
            PlanoEnsinoItem copia = new PlanoEnsinoItem();
            copia.setPlanoEnsino(destino);
            copia.setSubconteudoId(item.getSubconteudoId());
            if (subconteudo != null) {
                copia.setSubconteudo(subconteudo);
            }
            copia.setPeriodoId(item.getPeriodoId());
            PlanoEnsinoItem existente = planoEnsinoItemService.findByPlanoEnsinoAndSubconteudoWithDeleteds(
                    destino.getId(), copia.getSubconteudoIdSqlite());
            if (existente == null || existente.getDeleted()) {
                copia.setId(existente != null ? existente.getId() : null);
                planoEnsinoItemService.save(copia);
            }
        }
    }

    private List<PlanoEnsino> find(String selection, Object... args) {
        List<PlanoEnsino> planos = PlanoEnsino.result(query(PlanoEnsinoContentProvider.CONTENT_URI, PlanoEnsino.PROJECTION, selection, args));
        for (PlanoEnsino plano : planos) {
            plano.setItens(planoEnsinoItemService.comSubconteudo(PlanoEnsinoItem.result(query(PlanoEnsinoContentProvider.SUBCONTENT_URI,
                    PlanoEnsinoItem.PROJECTION, "(plano_ensino_id_sqlite = ? OR plano_ensino_id = ?) AND deleted = 0",
                    plano.getId(), plano.getPlanoEnsinoId()))));
        }
        return planos;
    }
}
