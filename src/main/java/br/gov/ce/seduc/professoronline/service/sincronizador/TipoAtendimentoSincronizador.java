package br.gov.ce.seduc.professoronline.service.sincronizador;

import android.content.Context;
import android.net.Uri;

import br.gov.ce.seduc.professoronline.model.EntityEditableOffline;
import br.gov.ce.seduc.professoronline.model.TipoAtendimento;
import br.gov.ce.seduc.professoronline.provider.TipoAtendimentoContentProvider;
import br.gov.ce.seduc.professoronline.service.TipoAtendimentoService;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import java.util.List;

/**
 * Sends the tipos de atendimento the teacher chose offline, then takes the server's for the teacher.
 * A refused one stays waiting and its error_message is the sync's error.
 */
public class TipoAtendimentoSincronizador extends Sincronizador {

    public TipoAtendimentoSincronizador(Context context) {
        super(context);
    }

    @Override
    public SyncUtils.Syncable getSyncable() {
        return SyncUtils.TIPO_ATENDIMENTO;
    }

    @Override
    public String sincronizar() throws Exception {
        Uri uri = TipoAtendimentoContentProvider.CONTENT_URI;
        String recusa = null;
        List<TipoAtendimento> pendentes = TipoAtendimento.result(pendentes(uri, TipoAtendimento.PROJECTION));
        if (!pendentes.isEmpty()) {
            for (TipoAtendimento tipoAtendimento : executar(getApi().enviarTiposAtendimento(pendentes))) {
                if (tipoAtendimento.getErrorMessage() != null) {
                    recusa = tipoAtendimento.getErrorMessage();
                } else {
                    gravar(uri, tipoAtendimento);
                }
            }
        }

        // The server's rows replace the synchronized ones; a student's row still waiting keeps its choice.
        List<TipoAtendimento> servidor = executar(getApi().getTiposAtendimento());
        resolver.delete(uri, EntityEditableOffline.SINCRONIZADO + " = 1", null);
        TipoAtendimentoService service = new TipoAtendimentoService(context);
        for (TipoAtendimento tipoAtendimento : servidor) {
            if (service.findByTurmaAndDisciplinaAndAluno(tipoAtendimento.getTurmaId(), tipoAtendimento.getDisciplinaId(),
                    tipoAtendimento.getAlunoId()) == null) {
                inserir(uri, tipoAtendimento);
            }
        }

        return recusa;
    }
}
