package br.gov.ce.seduc.professoronline.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import br.gov.ce.seduc.professoronline.util.SyncUtils;

/**
 * Provê os dados dos avaliacaos 'nivel 1' (avaliacaos)
 * para os componentes (Activitys, 
 * serviços em segundo plano, ...) do sistema
 * que precisem deles.
 * 
 *
 */
public class AvaliacaoContentProvider extends GenericSubTableContentProvider {

	/***** Nome do provider. *****/
    private static final String AUTHORITY = SyncUtils.AVALIACAO.getAuthority();

	/***** Tabelas que possuem dados provindos por este provider. *****/
	private static final String TABLE = "avaliacao_grupo";
	/**
	 * Rows of this table are served through the SUBTABLE_ALL and SUBTABLE_ROW match codes of the
	 * parent class.
	 */
	private static final String SUBTABLE = "avaliacao";
    /**
     * A third table handled only by the overrides in this class. The generic parent classes know
     * nothing of it.
     */
    private static final String AVALIACAO_NOTA_TABLE = "avaliacao_nota";

	/***** Contant URI protegidas. *****/
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
	public static final Uri SUBCONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SUBTABLE);
    /**
     * Insert on this table returns this URI with the new row id appended.
     */
    public static final Uri AVALIACAO_NOTA_URI = Uri.parse("content://" + AUTHORITY + "/" + AVALIACAO_NOTA_TABLE);

    /**
     * Must differ from ALL, ROW, SUBTABLE_ALL and SUBTABLE_ROW (1 to 4). Otherwise these URIs
     * would be routed to another table.
     */
    protected static final int AVALIACAO_NOTA_ALL = 5;
    protected static final int AVALIACAO_NOTA_ROW = 6;

    /***** URI Match protegidos. *****/
	static {
		// Every provider adds its entries to one shared static matcher. Entries are keyed by
		// authority, so the reused codes do not clash.
		URI_MATCHER.addURI(AUTHORITY, TABLE, ALL);
		URI_MATCHER.addURI(AUTHORITY, TABLE + "/#", ROW);
		URI_MATCHER.addURI(AUTHORITY, SUBTABLE, SUBTABLE_ALL);
		URI_MATCHER.addURI(AUTHORITY, SUBTABLE + "/#", SUBTABLE_ROW);
		URI_MATCHER.addURI(AUTHORITY, AVALIACAO_NOTA_TABLE, AVALIACAO_NOTA_ALL);
		URI_MATCHER.addURI(AUTHORITY, AVALIACAO_NOTA_TABLE + "/#", AVALIACAO_NOTA_ROW);
	}

	/***** Métodos extendidos *****/
	/**
	 * Recupera o nome do provider.
	 * 
	 * @return O nome do provider.
	 */
	@Override
	protected String getAuthority() {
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
	 * Recupera a URI do sub conteúdo do provider.
	 * 
	 * @return URI do sub conteúdo do provider.
	 */
	@Override
	protected Uri getSubContentUri() {
		return SUBCONTENT_URI;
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
     * Serves avaliacao_nota directly and passes every other URI to the subtable and then to the
     * base query.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = selection;
        String order = sortOrder;
        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case AVALIACAO_NOTA_ALL:
                // This uses "_ID", while the generic classes use "_id". Either works, since SQLite
                // column names are case-insensitive.
                order = TextUtils.isEmpty(sortOrder)? "_ID ASC": sortOrder;
                break;
            case AVALIACAO_NOTA_ROW:
                where = "_ID = " + uri.getLastPathSegment();
                break;
            default:
                // Sends the unchanged selection and sort order, so the parent classes apply their
                // own defaults.
                return super.query(uri, projection, where, selectionArgs, order);
        }

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(AVALIACAO_NOTA_TABLE);
        SQLiteDatabase db = helperDB.getReadableDatabase();
        Cursor cursor = sqLiteQueryBuilder.query(db, projection, where, selectionArgs, null, null, order);
        // Lets observers of this URI reload when notifyChange fires for it later.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the collection URI accepts inserts. A row URI passed here falls through to super
        // and is rejected there.
        if (URI_MATCHER.match(uri) == AVALIACAO_NOTA_ALL) {
            SQLiteDatabase sqLiteDatabase = this.helperDB.getWritableDatabase();

            // Throws on a constraint failure instead of returning -1.
            long id = sqLiteDatabase.insertOrThrow(AVALIACAO_NOTA_TABLE, null, values);
            // Rows flagged "sincronizado" arrive from a sync, so observers are not notified for
            // them.
            if (!isSinchronized(values)) {
                notifyChange(uri, id);
            }

            return ContentUris.withAppendedId(AVALIACAO_NOTA_URI, id);
        } else {
            return super.insert(uri, values);
        }
    }

    /**
     * Handles avaliacao_nota URIs here and delegates the rest. Deletes in this class never notify
     * observers.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = selection;
        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case AVALIACAO_NOTA_ALL:
                break;
            case AVALIACAO_NOTA_ROW:
                where = "_ID = " + uri.getLastPathSegment();
                break;
            default:
                return super.delete(uri, where, selectionArgs);
        }

        SQLiteDatabase sqLiteDatabase = this.helperDB.getWritableDatabase();
        return sqLiteDatabase.delete(AVALIACAO_NOTA_TABLE, where, selectionArgs);
    }

    /**
     * Handles avaliacao_nota URIs here and delegates the rest. A changed row count is passed to
     * notifyChange in place of an id.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = selection;
        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case AVALIACAO_NOTA_ALL:
                break;
            case AVALIACAO_NOTA_ROW:
                where = "_ID = " + uri.getLastPathSegment();
                break;
            default:
                return super.update(uri, values, where, selectionArgs);
        }

        SQLiteDatabase sqLiteDatabase = this.helperDB.getWritableDatabase();
        int rows = sqLiteDatabase.update(AVALIACAO_NOTA_TABLE, values, where, selectionArgs);

        // Same rule as insert: writes that come from a sync skip the change notification.
        if (!isSinchronized(values)) {
            notifyChange(uri, rows);
        }
        return rows;
    }
}
