/*
 * Robolectric tests that drive the lesson-record screens against the server started by AppTeste.
 * They pick a school, class and subject on the consult screen, add contents from the teaching plan
 * or as avulso entries, write per-day observations, sync, and list records the server refused.
 * setUp starts the server and logs in before each test, and the static tearDown stops it once
 * after the class. Screens are chained by hand: a helper clicks a button, takes the Intent
 * Robolectric captured and builds the next activity from it. Several helpers idle the main looper
 * so queued listeners and list updates run before the assertions.
 */
package br.gov.ce.seduc.professoronline.activity.registroaula;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.AppTeste;
import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.dao.DatabaseHelper;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAula;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAulaItem;
import br.gov.ce.seduc.professoronline.service.notas.TurmaService;
import br.gov.ce.seduc.professoronline.service.plano_ensino.PlanoEnsinoService;
import br.gov.ce.seduc.professoronline.service.registro_aula.RegistroAulaService;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistroAulaActivityTest {
    /**
     * Application returned by AppTeste.iniciarServidor, used for the services and the per-CPF
     * database.
     */
    private Application app;
    /**
     * Reads records straight from the local database, so the tests check what was stored and not
     * only what the screen shows.
     */
    private RegistroAulaService service;

    @Before
    public void setUp() throws Exception {
        // Runs first because it yields the Application that the service below needs.
        app = AppTeste.iniciarServidor();
        service = new RegistroAulaService(app);
        AppTeste.entrar();
    }

    /**
     * Static and class-level, so it runs once after all tests, while setUp calls iniciarServidor
     * again before each one.
     */
    @AfterClass
    public static void tearDown() {
        AppTeste.pararServidor();
    }

    @Test
    public void recordsContentsFromThePlanAndAvulsoThenSyncs() throws Exception {
        // The teacher's plan for class 201's item and Matemática: a copy of Seduc's model.
        PlanoEnsinoService planos = new PlanoEnsinoService(app);
        // get(0) throws if the lookup returns an empty list, so the test needs the server to offer
        // a model plan for this item, subject and the current calendar year.
        planos.copyFrom(planos.findFromSeducByItemAndDisciplinaAndAnoLetivo(11, 301, Calendar.getInstance().get(Calendar.YEAR)).get(0));

        // setupActivity runs create, start and resume, so the spinners have been set up before the
        // selections below.
        Activity consultar = Robolectric.setupActivity(RegistroAulaConsultarActivity.class);
        // Selected in this order, school, then class, then subject, and each helper call idles the
        // looper before and after its selection.
        selecionar(consultar, R.id.spEscola, "EEM Manoel Rodrigues");
        selecionar(consultar, R.id.spTurma, "1º Ano A");
        selecionar(consultar, R.id.spDisciplina, "Matemática");
        // Kept as a controller rather than a bare activity so the test can pause and resume the
        // screen to make it reload its list.
        ActivityController<RegistroAulaActivity> tela = abrir(RegistroAulaActivity.class, consultar, R.id.btnConsultar);
        RegistroAulaActivity activity = tela.get();

        // From the plan: period 1's item, then period 1 is empty (recorded) and period 2's item.
        adicionarDoPlano(tela, 0);
        // Opened again without changing the period, so it shows the same period whose only item
        // was just recorded; the empty view is shown, and confirming with nothing ticked leaves
        // the screen open.
        RegistroAulaAddActivity add = abrir(RegistroAulaAddActivity.class, activity, R.id.btnAddDoPlanoDeEnsino).get();
        assertEquals(View.VISIBLE, add.findViewById(R.id.txtNoContent).getVisibility());
        add.findViewById(R.id.btnConfirmar).performClick();
        assertFalse(add.isFinishing());
        // Period index 1 is the second entry of spRefer spPeriodo, whose first row is ticked and
        // confirmed.
        adicionarDoPlano(tela, 1);

        // A new conteúdo and subconteúdo pair is accepted, so the screen finishes.
        RegistroAulaAddAvulsoActivity avulso = avulso(activity, "Estatística", "Média aritmética");
        assertTrue(avulso.isFinishing());
        // This pair is already among the record's items, so the screen stays open and shows the
        // item_ja_existe toast.
        avulso = avulso(activity, "Funções", "Função afim");
        assertFalse(avulso.isFinishing());
        assertEquals(avulso.getString(R.string.item_ja_existe), ShadowToast.getTextOfLatestToast());

        // Reloads the list: two items from the plan plus one avulso make 3.
        tela.pause().resume();
        assertEquals(3, lista(activity).getAdapter().getItemCount());
        // Before syncing, the row at position 2 shows imgSync.
        assertEquals(View.VISIBLE, linha(activity, 2).findViewById(R.id.imgSync).getVisibility());
        // Syncs and then calls the activity's refresh, so the list and its sync icons are rebuilt
        // from the updated database.
        AppTeste.sincronizar(activity::refresh);
        assertSincronizado(3);
        assertEquals(View.GONE, linha(activity, 2).findViewById(R.id.imgSync).getVisibility());

        // Removing a content asks first; the removal goes up on the next sync.
        AppTeste.tocar(lista(activity), 0);
        confirmar(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, lista(activity).getAdapter().getItemCount());
        AppTeste.sincronizar(activity::refresh);
        // After the second sync the record still exists with 2 items and no pending rows, so the
        // removal was sent.
        assertSincronizado(2);
    }

    @Test
    public void blankObservationIsRefusedAndEachDayShowsItsRecord() throws Exception {
        // Calendar months are zero-based, so Calendar.MARCH with day 12 is 12 March 2024.
        Date dia = new GregorianCalendar(2024, Calendar.MARCH, 12).getTime();
        // Opened directly with turma, disciplina and data extras; setup runs the whole lifecycle.
        RegistroAulaActivity activity = Robolectric.buildActivity(RegistroAulaActivity.class, extras(201, 302, "Física")
                .putExtra("data", dia)).setup().get();
        TextView descricao = activity.findViewById(R.id.txtDescricao);
        // A day with no observation shows the placeholder text.
        assertEquals(activity.getString(R.string.clique_aqui_para_adicionar_observacoes), descricao.getText().toString());

        observar(activity, "Leis de Newton");
        // Blank text made only of spaces is refused with a toast.
        observar(activity, "   ");
        assertEquals(activity.getString(R.string.error_obs_nao_pode_ser_vazia), ShadowToast.getTextOfLatestToast());
        // The refused edit leaves the earlier text both on screen and in the database.
        assertEquals("Leis de Newton", descricao.getText().toString());
        assertEquals("Leis de Newton", service.findByDataAndTurmaDisciplina(dia, 201, 302).getDescricao());

        // Choosing another day loads that day's record: header "Aula do dia 13/03/2024" and the
        // placeholder, since 13 March has no observation.
        escolherDia(activity, 2024, Calendar.MARCH, 13);
        assertEquals("Aula do dia 13/03/2024", ((TextView) activity.findViewById(R.id.txtDataString)).getText().toString());
        assertEquals(activity.getString(R.string.clique_aqui_para_adicionar_observacoes), descricao.getText().toString());
        // Going back to 12 March reloads its saved observation.
        escolherDia(activity, 2024, Calendar.MARCH, 12);
        assertEquals("Leis de Newton", descricao.getText().toString());
    }

    @Test
    public void refusedRecordIsListedWithItsError() throws Exception {
        // Língua Portuguesa of class 203 is the other teacher's.
        Date dia = new GregorianCalendar(2024, Calendar.APRIL, 2).getTime();
        // Class 203 with subject 303 on 2 April 2024.
        RegistroAulaActivity activity = Robolectric.buildActivity(RegistroAulaActivity.class, extras(203, 303, "Língua Portuguesa")
                .putExtra("data", dia)).setup().get();
        observar(activity, "Leitura");
        // The toast repeats the error text returned by the server.
        AppTeste.sincronizar(activity::refresh);
        assertEquals("O professor não tem cd_disciplina 303", ShadowToast.getTextOfLatestToast());
        RegistroAula recusado = service.findByDataAndTurmaDisciplina(dia, 203, 303);
        // The refused record stays unsynchronized and has no server id.
        assertFalse(recusado.getSincronizado());
        assertNull(recusado.getRegistroAulaId());

        // The sync analysis screen lists the pending record; containerNoContent is gone because
        // its list is not empty.
        Activity analise = Robolectric.setupActivity(RegistroAulaAnaliseSincronismoActivity.class);
        assertEquals(View.GONE, analise.findViewById(R.id.containerNoContent).getVisibility());
        // Row 0 carries the error, class name, school name and observation of the refused record.
        View linha = linha(analise, 0);
        assertEquals("O professor não tem cd_disciplina 303", texto(linha, R.id.txtErro));
        assertEquals("2º Ano A", texto(linha, R.id.txtTurma));
        assertEquals("EEFM Ana Bezerra", texto(linha, R.id.txtEscola));
        assertEquals("Leitura", texto(linha, R.id.txtDescricao));
    }

    /**
     * Checks the record of class 201 and subject 301 for today's date, the one the consult flow
     * edited: server ids on the record and on each of its itens items, no unsynchronized rows
     * left, and one record row in all.
     */
    private void assertSincronizado(int itens) {
        RegistroAula registro = service.findByDataAndTurmaDisciplina(new Date(), 201, 301);
        assertNotNull(registro.getRegistroAulaId());
        assertEquals(itens, registro.getItens().size());
        for (RegistroAulaItem item : registro.getItens()) {
            assertNotNull(item.getRegistroAulaItemId());
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(app, AppTeste.CPF).getReadableDatabase();
        // Both tables are summed, so a pending row in either makes the total non-zero and fails
        // the check.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "registro_aula", "sincronizado = 0")
                + DatabaseUtils.queryNumEntries(db, "registro_aula_item", "sincronizado = 0"));
        // Exactly one registro_aula row shows that syncing updated the local record instead of
        // adding a second one.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "registro_aula"));
    }

    /**
     * Adds the first item of the given period from the plan, then reloads the parent screen
     * through pause and resume.
     */
    private void adicionarDoPlano(ActivityController<RegistroAulaActivity> tela, int periodo) {
        RegistroAulaAddActivity add = abrir(RegistroAulaAddActivity.class, tela.get(), R.id.btnAddDoPlanoDeEnsino).get();
        ((Spinner) add.findViewById(R.id.spPeriodo)).setSelection(periodo);
        // Lets the period selection's listener reload the list before its first row is ticked.
        shadowOf(Looper.getMainLooper()).idle();
        linha(add, 0).findViewById(R.id.chkSelecionado).performClick();
        add.findViewById(R.id.btnConfirmar).performClick();
        // Finishing shows the selection was accepted and sent back to the parent.
        assertTrue(add.isFinishing());
        tela.pause().resume();
    }

    /**
     * Fills conteúdo and subconteúdo and confirms; the activity is returned so the caller checks
     * whether it finished.
     */
    private RegistroAulaAddAvulsoActivity avulso(RegistroAulaActivity activity, String conteudo, String subconteudo) {
        RegistroAulaAddAvulsoActivity avulso = abrir(RegistroAulaAddAvulsoActivity.class, activity, R.id.btnAddAvulso).get();
        ((TextView) avulso.findViewById(R.id.actvConteudo)).setText(conteudo);
        // Focus moves to actvSubconteudo before its text is set, the same order as a user filling
        // the two fields.
        avulso.findViewById(R.id.actvSubconteudo).requestFocus();
        ((TextView) avulso.findViewById(R.id.actvSubconteudo)).setText(subconteudo);
        avulso.findViewById(R.id.btnConfirmar).performClick();
        return avulso;
    }

    /**
     * Clicks the description, fills the dialog that opens and confirms it.
     */
    private void observar(Activity activity, String texto) {
        activity.findViewById(R.id.txtDescricao).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtDescricao)).setText(texto);
        confirmar(dialog);
    }

    /**
     * The dialog's button runs its listener through the main looper.
     */
    private static void confirmar(AlertDialog dialog) {
        // The listener runs only once the looper is idled below, so callers can assert right after
        // confirmar returns.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the date picker from the menu, sets a day and confirms it; mes is a zero-based
     * Calendar month.
     */
    private void escolherDia(RegistroAulaActivity activity, int ano, int mes, int dia) {
        shadowOf(activity).clickMenuItem(R.id.action_date_picker);
        // Lets the fragment transaction that shows the picker commit, so the tag lookup below
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(ano, mes, dia);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Runs the date callback queued by the OK click before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The turma comes from the local database, while the Disciplina is built by hand with only its
     * id and name.
     */
    private static Intent extras(int turmaId, int disciplinaId, String nome) {
        Disciplina disciplina = new Disciplina();
        disciplina.setDisciplinaId(disciplinaId);
        disciplina.setNome(nome);
        return new Intent().putExtra("turma", new TurmaService(RuntimeEnvironment.getApplication()).findByTurmaId(turmaId)).putExtra("disciplina", disciplina);
    }

    /**
     * Clicks the button and starts the screen it opened, with its intent.
     */
    private static <T extends Activity> ActivityController<T> abrir(Class<T> tipo, Activity activity, int botao) {
        // Takes the next Intent the activity started after the click and checks that it targets
        // the expected class.
        activity.findViewById(botao).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(tipo.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the captured Intent, so the new screen gets the
        // extras the button put in.
        return Robolectric.buildActivity(tipo, intent).setup();
    }

    /**
     * Selects the first entry whose toString equals texto; later matches override earlier ones,
     * and with no match the selection is left unchanged.
     */
    private static void selecionar(Activity activity, int id, String texto) {
        // Idled first so spinner data loaded by an earlier selection is present before the search.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = activity.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (texto.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
            }
        }
        // Idled again so the selection listener, which may fill the next spinner, runs before the
        // next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView lista(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * Robolectric does no real layout, so the list is measured and laid out at 480 by 800 pixels
     * to bind its visible rows.
     */
    private static View linha(Activity activity, int posicao) {
        RecyclerView lista = lista(activity);
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 800);
        // getChildAt indexes laid-out children, so a position outside the 800-pixel window returns
        // null.
        return lista.getChildAt(posicao);
    }

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }
}
