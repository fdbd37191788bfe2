package br.gov.ce.seduc.professoronline.provider;

import android.net.Uri;

import br.gov.ce.seduc.professoronline.util.SyncUtils;

/**
 * Provê os dados dos horarios para os componentes (Activitys,
 * serviços em segundo plano, ...) do sistema
 * que precisem deles.
 *
 */
public class HorarioContentProvider extends GenericContentProvider {

	/***** Nome do provider. *****/
    private static final String AUTHORITY = SyncUtils.HORARIO.getAuthority();

	/***** Tabelas que possuem dados provindos por este provider. *****/
	private static final String TABLE = "horario";

	/***** Contant URI protegidas. *****/
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	/***** URI Match protegidos. *****/
	static {
		// Registered in the static matcher shared by all providers. The "#" entry accepts only
		// numeric ids.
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
		// Base URI for the rows returned by insert.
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
