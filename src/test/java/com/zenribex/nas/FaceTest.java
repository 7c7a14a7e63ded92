/*
 * Exercises the album's people pages against face groups planted straight on the box through
 * DMNativeAPIs, then checks each change both on screen and in the box's own group list. start puts
 * four pictures on the box, signs in, turns the face service on and seeds one group per argument;
 * every native call must return 0. openPeople reaches the people tab. groupCells and pictures
 * collect the visible cells after a layout pass. nasGroups turns the box's groups into sorted
 * strings that tests compare whole, and most tests end by checking it after their action.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMFaceGroup;
import com.zenribex.dmcsdk.model.DMFaceImage;
import com.zenribex.nas.ui.fragment.AlbumFaceFragment;
import com.zenribex.nas.ui.fragment.AlbumFragment;
import com.zenribex.nas.ui.fragment.FaceConfirmFragment;
import com.zenribex.nas.ui.fragment.FaceGroupNameFragment;
import com.zenribex.nas.ui.fragment.GroupPictureFragment;
import com.zenribex.nas.ui.widget.EditTextButtonView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The people pages of the album: face groups, naming, a group's photos, confirming more photos,
 * merging. The NAS stand-in recognizes no faces: its groups are seeded with the pictures put in
 * them (the box's face service switched on as its device setting does).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceTest {
    /**
     * Created by start in each test; close skips it when start never ran.
     */
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /** Signs in with four pictures on the NAS, the face service on and a group of each list of pictures. */
    private void start(String[]... groups) throws Exception {
        host = AppHost.start();
        // Each picture gets a capture time whose day is its index plus one, so later names are
        // newer: anna1 is the oldest and ben2 the newest. The day is one digit after a fixed "0",
        // so this holds for at most nine names.
        String[] names = {"anna1", "anna2", "ben1", "ben2"};
        for (int i = 0; i < names.length; i++) {
            // The pictures are put on the box before sign-in, so they are already there when the
            // app first loads.
            AppHost.putPicture(host.myFile("DCIM/" + names[i] + ".jpg"), "2024:05:0" + (i + 1) + " 10:00:00");
        }
        host.autoSignIn();
        DMNativeAPIs nas = DMNativeAPIs.getInstance();
        // The face service is switched on before any group is seeded.
        assertEquals(0, nas.nativeSetFaceEnable(1));
        for (String[] pictures : groups) {
            // Group paths start with "/" and name the pictures put under DCIM above.
            assertEquals(0, nas.nativeAddGroupImage("", pictures));
        }
    }

    /** The NAS's face groups: name and picture names of each. */
    private static List<String> nasGroups() {
        List<String> out = new ArrayList<>();
        // Each entry is the group's name followed by its sorted picture names. An unnamed group,
        // as the tests see it, prints as just the list, e.g. "[anna1.jpg]". Sorting keeps the
        // strings independent of the box's order.
        for (DMFaceGroup group : DMNativeAPIs.getInstance().nativeGetFaceGroupPage(0, 0).getFaceGroupPage().getFaceGroups()) {
            List<String> names = new ArrayList<>();
            for (DMFaceImage image : DMNativeAPIs.getInstance().nativeGetFaceImagePage(group.getGroupId(), 0, 0).getFaceImagePage().getFaceImages()) {
                names.add(image.getName());
            }
            Collections.sort(names);
            out.add(group.getGroupName() + names);
        }
        return out;
    }

    /** Opens the album tab and its people page (the tip shown the first time closed). */
    private AlbumFaceFragment openPeople() {
        host.click(R.id.tab_cloud_album);
        AlbumFragment album = host.waitForFragment(AlbumFragment.class);
        final TabLayout tabs = (TabLayout) album.getView().findViewById(R.id.tabLayout);
        // The people tab exists only once the album shows three tabs, so the test waits for that
        // before selecting index 2.
        host.until("the people tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 3;
            }
        });
        tabs.getTabAt(2).select();
        host.idle();
        // A dialog here is the first-time tip, and its left button closes it.
        if (host.dialog() != null) {
            host.click(host.dialog().findViewById(R.id.btn_dialog_left));
        }
        AlbumFaceFragment people = host.waitForFragment(AlbumFaceFragment.class);
        host.idle();
        return people;
    }

    /** The cells of the people page (laid out first). */
    private List<View> groupCells(AlbumFaceFragment people) {
        // The layout pass comes first so the RecyclerView has its children attached.
        AppHost.layout(people.getView().getRootView());
        RecyclerView list = (RecyclerView) people.getView().findViewById(R.id.recyclerView);
        List<View> cells = new ArrayList<>();
        // Each group cell is found as the parent of its count label, which gives one view per
        // group shown.
        for (View count : AppHost.viewsWithId(list, R.id.tv_face_count)) {
            cells.add((View) count.getParent());
        }
        return cells;
    }

    /** The picture cells of a picture grid under root (laid out first). */
    private static List<View> pictures(View root, int id) {
        AppHost.layout(root.getRootView());
        return AppHost.viewsWithId(root, id);
    }

    private String text(int id) {
        // Looks up one of the app's string resources; tests build their expected texts from it.
        return host.app.getString(id);
    }

    @Test
    public void peoplePageListsTheGroupsWithTheirCounts() throws Exception {
        start(new String[]{"/DCIM/anna1.jpg", "/DCIM/anna2.jpg"}, new String[]{"/DCIM/ben1.jpg"});
        AlbumFaceFragment people = openPeople();
        List<String> texts = AppHost.texts(people.getView());
        // DM_Tips_Paging_Total_Photo is a format with one slot, and the two groups must show the
        // counts 2 and 1.
        assertTrue(texts.toString(), texts.contains(String.format(text(R.string.DM_Tips_Paging_Total_Photo), "2")));
        assertTrue(texts.toString(), texts.contains(String.format(text(R.string.DM_Tips_Paging_Total_Photo), "1")));
        assertEquals(2, groupCells(people).size());
    }

    @Test
    public void namingAGroupSavesItOnTheNasAndATooLongNameIsRefused() throws Exception {
        start(new String[]{"/DCIM/anna1.jpg"});
        AlbumFaceFragment people = openPeople();
        host.click(AppHost.viewWithText(people.getView(), text(R.string.DM_People_Add_Name)));
        FaceGroupNameFragment naming = host.waitForFragment(FaceGroupNameFragment.class);
        // The save button is the view with id fw_edit_btn_select_all.
        EditText edit = ((EditTextButtonView) naming.getView().findViewById(R.id.edit_view)).getEditTextView();
        View save = naming.getView().findViewById(R.id.fw_edit_btn_select_all);

        // A name this long is refused with a toast, and the box keeps the group unnamed.
        edit.setText("Anna Maria Josephine Brown");
        host.click(save);
        assertEquals(text(R.string.DM_Me_PerCenter_Nickname_Error), ShadowToast.getTextOfLatestToast());
        assertEquals("[[anna1.jpg]]", nasGroups().toString());

        edit.setText("Anna");
        host.click(save);
        // Once a short name is saved, the box holds it and the app goes back to the people page,
        // which shows the name.
        assertEquals("[Anna[anna1.jpg]]", nasGroups().toString());
        assertTrue(AppHost.texts(host.waitForFragment(AlbumFaceFragment.class).getView()).contains("Anna"));
    }

    @Test
    public void aGroupShowsItsPhotosAndOneIsRemovedFromIt() throws Exception {
        start(new String[]{"/DCIM/anna1.jpg", "/DCIM/anna2.jpg", "/DCIM/ben1.jpg"});
        host.click(groupCells(openPeople()).get(0));
        GroupPictureFragment group = host.waitForFragment(GroupPictureFragment.class);
        host.idle();
        List<View> cells = pictures(group.getView(), R.id.piv_line_icon0);
        // All three seeded pictures appear in the group's grid.
        assertEquals(3, cells.size());

        host.click(group.getView().findViewById(R.id.fw_btn_edit));
        // Newest first: ben1 is taken out.
        host.click(pictures(group.getView(), R.id.piv_line_icon0).get(0));
        // Moving a picture out asks for confirmation, and the box drops the picture only after the
        // dialog's right button.
        host.click(group.getView().findViewById(R.id.task_moveOut));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertEquals("[[anna1.jpg, anna2.jpg]]", nasGroups().toString());
        // The grid drops the removed picture without the group being reopened.
        assertEquals(2, pictures(group.getView(), R.id.piv_line_icon0).size());
    }

    @Test
    public void confirmingMorePhotosAddsThemToTheGroup() throws Exception {
        start(new String[]{"/DCIM/anna1.jpg"});
        host.click(groupCells(openPeople()).get(0));
        GroupPictureFragment group = host.waitForFragment(GroupPictureFragment.class);
        host.click(group.getView().findViewById(R.id.tab_add));
        FaceConfirmFragment confirm = host.waitForFragment(FaceConfirmFragment.class);
        host.idle();
        // Confirming with nothing picked only shows a warning.
        host.click(confirm.getView().findViewById(R.id.tab_confirm));
        assertTrue(AppHost.texts(confirm.getView().getRootView()).contains(text(R.string.DM_FileOP_Warn_Select_File)));

        List<View> candidates = pictures(confirm.getView(), R.id.iv_line_operatinobtn0);
        // The candidates are the three pictures not yet in the group.
        assertEquals(3, candidates.size());
        host.click(candidates.get(0));
        host.click(candidates.get(1));
        host.click(confirm.getView().findViewById(R.id.tab_confirm));
        assertEquals(1, nasGroups().size());
        // Worked: the group string "[anna1.jpg, x, y]" splits on commas into 3 parts, one per
        // picture.
        assertEquals(3, nasGroups().get(0).split(",").length);
        assertEquals(3, pictures(host.waitForFragment(GroupPictureFragment.class).getView(), R.id.piv_line_icon0).size());
    }

    @Test
    public void mergingTwoGroupsLeavesOneWithAllTheirPhotos() throws Exception {
        start(new String[]{"/DCIM/anna1.jpg", "/DCIM/anna2.jpg"}, new String[]{"/DCIM/ben1.jpg"});
        AlbumFaceFragment people = openPeople();
        host.click(R.id.fw_btn_edit);
        // The merge button is found in the activity while the page is in edit mode.
        View merge = host.top().findViewById(R.id.task_union);
        host.click(groupCells(people).get(0));
        // Merging with only one group picked just asks for another.
        host.click(merge);
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).contains(text(R.string.DM_People_Merge_Select_Remind)));

        host.click(groupCells(people).get(1));
        host.click(merge);
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        // After confirming, one unnamed group holds all three pictures and the page shows a single
        // cell.
        assertEquals("[[anna1.jpg, anna2.jpg, ben1.jpg]]", nasGroups().toString());
        assertEquals(1, groupCells(people).size());
    }
}
