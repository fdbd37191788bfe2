/*
 * Robolectric tests that drive the attendance screens through a local server started by AppTeste.
 * The choice screen picks school, class, discipline and lesson numbers and starts the launch
 * screen. The launch screen lists the students with one checkbox per lesson and saves behind a
 * password dialog. AppTeste.sincronizar then pushes the records to the server. setUp starts the
 * server and logs in before each test, and the server is stopped once after all of them. The
 * helpers read the latest dialog from ShadowDialog, so each one must run right after the click
 * that opens its dialog, and they drain the main looper before anything is asserted.
 */
package br.gov.ce.seduc.professoronline.activity.frequencia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.AppTeste;
import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.registroaula.RegistroAulaActivity;
import br.gov.ce.seduc.professoronline.adapter.frequencia.AulaFrequencia;
import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.frequencia.AlunoFrequenciaPojo;
import br.gov.ce.seduc.professoronline.model.frequencia.Frequencia;
import br.gov.ce.seduc.professoronline.model.frequencia.FrequenciaAluno;
import br.gov.ce.seduc.professoronline.provider.FrequenciaContentProvider;
import br.gov.ce.seduc.professoronline.service.frequencia.FrequenciaService;
import br.gov.ce.seduc.professoronline.service.sincronizador.FrequenciaSincronizador;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The frequência screens as the teacher drives them, against the stand-in (Maria: turma 201 with
 * Matemática 301 and students 401-403; student 408 is in a class of the other teacher).
 */
@RunWith(RobolectricTestRunner.class)
public class FrequenciaActivitiesTest {
    /**
     * Application returned by the server start; used to resolve string resources so the expected
     * texts follow the app's own resources.
     */
    private Application app;
    /**
     * Reads and writes the local attendance store, so the tests can check saved rows independently
     * of the screens.
     */
    private FrequenciaService service;

    @Before
    public void setUp() throws Exception {
        app = AppTeste.iniciarServidor();
        // entrar returns the name of the logged-in teacher; asserting it stops a test early if the
        // login reached another account, whose classes would not hold the ids used below.
        assertEquals("Maria", AppTeste.entrar());
        service = new FrequenciaService(app);
    }

    /**
     * Static and run once for the whole class, while the server is started again before each test
     * in setUp.
     */
    @AfterClass
    public static void tearDown() {
        AppTeste.pararServidor();
    }

    @Test
    public void attendanceOfTwoLessonsIsSavedThenSynchronized() throws Exception {
        FrequenciaActivity escolha = Robolectric.buildActivity(FrequenciaActivity.class).setup().get();
        // Picks lessons 1 and 2, so the launch screen should show two checkbox columns per
        // student.
        escolher(escolha, 1, 2);
        escolha.findViewById(R.id.btnLancar).performClick();
        // The launch intent carries the choices, including the "data" extra that is compared with
        // the lesson-record intent further down.
        Intent lancar = shadowOf(escolha).getNextStartedActivity();

        FrequenciaLancarActivity activity = Robolectric.buildActivity(FrequenciaLancarActivity.class, lancar).setup().get();
        RecyclerView lista = activity.findViewById(R.id.recyclerView);
        // Drains the main looper so that work posted while the activity was set up has run before
        // the rows are counted.
        idle();
        // Three rows, one for each of the students 401 to 403 in class 201.
        assertEquals(3, lista.getAdapter().getItemCount());
        View ana = lista.getChildAt(0);
        assertEquals("Ana Beatriz Freitas", ((TextView) ana.findViewById(R.id.txtAluno)).getText().toString());
        // The third lesson column is hidden because only two lessons were chosen.
        assertEquals(View.GONE, ana.findViewById(R.id.chkAula3).getVisibility());
        // Toggles the first student's lesson 2 box; the check at the end expects this to be the
        // only absence.
        ana.findViewById(R.id.chkAula2).performClick();

        activity.findViewById(R.id.btnSalvar).performClick();
        // Saving asks for the password; senha fills and confirms the dialog that the click just
        // opened.
        senha(AppTeste.SENHA);
        // The sync icon shows that the records are saved locally but not yet sent.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgSync).getVisibility());
        assertEquals(app.getString(R.string.confirm_deseja_novo_registro_aula), snackbar(activity).getText().toString());
        // The snackbar action offers a lesson record for the same day, which must reuse the date
        // from the launch intent.
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent registro = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistroAulaActivity.class.getName(), registro.getComponent().getClassName());
        assertEquals(lancar.getSerializableExtra("data"), registro.getSerializableExtra("data"));

