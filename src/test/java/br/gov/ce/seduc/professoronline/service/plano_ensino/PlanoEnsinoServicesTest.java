/*
 * Checks the teaching-plan services for item 5, discipline 3, year 2024. plano writes a plan row
 * straight through the provider, and item stores a synchronized subcontent and an item for a
 * period. The test copies the createBySeduc plan into the teacher's own plan twice, then checks
 * the copy, its grouping by period and the soft delete and restore of an item.
 */
package br.gov.ce.seduc.professoronline.service.plano_ensino;

import br.gov.ce.seduc.professoronline.model.plano_ensino.*;
import br.gov.ce.seduc.professoronline.provider.PlanoEnsinoContentProvider;
import br.gov.ce.seduc.professoronline.service.Sessao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlanoEnsinoServicesTest {
    private PlanoEnsinoService planoService;
    private PlanoEnsinoItemService itemService;
    private SubconteudoService subconteudoService;

    @Before
    public void setUp() throws Exception {
        android.content.Context context = Sessao.iniciar();
        planoService = new PlanoEnsinoService(context);
        itemService = new PlanoEnsinoItemService(context);
        subconteudoService = new SubconteudoService(context);
    }

    @Test
    public void copyFromFillsTheTeachersPlanOnceAndItemDeletesAreSoft() {
        PlanoEnsino seduc = plano(true, 900);
        item(seduc, 70, "Frações", 1);
        item(seduc, 71, "Decimais", 2);
        // Before copying, the teacher has no plan of their own, only the flagged one.
        assertNull(planoService.findByItemAndDisciplinaAndAnoLetivo(5, 3, 2024));
        assertEquals(1, planoService.findFromSeducByItemAndDisciplinaAndAnoLetivo(5, 3, 2024).size());

        planoService.copyFrom(planoService.findById(900));
        // A second copy must not add to the first: one own plan with two items is expected.
        planoService.copyFrom(planoService.findById(900));

        PlanoEnsino proprio = planoService.findByItemAndDisciplinaAndAnoLetivo(5, 3, 2024);
        assertNotEquals(seduc.getId(), proprio.getId());
        assertEquals(2, proprio.getItens().size());
        // agrupar is keyed by period; period 2 holds the "Decimais" item.
        PlanoEnsinoItem item = planoService.agrupar(proprio.getItens()).get(2).get(0);
        assertEquals("Decimais", item.getSubconteudo().getNome());

        // Soft delete: the item leaves the period lookup, yet the lookup with deleteds still finds
        // it, deleted and unsynchronized.
        itemService.delete(item);
        assertTrue(itemService.findByPlanoEnsinoAndPeriodo(proprio.getId(), 2).isEmpty());
        PlanoEnsinoItem apagado = itemService.findByPlanoEnsinoAndSubconteudoWithDeleteds(proprio.getId(), item.getSubconteudoIdSqlite());
        assertTrue(apagado.getDeleted() && !apagado.getSincronizado());
        // Saving the deleted item again is expected to restore it under the same id.
        itemService.save(apagado);
        assertEquals(item.getId(), itemService.findByPlanoEnsinoAndPeriodo(proprio.getId(), 2).get(0).getId());
    }

    private PlanoEnsino plano(boolean seduc, Integer planoEnsinoId) {
        PlanoEnsino plano = new PlanoEnsino();
        plano.setItemId(5);
        plano.setDisciplinaId(3);
        plano.setAnoLetivo(2024);
        plano.setCreateBySeduc(seduc);
        plano.setPlanoEnsinoId(planoEnsinoId);
        // Synchronized, as if downloaded, and written directly with the plan URI rather than
        // through PlanoEnsinoService.
        plano.setSincronizado(true);
        subconteudoService.write(PlanoEnsinoContentProvider.CONTENT_URI, plano);
        return plano;
    }

    /**
     * An item of a downloaded subcontent.
     */
    private void item(PlanoEnsino plano, Integer subconteudoId, String nome, int periodo) {
        Subconteudo subconteudo = new Subconteudo();
        subconteudo.setSubconteudoId(subconteudoId);
        subconteudo.setNome(nome);
        subconteudo.setSincronizado(true);
        subconteudoService.write(PlanoEnsinoContentProvider.SUBCONTEUDO_URI, subconteudo);
        PlanoEnsinoItem item = new PlanoEnsinoItem();
        item.setPlanoEnsino(plano);
        item.setSubconteudo(subconteudo);
        item.setPeriodoId(periodo);
        itemService.save(item);
    }
}
