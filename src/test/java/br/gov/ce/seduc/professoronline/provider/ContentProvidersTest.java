/*
 * Robolectric tests of the app's content providers against the database chosen by the session's
 * CPF. setUp saves a session for a fixed CPF before any provider is used. The tests insert, query
 * and update through row and collection URIs, use sub-table URIs of parent providers, query each
 * listed URI with its model's projection, and check which writes notify observers. They also check
 * that each CPF gets its own database and that clearing the database and ending the session are
 * separate steps.
 */
package br.gov.ce.seduc.professoronline.provider;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;

import br.gov.ce.seduc.professoronline.dao.DatabaseHelper;
import br.gov.ce.seduc.professoronline.model.*;
import br.gov.ce.seduc.professoronline.model.avaliacao.*;
import br.gov.ce.seduc.professoronline.model.frequencia.*;
import br.gov.ce.seduc.professoronline.model.notas.Periodo;
import br.gov.ce.seduc.professoronline.model.plano_ensino.*;
import br.gov.ce.seduc.professoronline.model.professor.*;
import br.gov.ce.seduc.professoronline.model.registro_aula.*;
import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {
    /**
     * CPF of the session saved in setUp, which selects the database used by this class.
     */
    private static final String CPF = "11122233344";

    private Application app;
    private ContentResolver resolver;
    private AuthenticationService authenticationService;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        authenticationService = new AuthenticationService(app);
        // The providers pick their database by the session's CPF when first used.
        Usuario usuario = new Usuario();
        usuario.setCpf(CPF);
        // Saved before any provider call, since the providers choose their database on first use.
        authenticationService.salvarSessao(usuario, "token");
    }

    @Test
    public void editableModelRoundTripsThroughRowAndCollectionUris() {
        RegistroAula registro = new RegistroAula();
        registro.setDescricao("Frações");
        registro.setTurmaId(7);
        registro.setDisciplinaId(3);
        registro.setDataRegistro(new Date());
        registro.setCreatedAt(new Date(1000));
        registro.setSincronizado(true);

        // Insert returns a row URI ending in the new local id; querying that URI and reading it
        // with row gives back one model.
        Uri uri = resolver.insert(RegistroAulaContentProvider.CONTENT_URI, registro.getContentValues());
        RegistroAula lido = RegistroAula.row(resolver.query(uri, RegistroAula.PROJECTION, null, null, null));

        assertEquals(registro, lido);
        // The model's id is the one parsed from the returned URI.
        assertEquals(Integer.valueOf((int) ContentUris.parseId(uri)), lido.getId());
        assertEquals("Frações", lido.getDescricao());
        assertEquals(new Date(1000), lido.getCreatedAt());
        assertTrue(lido.getSincronizado());
        // The deleted flag was never set on insert and reads back false.
        assertFalse(lido.getDeleted());

        // A soft delete goes back through the row URI with the local id in the values.
        lido.setDeleted(true);
        lido.setSincronizado(false);
        // Updating through the row URI changes exactly one row.
        assertEquals(1, resolver.update(uri, lido.getContentValues(), null, null));

        // After the soft delete the collection still holds the row, now flagged deleted and
        // unsynchronized.
        List<RegistroAula> todos = RegistroAula.result(
                resolver.query(RegistroAulaContentProvider.CONTENT_URI, RegistroAula.PROJECTION, null, null, null));
        assertEquals(1, todos.size());
        assertTrue(todos.get(0).getDeleted());
        assertFalse(todos.get(0).getSincronizado());
    }

    @Test
    public void subTablesRoundTripThroughTheParentProvider() {
        PlanoEnsino plano = new PlanoEnsino();
        // The plan is inserted first and given its new id, so the item's content values carry that
        // id as its plan link.
        plano.setId((int) ContentUris.parseId(
                resolver.insert(PlanoEnsinoContentProvider.CONTENT_URI, plano.getContentValues())));
        Subconteudo subconteudo = new Subconteudo();
        subconteudo.setId(9);
        PlanoEnsinoItem item = new PlanoEnsinoItem();
        item.setPlanoEnsino(plano);
        item.setSubconteudo(subconteudo);
        item.setPeriodoId(2);
        // Items go through the plan provider's SUBCONTENT_URI instead of a provider of their own.
        resolver.insert(PlanoEnsinoContentProvider.SUBCONTENT_URI, item.getContentValues());

        // Filters by the item's plan-id column with a bound argument, returning only this plan's
        // items.
        List<PlanoEnsinoItem> itens = PlanoEnsinoItem.result(resolver.query(PlanoEnsinoContentProvider.SUBCONTENT_URI,
                PlanoEnsinoItem.PROJECTION, PlanoEnsinoItem.PLANO_ENSINO_ID_SQLITE + " = ?",
                new String[]{String.valueOf(plano.getId())}, null));
        assertEquals(1, itens.size());
        assertEquals(Integer.valueOf(9), itens.get(0).getSubconteudoIdSqlite());
        assertEquals(Integer.valueOf(2), itens.get(0).getPeriodoId());

        AvaliacaoNota nota = new AvaliacaoNota();
        nota.setNota(7.5);
        // Grades are written through the assessment provider's AVALIACAO_NOTA_URI and read back by
        // their row URI.
        Uri uri = resolver.insert(AvaliacaoContentProvider.AVALIACAO_NOTA_URI, nota.getContentValues());
        assertEquals(Double.valueOf(7.5),
                AvaliacaoNota.row(resolver.query(uri, AvaliacaoNota.PROJECTION, null, null, null)).getNota());

        // A conteúdo row that breaks a constraint (here a repeated _id) is refused, not given id -1.
        Conteudo conteudo = new Conteudo();
        // The conteúdo takes the id it was given, so the next inserts repeat that _id.
        conteudo.setId((int) ContentUris.parseId(resolver.insert(PlanoEnsinoContentProvider.CONTEUDO_URI, conteudo.getContentValues())));
        assertThrows(SQLException.class, () -> resolver.insert(PlanoEnsinoContentProvider.CONTEUDO_URI, conteudo.getContentValues()));
        // The same insert is also refused through RegistroAulaContentProvider's conteúdo URI.
        assertThrows(SQLException.class, () -> resolver.insert(RegistroAulaContentProvider.CONTEUDO_URI, conteudo.getContentValues()));
    }

    @Test
    public void everyProviderServesItsModelsProjection() {
        // Pairs of URI and projection; the sync provider has no model PROJECTION here, so its
        // columns are listed by name.
        Object[][] consultas = {
                {AlunoContentProvider.CONTENT_URI, Aluno.PROJECTION},
                {AvaliacaoContentProvider.CONTENT_URI, AvaliacaoGrupo.PROJECTION},
                {AvaliacaoContentProvider.SUBCONTENT_URI, Avaliacao.PROJECTION},
                {ConteudoContentProvider.CONTENT_URI, Conteudo.PROJECTION},
                {ConteudoContentProvider.SUBCONTENT_URI, Subconteudo.PROJECTION},
                {DisciplinaContentProvider.CONTENT_URI, Disciplina.PROJECTION},
                {EscolaContentProvider.CONTENT_URI, Escola.PROJECTION},
                {EscolaContentProvider.SUBCONTENT_URI, Periodo.PROJECTION},
                {EventoContentProvider.CONTENT_URI, Evento.PROJECTION},
                {FrequenciaContentProvider.CONTENT_URI, Frequencia.PROJECTION},
                {FrequenciaContentProvider.SUBCONTENT_URI, FrequenciaAluno.PROJECTION},
                {HorarioContentProvider.CONTENT_URI, Horario.PROJECTION},
                {PeriodoContentProvider.CONTENT_URI, Periodo.PROJECTION},
                {PlanoEnsinoContentProvider.CONTEUDO_URI, Conteudo.PROJECTION},
                {PlanoEnsinoContentProvider.SUBCONTEUDO_URI, Subconteudo.PROJECTION},
                {PlanoEnsinoItemContentProvider.CONTENT_URI, PlanoEnsinoItem.PROJECTION},
                {ProfessorContentProvider.CONTENT_URI, Professor.PROJECTION},
                {RegistroAulaContentProvider.SUBCONTENT_URI, RegistroAulaItem.PROJECTION},
                {RegistroAulaContentProvider.CONTEUDO_URI, Conteudo.PROJECTION},
                {RegistroAulaContentProvider.SUBCONTEUDO_URI, Subconteudo.PROJECTION},
                {RegistroAulaItemContentProvider.CONTENT_URI, RegistroAulaItem.PROJECTION},
                {SubconteudoContentProvider.CONTENT_URI, Subconteudo.PROJECTION},
                {SyncContentProvider.CONTENT_URI, new String[]{"_id", "syncable_id", "created_at", "updated_at"}},
                {TipoAtendimentoContentProvider.CONTENT_URI, TipoAtendimento.PROJECTION},
                {TurmaContentProvider.CONTENT_URI, Turma.PROJECTION},
        };
        // Each query must return a cursor; the URI is the failure message, and each cursor is
        // closed before the next query.
        for (Object[] consulta : consultas) {
            Cursor cursor = resolver.query((Uri) consulta[0], (String[]) consulta[1], null, null, null);
            assertNotNull(consulta[0].toString(), cursor);
            cursor.close();
        }
    }

    @Test
    public void onlyUnsynchronizedWritesNotify() throws Exception {
        // The latch counts the tipo atendimento change; the counter records any conteúdo
        // notification.
        CountDownLatch alterado = new CountDownLatch(1);
        AtomicInteger sincronizadas = new AtomicInteger();
        // A ContentObserver built with a null handler gets onChange on the thread that delivers
        // the notification.
        resolver.registerContentObserver(TipoAtendimentoContentProvider.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                alterado.countDown();
            }
        });
        resolver.registerContentObserver(ConteudoContentProvider.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                sincronizadas.incrementAndGet();
            }
        });

        Conteudo doServidor = new Conteudo();
        doServidor.setSincronizado(true);
        // A conteúdo flagged synchronized, as when it comes from the server.
        resolver.insert(ConteudoContentProvider.CONTENT_URI, doServidor.getContentValues());
        // A tipo atendimento whose sync flag this test does not set.
        resolver.insert(TipoAtendimentoContentProvider.CONTENT_URI, new TipoAtendimento().getContentValues());

        // Both writes happen together; the provider notifies 3 s after the last change.
        assertTrue(alterado.await(6, TimeUnit.SECONDS));
        // Waits a further half second so a late conteúdo notification would be counted before the
        // zero check.
        Thread.sleep(500);
        assertEquals(0, sincronizadas.get());
    }

    @Test
    public void eachCpfHasItsOwnDatabaseAndClearEmptiesIt() {
        Aluno aluno = new Aluno();
        aluno.setNome("Ana");
        resolver.insert(AlunoContentProvider.CONTENT_URI, aluno.getContentValues());

        // The row is in this CPF's database and absent from another CPF's database.
        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app, CPF).getReadableDatabase(), "aluno"));
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app, "99988877766").getReadableDatabase(), "aluno"));

        // Clearing the helper's database empties what the provider returns, so both use the same
        // database for this CPF.
        DatabaseHelper.getInstance(app, CPF).clearDatabase();
        assertTrue(Aluno.result(resolver.query(AlunoContentProvider.CONTENT_URI, Aluno.PROJECTION, null, null, null)).isEmpty());

        // Clearing the database leaves the session, token and user in place.
        assertEquals("token", authenticationService.getToken());
        assertEquals(CPF, authenticationService.getUsuarioLogado().getCpf());
        // Ending the session clears the logged CPF, the user and the token.
        authenticationService.limparSessao();
        assertNull(AuthenticationService.getCpfLogado(app));
        assertNull(authenticationService.getUsuarioLogado());
        assertNull(authenticationService.getToken());
    }
}
