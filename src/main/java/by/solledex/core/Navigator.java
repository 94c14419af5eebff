package by.solledex.core;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Moves between the activity's screens. Each step on the back stack is named after its fragment's
 * class, so goBackTo can find it.
 */
public class Navigator {

    private final FragmentActivity activity;
    @IdRes private final int containerId;
    private BaseFrag currentFragment;
    /**
     * Class of the last setRoot fragment. goBackTo needs it because the root has no back stack
     * entry.
     */
    private Class<? extends Fragment> rootClass;

    public Navigator(final FragmentActivity activity, @IdRes final int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public void navigateTo(final Fragment fragment) {
        navigateTo(fragment, true);
    }

    /**
     * With addToBackStack false the new screen takes the place of the current one, so Back skips
     * the screen being left.
     */
    public void navigateTo(final Fragment fragment, final boolean addToBackStack) {
        final FragmentManager manager = getManager();
        // With an empty back stack there is nothing to pop, so the new screen becomes the root
        // instead.
        if (!addToBackStack && manager.getBackStackEntryCount() == 0) {
            setRoot(fragment);
            return;
        }
        if (!addToBackStack) {
            // The pop is queued before the commit below, and the fragment manager runs them in
            // that order.
            manager.popBackStack();
        }
        manager.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /**
     * Clears the back stack and shows the fragment as the only screen.
     */
    public void setRoot(final Fragment fragment) {
        final FragmentManager manager = getManager();
        // The root's own transaction is not on the back stack. Back at the root therefore finishes
        // the activity in pressBack.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
        rootClass = fragment.getClass();
    }

    /**
     * Like the Back key: the current screen may handle it first, else one step is popped, or the
     * activity finishes at the root.
     */
    public void pressBack() {
        // A null current fragment goes straight to popping.
        if (currentFragment != null && currentFragment.onBackPress()) {
            return;
        }
        final FragmentManager manager = getManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            activity.finish();
        }
    }

    /**
     * Pops screens until the newest one of the given class is on top; the root counts too. Nothing
     * is popped when no such screen is left.
     */
    public void goBackTo(final Class<? extends Fragment> target) {
        final FragmentManager manager = getManager();
        // The search runs newest first. Popping by name with flags 0 leaves the newest matching
        // entry on top.
        for (int i = manager.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (target.getName().equals(manager.getBackStackEntryAt(i).getName())) {
                manager.popBackStack(target.getName(), 0);
                return;
            }
        }
        // Compared by exact class, so a subclass of the root does not match.
        if (target == rootClass) {
            goToRoot();
        }
    }

    public void goToRoot() {
        getManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void setCurrentFragment(@Nullable final BaseFrag fragment) {
        currentFragment = fragment;
    }

    @Nullable
    public BaseFrag getCurrentFragment() {
        return currentFragment;
    }

    private FragmentManager getManager() {
        return activity.getSupportFragmentManager();
    }
}
