/*
 * Holds a session that pairs a contact and call info with a status, a count, a limit and an expiry
 * time, all final and set once.
 */
package app.session;

public class Session implements CallRecord {

    public final CallInfo callInfo;
    public final Status status;

    public final Contact client;
    public final long expiresAt;
    public final int count;

    public final int limit;

    public Session(long expiresAt, Contact client, CallInfo callInfo, Status status, int count, int limit) {
        this.expiresAt = expiresAt;
        this.client = client;
        this.callInfo = callInfo;
        this.status = status;
        this.count = count;
        this.limit = limit;
    }


    @Override
    public CallInfo getCallInfo() {
        return callInfo;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Contact getClient() {
        return client;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    /**
     * Strict comparison: with expiresAt 1000, time 1000 is not expired and 1001 is; currentTime
     * must use the same unit as expiresAt.
     */
    public boolean isExpired(long currentTime) {
        return expiresAt < currentTime;
    }
}
