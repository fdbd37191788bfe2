/*
 * JUnit tests without Robolectric that round-trip models through JsonUtil.GSON_DEFAULT and through
 * Java object streams, then compare the copies. Each test builds a small object graph with links
 * between parent and child, copies it, and checks the fields the screens depend on, including the
 * SQLite ids the child reads from its parent. One test checks the contract-end rule of
 * Vinculo.isAtivo.
 */
package br.gov.ce.seduc.professoronline.model;

import br.gov.ce.seduc.professoronline.adapter.frequencia.AulaFrequencia;
import br.gov.ce.seduc.professoronline.model.avaliacao.Avaliacao;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoNota;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.model.professor.Vinculo;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static br.gov.ce.seduc.professoronline.util.JsonUtil.GSON_DEFAULT;
import static org.junit.Assert.*;

/**
 * The screens pass a plan and the chosen lessons as JSON extras, and an assessment as a
 * Serializable extra; the local id and sync flags must survive both.
 */
public class ModelSerializationTest {

    @Test
    public void planWithItemsAndLessonsRoundTripThroughJson() {
        // The plan carries a local id, a sync flag and a creation date, the fields the screens
        // need after the JSON trip.
        PlanoEnsino plano = new PlanoEnsino();
        plano.setId(5);
        plano.setSincronizado(true);
        plano.setCreatedAt(new Date(1_600_000_000_000L));
        Subconteudo subconteudo = new Subconteudo();
        subconteudo.setId(9);
        subconteudo.setNome("Frações");
        // The item is linked to the plan and subconteúdo objects; the copy's item reports their
        // ids 5 and 9 through its SQLite-id getters.
        PlanoEnsinoItem item = new PlanoEnsinoItem();
        item.setPlanoEnsino(plano);
        item.setSubconteudo(subconteudo);
        item.setSelected(true);
        plano.getItens().add(item);

        PlanoEnsino copia = GSON_DEFAULT.fromJson(GSON_DEFAULT.toJson(plano), PlanoEnsino.class);

        assertEquals(Integer.valueOf(5), copia.getId());
        assertTrue(copia.getSincronizado());
        // The creation date must match to the millisecond after the JSON trip.
        assertEquals(plano.getCreatedAt(), copia.getCreatedAt());
        PlanoEnsinoItem itemCopia = copia.getItens().get(0);
        assertEquals(Integer.valueOf(5), itemCopia.getPlanoEnsinoIdSqlite());
        assertEquals("Frações", itemCopia.getSubconteudo().getNome());
        assertEquals(Integer.valueOf(9), itemCopia.getSubconteudoIdSqlite());

        List<AulaFrequencia> aulas = Arrays.asList(new AulaFrequencia(1), new AulaFrequencia(3));
        // A TypeToken is needed because List<AulaFrequencia> is generic and its element type is
        // erased at runtime; the equality check relies on AulaFrequencia's equals.
        List<AulaFrequencia> lidas = GSON_DEFAULT.fromJson(GSON_DEFAULT.toJson(aulas),
                new TypeToken<List<AulaFrequencia>>() {}.getType());
        assertEquals(aulas, lidas);
    }

    @Test
    public void linkIsActiveAtADateBeforeItsEnd() {
        // Contract ends at 1.6e12 ms; 1.5e12 is before it and counts as active, while 1.7e12 is
        // after it and does not.
        Vinculo vinculo = new Vinculo();
        vinculo.setFimContrato(new Date(1_600_000_000_000L));
        assertTrue(vinculo.isAtivo(new Date(1_500_000_000_000L)));
        assertFalse(vinculo.isAtivo(new Date(1_700_000_000_000L)));
    }

    @Test
    public void assessmentKeepsItsIdAsSerializableExtra() throws Exception {
        // The deleted flag is set so the check below shows it survives the copy.
        Avaliacao avaliacao = new Avaliacao();
        avaliacao.setId(3);
        avaliacao.setDeleted(true);
        AvaliacaoNota nota = new AvaliacaoNota();
        nota.setAvaliacao(avaliacao);
        avaliacao.setNotas(Arrays.asList(nota));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing requires Avaliacao and its notas to be Serializable, otherwise writeObject
        // throws NotSerializableException.
        new ObjectOutputStream(bytes).writeObject(avaliacao);
        Avaliacao copia = (Avaliacao) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(Integer.valueOf(3), copia.getId());
        assertTrue(copia.getDeleted());
        // The grade copied inside the assessment still reports assessment id 3.
        assertEquals(Integer.valueOf(3), copia.getNotas().get(0).getAvaliacaoIdSqlite());
        // The grade's link back to its assessment is transient, so JSON does not loop either.
        assertTrue(GSON_DEFAULT.toJson(avaliacao).contains("\"notas\""));
    }
}
