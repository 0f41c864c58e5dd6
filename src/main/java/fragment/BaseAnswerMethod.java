package fragment;

import androidx.fragment.app.Fragment;

import app.dialer.ActionListener;
import app.dialer.ParentLookup;

/**
 * An answer control. Its choices go to the parent fragment (IncomingCallFragment) or the host that
 * implements ActionListener, so it must be a direct child of that fragment.
 */
public abstract class BaseAnswerMethod extends Fragment {
    protected final ActionListener getListener() {
        return (ActionListener) ParentLookup.findParent(this, ActionListener.class);
    }
}
