/*
 * Robolectric tests of the teaching-plan screens through the local server. They cover choosing a
 * discipline, the plan grouped by period, adding contents through ConteudoActivity, refusing
 * duplicates, removing items, and syncing, including a plan the server refuses. They also cover
 * copying from the Seduc model or another teacher's plan. Screens are reached by following the
 * next started intent of the previous screen, and each controller opened is recorded so that
 * fechar can tear down its lifecycle after the test. Rows of a RecyclerView are read through
 * linha, which first lays the list out at a fixed size.
 */
package br.gov.ce.seduc.professoronline.activity.plano_ensino;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.AppTeste;
import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;
import br.gov.ce.seduc.professoronline.provider.PlanoEnsinoContentProvider;
import br.gov.ce.seduc.professoronline.service.notas.DisciplinaService;
import br.gov.ce.seduc.professoronline.service.plano_ensino.PlanoEnsinoService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plano de ensino screens as Maria drives them, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanoEnsinoTelasTest {
    /**
     * Current year; plans are looked up by item, discipline and school year, so the tests always
     * work on this year's plans.
     */
    private static final int ANO = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Controllers opened during a test, in opening order, destroyed by fechar after it.
     */
    private final List<ActivityController<?>> abertas = new ArrayList<>();
    private Application app;
    private PlanoEnsinoService planoService;

    @Before
    public void setUp() throws Exception {
        app = AppTeste.iniciarServidor();
        AppTeste.entrar();
        planoService = new PlanoEnsinoService(app);
    }

    @After
    public void fechar() {
        for (ActivityController<?> controller : abertas) {
            // Pause, stop and destroy run in lifecycle order so that no activity from one test
            // stays alive into the next.
            controller.pause().stop().destroy();
        }
    }

    @AfterClass
    public static void tearDown() {
        AppTeste.pararServidor();
    }

    @Test
    public void conteudosAgrupadosPorPeriodoRemocaoESincronizacao() throws Exception {
        PlanoEnsinoSelectActivity select = abrir(PlanoEnsinoSelectActivity.class, new Intent());
        RecyclerView disciplinas = select.findViewById(R.id.recyclerView);
        // Disciplines are listed with Física first.
        assertEquals("Física", texto(disciplinas, 0, R.id.title));
        // The third discipline row opens the plan screen; its controller is kept so that the
        // screen can be paused and resumed later.
        tocar(disciplinas, 2);
        ActivityController<PlanoEnsinoExibirActivity> controller = controller(PlanoEnsinoExibirActivity.class, proxima(select));
        PlanoEnsinoExibirActivity exibir = controller.get();
        assertEquals("Matemática 2ª Série", ((TextView) exibir.findViewById(R.id.txtTitle)).getText().toString());
        // The new plan is empty, so the no-content container is shown.
        assertEquals(View.VISIBLE, exibir.findViewById(R.id.containerNoContent).getVisibility());

        // Period index 0 is the 1st period; a valid entry closes the content screen.
        assertTrue(adicionar(exibir, "Funções", "Função afim", 0).isFinishing());
        assertTrue(adicionar(exibir, "Estatística", "Média", 1).isFinishing());
        // Leading space and lower case still match the existing "Funções" / "Função afim", so the
        // entry is refused, the screen stays open and a toast explains why.
        assertFalse(adicionar(exibir, " funções", "função afim", 3).isFinishing());
        assertEquals(app.getString(R.string.item_ja_existe), ShadowToast.getTextOfLatestToast());

        // Pausing and resuming reloads the list from the store.
        controller.pause().resume();
        RecyclerView itens = exibir.findViewById(R.id.recyclerView);
        // Worked layout: row 0 header "1º Período", row 1 Funções with Função afim, row 2 header
        // "2º Período", row 3 Estatística with Média.
        assertEquals(4, itens.getAdapter().getItemCount());
        assertEquals("1º Período", texto(itens, 0, R.id.txtPeriodo));
        assertEquals("Função afim", texto(itens, 1, R.id.txtSubconteudo));
        assertEquals("2º Período", texto(itens, 2, R.id.txtPeriodo));
        assertEquals("Estatística", texto(itens, 3, R.id.txtConteudo));
        // Copying a model is refused once the plan already has items.
        shadowOf(exibir).clickMenuItem(R.id.menu_copy);
        assertEquals(app.getString(R.string.error_ja_existe_plano_de_ensino_nao_pode_copiar_modelo), ShadowToast.getTextOfLatestToast());

        linha(itens, 3).findViewById(R.id.btnRemover).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the only 2nd-period item also drops its header, so 4 rows become 2.
        assertEquals(2, itens.getAdapter().getItemCount());

        // A plan of a discipline Maria doesn't teach is refused by the server.
        PlanoEnsino alheio = new PlanoEnsino();
        alheio.setItemId(12);
        alheio.setDisciplinaId(303);
        alheio.setAnoLetivo(ANO);
        // Saved only locally, for item 12 and discipline 303, which the server rejects during
        // sync.
        planoService.save(alheio);

        AppTeste.sincronizar(exibir::refresh);
        // The server's refusal is shown as the latest toast.
        assertEquals("O professor não tem cd_disciplina 303", ShadowToast.getTextOfLatestToast());
        // The plan edited on screen is item 12 with discipline 301; after sync it and its
        // remaining item carry server ids.
        PlanoEnsino plano = planoService.findByItemAndDisciplinaAndAnoLetivo(12, 301, ANO);
        assertTrue(plano.getSincronizado());
        assertNotNull(plano.getPlanoEnsinoId());
        PlanoEnsinoItem item = plano.getItens().get(0);
        assertTrue(item.getSincronizado());
        assertNotNull(item.getPlanoEnsinoItemId());
        assertEquals("Função afim", item.getSubconteudo().getNome());
        // The removed item is gone, here and on the server.
        assertEquals(1, PlanoEnsinoItem.result(app.getContentResolver().query(PlanoEnsinoContentProvider.SUBCONTENT_URI,
                PlanoEnsinoItem.PROJECTION, "plano_ensino_id_sqlite = ?", new String[]{String.valueOf(plano.getId())}, null)).size());
        // The server's copy of the plan also has a single item.
        assertEquals(1, planoService.findByIdRest(plano.getPlanoEnsinoId()).execute().body().getItens().size());
        alheio = planoService.findByItemAndDisciplinaAndAnoLetivo(12, 303, ANO);
        // The refused plan stays unsynchronized and has no server id, while the synced plan is
        // unaffected.
        assertFalse(alheio.getSincronizado());
        assertNull(alheio.getPlanoEnsinoId());
        // The screen still shows the two rows after the refresh.
        assertEquals(2, itens.getAdapter().getItemCount());
    }

    @Test
    public void copiaOModeloDaSeducParaUmPlanoVazio() throws Exception {
        PlanoEnsinoExibirActivity exibir = abrir(PlanoEnsinoExibirActivity.class, plano(11, "1ª Série", 301));
        shadowOf(exibir).clickMenuItem(R.id.menu_copy);
        PlanoEnsinoCopiarListActivity lista = abrir(PlanoEnsinoCopiarListActivity.class, proxima(exibir));
        RecyclerView origens = lista.findViewById(R.id.recyclerView);
        assertEquals("Seduc", texto(origens, 0, R.id.txtOrigem));
        // The Seduc model has 3 items, yet its preview below has 6 rows.
        assertEquals("3 itens", texto(origens, 0, R.id.txtQuantidade));
        tocar(origens, 0);
        PlanoEnsinoCopiarDetalheActivity detalhe = abrir(PlanoEnsinoCopiarDetalheActivity.class, proxima(lista));
        RecyclerView modelo = detalhe.findViewById(R.id.recyclerView);
        assertEquals(6, modelo.getAdapter().getItemCount());
        // The preview rows have no remove button.
        assertEquals(View.GONE, linha(modelo, 1).findViewById(R.id.btnRemover).getVisibility());

        detalhe.findViewById(R.id.btnCopiar).performClick();
        Intent volta = proxima(detalhe);
        assertEquals(PlanoEnsinoExibirActivity.class.getName(), volta.getComponent().getClassName());
        // The copy returns to the plan screen with CLEAR_TOP, so the plan screen already on the
        // stack is brought back instead of a second one being stacked.
        assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        RecyclerView itens = abrir(PlanoEnsinoExibirActivity.class, volta).findViewById(R.id.recyclerView);
        // The copied plan shows the same 6 rows as the model.
        assertEquals(6, itens.getAdapter().getItemCount());
        assertEquals("Função quadrática", texto(itens, 3, R.id.txtSubconteudo));
    }

    @Test
    public void buscaPorProfessorExigeONomeEAchaOPlanoDoOutro() throws Exception {
        PlanoEnsinoCopiarListActivity lista = abrir(PlanoEnsinoCopiarListActivity.class, plano(11, "1ª Série", 301));
        lista.findViewById(R.id.rbProfessor).performClick();
        assertEquals(View.VISIBLE, lista.findViewById(R.id.searchForm).getVisibility());
        RecyclerView origens = lista.findViewById(R.id.recyclerView);
        // The teacher search starts with an empty list until a query is run.
        assertEquals(0, origens.getAdapter().getItemCount());

        lista.findViewById(R.id.btnConsultar).performClick();
        TextView nome = lista.findViewById(R.id.searchInput);
        // An empty name is refused with a field error and no search is made.
        assertEquals(app.getString(R.string.campo_obrigatorio), String.valueOf(nome.getError()));

        nome.setText("josé");
        lista.findViewById(R.id.btnConsultar).performClick();
        // The search answers asynchronously, so the test polls until exactly one source is listed;
        // lower case "josé" still finds the other teacher.
        AppTeste.esperar(() -> origens.getAdapter().getItemCount() == 1);
        assertEquals("José Carlos Lima", texto(origens, 0, R.id.txtOrigem));
        tocar(origens, 0);
        PlanoEnsinoCopiarDetalheActivity detalhe = abrir(PlanoEnsinoCopiarDetalheActivity.class, proxima(lista));
        RecyclerView modelo = detalhe.findViewById(R.id.recyclerView);
        // The adapter may still be null while the plan loads, so the poll checks that first.
        AppTeste.esperar(() -> modelo.getAdapter() != null && modelo.getAdapter().getItemCount() == 4);
        assertEquals("Geometria plana", texto(modelo, 1, R.id.txtConteudo));
    }

    @Test
    public void semOPlanoCarregadoCopiarNaoAbreOPlano() throws Exception {
        // Points the copy screen at plan id 9999 from a teacher source, which loads no plan.
        PlanoEnsinoCopiarDetalheActivity detalhe = abrir(PlanoEnsinoCopiarDetalheActivity.class,
                plano(11, "1ª Série", 301).putExtra("planoEnsinoId", 9999).putExtra("isSeduc", false));
        AppTeste.esperar(() -> detalhe.findViewById(R.id.loading).getVisibility() == View.GONE);
        detalhe.findViewById(R.id.btnCopiar).performClick();
        // Without a loaded plan the copy button starts nothing.
        assertNull(proxima(detalhe));
    }

    private Intent plano(int itemId, String descricao, int disciplinaId) {
        // The "item" extra holds the class item for this year and "disciplina" the discipline read
        // from the local store; both screens above expect these two extras.
        return new Intent().putExtra("item", new Turma.Item(itemId, descricao, ANO))
                .putExtra("disciplina", new DisciplinaService(app).findByDisciplinaId(disciplinaId));
    }

    /**
     * Taps the FAB, fills the ConteudoActivity it opens and confirms.
     */
    private ConteudoActivity adicionar(Activity exibir, String conteudo, String subconteudo, int periodo) {
        exibir.findViewById(R.id.fab).performClick();
        ConteudoActivity tela = abrir(ConteudoActivity.class, proxima(exibir));
        TextView actvConteudo = tela.findViewById(R.id.actvConteudo);
        TextView actvSubconteudo = tela.findViewById(R.id.actvSubconteudo);
        // Each field gets focus before its text is set, as when typing into it.
        actvConteudo.requestFocus();
        actvConteudo.setText(conteudo);
        actvSubconteudo.requestFocus();
        actvSubconteudo.setText(subconteudo);
        ((Spinner) tela.findViewById(R.id.spPeriodo)).setSelection(periodo);
        tela.findViewById(R.id.btnConfirmar).performClick();
        // Returns the content screen so that the caller can check whether confirming closed it.
        return tela;
    }

    private <T extends Activity> ActivityController<T> controller(Class<T> classe, Intent intent) {
        // setup runs create, start, post-create, resume and visible before the controller is
        // recorded for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(classe, intent).setup();
        abertas.add(controller);
        return controller;
    }

    private <T extends Activity> T abrir(Class<T> classe, Intent intent) {
        return controller(classe, intent).get();
    }

    private static Intent proxima(Activity activity) {
        // Takes the next started intent off the shadow's queue, or null when the activity started
        // nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View linha(RecyclerView lista, int posicao) {
        // Measuring and laying out at an exact 1080 by 1920 makes the RecyclerView bind its rows.
        // A position that does not fit in that height has no view holder.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 1920);
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    private static String texto(RecyclerView lista, int posicao, int id) {
        return ((TextView) linha(lista, posicao).findViewById(id)).getText().toString();
    }

    private static void tocar(RecyclerView lista, int posicao) {
        // The row is laid out before AppTeste.tocar taps it, and the looper is drained so that the
        // click's started intent is recorded.
        linha(lista, posicao);
        AppTeste.tocar(lista, posicao);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
