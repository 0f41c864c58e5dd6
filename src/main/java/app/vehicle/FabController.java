/*
 * Ties a floating action button to whichever fragment is current, enabling it and setting its icon
 * only when the fragment can both supply icons and be refreshed; notifyRefresh forwards to that
 * fragment.
 */
package app.vehicle;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabController {
    public interface Refreshable {
        void refresh();
    }

    public interface IconProvider {
        int[] getIconIds();
    }

    private FloatingActionButton fab;
    private Refreshable listener;
    private Context context;

    public FabController(FloatingActionButton fab, Context context) {
        this.fab = fab;
        this.context = context;
    }

    /**
     * Only the first icon id is read. A value of -1 disables the button, but the fragment is still
     * kept as the refresh target.
     */
    public void bindFragment(Fragment fragment) {
        if(fragment instanceof Refreshable && fragment instanceof IconProvider) {
            int[] ids = ((IconProvider) fragment).getIconIds();

            if(ids[0] != -1) {
                fab.setEnabled(true);
                fab.setImageResource(ids[0]);
            } else {
                fab.setEnabled(false);
            }

            listener = (Refreshable) fragment;
        } else {
            listener = null;
            fab.setEnabled(false);
        }
    }

    public void notifyRefresh() {
        if(listener != null) {
            listener.refresh();
        }
    }
}
