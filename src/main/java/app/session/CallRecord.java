package app.session;

/** A record of one call: what the call was and where it stands. */
public interface CallRecord {
    CallInfo getCallInfo();

    Status getStatus();
}
