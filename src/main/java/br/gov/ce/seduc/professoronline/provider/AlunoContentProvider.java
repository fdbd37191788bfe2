package br.gov.ce.seduc.professoronline.provider;

import android.net.Uri;

import br.gov.ce.seduc.professoronline.util.SyncUtils;

/**
 * Provê os dados dos alunos para os componentes (Activitys,
 * serviços em segundo plano, ...) do sistema
 * que precisem deles.
 *
 */
public class AlunoContentProvider extends GenericContentProvider {

	/***** Nome do provider. *****/
    private static final String AUTHORITY = SyncUtils.ALUNO.getAuthority();

	/***** Tabelas que possuem dados provindos por este provider. *****/
	private static final String TABLE = "aluno";

	/***** Contant URI protegidas. *****/
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	/***** URI Match protegidos. *****/
	static {
		// The matcher is static and shared by every provider, so these entries are told apart only
		// by this provider's authority. The "#" pattern matches only a numeric last segment.
		URI_MATCHER.addURI(AUTHORITY, TABLE, ALL);
		URI_MATCHER.addURI(AUTHORITY, TABLE + "/#", ROW);
	}


	/***** Métodos extendidos *****/
	/**
	 * Recupera o nome do provider.
	 *
	 * @return O nome do provider.
	 */
	@Override
	protected String getAuthority() {
		// Used by getType to build the MIME type for this table.
		return AUTHORITY;
	}

	/**
	 * Recupera a URI do conteúdo do provider.
	 *
	 * @return URI do conteúdo do provider.
	 */
	@Override
	protected Uri getContentUri() {
		// Base for the URIs that insert returns, with the new row id appended.
		return CONTENT_URI;
	}

	/**
	 * Recupera o nome da tabela do conteúdo do provider.
	 *
	 * @return Nome da tabela do conteúdo do provider.
	 */
	@Override
	protected String getTable() {
		// The only table this provider reads or writes.
		return TABLE;
	}

}
