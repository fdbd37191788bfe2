/*
 * Exercises the evaluation screens end to end against the test server, after a login and full
 * sync: the order of the consulta checks, creating evaluations with weights, entering grades
 * behind a password prompt, averages under both calculation types, editing and removing, and sync
 * results on both sides. Every screen is opened through abrir, which records its controller so
 * fechar can destroy it after each test, and which idles the main looper so posted work has run.
 * Taps and long presses are real touch events on laid-out rows. Dialogs and popups are found
 * through Robolectric shadows and a search of the view tree.
 */
package br.gov.ce.seduc.professoronline.activity.avaliacao;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.AppTeste;
import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.factory.RestFactory;
import br.gov.ce.seduc.professoronline.model.avaliacao.*;
import br.gov.ce.seduc.professoronline.model.notas.Periodo;
import br.gov.ce.seduc.professoronline.provider.*;
import br.gov.ce.seduc.professoronline.service.avaliacao.AvaliacaoGrupoService;
import br.gov.ce.seduc.professoronline.service.notas.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Avaliação screens as Maria drives them, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AvaliacaoActivitiesTest {
    private Application app;
    /**
     * Controllers of every screen that abrir opened in the current test; fechar destroys them all
     * afterwards.
     */
    private final List<ActivityController<?>> telas = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = AppTeste.iniciarServidor();
        // Each test starts logged in with the server's data synced locally; the server itself
        // keeps changes across the tests of the class.
        AppTeste.entrar();
    }

    @After
    public void fechar() {
        telas.forEach(ActivityController::destroy);
    }

    @AfterClass
    public static void tearDown() {
        AppTeste.pararServidor();
    }

    @Test
    public void consultaValidaEscolaTurmaEDisciplinaNessaOrdem() {
        ContentResolver resolver = app.getContentResolver();
        // Removing school 102's periods and every subject sets up the failures the screen reports
        // at start and on each button.
        resolver.delete(EscolaContentProvider.SUBCONTENT_URI, Periodo.ESCOLA_ID + " = ?", new String[]{"102"});
        resolver.delete(DisciplinaContentProvider.CONTENT_URI, null, null);
        AvaliacaoConsultaActivity consulta = abrir(AvaliacaoConsultaActivity.class, null);
        assertTrue(naTela(consulta, R.string.periodos_nao_cadastrada_para_ano_letivo_atual));
        // Checks run in the order school, class, subject: here the school check passes and the
        // class check fails.
        clicar(consulta, R.id.btnAvaliacoes);
        assertTrue(naTela(consulta, R.string.selecione_turma));

        ((Spinner) consulta.findViewById(R.id.spEscola)).setSelection(1);
        // idle lets the spinner's selection handling run before the next click.
        idle();
        clicar(consulta, R.id.btnMedias);
        // With the second school selected, the class check passes and the subject check fails,
        // since every subject was deleted.
        assertTrue(naTela(consulta, R.string.selecione_disciplina));

        resolver.delete(EscolaContentProvider.CONTENT_URI, null, null);
        // With no schools at all, a new screen fails on the school check first.
        AvaliacaoConsultaActivity vazia = abrir(AvaliacaoConsultaActivity.class, null);
        clicar(vazia, R.id.btnAvaliacoes);
        assertTrue(naTela(vazia, R.string.selecione_escola));
        assertNull(shadowOf(consulta).getNextStartedActivity());
        assertNull(shadowOf(vazia).getNextStartedActivity());
    }

    @Test
    public void criaDuasAvaliacoesLancaNotasEVeAsMediasNosDoisCalculos() {
        AvaliacaoConsultaActivity consulta = abrir(AvaliacaoConsultaActivity.class, null);
        clicar(consulta, R.id.btnAvaliacoes);
        Intent extras = shadowOf(consulta).getNextStartedActivity();
        AvaliacaoListActivity lista = abrir(AvaliacaoListActivity.class, extras);
        assertEquals(View.VISIBLE, lista.findViewById(R.id.containerNoContent).getVisibility());
        clicar(lista, R.id.btnTipoCalculo);
        // Item 1 of the calculation dialog is the weighted average, as the title check confirms.
        escolher(dialogo().getListView(), 1);
        assertTrue(((TextView) lista.findViewById(R.id.txtTitleInfo)).getText().toString().contains("Média ponderada"));
        criar(lista, "Prova 1", "1");
        // These get weights 1 and 3; reopening the list afterwards shows both.
        criar(lista, "Prova 2", "3");

        lista = abrir(AvaliacaoListActivity.class, extras);
        assertEquals(2, ((RecyclerView) lista.findViewById(R.id.avaliacao_list)).getAdapter().getItemCount());
        // Grades 6 and 4 go to the first two students of the first evaluation; saving asks for the
        // password.
        AvaliacaoNotaActivity notas = lancar(lista, 0, "6", "4");
        senha("errada");
        // A wrong password shows the error, and the correct one afterwards completes the save.
        assertTrue(naTela(notas, R.string.senha_incorreta));
        senha(AppTeste.SENHA);
        assertTrue(naTela(notas, R.string.operacao_realizada_sucesso));
        lancar(lista, 1, "8", "10");
        senha(AppTeste.SENHA);

        // (6*1 + 8*3)/4 and (4*1 + 10*3)/4; a tap lists the grades behind the average
        AvaliacaoMediasActivity medias = medias(consulta, "7,5", "8,5");
        tocar(medias.findViewById(R.id.recyclerView), 0, false);
        // The breakdown lists each grade with a dot and its weight, here the second evaluation's 8
        // with weight 3.
        assertEquals("Prova 2: 8.0 (Peso 3)", dialogo().getListView().getAdapter().getItem(1));

        // A stored grade can be changed, not cleared: no password is asked
        Dialog anterior = ShadowDialog.getLatestDialog();
        // Clearing the first student's stored grade is refused with a message, and the latest
        // dialog is still the earlier one, so no password prompt opened.
        notas = lancar(lista, 0, "");
        assertTrue(naTela(notas, R.string.message_notas_podem_ser_alteradas_mas_nao_removidas));
        assertSame(anterior, ShadowDialog.getLatestDialog());

        clicar(lista, R.id.btnTipoCalculo);
        escolher(dialogo().getListView(), 0);
        // Item 0 is the plain mean: (6+8)/2 and (4+10)/2 both give 7,0.
        medias(consulta, "7,0", "7,0");
    }

    @Test
    public void editaERemoveAvaliacaoESincronizaComOServidor() throws Exception {
        Intent extras = turma201(302, 2);
        AvaliacaoListActivity lista = abrir(AvaliacaoListActivity.class, extras);
        criar(lista, "Trabalho", null);
        criar(lista, "Teste", null);
        lista = abrir(AvaliacaoListActivity.class, extras);
        // Both evaluations were saved without a weight; the second gets grade 5 before it is
        // removed.
        lancar(lista, 1, "5");
        senha(AppTeste.SENHA);

        // A long press on row 0, then item 0 of its popup, opens the edit screen with the saved
        // name.
        menu(lista.findViewById(R.id.avaliacao_list), 0, 0);
        AvaliacaoAddActivity edicao = abrir(AvaliacaoAddActivity.class, shadowOf(lista).getNextStartedActivity());
        EditText nome = edicao.findViewById(R.id.edtNome);
        assertEquals("Trabalho", nome.getText().toString());
        assertEquals(View.GONE, edicao.findViewById(R.id.edtPeso).getVisibility());
        nome.setText("Trabalho final");
        clicar(edicao, R.id.btnSalvar);

        lista = abrir(AvaliacaoListActivity.class, extras);
        RecyclerView recyclerView = lista.findViewById(R.id.avaliacao_list);
        // Item 1 of row 1's popup removes that evaluation after a dialog warning that its grades
        // are removed too.
        menu(recyclerView, 1, 1);
        assertNotNull(achar(dialogo().getWindow().getDecorView(), TextView.class, app.getString(R.string.message_remover_avaliacao_remove_suas_notas)));
        dialogo().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(naTela(lista, R.string.operacao_realizada_sucesso));
        assertEquals(1, recyclerView.getAdapter().getItemCount());

        // A group of José's class is refused and waits; the rest goes up and comes back with server ids
        AvaliacaoGrupoService grupoService = new AvaliacaoGrupoService(app);
        // A group for class 204 is created locally; the server refuses it with an error naming
        // cd_turma, which is shown as a toast.
        grupoService.findOrCreateByTurmaAndDisciplinaAndPeriodo(204, 304, 1);
        // refreshTemplate starts the sync, so it runs inside sincronizar.
        AppTeste.sincronizar(lista::refreshTemplate);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cd_turma"));
        AvaliacaoGrupo recusado = grupoService.findByTurmaAndDisciplinaAndPeriodo(204, 304, 1);
        assertFalse(recusado.getSincronizado());
        // A refused group stays unsynchronized and receives no server id.
        assertNull(recusado.getAvaliacaoGrupoId());

        AvaliacaoGrupo grupo = grupoService.findByTurmaAndDisciplinaAndPeriodo(201, 302, 2);
        Avaliacao trabalho = grupo.getAvaliacoes().get(0);
        assertTrue(grupo.getSincronizado() && trabalho.getSincronizado());
        // saved without a weight, it counts 1
        assertEquals(Integer.valueOf(1), trabalho.getPeso());
        // The server copy holds only the edited evaluation, under the same id the local one now
        // carries.
        AvaliacaoGrupo servidor = noServidor(grupo);
        assertEquals(1, servidor.getAvaliacoes().size());
        assertEquals("Trabalho final", servidor.getAvaliacoes().get(0).getNome());
        assertEquals(servidor.getAvaliacoes().get(0).getAvaliacaoId(), trabalho.getAvaliacaoId());
        // the deleted one and its grade are gone here too
        assertEquals(1, linhas(AvaliacaoContentProvider.SUBCONTENT_URI));
        // One evaluation row and no grade rows remain locally: the only grade belonged to the
        // removed evaluation.
        assertEquals(0, linhas(AvaliacaoContentProvider.AVALIACAO_NOTA_URI));
        assertEquals(View.GONE, recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgSync).getVisibility());
    }

    /**
     * Saving a grade after the evaluation was already synced must not add a second evaluation,
     * either locally or on the server.
     */
    @Test
    public void notaSalvaDepoisDeSincronizarMantemAAvaliacaoDoServidor() throws Exception {
        Intent extras = turma201(301, 3);
        AvaliacaoListActivity lista = abrir(AvaliacaoListActivity.class, extras);
        criar(lista, "Recuperação", null);
        lista = abrir(AvaliacaoListActivity.class, extras);
        tocar(lista.findViewById(R.id.avaliacao_list), 0, false);
        AvaliacaoNotaActivity notas = abrir(AvaliacaoNotaActivity.class, shadowOf(lista).getNextStartedActivity());
        // This sync runs before any grade is entered, so the evaluation is already on the server
        // when the grade is saved; the second sync sends the grade.
        AppTeste.sincronizar(notas::refreshTemplate);
        lancar(notas, "7");
        senha(AppTeste.SENHA);
        AppTeste.sincronizar(notas::refreshTemplate);

        AvaliacaoGrupo grupo = new AvaliacaoGrupoService(app).findByTurmaAndDisciplinaAndPeriodo(201, 301, 3);
        assertEquals(1, grupo.getAvaliacoes().size());
        assertEquals(1, noServidor(grupo).getAvaliacoes().size());
    }

    /**
     * What the consulta screen hands the list for Maria's class 201 of school 101.
     */
    private Intent turma201(int disciplinaId, int periodo) {
        // Integer.valueOf makes Java pick putExtra(String, Serializable) over the int overload, so
        // the period is stored as a Serializable Integer.
        return new Intent(app, AvaliacaoListActivity.class)
                .putExtra("escola", new EscolaService(app).findByEscolaId(101))
                .putExtra("turma", new TurmaService(app).findByTurmaId(201))
                .putExtra("disciplina", new DisciplinaService(app).findByDisciplinaId(disciplinaId))
                .putExtra("periodo", Integer.valueOf(periodo));
    }

    private AvaliacaoGrupo noServidor(AvaliacaoGrupo grupo) throws Exception {
        AvaliacaoGrupo servidor = null;
        // Fetches every group over REST and keeps the last one whose server id equals the local
        // group's; the result is null when none matches.
        for (AvaliacaoGrupo g : RestFactory.getApi(app).getAvaliacoes().execute().body()) {
            servidor = g.getAvaliacaoGrupoId().equals(grupo.getAvaliacaoGrupoId()) ? g : servidor;
        }
        return servidor;
    }

    private int linhas(Uri uri) {
        // Counts all rows at the URI with no selection; try-with-resources closes the cursor.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private <T extends Activity> T abrir(Class<T> classe, Intent intent) {
        // A null intent lets Robolectric build a default one; idle runs the work the screen posted
        // while starting.
        ActivityController<T> tela = Robolectric.buildActivity(classe, intent).setup();
        telas.add(tela);
        idle();
        return tela.get();
    }

    /**
     * A null weight leaves the field empty, since TextView treats null text as empty; saving must
     * close the add screen.
     */
    private void criar(AvaliacaoListActivity lista, String nome, String peso) {
        clicar(lista, R.id.btnNova);
        AvaliacaoAddActivity add = abrir(AvaliacaoAddActivity.class, shadowOf(lista).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.edtNome)).setText(nome);
        ((EditText) add.findViewById(R.id.edtPeso)).setText(peso);
        clicar(add, R.id.btnSalvar);
        assertTrue(add.isFinishing());
    }

    /**
     * Opens the grades of the list's row, types the grades of the first students and saves.
     */
    private AvaliacaoNotaActivity lancar(AvaliacaoListActivity lista, int posicao, String... notas) {
        tocar(lista.findViewById(R.id.avaliacao_list), posicao, false);
        return lancar(abrir(AvaliacaoNotaActivity.class, shadowOf(lista).getNextStartedActivity()), notas);
    }

    /**
     * Fills the first notas.length rows in order, then the fab saves. Each row must be laid out,
     * because findViewHolderForAdapterPosition returns null for rows that are not on screen.
     */
    private AvaliacaoNotaActivity lancar(AvaliacaoNotaActivity tela, String... notas) {
        RecyclerView recyclerView = tela.findViewById(R.id.recyclerView);
        for (int i = 0; i < notas.length; i++) {
            ((EditText) recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.edtNota)).setText(notas[i]);
        }
        clicar(tela, R.id.fab);
        return tela;
    }

    /**
     * Reads the average of every row in adapter order and compares them with the expected list, so
     * every row must be laid out.
     */
    private AvaliacaoMediasActivity medias(AvaliacaoConsultaActivity consulta, String... esperadas) {
        clicar(consulta, R.id.btnMedias);
        AvaliacaoMediasActivity tela = abrir(AvaliacaoMediasActivity.class, shadowOf(consulta).getNextStartedActivity());
        RecyclerView recyclerView = tela.findViewById(R.id.recyclerView);
        List<String> medias = new ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            medias.add(((TextView) recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtMedia)).getText().toString());
        }
        assertEquals(Arrays.asList(esperadas), medias);
        return tela;
    }

    private static AlertDialog dialogo() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types into the first EditText found in the password dialog and confirms.
     */
    private static void senha(String senha) {
        ((EditText) achar(dialogo().getWindow().getDecorView(), EditText.class)).setText(senha);
        dialogo().getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    private void menu(RecyclerView recyclerView, int posicao, int item) {
        // The long press opens a popup window whose content holds the ListView of actions.
        tocar(recyclerView, posicao, true);
        escolher((ListView) achar(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class), item);
    }

    private static void escolher(ListView lista, int item) {
        // The view passed is null, and position and id are both set to item.
        lista.performItemClick(null, item, item);
        idle();
    }

    /**
     * A tap (or long press) on the row, as a finger does.
     */
    private static void tocar(RecyclerView recyclerView, int posicao, boolean longo) {
        // Scrolls first so the row is laid out and findViewByPosition does not return null.
        recyclerView.scrollToPosition(posicao);
        idle();
        View linha = recyclerView.getLayoutManager().findViewByPosition(posicao);
        // The touch lands five pixels inside the row's top-left corner, in the RecyclerView's
        // coordinates, since getLeft and getTop are relative to the parent.
        float x = linha.getLeft() + 5, y = linha.getTop() + 5;
        long agora = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longo) {
            // No UP event is sent: advancing the main looper two seconds lets the long-press
            // timeout fire while the finger is held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } else {
            // UP comes 50 ms after DOWN at the same point, which registers as a tap.
            recyclerView.dispatchTouchEvent(MotionEvent.obtain(agora, agora + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }

    private static void clicar(Activity tela, int id) {
        tela.findViewById(id).performClick();
        idle();
    }

    private static boolean naTela(Activity tela, int mensagem) {
        // Searches the screen's whole view tree for a TextView whose text equals the string
        // exactly.
        return achar(tela.getWindow().getDecorView(), TextView.class, tela.getString(mensagem)) != null;
    }

    private static View achar(View raiz, Class<?> classe, String... texto) {
        // The search is depth-first, parent before children. Only the first text argument is used,
        // and passing one requires classe to be a TextView type, or the cast fails.
        if (classe.isInstance(raiz) && (texto.length == 0 || ((TextView) raiz).getText().toString().equals(texto[0]))) {
            return raiz;
        }
        for (int i = 0; raiz instanceof ViewGroup && i < ((ViewGroup) raiz).getChildCount(); i++) {
            View achado = achar(((ViewGroup) raiz).getChildAt(i), classe, texto);
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
