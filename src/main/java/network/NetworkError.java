package network;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A failed CRM request: the server's reply (status, body, headers), or an empty reply with the
 * cause when no reply arrived.
 */
public class NetworkError extends Exception {
    private final Response response;

    public NetworkError(Response response, Throwable cause) {
        super("HTTP " + response.getStatusCode(), cause);
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private final int statusCode;
        private final byte[] data;
        private final Map<String, List<String>> headers;

        /** Header names are lower case; each value list is an ArrayList. */
        public Response(int statusCode, byte[] data, Map<String, List<String>> headers) {
            this.statusCode = statusCode;
            this.data = data;
            this.headers = headers;
        }

        /** No reply at all (connection failed). */
        public static Response empty() {
            return new Response(-1, new byte[0], Collections.emptyMap());
        }

        public int getStatusCode() {
            return statusCode;
        }

        public byte[] getData() {
            return data;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }
    }
}
