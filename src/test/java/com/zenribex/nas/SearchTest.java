/*
 * Robolectric tests of the search screen, driven through AppHost. Each test starts a host, writes
 * files into the user's NAS space, opens SearchFragment from the Files tab and then checks two
 * things: the texts the screen shows, and the SearchHistory rows stored through LitePal. The
 * helpers build on one another. openSearch signs in and navigates to the screen, search types a
 * query and taps the search button, and shown lays out the window before it collects texts.
 * history reads the stored rows rather than the screen. Each test creates host itself, and close
 * releases it after every test.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenribex.nas.model.SearchHistory;
import com.zenribex.nas.ui.fragment.AllFilesPager;
import com.zenribex.nas.ui.fragment.SearchFragment;
import com.zenribex.nas.ui.fragment.VoiceFragmentDialog;
import com.zenribex.nas.ui.widget.EditTextButtonView;
import com.zenribex.nas.ui.widget.dialog.UDiskEditTextDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The search screen: text search with its history, voice search, and operations on the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private AppHost host;

    /**
     * This runs after every test. The null check covers a test that threw before AppHost.start
     * assigned host.
     */
    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /** Signs in, goes to the Files tab and taps its search bar (or the voice button beside it). */
    private SearchFragment openSearch(int button) {
        // Signing in has to come first, because the Files tab and its pager only exist after it.
        host.autoSignIn();
        host.click(R.id.tab_files);
        AllFilesPager files = host.waitForFragment(AllFilesPager.class);
        // Idling lets the pager finish building its view, so that findViewById(button) can find
        // the search bar or the voice button.
        host.idle();
        // button is an id inside the pager's view. The tests pass R.id.tx_search for text search
        // and R.id.search_voice for voice search.
        host.click(files.getView().findViewById(button));
        SearchFragment search = host.waitForFragment(SearchFragment.class);
        host.idle();
        return search;
    }

    /** Types the text into the search box and taps the search button; returns what the screen shows. */
    private List<String> search(SearchFragment search, String text) {
        ((EditTextButtonView) search.getView().findViewById(R.id.tv_search)).getEditTextView().setText(text);
        // Typing alone does not search. The search runs when layout_search is tapped.
        host.clickLooperFirst(search.getView().findViewById(R.id.layout_search));
        return shown(search);
    }

    private static List<String> shown(SearchFragment search) {
        // The whole window is laid out first so that the result list creates its rows; without
        // this the collected texts could miss results.
        AppHost.layout(search.getView().getRootView());
        return AppHost.texts(search.getView());
    }

    /**
     * This reads the stored history instead of the screen, so the assertions check what was saved,
     * in the order findAll returns the rows.
     */
    private List<String> history() {
        List<String> out = new java.util.ArrayList<>();
        for (SearchHistory h : DataSupport.findAll(SearchHistory.class)) {
            out.add(h.getSearchContent());
        }
        return out;
    }

    @Test
    public void textSearchFindsNasFilesAndKeepsItsHistoryUntilCleared() throws Exception {
        host = AppHost.start();
        AppHost.put(host.myFile("notes/Holiday plan.txt"), "beach");
        AppHost.put(host.myFile("work.txt"), "report");
        SearchFragment search = openSearch(R.id.tx_search);
        // The no-record text is expected before any search, which relies on no SearchHistory row
        // existing when the test starts.
        assertTrue(shown(search).contains(host.app.getString(R.string.DM_Search_No_Record)));

        // Nothing typed: nothing is found and nothing is kept.
        assertTrue(search(search, "").contains(host.app.getString(R.string.DM_Search_Remind_No_Result)));
        // An empty query must not save a history row.
        assertTrue(history().isEmpty());

        List<String> found = search(search, "holiday");
        assertTrue(found.toString(), found.contains("Holiday plan.txt"));
        assertFalse(found.contains("work.txt"));
        // The saved entry is the text exactly as typed, "holiday", while the file it found is
        // "Holiday plan.txt", so matching ignores letter case.
        assertEquals("[holiday]", history().toString());

        // The next search screen offers the history; a tap searches again, kept once.
        host.click(search.getView().findViewById(R.id.layout_back));
        // Going back and tapping the pager's search bar again gives a new SearchFragment, which
        // fills flow_layout from the stored history.
        host.click(host.findFragment(AllFilesPager.class).getView().findViewById(R.id.tx_search));
        search = host.waitForFragment(SearchFragment.class);
        // The first child of flow_layout is the chip for the only history entry.
        TextView chip = (TextView) ((android.view.ViewGroup) search.getView().findViewById(R.id.flow_layout)).getChildAt(0);
        assertEquals("holiday", chip.getText().toString());
        host.clickLooperFirst(chip);
        assertTrue(shown(search).contains("Holiday plan.txt"));
        // Searching again with a saved term does not add a duplicate, so history still holds
        // exactly one entry.
        assertEquals("[holiday]", history().toString());

        // Emptying the box shows the history again, which can be cleared.
        ((EditTextButtonView) search.getView().findViewById(R.id.tv_search)).getEditTextView().setText("");
        // The clear-history control is used once the box is empty, which is when the history panel
        // is shown.
        host.click(search.getView().findViewById(R.id.tv_clear_history));
        assertTrue(history().isEmpty());
        assertTrue(shown(search).contains(host.app.getString(R.string.DM_Search_No_Record)));
        // A child count of zero shows that the chips were removed from the layout, not just
        // hidden.
        assertEquals(0, ((android.view.ViewGroup) search.getView().findViewById(R.id.flow_layout)).getChildCount());
    }

    /** Text made only of commas has no terms to split into, so it is searched as it is. */
    @Test
    public void textOfCommasAloneIsSearchedAsItIs() throws Exception {
        host = AppHost.start();
        // The comma in this file name is what the query "," has to match.
        AppHost.put(host.myFile("a,b.txt"), "list");
        SearchFragment search = openSearch(R.id.tx_search);
        List<String> found = search(search, ",");
        assertTrue(found.toString(), found.contains("a,b.txt"));
        // History keeps the comma text as it was typed.
        assertEquals("[,]", history().toString());
    }

    @Test
    public void voiceSearchShowsThatNothingWasHeard() throws Exception {
        host = AppHost.start();
        SearchFragment search = openSearch(R.id.search_voice);
        // Opening with search_voice puts VoiceFragmentDialog over the search screen, and the test
        // expects the nothing-heard text at once.
        VoiceFragmentDialog voice = host.findFragment(VoiceFragmentDialog.class);
        String nothingHeard = host.app.getString(R.string.DM_Search_Remind_Voice_Null);
        assertTrue(AppHost.texts(voice.getView()).contains(nothingHeard));

        // Tapping the microphone tries again, with the same answer; cancel closes the dialog.
        host.click(voice.getView().findViewById(R.id.layout_voice));
        assertTrue(AppHost.texts(voice.getView()).contains(nothingHeard));
        host.click(voice.getView().findViewById(R.id.btn_cancel));
        // Cancel has to remove the dialog fragment completely. A voice attempt that heard nothing
        // leaves the history empty and the no-record text in place.
        assertNull(host.findFragment(VoiceFragmentDialog.class));
        assertTrue(history().isEmpty());
        assertTrue(shown(search).contains(host.app.getString(R.string.DM_Search_No_Record)));
    }

    @Test
    public void resultsAreDeletedAndRenamedOnTheNas() throws Exception {
        host = AppHost.start();
        AppHost.put(host.myFile("trip/beach day.txt"), "sun");
        AppHost.put(host.myFile("trip/beach night.txt"), "moon");
        SearchFragment search = openSearch(R.id.tx_search);
        search(search, "beach");
        // dirView is the result list. row finds entries in it by their text.
        RecyclerView list = (RecyclerView) search.getView().findViewById(R.id.dirView);

        // A long press starts the selection; with nothing selected a task only says so.
        row(list, "beach day.txt").performLongClick();
        host.idle();
        // Select-all is tapped twice. The first tap selects both results and the second clears
        // them, so the count shows "0".
        host.click(search.getView().findViewById(R.id.fw_edit_btn_select_all));
        host.click(search.getView().findViewById(R.id.fw_edit_btn_select_all));
        assertTrue(shown(search).contains(String.format(host.app.getString(R.string.DM_Navigation_Upload_Num), "0")));
        host.click(search.getView().findViewById(R.id.task_delete));
        // The warning is looked for in the window of the top activity, not inside the fragment's
        // own view.
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).contains(host.app.getString(R.string.DM_FileOP_Warn_Select_File)));

        // In selection mode a plain tap toggles the row, so only "beach day.txt" is selected when
        // delete is tapped.
        host.click(row(list, "beach day.txt"));
        host.click(search.getView().findViewById(R.id.task_delete));
        // The right button confirms the delete dialog. The removal is then checked both on disk
        // and in the list.
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertFalse(host.myFile("trip/beach day.txt").exists());
        assertFalse(shown(search).contains("beach day.txt"));

        // Rename, from the "more" menu of the task bar.
        row(list, "beach night.txt").performLongClick();
        host.idle();
        host.click(search.getView().findViewById(R.id.task_more));
        host.click(shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.tx_rename));
        UDiskEditTextDialog rename = (UDiskEditTextDialog) host.dialog();
        // The new name is typed without an extension, and the assertions show that ".txt" is kept,
        // which gives "beach evening.txt".
        rename.getEditTextView().setText("beach evening");
        host.click(rename.findViewById(R.id.btn_dialog_right));
        assertTrue(host.myFile("trip/beach evening.txt").exists());
        assertFalse(host.myFile("trip/beach night.txt").exists());
        assertTrue(shown(search).contains("beach evening.txt"));
    }

    /** The row of the result list that shows the name. */
    private static View row(RecyclerView list, String name) {
        // The root is laid out so that the rows exist. Only attached rows are searched, and when
        // none matches, the error lists every text in the list.
        AppHost.layout(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + AppHost.texts(list));
    }
}
