/*
 * Base fragment that requires its parent fragment or host Activity to implement CallStateListener.
 * It checks this when attached and returns that parent from getListener.
 */
package app.dialer;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.fragment.CallStateListener;

public abstract class ListenerFragment extends Fragment {
    protected final CallStateListener getListener() {
        return (CallStateListener) ParentLookup.findParent(this, CallStateListener.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with IllegalStateException at attach time, rather than on first callback use, when
        // no suitable parent exists.
        ParentLookup.checkParent(this, CallStateListener.class);
    }
}
