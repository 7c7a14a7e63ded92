// Part of the stand-in for the Fragmentation fork (me.yokeyword.fragmentation): the fragment stack on a support FragmentManager.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Every fragment shown through start/loadRootFragment gets one back-stack entry named after its
 * own (unique) tag, so an entry can be traced back to the fragment it added. Transactions are
 * committed asynchronously, as they may be asked for from inside another fragment's lifecycle.
 */
final class FragmentStack {

    static final int STANDARD = 0;
    static final int SINGLETOP = 1;
    static final int SINGLETASK = 2;

    private FragmentStack() {
    }

    static String newTag(Fragment fragment) {
        return fragment.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(fragment));
    }

    /** The SupportFragments added to fm, oldest first. */
    static List<SupportFragment> stack(FragmentManager fm) {
        List<SupportFragment> ret = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SupportFragment) {
                ret.add((SupportFragment) f);
            }
        }
        return ret;
    }

    static SupportFragment top(FragmentManager fm) {
        List<SupportFragment> stack = stack(fm);
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    static <T extends SupportFragment> T find(FragmentManager fm, Class<T> cls) {
        List<SupportFragment> stack = stack(fm);
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).getClass() == cls) {
                return (T) stack.get(i);
            }
        }
        return null;
    }

    static SupportFragment previous(FragmentManager fm, SupportFragment of) {
        List<SupportFragment> stack = stack(fm);
        int index = stack.indexOf(of);
        return index > 0 ? stack.get(index - 1) : null;
    }

    static void loadRoot(FragmentManager fm, int containerId, SupportFragment to) {
        String tag = newTag(to);
        fm.beginTransaction()
                .add(containerId, to, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, SupportFragment... fragments) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ft.add(containerId, fragments[i], newTag(fragments[i]));
            if (i != showPosition) {
                ft.hide(fragments[i]);
            }
        }
        ft.commitAllowingStateLoss();
    }

    static void start(FragmentManager fm, SupportFragment from, SupportFragment to, int launchMode) {
        if (from == null) {
            return;
        }
        if (launchMode == SINGLETOP) {
            SupportFragment top = top(fm);
            if (top != null && top.getClass() == to.getClass()) {
                return;
            }
        } else if (launchMode == SINGLETASK && find(fm, to.getClass()) != null) {
            popTo(fm, to.getClass(), false);
            return;
        }
        String tag = newTag(to);
        fm.beginTransaction()
                .add(from.getId(), to, tag)
                .hide(from)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    static void startWithPop(FragmentManager fm, SupportFragment from, SupportFragment to) {
        SupportFragment pre = previous(fm, from);
        int entry = entryOf(fm, from);
        if (entry >= 0) {
            fm.popBackStack(fm.getBackStackEntryAt(entry).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fm.beginTransaction().remove(from).commitAllowingStateLoss();
        }
        String tag = newTag(to);
        FragmentTransaction ft = fm.beginTransaction().add(from.getId(), to, tag);
        if (pre != null) {
            ft.hide(pre);
        }
        ft.addToBackStack(tag).commitAllowingStateLoss();
    }

    static void replace(FragmentManager fm, SupportFragment from, SupportFragment to, boolean addToBackStack) {
        String tag = newTag(to);
        FragmentTransaction ft = fm.beginTransaction().replace(from.getId(), to, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Pops the top entry at once, so the caller goes on with the stack as it is after the pop (a
     * fragment that pops itself from an event handler is gone before its next event). A fragment
     * no longer added has no stack (fm null): nothing is done.
     */
    static void pop(FragmentManager fm) {
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
    }

    /**
     * Pops the entries of every fragment above the last fragment of class cls, and that
     * fragment's own entry too when includeTarget is set. Does nothing if none is on the stack.
     */
    static void popTo(FragmentManager fm, Class<?> cls, boolean includeTarget) {
        List<SupportFragment> stack = stack(fm);
        int target = -1;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).getClass() == cls) {
                target = i;
                break;
            }
        }
        if (target < 0) {
            return;
        }
        int firstPopped = -1;
        for (int e = fm.getBackStackEntryCount() - 1; e >= 0; e--) {
            Fragment f = fm.findFragmentByTag(fm.getBackStackEntryAt(e).getName());
            int pos = stack.indexOf(f);
            if (pos > target || (includeTarget && pos == target)) {
                firstPopped = e;
            } else {
                break;
            }
        }
        if (firstPopped >= 0) {
            fm.popBackStack(fm.getBackStackEntryAt(firstPopped).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    static void showHide(FragmentManager fm, SupportFragment show, SupportFragment hide) {
        FragmentTransaction ft = fm.beginTransaction().show(show);
        if (hide != null && hide != show) {
            ft.hide(hide);
        }
        ft.commitAllowingStateLoss();
    }

    /** The deepest fragment the user sees: resumed, not hidden, and the current pager page. */
    static SupportFragment active(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isResumed() && !f.isHidden() && f.getUserVisibleHint()) {
                SupportFragment child = active(f.getChildFragmentManager());
                return child != null ? child : (SupportFragment) f;
            }
        }
        return null;
    }

    /** Offers the back press to fragment, then to each of its parents, until one takes it. */
    static boolean dispatchBack(SupportFragment fragment) {
        while (fragment != null) {
            if (fragment.onBackPressedSupport()) {
                return true;
            }
            Fragment parent = fragment.getParentFragment();
            fragment = parent instanceof SupportFragment ? (SupportFragment) parent : null;
        }
        return false;
    }

    private static int entryOf(FragmentManager fm, Fragment fragment) {
        for (int e = fm.getBackStackEntryCount() - 1; e >= 0; e--) {
            String name = fm.getBackStackEntryAt(e).getName();
            if (name != null && name.equals(fragment.getTag())) {
                return e;
            }
        }
        return -1;
    }
}
