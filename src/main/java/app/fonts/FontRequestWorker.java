/*
 * Turns font requests into Typeface objects through a shared cache of up to 16 typefaces keyed by
 * request id and style. fetchTypeface does the real work: it checks the cache, queries the
 * provider, collapses the query into one result code, then creates the typeface and caches only
 * successes. getFontSync runs that fetch either on the caller's thread or on the background
 * executor with a timeout. getFontAsync lets concurrent requests for one key share a single fetch
 * through pendingRequests, guarded by lock, and hands the result to every waiting callback.
 * Outcomes travel as FontResult.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;
import android.provider.FontsContract;
import android.provider.FontsContract.FontRequestCallback;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

abstract class FontRequestWorker {
    static final androidx.collection.LruCache typefaceCache = new androidx.collection.LruCache(16);

    private static final ExecutorService executor = TypefaceExecutors.createExecutor(
            "fonts-androidx", Process.THREAD_PRIORITY_BACKGROUND, 10000);

    static final Object lock = new Object();

    /**
     * Maps a cache key to the reply consumers waiting on an in-flight async fetch; a key is
     * present only while that fetch runs.
     */
    static final androidx.collection.SimpleArrayMap pendingRequests = new androidx.collection.SimpleArrayMap();

    /**
     * Collapses a provider result into one code, where 0 means usable. With STATUS_OK, a null or
     * empty entry array gives FAIL_REASON_FONT_NOT_FOUND; otherwise the first nonzero entry code
     * decides, with negatives becoming FAIL_REASON_FONT_LOAD_ERROR and positives passing through
     * unchanged. Entry codes {0, 3} yield 3, {0, -5} yield the load error, and {0, 0} yield 0.
     */
    private static int getResultCode(FontsContractCompat.FontFamilyResult familyResult) {
        // a failed lookup: status 1 maps to -2, any other status to -3
        if (familyResult.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
            return familyResult.getStatusCode() == FontsContract.FontFamilyResult.STATUS_WRONG_CERTIFICATES
                    ? FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES
                    : FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
        }
        int resultCode = 0;
        FontsContractCompat.FontInfo[] fonts = familyResult.getEntries();
        if (fonts == null || fonts.length == 0) {
            resultCode = FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
        } else {
            for (FontsContractCompat.FontInfo font : fonts) {
                final int resultCodeFromFont = font.getResultCode();
                if (resultCodeFromFont != 0) {
                    return resultCodeFromFont < 0 ? FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR : resultCodeFromFont;
                }
            }
        }
        return resultCode;
    }

    /**
     * Checks the cache again, so a key filled after the caller's own check is not fetched twice. A
     * missing provider package gives FAIL_REASON_PROVIDER_NOT_FOUND. A null typeface from the
     * loader gives FAIL_REASON_FONT_LOAD_ERROR, and nothing is cached.
     */
    static FontResult fetchTypeface(String cacheKey, Context context, FontRequest request, int style) {
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            return new FontResult(typeface);
        }

        FontsContractCompat.FontFamilyResult familyResult;
        try {
            familyResult = FontProvider.getFontFamilyResult(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontResult(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }

        int resultCode = getResultCode(familyResult);
        if (resultCode != 0) {
            return new FontResult(resultCode);
        }
        typeface = TypefaceLoader.createFromFontInfo(context, null, familyResult.getEntries(), style);
        if (typeface != null) {
            typefaceCache.put(cacheKey, typeface);
            return new FontResult(typeface);
        }
        return new FontResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
    }

    /**
     * Returns a typeface only on a cache hit, after also passing it to callback; on a miss it
     * returns null and the result reaches callback later. A null executor selects the shared
     * background pool.
     */
    static Typeface getFontAsync(final Context context, final FontRequest request,
                                 final int style, Executor executor,
                                 final CallbackHandler callback) {
        final String id = createCacheKey(request, style);
        Typeface typeface = (Typeface) typefaceCache.get(id);
        if (typeface != null) {
            callback.onTypefaceResult(new FontResult(typeface));
            return typeface;
        }

        androidx.core.util.Consumer reply = new androidx.core.util.Consumer() {
            @Override
            public void accept(Object result) {
                dispatch((FontResult) result);
            }

            public void dispatch(FontResult result) {
                callback.onTypefaceResult(result);
            }
        };

        // requests for the same key share one fetch; later callers just queue their reply
        synchronized (lock) {
            ArrayList reqs = (ArrayList) pendingRequests.get(id);
            if (reqs != null) {
                reqs.add(reply);
                return null;
            }
            reqs = new ArrayList();
            reqs.add(reply);
            pendingRequests.put(id, reqs);
        }

        final Callable fetcher = new Callable() {
            @Override
            public FontResult call() {
                return fetchTypeface(id, context, request, style);
            }
        };

        // Takes and removes the waiting list under the lock, so requests arriving afterwards start
        // a fresh fetch instead of joining a finished one. The callbacks then run outside the
        // lock, so other requests do not wait on them. A missing list means there is nothing to
        // deliver.
        final androidx.core.util.Consumer replyToAll = new androidx.core.util.Consumer() {
            public void dispatch(FontResult result) {

                final ArrayList reqs;
                synchronized (lock) {
                    reqs = (ArrayList) pendingRequests.get(id);
                    if (reqs == null) {
                        return;
                    }
                    pendingRequests.remove(id);
                }
                for (int i = 0; i < reqs.size(); i++) {
                    ((androidx.core.util.Consumer) reqs.get(i)).accept(result);
                }
            }

            @Override
            public void accept(Object result) {
                dispatch((FontResult) result);
            }
        };

        executor = executor == null ? FontRequestWorker.executor : executor;
        TypefaceExecutors.execute(executor, fetcher, replyToAll);
        return null;
    }

    /**
     * A timeout of -1 fetches on the calling thread with no limit; any other value runs the fetch
     * on the shared pool through TypefaceExecutors.submit with that timeout. The callback gets the
     * result before return, and an interrupted wait reports FAIL_REASON_FONT_LOAD_ERROR.
     */
    static Typeface getFontSync(final Context context, final FontRequest request,
                                final CallbackHandler callback, final int style,
                                final int timeoutInMillis) {
        final String id = createCacheKey(request, style);
        Typeface typeface = (Typeface) typefaceCache.get(id);
        if (typeface != null) {
            callback.onTypefaceResult(new FontResult(typeface));
            return typeface;
        }
        if (timeoutInMillis == -1) {
            FontResult result = fetchTypeface(id, context, request, style);
            callback.onTypefaceResult(result);
            return result.typeface;
        }
        final Callable fetcher = new Callable() {
            @Override
            public FontResult call() {
                return fetchTypeface(id, context, request, style);
            }
        };
        try {
            FontResult result = (FontResult) TypefaceExecutors.submit(executor, fetcher,
                    timeoutInMillis);
            callback.onTypefaceResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            callback.onTypefaceResult(new FontResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR));
            return null;
        }
    }

    /**
     * Joins the id and style with a hyphen, e.g. id "abc" with style 2 gives "abc-2", so each
     * style of a family is cached separately.
     */
    private static String createCacheKey(FontRequest request, int style) {
        return request.getId() + "-" + style;
    }

    static final class FontResult {
        final Typeface typeface;
        final int resultCode;

        FontResult(int resultCode) {
            typeface = null;
            this.resultCode = resultCode;
        }

        FontResult(Typeface typeface) {
            this.typeface = typeface;
            resultCode = 0;
        }

        boolean isSuccess() {
            return this.resultCode == 0;
        }
    }
}
