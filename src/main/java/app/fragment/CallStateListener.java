package app.fragment;

/**
 * Implemented by the host of the call screens (CallActivity): the incoming screen asks it to show
 * the ongoing call or to close.
 */
public interface CallStateListener {
    void showOngoingCall();

    void endCall();
}
