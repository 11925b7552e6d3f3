// Stand-in for the game-centre app's token provider (content://com.jy.game.TokenProvider/tokenInfo):
// one column "token", one row holding the token set with setToken, none when it is null or empty.
package standin.gamecentre;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

public class TokenProvider extends ContentProvider {

    private static volatile String token;

    public static void setToken(String value) {
        token = value;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (!"tokenInfo".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"token"});
        String t = token;
        if (!TextUtils.isEmpty(t)) {
            cursor.addRow(new Object[]{t});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
