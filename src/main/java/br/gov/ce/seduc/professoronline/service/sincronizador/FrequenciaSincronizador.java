/*
 * Uploads pending lessons with their changed presences, pairing each response with its request by
 * position. It then downloads the server's attendance, skipping lessons that are still pending.
 * The second phase re-reads the pending set after the upload, so lessons accepted a moment ago
 * take the server's copy. It always answers null, so refusals reach the user only through the
 * stored error_message.
 */
package br.gov.ce.seduc.professoronline.service.sincronizador;

import android.content.ContentUris;
import android.content.Context;

import br.gov.ce.seduc.professoronline.model.frequencia.Frequencia;
import br.gov.ce.seduc.professoronline.model.frequencia.FrequenciaAluno;
import br.gov.ce.seduc.professoronline.util.SyncUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static br.gov.ce.seduc.professoronline.provider.FrequenciaContentProvider.CONTENT_URI;
import static br.gov.ce.seduc.professoronline.provider.FrequenciaContentProvider.SUBCONTENT_URI;

/**
 * Sends the attendance taken offline (each lesson with its students' presences), then downloads the
 * teacher's attendance kept by the server. A refused lesson stays unsynchronized with the server's
 * error_message, listed by FrequenciaAnaliseSincronismoActivity, and is sent again on the next sync.
 */
public class FrequenciaSincronizador extends Sincronizador {

    public FrequenciaSincronizador(Context context) {
        super(context);
    }

    @Override
    public SyncUtils.Syncable getSyncable() {
        return SyncUtils.FREQUENCIA;
    }

    @Override
    public String sincronizar() throws Exception {
        List<Frequencia> frequencias = Frequencia.result(pendentes(CONTENT_URI, Frequencia.PROJECTION));
        for (Frequencia frequencia : frequencias) {
            // Only presences with sincronizado = 0 are attached, so a lesson carries just the
            // students changed since its last upload.
            frequencia.setAlunos(FrequenciaAluno.result(resolver.query(SUBCONTENT_URI, FrequenciaAluno.PROJECTION,
                    FrequenciaAluno.FREQUENCIA_ID_SQLITE + " = ? AND sincronizado = 0",
                    new String[]{String.valueOf(frequencia.getId())}, null)));
        }
        if (!frequencias.isEmpty()) {
            List<Frequencia> respostas = executar(getApi().enviarFrequencias(frequencias));
            // Response i is taken as the answer for request i, so the code relies on the server
            // keeping the order of the sent list.
            for (int i = 0; i < respostas.size(); i++) {
                Frequencia frequencia = respostas.get(i);
                if (frequencia.getErrorMessage() != null) {
                    // Written only when the message changes: each unsynchronized write asks for another sync.
                    if (!frequencia.getErrorMessage().equals(frequencias.get(i).getErrorMessage())) {
                        // The response's local id picks the row to update, and the row gets the
                        // server's fields, including the new message.
                        resolver.update(ContentUris.withAppendedId(CONTENT_URI, frequencia.getId()), frequencia.getContentValues(), null, null);
                    }
                } else {
                    // Accepted: the lesson and each returned presence are written through gravar.
                    gravar(CONTENT_URI, frequencia);
                    for (FrequenciaAluno aluno : frequencia.getAlunos()) {
                        gravar(SUBCONTENT_URI, aluno);
                    }
                }
            }
        }

        // Lessons still waiting for upload keep their local state.
        Set<Integer> esperando = new HashSet<>();
        // Read after the upload, so only lessons that were refused or never sent stay out of the
        // download.
        for (Frequencia frequencia : Frequencia.result(pendentes(CONTENT_URI, Frequencia.PROJECTION))) {
            esperando.add(frequencia.getFrequenciaId());
        }
        for (Frequencia frequencia : executar(getApi().getFrequencias())) {
            if (!esperando.contains(frequencia.getFrequenciaId())) {
                salvar(CONTENT_URI, Frequencia.FREQUENCIA_ID, frequencia.getFrequenciaId(), frequencia);
                // The students need the parent's local id, found by server id after salvar.
                // Example: server lesson 88 stored on row 15 gives every presence
                // frequenciaIdSqlite 15.
                Integer id = localId(CONTENT_URI, Frequencia.FREQUENCIA_ID, frequencia.getFrequenciaId());
                for (FrequenciaAluno aluno : frequencia.getAlunos()) {
                    aluno.setFrequenciaIdSqlite(id);
                    salvar(SUBCONTENT_URI, FrequenciaAluno.FREQUENCIA_ALUNO_ID, aluno.getFrequenciaAlunoId(), aluno);
                }
            }
        }
        return null;
    }
}
