package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 電話の代役の一部: 写真のデータベース（MediaStore の provider。Robolectric にはない）。<br>
 * Stands in for the phone's media provider, only as far as a picture's way needs it: "scan_file"
 * (the system calls it when an app hands a file: Uri to the camera) gives each file a
 * content://media/external/images/media/N Uri, and a query for such a Uri answers its file path in
 * the _data column. {@link #uriOf(File)} and {@link #fileOf(Uri)} map the two ways. Phone registers
 * it for the authority "media".
 */
public class PhoneMediaStore extends ContentProvider {

    private static final List<File> files = new ArrayList<>();

    /** ファイルの content: の Uri（初めてなら番号を付ける）。 */
    public static synchronized Uri uriOf(File file) {
        File f = file.getAbsoluteFile();
        if (!files.contains(f)) {
            files.add(f);
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.indexOf(f) + 1);
    }

    /** content: の Uri のファイル（知らなければ null）。 */
    public static synchronized File fileOf(Uri uri) {
        try {
            long id = ContentUris.parseId(uri);
            return id >= 1 && id <= files.size() ? files.get((int) id - 1) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) {
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, uriOf(new File(arg)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File f = fileOf(selectionArgs != null && selectionArgs.length == 1 ? Uri.withAppendedPath(uri, selectionArgs[0]) : uri);
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns.DATA};
        MatrixCursor c = new MatrixCursor(columns);
        if (f != null) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = MediaStore.MediaColumns.DATA.equals(columns[i]) ? f.getPath()
                        : MediaStore.MediaColumns.DISPLAY_NAME.equals(columns[i]) ? f.getName() : null;
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return fileOf(uri) == null ? null : "image/*";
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
