// Stand-in for a downloadable-fonts provider app (see the class comment below).
package fonts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.provider.FontsContractCompat.Columns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for a downloadable-fonts provider app: serves copies of the fonts this machine has in
 * /usr/share/fonts. A query names a family as its file is named, spaces aside ("DejaVu Sans" is
 * DejaVuSans.ttf).
 */
public class MachineFontProvider extends ContentProvider {
    static final Path FONTS = Paths.get("/usr/share/fonts");

    @Override
    public boolean onCreate() {
        return true;
    }

    static List<Path> fonts() {
        try (Stream<Path> files = Files.walk(FONTS)) {
            return files.filter(f -> f.toString().endsWith(".ttf")).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return List.of();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String name = selectionArgs[0].replace(" ", "") + ".ttf";
        List<Path> fonts = fonts();
        MatrixCursor cursor = new MatrixCursor(new String[]{Columns._ID, Columns.TTC_INDEX, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE});
        for (int id = 0; id < fonts.size(); id++) {
            if (fonts.get(id).getFileName().toString().equals(name)) {
                cursor.addRow(new Object[]{id, 0, 400, 0, Columns.RESULT_CODE_OK});
                return cursor;
            }
        }
        cursor.addRow(new Object[]{-1, 0, 400, 0, Columns.RESULT_CODE_FONT_NOT_FOUND});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Path> fonts = fonts();
        int id = (int) ContentUris.parseId(uri);
        if (id < 0 || id >= fonts.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        File copy = new File(getContext().getCacheDir(), fonts.get(id).getFileName().toString());
        try {
            Files.copy(fonts.get(id), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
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