        // Runs the synchronizer and then the activity's refresh, after which the sync icon must be
        // hidden.
        AppTeste.sincronizar(activity::refresh);
        assertEquals(View.GONE, activity.findViewById(R.id.imgSync).getVisibility());
        // Reads back today's records of class 201 for lessons 1 and 2.
        List<Frequencia> salvas = service.findByTurmaAndDataAndAulas(201, new Date(),
                List.of(new AulaFrequencia(1), new AulaFrequencia(2)));
        assertEquals(2, salvas.size());
        for (Frequencia frequencia : salvas) {
            assertNotNull(frequencia.getFrequenciaId());
            assertEquals(3, frequencia.getAlunos().size());
            for (FrequenciaAluno aluno : frequencia.getAlunos()) {
                assertNotNull(aluno.getFrequenciaAlunoId());
                assertEquals(frequencia.getFrequenciaId(), aluno.getFrequenciaId());
                // Worked case: 2 lessons times 3 students gives 6 rows, and only student 401 in
                // lesson 2 is absent, so that row expects false and the other five expect true.
                assertEquals(!(aluno.getAlunoId() == 401 && frequencia.getNumeroAula() == 2), aluno.getPresente());
            }
        }
        // No attendance row is left unsynchronized.
        assertEquals(0, count(FrequenciaContentProvider.CONTENT_URI, "sincronizado = 0"));
    }

    @Test
    public void lessonsMustBeChosenAndAtMostFour() {
        FrequenciaActivity activity = Robolectric.buildActivity(FrequenciaActivity.class).setup().get();
        activity.findViewById(R.id.txtData).performClick();
        idle();
        // The picker is found by its fragment tag; its maximum date must be today, so no future
        // day can be chosen. Only the day of the year is compared, not the year.
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), picker.getMaxDate().get(Calendar.DAY_OF_YEAR));
        picker.dismiss();

        // No lesson numbers, so the lessons dialog is never opened and the lessons field stays
        // empty.
        escolher(activity);
        activity.findViewById(R.id.btnLancar).performClick();
        assertEquals(app.getString(R.string.selecione_os_tempos), snackbar(activity).getText().toString());

        // Five lessons go past the limit of four.
        escolher(activity, 1, 2, 3, 4, 5);
        activity.findViewById(R.id.btnLancar).performClick();
        assertEquals(app.getString(R.string.selecione_no_maximo_4aulas), snackbar(activity).getText().toString());
        // Neither refused attempt started the launch screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedAttendanceIsListedWithItsErrorAndDiscarded() throws Exception {
        // Taken offline for a student the server no longer has in the class.
        Aluno aluno = new Aluno();
        // Student 408 belongs to another teacher's class, so the server refuses attendance for
        // that student.
        aluno.setAlunoId(408);
        aluno.setNome("Heitor Barros Lima");
        List<AulaFrequencia> aulas = Collections.singletonList(new AulaFrequencia(1));
        // Groups the single student into attendance rows for today, discipline 301 and class 201,
        // with an empty second list.
        List<AlunoFrequenciaPojo> pojos = service.agrupar(Collections.singletonList(aluno), Collections.emptyList(), new Date(), 301, 201);
        // desagrupar splits the grouped rows into one record per chosen lesson, here one, and it
        // is saved together with its student rows.
        service.saveAllCascade(service.desagrupar(pojos, aulas));
        // The synchronizer run still returns null; the refusal stays on the local row instead.
        assertNull(new FrequenciaSincronizador(app).executar());
        // The refused record is still unsynchronized and never got a server id.
        assertEquals(1, count(FrequenciaContentProvider.CONTENT_URI, "sincronizado = 0 AND frequencia_id IS NULL"));

        FrequenciaAnaliseSincronismoActivity activity = Robolectric.buildActivity(FrequenciaAnaliseSincronismoActivity.class).setup().get();
        RecyclerView lista = activity.findViewById(R.id.recyclerView);
        idle();
        assertEquals(1, lista.getChildCount());
        // The server's error message is shown on the record's row.
        assertEquals("O professor não tem cd_aluno 408", ((TextView) lista.getChildAt(0).findViewById(R.id.txtErro)).getText().toString());

        lista.getChildAt(0).findViewById(R.id.btnRemover).performClick();
        // A wrong password leaves the record in place and only shows the snackbar, so removal is
        // attempted a second time.
        senha("errada");
        assertEquals(app.getString(R.string.senha_incorreta), snackbar(activity).getText().toString());
        lista.getChildAt(0).findViewById(R.id.btnRemover).performClick();
        senha(AppTeste.SENHA);
        assertTrue(service.findAllWithError().isEmpty());
        // Removing the last failed record empties the list and the screen closes itself.
        assertTrue(activity.isFinishing());
        // The student rows of the removed record are deleted as well.
        assertEquals(0, count(FrequenciaContentProvider.SUBCONTENT_URI, "aluno_id = 408"));
    }

    /**
     * Turma 201 and Matemática, then the lessons numbered (none: the dialog is left untouched).
     */
    private void escolher(FrequenciaActivity activity, int... aulas) {
        // Each spinner is filled only after the one above it has a selection, so the order school,
        // class, discipline is required.
        selecionar(activity.findViewById(R.id.spEscola), item -> ((Escola) item).getEscolaId() == 101);
        selecionar(activity.findViewById(R.id.spTurma), item -> ((Turma) item).getTurmaId() == 201);
        selecionar(activity.findViewById(R.id.spDisciplina), item -> ((Disciplina) item).getDisciplinaId() == 301);
        // With no lesson numbers the dialog is never opened.
        if (aulas.length > 0) {
            activity.findViewById(R.id.txtAulas).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView opcoes = dialog.getListView();
            for (int aula : aulas) {
                // Lesson n is row n-1 of the dialog's list; lesson 1 is clicked at position 0 with
                // id 0.
                opcoes.performItemClick(opcoes.getChildAt(aula - 1), aula - 1, aula - 1);
            }
            // The positive button confirms the checked lessons, and idling lets the field update
            // before the caller clicks on.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    private void selecionar(Spinner spinner, java.util.function.Predicate<Object> escolhido) {
        // Idles first so that an adapter loaded by the previous spinner's selection has its items.
        idle();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every matching item is selected in turn, so with duplicates the last match wins;
            // with no match the selection is left unchanged.
            if (escolhido.test(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    private void senha(String senha) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(senha);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private TextView snackbar(Activity activity) {
        idle();
        // The snackbar is attached to the window's decor view, so its text is searched for there
        // after the looper has run.
        return activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
    }

    private int count(android.net.Uri uri, String selecao) {
        android.database.Cursor cursor = service.query(uri, new String[]{"_id"}, selecao);
        int count = cursor.getCount();
        // Closing the cursor right after counting keeps cursors from piling up across the many
        // counts in a test.
        cursor.close();
        return count;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
