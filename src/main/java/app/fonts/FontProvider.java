/*
 * Fetches a font family from the provider a FontRequest names. getFontFamilyResult first checks
 * that the provider exists under the expected package. It then compares the package's signatures
 * with the request's certificate sets, and calls query only when one set matches. query reads one
 * row per font file and turns each into a FontInfo, filling defaults for any column the provider
 * leaves out.
 */
package app.fonts;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.FontsContract;
import android.provider.FontsContract.Columns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Asks the requested font provider for a font family (as androidx.core's provider FontProvider). */
final class FontProvider {
    private FontProvider() {}

    /**
     * Throws when no provider has the authority or it belongs to another package; a provider
     * signed with none of the request's certificate sets gives status 1 and no entries.
     */
    static FontsContractCompat.FontFamilyResult getFontFamilyResult(Context context, FontRequest request,
            CancellationSignal cancellationSignal) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Looked up by authority. A provider that answers under that authority but belongs to
        // another package is treated like a missing one.
        ProviderInfo info = pm.resolveContentProvider(request.providerAuthority, 0);
        if (info == null || !info.packageName.equals(request.providerPackage)) {
            throw new PackageManager.NameNotFoundException("No provider " + request.providerAuthority
                    + " in package " + request.providerPackage);
        }
        // The package's signatures are turned into strings, so they can be compared as a set with
        // each certificate set of the request.
        Set<String> signatures = new HashSet<>();
        for (Signature signature : pm.getPackageInfo(info.packageName, PackageManager.GET_SIGNATURES).signatures) {
            signatures.add(signature.toCharsString());
        }
        // Sets are tried in order and the first match wins.
        for (List<byte[]> certificateSet : request.certificates) {
            Set<String> certificates = new HashSet<>();
            for (byte[] certificate : certificateSet) {
                certificates.add(new Signature(certificate).toCharsString());
            }
            // Set equality ignores order and duplicates. A provider with one signature more or
            // fewer than the set does not match.
            if (certificates.equals(signatures)) {
                return FontsContractCompat.FontFamilyResult.create(FontsContract.FontFamilyResult.STATUS_OK,
                        query(context, request, info.authority, cancellationSignal));
            }
        }
        // Reached when no set matched, including when request.certificates is empty.
        return FontsContractCompat.FontFamilyResult.create(FontsContract.FontFamilyResult.STATUS_WRONG_CERTIFICATES, null);
    }

    /** One entry per row; a row without a file id is served from the provider's root uri. */
    private static FontsContractCompat.FontInfo[] query(Context context, FontRequest request, String authority,
            CancellationSignal cancellationSignal) {
        Uri uri = new Uri.Builder().scheme("content").authority(authority).build();
        // File ids resolve under a "file" path below the provider's root uri.
        Uri fileBaseUri = uri.buildUpon().appendPath("file").build();
        ArrayList<FontsContractCompat.FontInfo> fonts = new ArrayList<>();
        // The request's query is bound to the single "query = ?" argument. The cancellation signal
        // lets the caller abort the query.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {Columns._ID, Columns.FILE_ID,
                Columns.TTC_INDEX, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE}, "query = ?",
                new String[] {request.query}, null, cancellationSignal)) {
            // A null cursor yields an empty array. try-with-resources closes a non-null cursor.
            while (cursor != null && cursor.moveToNext()) {
                int fileId = cursor.getColumnIndex(Columns.FILE_ID);
                int ttcIndex = cursor.getColumnIndex(Columns.TTC_INDEX);
                int weight = cursor.getColumnIndex(Columns.WEIGHT);
                int italic = cursor.getColumnIndex(Columns.ITALIC);
                int resultCode = cursor.getColumnIndex(Columns.RESULT_CODE);
                // For a row with _id 7 and no file-id column, the uri is the root plus "/7". With
                // file id 12, it is the root plus "/file/12".
                Uri fileUri = fileId == -1
                        ? ContentUris.withAppendedId(uri, cursor.getLong(cursor.getColumnIndex(Columns._ID)))
                        : ContentUris.withAppendedId(fileBaseUri, cursor.getLong(fileId));
                // Missing columns default to ttc index 0, weight 400, upright and result OK.
                // Italic is set only when the column holds exactly 1.
                fonts.add(FontsContractCompat.FontInfo.create(fileUri,
                        ttcIndex == -1 ? 0 : cursor.getInt(ttcIndex),
                        weight == -1 ? 400 : cursor.getInt(weight),
                        italic != -1 && cursor.getInt(italic) == 1,
                        resultCode == -1 ? Columns.RESULT_CODE_OK : cursor.getInt(resultCode)));
            }
        }
        return fonts.toArray(new FontsContractCompat.FontInfo[0]);
    }
}
