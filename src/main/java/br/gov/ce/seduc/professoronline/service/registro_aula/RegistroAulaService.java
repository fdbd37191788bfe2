/*
 * Reads and writes the lesson record of one class, discipline and day through
 * RegistroAulaContentProvider. findByDataAndTurmaDisciplina loads the record, then its items from
 * the sub-content URI, then each item's subcontent through SubconteudoService. findOrCreate builds
 * on it and stores a new, empty record when none exists. Records are saved alone with
 * saveUnsynced, while their items are written by RegistroAulaItemService. findAllWithError lists
 * the records that carry an error message.
 */
package br.gov.ce.seduc.professoronline.service.registro_aula;

import android.content.Context;

import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAula;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAulaItem;
import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.provider.RegistroAulaContentProvider;
import br.gov.ce.seduc.professoronline.service.GenericService;
import br.gov.ce.seduc.professoronline.service.plano_ensino.SubconteudoService;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.util.DataUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegistroAulaService extends GenericService {
    private final SubconteudoService subconteudoService;

    public RegistroAulaService(Context context) {
        super(context);
        subconteudoService = new SubconteudoService(context);
    }

    /**
     * The record of that day (dates are stored without time), with its non-deleted items, each with
     * its subcontent; null if none.
     */
    public RegistroAula findByDataAndTurmaDisciplina(Date data, Integer turmaId, Integer disciplinaId) {
        // The date has its time cleared by DataUtils.clearTime and is compared as epoch
        // milliseconds. So 10:30 and 15:00 of the same day both look up that day's single stored
        // value.
        RegistroAula registroAula = RegistroAula.row(query(RegistroAulaContentProvider.CONTENT_URI, RegistroAula.PROJECTION,
                "data_registro = ? AND turma_id = ? AND disciplina_id = ? AND deleted = 0",
                DataUtils.clearTime(data).getTime(), turmaId, disciplinaId));
        if (registroAula != null) {
            // Items are linked by the record's local id, so only items saved against this local
            // row are found. Soft-deleted items are skipped.
            registroAula.setItens(RegistroAulaItem.result(query(RegistroAulaContentProvider.SUBCONTENT_URI,
                    RegistroAulaItem.PROJECTION, "registro_aula_id_sqlite = ? AND deleted = 0", registroAula.getId())));
            for (RegistroAulaItem item : registroAula.getItens()) {
                // Looks up by local subcontent id first, falling back to the server id. An item
                // whose subcontent is not stored keeps its current value.
                Subconteudo subconteudo = subconteudoService.findById(item.getSubconteudoIdSqlite(), item.getSubconteudoId());
                if (subconteudo != null) {
                    item.setSubconteudo(subconteudo);
                }
            }
        }
        return registroAula;
    }

    /**
     * Never null: a missing record is stored, by the logged-in teacher when known.
     */
    public RegistroAula findOrCreate(Integer disciplinaId, Integer turmaId, Date data) {
        RegistroAula registroAula = findByDataAndTurmaDisciplina(data, turmaId, disciplinaId);
        if (registroAula == null) {
            registroAula = new RegistroAula();
            registroAula.setDisciplinaId(disciplinaId);
            registroAula.setTurmaId(turmaId);
            registroAula.setDataRegistro(data);
            // An empty list means callers can add items without checking for null.
            registroAula.setItens(new ArrayList<>());
            // If nobody is logged in, professorId stays unset and the record is still saved.
            Usuario usuario = new AuthenticationService(context).getUsuarioLogado();
            if (usuario != null) {
                registroAula.setProfessorId(usuario.getId());
            }
            // Saving here gives the new record its local id, which its items later match on as
            // registro_aula_id_sqlite.
            save(registroAula);
        }
        return registroAula;
    }

    /**
     * The record alone (not its items); a new record gets its local id.
     */
    public void save(RegistroAula registroAula) {
        saveUnsynced(RegistroAulaContentProvider.CONTENT_URI, registroAula);
    }

    /**
     * The records the server refused (error_message set).
     */
    public List<RegistroAula> findAllWithError() {
        // Soft-deleted records are excluded even if they carry an error. No sort order is given.
        return RegistroAula.result(query(RegistroAulaContentProvider.CONTENT_URI, RegistroAula.PROJECTION,
                "error_message IS NOT NULL AND deleted = 0"));
    }
}
