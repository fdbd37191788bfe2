package br.gov.ce.seduc.professoronline.service.avaliacao;

import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.avaliacao.Avaliacao;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoCalculoType;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoGrupo;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoNota;
import br.gov.ce.seduc.professoronline.model.avaliacao.TipoAvaliacao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rule: from the grades entered (a null nota is left out), the average is the mean of the
 * NORMAL grades, ARITMETICA plain and PONDERADA weighted by each assessment's peso (a null peso
 * weighs 1); the RECUPERACAO_PARALELA grade (the highest, if several) replaces it when higher; the
 * PONTO_EXTRA grades are then added, and the result is capped at 10. No grade gives a null average.
 */
public class MediaService {
    private static final double NOTA_MAXIMA = 10;

    /**
     * One average per student of the list, in its order, then one (without Aluno) per other student
     * graded in the group; empty for a null group. The group must hold its assessments and grades.
     */
    public List<AvaliacaoGrupo.Media> getMedias(AvaliacaoGrupo grupo, List<Aluno> alunos) {
        if (grupo == null) {
            return new ArrayList<>();
        }
        Map<Integer, AvaliacaoGrupo.Media> medias = new LinkedHashMap<>();
        for (Aluno aluno : alunos) {
            getMedia(medias, aluno.getAlunoId(), grupo).setAluno(aluno);
        }
        for (Avaliacao avaliacao : grupo.getAvaliacoes()) {
            for (AvaliacaoNota nota : avaliacao.getNotas()) {
                AvaliacaoGrupo.Media media = getMedia(medias, nota.getAlunoId(), grupo);
                AvaliacaoNota recuperacao = media.getRecuperacaoParalela();
                if (avaliacao.getTipo() == TipoAvaliacao.PONTO_EXTRA) {
                    media.getPontosExtra().add(nota);
                } else if (avaliacao.getTipo() != TipoAvaliacao.RECUPERACAO_PARALELA) {
                    media.getNotas().add(nota);
                } else if (nota.getNota() != null && (recuperacao == null || nota.getNota() > recuperacao.getNota())) {
                    media.setRecuperacaoParalela(nota);
                }
            }
        }
        for (AvaliacaoGrupo.Media media : medias.values()) {
            media.setMedia(calcular(media));
        }
        return new ArrayList<>(medias.values());
    }

    private static AvaliacaoGrupo.Media getMedia(Map<Integer, AvaliacaoGrupo.Media> medias, Integer alunoId, AvaliacaoGrupo grupo) {
        AvaliacaoGrupo.Media media = medias.get(alunoId);
        if (media == null) {
            media = new AvaliacaoGrupo.Media();
            media.setType(grupo.getTipo());
            medias.put(alunoId, media);
        }
        return media;
    }

    private static Double calcular(AvaliacaoGrupo.Media media) {
        double soma = 0;
        double pesos = 0;
        for (AvaliacaoNota nota : media.getNotas()) {
            Integer peso = nota.getAvaliacao().getPeso();
            double p = media.getType() == AvaliacaoCalculoType.PONDERADA && peso != null ? peso : 1;
            if (nota.getNota() != null) {
                soma += nota.getNota() * p;
                pesos += p;
            }
        }
        Double result = pesos > 0 ? soma / pesos : null;
        AvaliacaoNota recuperacao = media.getRecuperacaoParalela();
        if (recuperacao != null && (result == null || recuperacao.getNota() > result)) {
            result = recuperacao.getNota();
        }
        for (AvaliacaoNota extra : media.getPontosExtra()) {
            if (extra.getNota() != null) {
                result = (result != null ? result : 0) + extra.getNota();
            }
        }
        return result != null ? Math.min(result, NOTA_MAXIMA) : null;
    }
}
