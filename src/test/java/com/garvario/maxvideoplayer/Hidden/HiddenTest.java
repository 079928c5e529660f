/*
 * Robolectric tests for the hidden section. The first test drives the PIN flow: the default PIN
 * works with none stored, wrong and empty entries get errors, Change PIN replaces the PIN, and
 * Remove PIN lets the list open directly. The second test hides one video, opens the list with the
 * PIN turned off, plays the video and unhides it through the action mode.
 */
package com.garvario.maxvideoplayer.Hidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.garvario.maxvideoplayer.Activity_Home;
import com.garvario.maxvideoplayer.Activity_Player;
import com.garvario.maxvideoplayer.Fragment_Hidden;
import com.garvario.maxvideoplayer.Helper.DatabaseClass;
import com.garvario.maxvideoplayer.R;
import com.garvario.maxvideoplayer.Videos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneApplication;

@RunWith(RobolectricTestRunner.class)
public class HiddenTest {

    @Test
    public void pinGuardsTheHiddenListUntilItIsRemoved() {
        Activity_Home home = Videos.home();
        Videos.drawer(home, R.id.nav_hidden);
        assertTrue(Videos.shown(home) instanceof Fragment_Authenticate);

        // A wrong PIN sets the error and leaves the PIN form in place.
        assertEquals("Wrong PIN.", enterPin(home, "1234").getError());
        assertTrue(Videos.shown(home) instanceof Fragment_Authenticate);
        assertEquals("Enter your PIN.", enterPin(home, "").getError());
        // With no PIN stored yet, the default opens the hidden list.
        enterPin(home, "0000");
        assertTrue(Videos.shown(home) instanceof Fragment_Hidden);

        // Change PIN: a short PIN is refused, a 4-digit one replaces the old.
        shadowOf(home).clickMenuItem(R.id.option_changePIN);
        PhoneApplication.settle();
        assertTrue(Videos.shown(home) instanceof Fragment_ChangePin);
        // Two characters are refused and the change form stays.
        assertEquals("The PIN needs 4 digits.", enterPin(home, "12").getError());
        assertTrue(Videos.shown(home) instanceof Fragment_ChangePin);
        enterPin(home, "4321");
        assertTrue(Videos.shown(home) instanceof Fragment_Hidden);

        Videos.drawer(home, R.id.nav_allVids);
        Videos.drawer(home, R.id.nav_hidden);
        // After leaving and returning, the PIN is asked again and the old default no longer opens
        // the list.
        enterPin(home, "0000");
        assertTrue(Videos.shown(home) instanceof Fragment_Authenticate);
        enterPin(home, "4321");
        assertTrue(Videos.shown(home) instanceof Fragment_Hidden);

        // After Remove PIN, the hidden list opens without the form, and the menu item reads "Set
        // PIN" instead of offering a change.
        shadowOf(home).clickMenuItem(R.id.option_removePIN);
        Videos.drawer(home, R.id.nav_allVids);
        Videos.drawer(home, R.id.nav_hidden);
        assertTrue(Videos.shown(home) instanceof Fragment_Hidden);
        assertEquals("Set PIN", shadowOf(home).getOptionsMenu().findItem(R.id.option_changePIN).getTitle());
    }

    @Test
    public void hiddenVideoPlaysFromTheGridAndUnhideEmptiesIt() throws Exception {
        int id = Videos.id(Videos.put("Trips", "beach.mp4", 5));
        Activity_Home home = Videos.home();
        DatabaseClass database = new DatabaseClass(home);
        database.insertHiddenData(id, "beach.mp4", "", "1");
        // The hidden-section flag is switched off so the drawer goes straight to the list without
        // a PIN.
        home.getSharedPreferences(Fragment_Hidden.SP_NAME_PREFS, 0).edit().putBoolean(Fragment_Hidden.KEY_HIDDEN_ENABLE, false).commit();
        // The grid loads in the background; its rows reach it on the UI thread.
        Videos.nav(home).getMenu().performIdentifierAction(R.id.nav_hidden, 0);
        PhoneApplication.work();
        // Checked between work() and settle(): the background load has run, but its rows have not
        // yet reached the adapter.
        assertEquals(0, home.<RecyclerView>findViewById(R.id.recyclerView_hiddenList).getAdapter().getItemCount());
        PhoneApplication.settle();

        RecyclerView grid = Videos.list(home, R.id.recyclerView_hiddenList);
        assertEquals("beach.mp4", Videos.text(grid, 0, R.id.tv_title));
        assertEquals("00:00:05", Videos.text(grid, 0, R.id.tv_duration));
        Videos.row(grid, 0).performClick();
        // Outside selection mode, a tap starts the player.
        assertEquals(Activity_Player.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Videos.row(grid, 0).performLongClick();
        AdapterHidden adapter = (AdapterHidden) grid.getAdapter();
        // The long press starts the mode and selects the single row, so the title shows 1 of 1.
        assertEquals("1/1", adapter.actionMode.getTitle());
        adapter.actionMode.getMenu().performIdentifierAction(R.id.options_unhide, 0);
        PhoneApplication.settle();

        // Unhide deleted the hidden-table row, emptied the adapter and made the fragment show its
        // empty layout in place of the grid.
        assertEquals(0, database.getAHiddenData(id).getCount());
        assertEquals(0, adapter.getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linlay_null).getVisibility());
        assertFalse(grid.getVisibility() == View.VISIBLE);
    }

    /**
     * Types the PIN, presses the button and settles the main looper. It returns the field so
     * callers can read its error.
     */
    static EditText enterPin(Activity_Home home, String pin) {
        EditText field = home.findViewById(R.id.et_pin);
        field.setText(pin);
        home.findViewById(R.id.btn_pin).performClick();
        PhoneApplication.settle();
        return field;
    }
}
