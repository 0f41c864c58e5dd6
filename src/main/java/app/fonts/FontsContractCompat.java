/*
 * Public entry point for loading a font from a provider, plus the value types the provider query
 * returns. getFont wraps the caller's callback and handler in a CallbackHandler and routes to
 * FontRequestWorker. Blocking fetches go to getFontSync with the timeout, and others go to
 * getFontAsync with the default executor.
 */
package app.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;

import androidx.core.util.Preconditions;

public abstract class FontsContractCompat {
    /**
     * Returns a typeface when a blocking fetch succeeds or, for non-blocking calls, only when the
     * font is already cached; otherwise it returns null, and the outcome arrives through the
     * callback.
     */
    public static Typeface getFont(Context context,
                                   FontRequest request,
                                   int style,
                                   boolean isBlockingFetch,
                                   int timeout,
                                   Handler handler,
                                   FontCallback callback) {
        CallbackHandler wrapper = new CallbackHandler(callback, handler);
        Typeface typeface;
        if (isBlockingFetch) {
            typeface = FontRequestWorker.getFontSync(context, request, wrapper,
                    style, timeout);
        } else {
            typeface = FontRequestWorker.getFontAsync(context, request, style, null, wrapper);
        }

        return typeface;
    }

    /**
     * Holds the status of the provider query plus its entries; entries may be null, which the
     * worker treats as font not found.
     */
    public static class FontFamilyResult {

        private final int statusCode;
        private final FontInfo[] entries;

        public FontFamilyResult(int statusCode, FontInfo[] entries) {
            this.statusCode = statusCode;
            this.entries = entries;
        }

        static FontFamilyResult create(int statusCode, FontInfo[] entries) {
            return new FontFamilyResult(statusCode, entries);
        }

        public FontInfo[] getEntries() {
            return entries;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    /**
     * Describes one font file from a provider; the constructor rejects a null uri through
     * Preconditions.checkNotNull. A resultCode of 0 marks the entry usable, as FontRequestWorker
     * reads it; negative codes count as load errors.
     */
    public static class FontInfo {

        private final Uri uri;
        private final int ttcIndex;
        private final int weight;
        private final boolean italic;
        private final int resultCode;

        public FontInfo(Uri uri, int ttcIndex,
                        int weight, boolean italic, int resultCode) {
            this.uri = Preconditions.checkNotNull(uri);
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        static FontInfo create(Uri uri, int ttcIndex,
                               int weight, boolean italic,
                               int resultCode) {
            return new FontInfo(uri, ttcIndex, weight,
                    italic, resultCode);
        }

        public int getResultCode() {
            return resultCode;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public Uri getUri() {
            return uri;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }
    }

    public abstract static class FontCallback {
        public abstract void onSuccess(Typeface typeface);

        public abstract void onError(int reason);
    }
}
