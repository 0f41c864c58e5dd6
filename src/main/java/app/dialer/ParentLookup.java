/*
 * Finds the object that a fragment should report to: an optional cached object, then the
 * fragment's direct parent fragment, then its host Activity, whichever first implements the
 * requested type. checkParent uses the same lookup and throws IllegalStateException when no match
 * is found.
 */
package app.dialer;

import androidx.fragment.app.Fragment;

public abstract class ParentLookup {
    private static Object cachedParent;

    public static void checkParent(Fragment fragment, Class clazz) {
        // A non-null cache skips the check entirely, whatever type the cached object has.
        if (cachedParent != null)
            return;

        Object parent = findParent(fragment, clazz);

        if (parent == null) {
            // The message names the direct parent fragment if one exists, otherwise the host
            // Activity, to show what was found instead.
            String actualParent = fragment.getParentFragment() == null ? fragment.getActivity().getClass().getName() : fragment.getParentFragment().getClass().getName();
            throw new IllegalStateException(fragment.getClass().getName() + " must be added to a parent that implements " + clazz.getName() + ". Instead found " + actualParent);
        }
    }

    public static Object findParent(Fragment fragment, Class clazz) {
        if (clazz.isInstance(cachedParent)) {
            return cachedParent;
        }

        // Only the immediate parent fragment is checked, not fragments further up the chain.
        Fragment parent = fragment.getParentFragment();
        if (clazz.isInstance(parent)) {
            return parent;
        }

        if (clazz.isInstance(fragment.getActivity())) {
            return fragment.getActivity();
        }

        // Neither the parent fragment nor the host implements the requested type
        return null;
    }
}
