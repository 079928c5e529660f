/*
 * Exercises the library grid's selection actions (share, hide and delete) along with its scan,
 * sorting and size format. A long press starts a selection, and the test drives its action mode
 * menu directly. The results appear as dialogs read through ShadowDialog, or as intents and
 * services taken from the home activity's shadow. Robolectric records a started service without
 * running it, so Service_DeleteFiles is built and started by hand. Sort choices go through the
 * options menu's sort dialog and are kept in shared preferences.
 */
package com.garvario.maxvideoplayer.VideosList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.garvario.maxvideoplayer.Activity_Home;
import com.garvario.maxvideoplayer.Fragment_MyLibrary;
import com.garvario.maxvideoplayer.Helper.DatabaseClass;
import com.garvario.maxvideoplayer.R;
import com.garvario.maxvideoplayer.Service_DeleteFiles;
import com.garvario.maxvideoplayer.Videos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import phone.PhoneApplication;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void shareSendsOneFileOrMany() throws Exception {
        Videos.put("Trips", "beach.mp4", 5);
        Videos.put("Trips", "city.mp4", 3);
        Activity_Home home = Videos.home();
        RecyclerView grid = Videos.list(home, R.id.recyclerView_videosList);

        // Sharing goes through a chooser, so the real ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        select(grid, 0).actionMode.getMenu().performIdentifierAction(R.id.options_share, 0);
        Intent one = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("video/mp4", one.getType());
        assertTrue(((Uri) one.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".mp4"));

        // Laying the grid out again gives fresh row views for the second selection.
        grid = Videos.list(home, R.id.recyclerView_videosList);
        AdapterVideos adapter = select(grid, 0);
        Videos.row(grid, 1).performClick();
        assertEquals("2/2", adapter.actionMode.getTitle());
        adapter.actionMode.getMenu().performIdentifierAction(R.id.options_share, 0);
        Intent many = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        // Several videos go out as one ACTION_SEND_MULTIPLE intent carrying a list of two streams.
        assertEquals(2, many.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void hideMovesTheVideoToTheHiddenTableAndOutOfHistory() throws Exception {
        int id = Videos.id(Videos.put("Trips", "beach.mp4", 5));
        Activity_Home home = Videos.home();
        DatabaseClass database = new DatabaseClass(home);
        // A history row for the id is created first so that the hide can be seen removing it.
        database.insertHistoryData(id, "beach", "", "1");
        RecyclerView grid = Videos.list(home, R.id.recyclerView_videosList);

        select(grid, 0).actionMode.getMenu().performIdentifierAction(R.id.options_hide, 0);
        PhoneApplication.settle();

        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        ((CheckBox) message.findViewById(R.id.checkBox)).setChecked(true);
        assertTrue(home.getSharedPreferences("DialogBoxNeverAsk", 0).getBoolean("item1", false));
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(1, database.getAHiddenData(id).getCount());
        assertEquals(0, database.getAHistoryData(id).getCount());
    }

    @Test
    public void deleteAsksForTheStorageRootThenTheServiceDeletesTheFile() throws Exception {
        Videos.put("Trips", "beach.mp4", 5);
        Activity_Home home = Videos.home();
        RecyclerView grid = Videos.list(home, R.id.recyclerView_videosList);
        // The path comes from the adapter's model so the test can check the file afterwards.
        File file = new File(((AdapterVideos) grid.getAdapter()).modelVideosList.get(0).getData());

        select(grid, 0).actionMode.getMenu().performIdentifierAction(R.id.options_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneApplication.settle();
        Intent picker = shadowOf(home).getNextStartedActivity();
        // Confirming the delete first asks for a document tree with ACTION_OPEN_DOCUMENT_TREE.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // A tree URI for the primary external storage root, returned as the picker's OK result.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // Home answers the picker result by starting Service_DeleteFiles, which the test then
        // creates and runs with start id 1.
        Intent delete = shadowOf(home).getNextStartedService();
        assertEquals(Service_DeleteFiles.class.getName(), delete.getComponent().getClassName());
        Robolectric.buildService(Service_DeleteFiles.class, delete).create().startCommand(0, 1);
        PhoneApplication.settle();

        assertFalse(file.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals("Successfully deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortByTitleOnAFreshInstall() throws Exception {
        Videos.put("Trips", "alpha.mp4", 5);
        Videos.put("Trips", "zulu.mp4", 5);
        Activity_Home home = Videos.home();
        RecyclerView grid = Videos.list(home, R.id.recyclerView_videosList);
        // Before any choice is made the grid is newest first, and zulu.mp4 was put last.
        assertEquals("zulu.mp4", Videos.text(grid, 0, R.id.tv_title));

        grid = sort(home, 0);
        assertEquals("alpha.mp4", Videos.text(grid, 0, R.id.tv_title));
        // Choice 0 is stored under KEY_SORTING. A default of -1 would show that nothing was saved.
        assertEquals(0, home.getSharedPreferences(Fragment_MyLibrary.SP_NAME_SORTINGPREFS, 0).getInt(Fragment_MyLibrary.KEY_SORTING, -1));
    }

    @Test
    public void scanFillsTheGridOnTheUiThreadAndUndatedVideosSortLastWhateverTheOrderBefore() throws Exception {
        Videos.put("Trips", "c.mp4", 5);
        Videos.put("Trips", "b.mp4", 5);
        // a.mp4 is put last, so it is the newest by file date, and then its DATE_TAKEN is cleared.
        Uri undated = Videos.put("Trips", "a.mp4", 5);
        ContentValues noDate = new ContentValues();
        noDate.putNull(MediaStore.Video.Media.DATE_TAKEN);
        RuntimeEnvironment.getApplication().getContentResolver().update(undated, noDate, null, null);
        Videos.grantStorage();
        // The activity is built directly rather than through Videos.home, so the scan's background
        // step and its UI step can be run separately.
        Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();

        // The scan runs in the background; its rows reach the grid on the UI thread.
        PhoneApplication.work();
        assertEquals(0, home.<RecyclerView>findViewById(R.id.recyclerView_videosList).getAdapter().getItemCount());
        PhoneApplication.settle();
        // After settling, the undated a.mp4 is last of the three even though it is the newest
        // file.
        assertEquals("a.mp4", Videos.text(Videos.list(home, R.id.recyclerView_videosList), 2, R.id.tv_title));

        // Switching to title order and then to choice 3 checks that a.mp4 still sorts last
        // whatever order came before.
        sort(home, 0);
        RecyclerView grid = sort(home, 3);
        assertEquals("b.mp4", Videos.text(grid, 0, R.id.tv_title));
        assertEquals("c.mp4", Videos.text(grid, 1, R.id.tv_title));
        assertEquals("a.mp4", Videos.text(grid, 2, R.id.tv_title));
    }

    @Test
    public void deleteServiceDeletesTheFileAndItsVideoRowWhenNoStorageRootIsSaved() throws Exception {
        Uri uri = Videos.put("Trips", "beach.mp4", 5);
        File file = new File(Videos.data(uri));
        Intent delete = new Intent().putIntegerArrayListExtra("ids", new ArrayList<>(Arrays.asList(Videos.id(uri))))
                .putStringArrayListExtra("datas", new ArrayList<>(Arrays.asList(file.getPath())));

        // No picker result runs here, so no storage root is saved, and the service is given the
        // ids and datas lists directly.
        Robolectric.buildService(Service_DeleteFiles.class, delete).create().startCommand(0, 1);
        PhoneApplication.settle();

        assertFalse(file.exists());
        // The MediaStore row is gone too, so querying its URI returns an empty cursor.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(0, row.getCount());
        }
    }

    /** Chooses a sort order in the menu's dialog and returns the laid out grid. */
    static RecyclerView sort(Activity_Home home, int which) {
        // clickMenuItem opens the sort dialog, and the list item at position which, with id which,
        // is then clicked.
        shadowOf(home).clickMenuItem(R.id.action_sort);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        PhoneApplication.settle();
        return Videos.list(home, R.id.recyclerView_videosList);
    }

    @Test
    public void scanPurgesRowsOfVideosGoneFromTheStore() throws Exception {
        int id = Videos.id(Videos.put("Trips", "beach.mp4", 5));
        DatabaseClass database = new DatabaseClass(org.robolectric.RuntimeEnvironment.getApplication());
        database.insertHistoryData(id, "beach", "", "1");
        // Only one video is in the store, so id + 100 and id + 101 name no video there.
        database.insertHistoryData(id + 100, "gone", "", "2");
        database.insertHiddenData(id + 101, "gone too", "", "3");

        Videos.home();

        assertEquals(1, database.getAHistoryData(id).getCount());
        assertEquals(0, database.getAHistoryData(id + 100).getCount());
        assertEquals(0, database.getAHiddenData(id + 101).getCount());
    }

    @Test
    public void sizesUseBinaryUnitsRoundedHalfEven() {
        assertEquals("0 BYTE", Fragment_MyLibrary.bytesToHuman(0));
        assertEquals("1023 BYTE", Fragment_MyLibrary.bytesToHuman(1023));
        assertEquals("1 KB", Fragment_MyLibrary.bytesToHuman(1024));
        // 1536 bytes is 1.5 KB and 2560 bytes is 2.5 KB; half-even rounding takes both to 2.
        assertEquals("2 KB", Fragment_MyLibrary.bytesToHuman(1536));
        assertEquals("2 KB", Fragment_MyLibrary.bytesToHuman(2560));
        // 1048575 bytes is 1023.999 KB, which rounds to 1024 KB rather than moving up to MB.
        assertEquals("1024 KB", Fragment_MyLibrary.bytesToHuman(1024 * 1024 - 1));
        assertEquals("1 MB", Fragment_MyLibrary.bytesToHuman(1024 * 1024));
        assertEquals("1 GB", Fragment_MyLibrary.bytesToHuman(1024L * 1024 * 1024));
        // Long.MAX_VALUE is just under 2^63 bytes, which is 8 EB in binary units.
        assertEquals("8 EB", Fragment_MyLibrary.bytesToHuman(Long.MAX_VALUE));
    }

    /** Long-presses a row, which starts the selection with it. */
    static AdapterVideos select(RecyclerView grid, int position) {
        // The long press starts the selection and its action mode with this row in it.
        Videos.row(grid, position).performLongClick();
        return (AdapterVideos) grid.getAdapter();
    }
}
