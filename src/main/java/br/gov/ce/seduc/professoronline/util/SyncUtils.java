/*
 * Fixed registry of syncable data sets, each a Syncable holding a numeric id and a
 * content-provider authority made from a shared prefix plus a lowercase name. The Syncable
 * constructor is private, so the eighteen constants here are the only instances and can be
 * compared by identity.
 */
package br.gov.ce.seduc.professoronline.util;

/**
 * The synchronizable data sets, one per content provider. Ids and authorities are fixed: the
 * manifest declares the providers under these authorities and sync results carry these ids.
 */
public final class SyncUtils {
    /**
     * Shared by every constant; changing it changes all eighteen authorities at once.
     */
    private static final String AUTHORITY_PREFIX = "br.gov.ce.seduc.professoronline.provider.";

    /**
     * Ids run 1 to 18 in declaration order, with no gaps or repeats; a new entry takes the next
     * unused id.
     */
    public static final Syncable ALUNO = new Syncable(1, "aluno");
    public static final Syncable AVALIACAO = new Syncable(2, "avaliacao");
    public static final Syncable CONTEUDO = new Syncable(3, "conteudo");
    public static final Syncable DISCIPLINA = new Syncable(4, "disciplina");
    public static final Syncable ESCOLA = new Syncable(5, "escola");
    public static final Syncable EVENTO = new Syncable(6, "evento");
    public static final Syncable FREQUENCIA = new Syncable(7, "frequencia");
    public static final Syncable HORARIO = new Syncable(8, "horario");
    public static final Syncable PERIODO = new Syncable(9, "periodo");
    public static final Syncable PLANO_ENSINO = new Syncable(10, "plano_ensino");
    public static final Syncable PLANO_ENSINO_ITEM = new Syncable(11, "plano_ensino_item");
    public static final Syncable PROFESSOR = new Syncable(12, "professor");
    public static final Syncable REGISTRO_AULA = new Syncable(13, "registro_aula");
    public static final Syncable REGISTRO_AULA_ITEM = new Syncable(14, "registro_aula_item");
    public static final Syncable SUBCONTEUDO = new Syncable(15, "subconteudo");
    public static final Syncable SYNC = new Syncable(16, "sync");
    public static final Syncable TIPO_ATENDIMENTO = new Syncable(17, "tipo_atendimento");
    public static final Syncable TURMA = new Syncable(18, "turma");

    private SyncUtils() {
    }

    public static final class Syncable {
        private final int id;
        private final String authority;

        private Syncable(int id, String nome) {
            this.id = id;
            // Built once per instance; for example, TURMA's authority is the prefix with turma
            // appended.
            this.authority = AUTHORITY_PREFIX + nome;
        }

        public int getId() {
            return id;
        }

        public String getAuthority() {
            return authority;
        }
    }
}
