package com.zenribex.nas;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.fragment.AllFilesPager;
import com.zenribex.nas.ui.fragment.FileFragment;
import com.zenribex.nas.ui.fragment.MainFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Files tab of a signed-in MainActivity, used as a user does: rows found by the name they
 * show, long press, the title bar, the task bar and the windows the app opens over them
 * (dialogs, popups). Not a test.
 */
final class FilesTab {
    final AppHost host;
    final MainActivity main;

    /** Signs in by itself (stored account) and opens the Files tab. */
    FilesTab(AppHost host) {
        this.host = host;
        main = host.autoSignIn();
        host.click(R.id.tab_files);
    }

    AllFilesPager pager() {
        return host.findFragment(AllFilesPager.class);
    }

    /** The names the list on screen shows, in order. */
    List<String> names() {
        return new ArrayList<>(rows().keySet());
    }

    /** The row showing the name, in the list on screen. */
    View row(String name) {
        View row = rows().get(name);
        assertNotNull("no row " + name + " in " + names(), row);
        return row;
    }

    /** The rows of the list of the screen on top (the Files tab's page, or what was started over it), by name. */
    private Map<String, View> rows() {
        Fragment top = host.topFragment();
        View root = top.getView();
        if (top instanceof MainFragment) {
            FileFragment files = host.findFragment(FileFragment.class);
            int page = ((ViewPager) files.getView().findViewById(R.id.viewPager)).getCurrentItem();
            root = files.getFragmentList().get(page).getView();
        }
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
        AppHost.layout(list.getRootView());
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_file_name);
            if (name != null && name.isShown()) {
                rows.put(name.getText().toString(), list.getChildAt(i));
            }
        }
        return rows;
    }

    /** Taps the row showing the name. */
    void open(String name) {
        host.click(row(name));
    }

    /** Long-presses the first row (selection starts with it), then taps the others. */
    void select(String first, String... others) {
        View row = row(first);
        row.performLongClick();
        host.idle();
        for (String name : others) {
            host.click(row(name));
        }
    }

    /** Taps an item of the task bar, e.g. R.id.task_delete. */
    void task(int id) {
        host.click(main.findViewById(id));
    }

    /** Opens the task bar's More popup and taps its item, e.g. R.id.tx_rename. */
    void more(int id) {
        task(R.id.task_more);
        host.click(window(id));
    }

    /** The shown view with the id in the window opened last that has one (dialogs, popups, the activity). */
    static View window(int id) {
        View view = null;
        for (View root : windows()) {
            View found = root.findViewById(id);
            if (found != null && found.isShown()) {
                view = found;
            }
        }
        assertNotNull("no window shows view " + id, view);
        return view;
    }

    /** Taps what shows the text, in the window opened last that shows it (the view or the row holding it). */
    void tap(String text) {
        View hit = null;
        for (View root : windows()) {
            View found = AppHost.viewWithText(root, text);
            if (found != null) {
                hit = found;
            }
        }
        assertNotNull("nothing shows " + text, hit);
        while (!hit.isClickable() && hit.getParent() instanceof View) {
            hit = (View) hit.getParent();
        }
        host.click(hit);
    }

    /** The root views of the windows on screen, oldest first. */
    static List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            roots.add(global.getRootView(name));
        }
        return roots;
    }

    /** Texts shown in all windows (messages of dialogs, snackbars, titles). */
    static List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) {
            out.addAll(AppHost.texts(root));
        }
        return out;
    }
}
