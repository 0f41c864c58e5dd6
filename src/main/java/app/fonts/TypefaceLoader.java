/*
 * Copies each of this package's FontInfo entries, field by field and in the same order, into
 * androidx.core's FontInfo. It then lets TypefaceCompat build the typeface for the requested
 * style.
 */
package app.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.core.graphics.TypefaceCompat;

/** Builds a Typeface from this package's font entries through androidx.core's TypefaceCompat. */
final class TypefaceLoader {
    private TypefaceLoader() {}

    static Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal,
                                       FontsContractCompat.FontInfo[] fonts, int style) {
        androidx.core.provider.FontsContractCompat.FontInfo[] infos =
                new androidx.core.provider.FontsContractCompat.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            infos[i] = new androidx.core.provider.FontsContractCompat.FontInfo(fonts[i].getUri(),
                    fonts[i].getTtcIndex(), fonts[i].getWeight(), fonts[i].isItalic(), fonts[i].getResultCode());
        }
        // The cancellation signal and style are passed through unchanged.
        return TypefaceCompat.createFromFontInfo(context, cancellationSignal, infos, style);
    }
}
