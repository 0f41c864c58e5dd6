package app.dialer;

/**
 * Answer-method callbacks: end active and accept, hold active and accept, decline waiting call, reject, answer.
 */
public interface ActionListener {
    void endActiveAndAccept();

    void holdActiveAndAccept();

    void declineWaitingCall();

    void reject();

    void answer();
}
