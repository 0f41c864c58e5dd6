package app.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's list pages.
 */
public abstract class BaseFragment extends Fragment {
}
