// Stand-in for a downloadable-fonts provider app (like the Play services font provider), which the host
// lacks: answers FontsContract queries "name=<font>" with the fonts on the test class path under fonts/
// (the system fonts in Robolectric's android-all jar) and opens them for reading. register() installs it
// as a package with one signature, as Android would know it.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.FontsContract.Columns;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FontProviderStandIn extends ContentProvider {
    private final List<String> files = new CopyOnWriteArrayList<>();
    /** How many queries it has answered. */
    public final AtomicInteger queries = new AtomicInteger();

    public static FontProviderStandIn register(Context context, String authority, String packageName, byte[] signature) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = packageName;
        info.name = FontProviderStandIn.class.getName();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.providers = new ProviderInfo[] {info};
        pkg.signatures = new Signature[] {new Signature(signature)};
        Shadows.shadowOf(context.getPackageManager()).installPackage(pkg);
        return Robolectric.buildContentProvider(FontProviderStandIn.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** One row: the font's file, or result code 1 (not found) / 3 (malformed query). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {Columns._ID, Columns.FILE_ID, Columns.WEIGHT,
                Columns.ITALIC, Columns.RESULT_CODE});
        queries.incrementAndGet();
        String query = selectionArgs[0];
        int code = Columns.RESULT_CODE_OK;
        if (!query.startsWith("name=")) {
            code = Columns.RESULT_CODE_MALFORMED_QUERY;
        } else if (getClass().getClassLoader().getResource("fonts/" + query.substring(5) + ".ttf") == null) {
            code = Columns.RESULT_CODE_FONT_NOT_FOUND;
        } else {
            files.add(query.substring(5));
        }
        // Every row gives weight 400 and not italic whichever font it names, where a real font
        // provider reports the style of the font it found.
        cursor.addRow(new Object[] {1, files.size() - 1, 400, 0, code});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = files.get((int) ContentUris.parseId(uri));
        File file = new File(getContext().getCacheDir(), name + ".ttf");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/" + name + ".ttf")) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public String getType(Uri uri) { return "font/ttf"; }
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
}
