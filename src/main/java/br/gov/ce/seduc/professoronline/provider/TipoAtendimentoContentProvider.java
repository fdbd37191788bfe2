package br.gov.ce.seduc.professoronline.provider;

import android.net.Uri;

import br.gov.ce.seduc.professoronline.util.SyncUtils;

/**
 * Exposes the tipo_atendimento table through the inherited generic provider. This class supplies
 * only the authority, the table name and the content URI that the generic code uses.
 */
public class TipoAtendimentoContentProvider extends GenericContentProvider {
	private static final String TABLE = "tipo_atendimento";
	private static final String AUTHORITY = SyncUtils.TIPO_ATENDIMENTO.getAuthority();

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	static {
		// Adds this authority's collection and numeric-id patterns to the inherited matcher.
		URI_MATCHER.addURI(AUTHORITY, TABLE, ALL);
		URI_MATCHER.addURI(AUTHORITY, TABLE + "/#", ROW);
	}

	@Override
	protected String getAuthority() {
		return AUTHORITY;
	}

	@Override
	protected Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	protected String getTable() {
		return TABLE;
	}
}
