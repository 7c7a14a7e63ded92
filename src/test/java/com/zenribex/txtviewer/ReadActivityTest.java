/*
 * Tests ReadActivity under Robolectric, from opening a book to reading it. open writes the given
 * bytes to a file in the app's cache folder and builds a BookList record for it. It then has
 * ReadActivity.openBook start the reader from a plain host activity and builds the reader from the
 * intent that was captured. waitForText runs the main looper until the page stops showing the
 * loading text. The tests check that pages follow one another and that a non-UTF-8 file is decoded
 * as GBK.
 */
package com.zenribex.txtviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.zenribex.testing.Idle;
import com.zenribex.txtviewer.db.BookList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the module on its own, without the app's start-up
public class ReadActivityTest {

    private ReadActivity open(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        BookList book = new BookList();
        book.setBookname(name);
        book.setBookpath(file.getPath());
        book.setId(1);

        // Robolectric does not launch the activity that openBook starts, so the next line takes
        // the queued intent from the host's shadow and builds ReadActivity from it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ReadActivity.openBook(book, from);
        return Robolectric.buildActivity(ReadActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String waitForText(final TextView page) throws Exception {
        Idle.until("the book's text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The book is read off the main thread, and until then the page shows the
                // DM_Txt_loading string, so any other text means loading has finished.
                return !page.getText().toString().equals(page.getContext().getString(R.string.DM_Txt_loading));
            }
        });
        return page.getText().toString();
    }

    @Test
    public void openShowsTheFirstPageAndTurnsPages() throws Exception {
        StringBuilder book = new StringBuilder();
        // The 300 lines come to about 6,800 characters, far more than one page holds, so paging
        // must take place.
        for (int i = 1; i <= 300; i++) {
            book.append("Line ").append(i).append(" of the story.\n");
        }
        String text = book.toString();
        ReadActivity reader = open("story.txt", text.getBytes("UTF-8"));
        TextView page = (TextView) reader.findViewById(R.id.bookpage);

        String first = waitForText(page);
        assertTrue(first.startsWith("Line 1 of the story.\n"));
        assertTrue("one page, not the whole book", first.length() < text.length());

        reader.findViewById(R.id.tv_next).performClick();
        // The looper is not idled here, so the test expects the page turn to finish within the
        // click itself.
        String second = page.getText().toString();
        // first + second being a prefix of the book proves the two pages are consecutive, with no
        // gap and no overlap.
        assertTrue(text.startsWith(first + second));

        reader.findViewById(R.id.tv_pre).performClick();
        assertEquals(first, page.getText().toString());
    }

    @Test
    public void aFileThatIsNotUtf8IsReadAsGbk() throws Exception {
        // These GBK bytes are not valid UTF-8, so the exact match holds only if the reader falls
        // back to GBK.
        ReadActivity reader = open("gbk.txt", "第一章 开始".getBytes("GBK"));
        assertEquals("第一章 开始", waitForText((TextView) reader.findViewById(R.id.bookpage)));
    }
}
