/*
 * Checks that JwtUtils decodes a CRM token payload whose encoding uses base64url characters. It
 * also checks that a Session built from the payload's exp counts as expired only after that
 * instant. exp is in seconds and is multiplied by 1000 to get milliseconds.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.session.Session;
import crm.CrmServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JwtUtilsTest {
    @Test
    public void decodesTheCrmTokenPayloadAndItsExpiryEndsTheSession() throws Exception {
        CrmServer crm = new CrmServer();
        // this address encodes to base64url characters ('-', '_') in the payload
        CrmServer.Account account = crm.addAccount("ñandú>>??@example.com", "pw");
        String token = crm.issueToken(account);
        // Confirms the payload really contains '-' or '_', so the decoder is exercised on
        // base64url rather than plain base64.
        assertTrue(token.split("\\.")[1].matches(".*[-_].*"));

        JSONObject payload = JwtUtils.parser.decodePayload(token);
        assertEquals(account.id, payload.getString("user_id"));
        assertEquals(account.email, payload.getString("email"));

        long expiresAt = payload.getLong("exp") * 1000;
        Session session = new Session(expiresAt, null, null, null, 0, 0);
        assertFalse(session.isExpired(System.currentTimeMillis()));
        // Expiry is exclusive of the instant itself: at expiresAt the session is still live, and
        // at expiresAt + 1 ms it has expired.
        assertFalse(session.isExpired(expiresAt));
        assertTrue(session.isExpired(expiresAt + 1));
    }
}
