/*
 * Reads the claims of a JWT by Base64URL-decoding its middle, dot-separated segment and parsing
 * the UTF-8 text as a JSON object. The signature is neither read nor checked.
 */
package app.dialer;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;

public abstract class JwtUtils {

    public final static JwtParser parser = new JwtParser();

    public static final class JwtParser {
        private JwtParser() {
        }

        public final JSONObject decodePayload(String token) throws JSONException {
            // The -1 limit keeps empty segments; a token with no dot leaves data[1] out of range.
            String[] data = token.split("\\.", -1);
            // JWT segments are unpadded Base64URL, so these flags are needed to decode them.
            byte[] decoded = Base64.decode(data[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new JSONTokener(new String(decoded, StandardCharsets.UTF_8)));
        }
    }
}
