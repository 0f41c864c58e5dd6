package fragment;

import androidx.fragment.app.Fragment;

import app.dialer.ParentLookup;

import com.quanolio.dialer.ui.fragment.InCallButtonGridFragment;

/**
 * An in-call control. Its button presses go to the parent fragment (OngoingCallFragment) or the
 * host that implements CallButtonListener, so it must be a direct child of that fragment.
 */
public abstract class BaseInCallFragment extends Fragment {
    protected final InCallButtonGridFragment.CallButtonListener getListener() {
        return (InCallButtonGridFragment.CallButtonListener) ParentLookup.findParent(this, InCallButtonGridFragment.CallButtonListener.class);
    }
}
