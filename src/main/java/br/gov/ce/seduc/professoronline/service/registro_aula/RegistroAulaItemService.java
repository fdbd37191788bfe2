/*
 * Writes lesson-record items under RegistroAulaContentProvider's sub-content URI through
 * GenericService, saving each unsynchronized or deleting it softly.
 */
package br.gov.ce.seduc.professoronline.service.registro_aula;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAulaItem;
import br.gov.ce.seduc.professoronline.provider.RegistroAulaContentProvider;
import br.gov.ce.seduc.professoronline.service.GenericService;

import java.util.List;

public class RegistroAulaItemService extends GenericService {

    public RegistroAulaItemService(Context context) {
        super(context);
    }

    public void save(RegistroAulaItem item) {
        saveUnsynced(RegistroAulaContentProvider.SUBCONTENT_URI, item);
    }

    /**
     * Saves in list order with one provider write per item, so a failure partway through leaves
     * the earlier items saved.
     */
    public void saveAll(List<RegistroAulaItem> itens) {
        for (RegistroAulaItem item : itens) {
            save(item);
        }
    }

    public void delete(RegistroAulaItem item) {
        deleteSoft(RegistroAulaContentProvider.SUBCONTENT_URI, item);
    }
}
