package br.gov.ce.seduc.professoronline.provider;

import android.net.Uri;

import br.gov.ce.seduc.professoronline.util.SyncUtils;

/**
 * Provê os dados das escolas, incluindo os períodos,
 * para os componentes (Activitys,
 * serviços em segundo plano, ...) do sistema
 * que precisem deles.
 */
public class EscolaContentProvider extends GenericSubTableContentProvider {

	/***** Nome do provider. *****/
    private static final String AUTHORITY = SyncUtils.ESCOLA.getAuthority();

	/***** Tabelas que possuem dados provindos por este provider. *****/
	private static final String TABLE = "escola";
	/**
	 * Here "periodo" is the subtable. PeriodoContentProvider also serves a "periodo" table under
	 * its own authority.
	 */
	private static final String SUBTABLE = "periodo";

	/***** Contant URI protegidas. *****/
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
	/**
	 * Insert on the periodo subtable returns this URI with the new row id appended.
	 */
	public static final Uri SUBCONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SUBTABLE);

	/***** URI Match protegidos. *****/
	static {
		// Registered in the static matcher shared by all providers. The authority keeps these
		// entries apart.
		URI_MATCHER.addURI(AUTHORITY, TABLE, ALL);
		URI_MATCHER.addURI(AUTHORITY, TABLE + "/#", ROW);
		URI_MATCHER.addURI(AUTHORITY, SUBTABLE, SUBTABLE_ALL);
		URI_MATCHER.addURI(AUTHORITY, SUBTABLE + "/#", SUBTABLE_ROW);
	}

	/***** Métodos extendidos *****/
	/**
	 * Recupera o nome do provider.
	 *
	 * @return O nome do provider.
	 */
	@Override
	protected String getAuthority() {
		// Also part of the MIME type that getType builds.
		return AUTHORITY;
	}

	/**
	 * Recupera a URI do conteúdo do provider.
	 *
	 * @return URI do conteúdo do provider.
	 */
	@Override
	protected Uri getContentUri() {
		return CONTENT_URI;
	}

	/**
	 * Recupera o nome da tabela do conteúdo do provider.
	 *
	 * @return Nome da tabela do conteúdo do provider.
	 */
	@Override
	protected String getTable() {
		return TABLE;
	}

	/**
	 * Recupera o nome da sub tabela do conteúdo do provider.
	 *
	 * @return Nome da sub tabela do conteúdo do provider.
	 */
	@Override
	protected String getSubTable() {
		return SUBTABLE;
	}

	/**
	 * Recupera a URI do sub conteúdo do provider.
	 *
	 * @return URI do sub conteúdo do provider.
	 */
	@Override
	protected Uri getSubContentUri() {
		// Base URI for the subtable rows returned by insert.
		return SUBCONTENT_URI;
	}
}
