package app.dialer;

/**
 * Callbacks for navigation and lifecycle events: back, exit, loaded, shown, warning.
 */
public interface ActionListener {
    void onBack();

    void onExit();

    void onLoaded();

    void onShow();

    void onWarning();
}
