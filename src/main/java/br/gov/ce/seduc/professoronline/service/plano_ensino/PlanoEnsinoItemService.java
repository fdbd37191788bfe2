/*
 * Reads, saves and soft-deletes teaching-plan items under PlanoEnsinoContentProvider's sub-content
 * URI, using GenericService's query, saveUnsynced and deleteSoft. Items read by plan and period
 * are filled with their subcontent through one SubconteudoService, which is created with the
 * service and reused for every lookup. comSubconteudo is package-visible so PlanoEnsinoService can
 * fill items it queries itself.
 */
package br.gov.ce.seduc.professoronline.service.plano_ensino;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.provider.PlanoEnsinoContentProvider;
import br.gov.ce.seduc.professoronline.service.GenericService;

import java.util.List;

public class PlanoEnsinoItemService extends GenericService {
    private final SubconteudoService subconteudoService;

    public PlanoEnsinoItemService(Context context) {
        super(context);
        subconteudoService = new SubconteudoService(context);
    }

    /**
     * By the plan's local id, each item with its subcontent.
     */
    public List<PlanoEnsinoItem> findByPlanoEnsinoAndPeriodo(Integer planoEnsinoId, Integer periodoId) {
        return comSubconteudo(PlanoEnsinoItem.result(query(PlanoEnsinoContentProvider.SUBCONTENT_URI, PlanoEnsinoItem.PROJECTION,
                "plano_ensino_id_sqlite = ? AND periodo_id = ? AND deleted = 0", planoEnsinoId, periodoId)));
    }

    /**
     * By both local ids, a deleted item included; null if none.
     */
    public PlanoEnsinoItem findByPlanoEnsinoAndSubconteudoWithDeleteds(Integer planoEnsinoIdSqlite, Integer subconteudoIdSqlite) {
        // This selection has no deleted filter, so a soft-deleted item is still found.
        // PlanoEnsinoService.copyFrom relies on this to reuse the deleted item's id instead of
        // adding a second row.
        return PlanoEnsinoItem.row(query(PlanoEnsinoContentProvider.SUBCONTENT_URI, PlanoEnsinoItem.PROJECTION,
                "plano_ensino_id_sqlite = ? AND subconteudo_id_sqlite = ?", planoEnsinoIdSqlite, subconteudoIdSqlite));
    }

    /**
     * Also revives a deleted item saved again.
     */
    public void save(PlanoEnsinoItem item) {
        // Clearing the flag before saving lets a soft-deleted row come back when it is saved again
        // under its id.
        item.setDeleted(false);
        saveUnsynced(PlanoEnsinoContentProvider.SUBCONTENT_URI, item);
    }

    public void delete(PlanoEnsinoItem item) {
        // Goes through GenericService.deleteSoft. Because save clears the deleted flag, a later
        // save of the same item restores it.
        deleteSoft(PlanoEnsinoContentProvider.SUBCONTENT_URI, item);
    }

    /**
     * Each subcontent is looked up by its local id, or by its server id when the local one is
     * null. An item whose subcontent is not stored keeps its current value. The same list is
     * mutated and returned.
     */
    List<PlanoEnsinoItem> comSubconteudo(List<PlanoEnsinoItem> itens) {
        for (PlanoEnsinoItem item : itens) {
            Subconteudo subconteudo = subconteudoService.findById(item.getSubconteudoIdSqlite(), item.getSubconteudoId());
            if (subconteudo != null) {
                item.setSubconteudo(subconteudo);
            }
        }
        return itens;
    }
}
