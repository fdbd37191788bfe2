/*
 * Creates and hands out SQLiteOpenHelper instances keyed by database file name: one file per CPF,
 * plus one used before login. The schema is the TABLES array. onCreate turns each pair into a
 * CREATE TABLE with an autoincrement _id, and clearDatabase deletes from the same array, so a
 * table added there is both created and cleared. The version is 1 and onUpgrade does nothing, so a
 * schema change reaches only databases created afterwards.
 */
package br.gov.ce.seduc.professoronline.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One SQLite database per logged-in CPF, served through the content providers. Columns follow
 * the models' constants; dates are epoch milliseconds and booleans 0/1.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLite call onUpgrade, which is empty, so existing files would keep their
     * old tables.
     */
    private static final int VERSION = 1;

    /**
     * Cache of helpers by file name. It is touched only inside the synchronized getInstance.
     */
    private static final Map<String, DatabaseHelper> INSTANCES = new HashMap<>();

    /**
     * Columns of every table the user can edit offline (see EntityEditableOffline).
     */
    private static final String SYNC = ", created_at INTEGER, updated_at INTEGER"
            + ", sincronizado INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0";

    /**
     * Table name and columns besides "_id".
     */
    private static final String[][] TABLES = {
            {"sync", "syncable_id INTEGER, created_at INTEGER, updated_at INTEGER"},
            {"horario", "week_day INTEGER, aula INTEGER, turma_id INTEGER, disciplina_id INTEGER"},
            {"evento", "dia INTEGER, mes INTEGER, ano INTEGER, evento TEXT, escola_id INTEGER"},
            {"registro_aula", "registro_aula_id INTEGER, descricao TEXT, professor_id INTEGER, turma_id INTEGER,"
                    + " disciplina_id INTEGER, data_registro INTEGER, error_message TEXT" + SYNC},
            {"registro_aula_item", "registro_aula_item_id INTEGER, registro_aula_id INTEGER,"
                    + " registro_aula_id_sqlite INTEGER, subconteudo_id INTEGER, subconteudo_id_sqlite INTEGER,"
                    + " data_cadastro INTEGER" + SYNC},
            {"conteudo", "conteudo_id INTEGER, disciplina_id INTEGER, nome TEXT, usuario_id INTEGER" + SYNC},
            {"subconteudo", "subconteudo_id INTEGER, conteudo_id INTEGER, conteudo_id_sqlite INTEGER, nome TEXT,"
                    + " usuario_id INTEGER" + SYNC},
            {"plano_ensino", "plano_ensino_id INTEGER, item_id INTEGER, disciplina_id INTEGER, ano_letivo INTEGER,"
                    + " create_by_seduc INTEGER NOT NULL DEFAULT 0" + SYNC},
            {"plano_ensino_item", "plano_ensino_item_id INTEGER, plano_ensino_id INTEGER, plano_ensino_id_sqlite INTEGER,"
                    + " subconteudo_id INTEGER, subconteudo_id_sqlite INTEGER, periodo_id INTEGER" + SYNC},
            {"avaliacao_grupo", "avaliacao_grupo_id INTEGER, turma_id INTEGER, disciplina_id INTEGER,"
                    + " periodo_id INTEGER, tipo TEXT" + SYNC},
            {"avaliacao", "avaliacao_id INTEGER, avaliacao_grupo_id INTEGER, avaliacao_grupo_id_sqlite INTEGER,"
                    + " nome TEXT, peso INTEGER, tipo TEXT" + SYNC},
            {"avaliacao_nota", "avaliacao_nota_id INTEGER, avaliacao_id INTEGER, avaliacao_id_sqlite INTEGER,"
                    + " aluno_id INTEGER, nota REAL" + SYNC},
            {"frequencia", "frequencia_id INTEGER, turma_id INTEGER, disciplina_id INTEGER, data_aula INTEGER,"
                    + " numero_aula INTEGER, error_message TEXT" + SYNC},
            {"frequencia_aluno", "frequencia_aluno_id INTEGER, frequencia_id INTEGER, frequencia_id_sqlite INTEGER,"
                    + " aluno_id INTEGER, presente INTEGER" + SYNC},
            {"tipo_atendimento", "tipo_atendimento_id INTEGER, turma_id INTEGER, disciplina_id INTEGER,"
                    + " aluno_id INTEGER, tipo_atendimento TEXT" + SYNC},
            {"turma", "turma_id INTEGER, escola_id INTEGER, oferta TEXT, turno TEXT, item_id INTEGER,"
                    + " item_descricao TEXT, ano_referencia INTEGER"},
            {"escola", "escola_id INTEGER, nome TEXT"},
            {"periodo", "periodo_id INTEGER, escola_id INTEGER, nome TEXT, ano_letivo INTEGER"},
            {"disciplina", "disciplina_id INTEGER, nome TEXT, turma_id INTEGER"},
            {"aluno", "aluno_id INTEGER, nome TEXT, turma_id INTEGER"},
            {"professor", "cpf TEXT, nome TEXT, email TEXT, nascimento INTEGER, rg TEXT, escolaridade TEXT,"
                    + " pispasep TEXT, cidade TEXT, uf TEXT, endereco TEXT, foto_url TEXT"}
    };

    /**
     * The application context this helper was built with. getInstance compares it by identity to
     * decide whether the cached helper can be reused.
     */
    private final Context context;

    private DatabaseHelper(Context context, String nome) {
        super(context, nome, null, VERSION);
        this.context = context;
    }

    /**
     * The helper of the CPF's database, created once per CPF (and application). Before login (cpf
     * null) a database of its own is used.
     */
    public static synchronized DatabaseHelper getInstance(Context context, String cpf) {
        // Each CPF string gets professoronline_<cpf>.db, and a null CPF maps to
        // professoronline.db.
        String nome = cpf != null ? "professoronline_" + cpf + ".db" : "professoronline.db";
        Context applicationContext = context.getApplicationContext();
        DatabaseHelper instance = INSTANCES.get(nome);
        // A new helper is created only when none exists for that name, or when the cached one was
        // built with another application context. Otherwise callers share one helper and its
        // connection.
        if (instance == null || instance.context != applicationContext) {
            instance = new DatabaseHelper(applicationContext, nome);
            INSTANCES.put(nome, instance);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            // For example {"escola", "escola_id INTEGER, nome TEXT"} becomes CREATE TABLE escola
            // (_id INTEGER PRIMARY KEY AUTOINCREMENT, escola_id INTEGER, nome TEXT). Names are
            // concatenated into the SQL, so they must come only from this constant array.
            db.execSQL("CREATE TABLE " + table[0] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + table[1] + ")");
        }
    }

    /**
     * Left empty. While VERSION stays at 1, SQLite never calls it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Deletes every row of every table, unsynchronized ones included.
     */
    public void clearDatabase() {
        // Opens the database for writing, running onCreate first if the file does not exist yet.
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers all tables. Either every table is emptied, or an exception before
        // setTransactionSuccessful rolls all of it back.
        db.beginTransaction();
        try {
            for (String[] table : TABLES) {
                // Rows are deleted but the tables stay. Because of AUTOINCREMENT, new _id values
                // keep rising, since a DELETE does not reset sqlite_sequence.
                db.delete(table[0], null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            // Always runs, and commits only if setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }
}
