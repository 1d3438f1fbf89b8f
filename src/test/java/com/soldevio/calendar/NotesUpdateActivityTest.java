/*
 * Follows a day's note through the app. A paid user writes it from the main screen's notes button,
 * sees its preview on the day card and in the notes list, edits it from the list and deletes it; a
 * free user is sent to the premium screen instead. Saving empty text removes the stored row, and
 * the preview helper's line rules are checked directly. Storage checks read the Diary content
 * provider, so they see what the editor actually wrote. PeriodUpdateActivityTest.idle and dayCard
 * are reused to let loaders deliver and to find the current day card.
 */
package com.soldevio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

/** Job 5: a day's note, written from the main screen and kept through the notes list. */
@RunWith(RobolectricTestRunner.class)
public class NotesUpdateActivityTest {

    @Before
    public void setUp() {
        // MainPreferences keeps the first test's SharedPreferences in a static field.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        // First run is switched off on the fresh instance, so each test starts past the first-run
        // state.
        MainPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstRun(false);
    }

    /**
     * Queries every Diary row; callers own the cursor and must close it.
     */
    private static Cursor notes() {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(ContractClass.Diary.CONTENT_URI, null, null, null, null);
    }

    /**
     * Returns the first row's comment, or null when the table is empty, so the tests rely on at
     * most one note being stored at a time.
     */
    private static String storedNote() {
        try (Cursor row = notes()) {
            return row.moveToFirst() ? row.getString(row.getColumnIndex("dairy_comment")) : null;
        }
    }

    /**
     * setup() carries the activity through create, start and resume before it is returned.
     */
    private static NotesUpdateActivity editor(Intent intent) {
        return Robolectric.buildActivity(NotesUpdateActivity.class, intent).setup().get();
    }

    /**
     * Idling first lets the list's loader deliver its rows; otherwise
     * findViewHolderForAdapterPosition(0) may return null.
     */
    private static NotesUpdateActivity openFirstOfList(ActivityController<NotesListActivity> list) {
        PeriodUpdateActivityTest.idle();
        RecyclerView recycler = list.get().findViewById(R.id.recyclerView);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        return editor(shadowOf(list.get()).getNextStartedActivity());
    }

    @Test
    public void aPaidUserWritesListsEditsAndDeletesANote() {
        // Only create is run at first, so appCategory can be set before start and resume make the
        // screen act as a paid user's.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).create();
        // What the purchase path (IabActivity.onIabSetupSucceeded) sets once a purchase is found.
        mainController.get().appCategory = MyApp.getPremiumCategoryType(MyApp.getCategoryType());
        mainController.start().postCreate(null).resume().visible();
        PeriodUpdateActivityTest.idle();
        MainActivity main = mainController.get();

        main.findViewById(R.id.fab_notes).performClick();
        // Main is paused while the editor is open and resumed afterwards, so it reloads the saved
        // note.
        mainController.pause();
        NotesUpdateActivity editor = editor(shadowOf(main).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.editNotes)).setText("Headache\nall day");
        editor.findViewById(R.id.fabDone).performClick();
        assertTrue(editor.isFinishing());
        // The note is stored exactly as typed, newline included.
        assertEquals("Headache\nall day", storedNote());

        mainController.resume();
        PeriodUpdateActivityTest.idle();
        // The preview is the first line plus "..", because more text follows it.
        assertEquals("Headache..", ((TextView) PeriodUpdateActivityTest.dayCard(main)
                .findViewById(R.id.notes_info)).getText().toString());

        main.findViewById(R.id.drawer_item_notes).performClick();
        ActivityController<NotesListActivity> list = Robolectric.buildActivity(NotesListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        PeriodUpdateActivityTest.idle();
        View item = ((RecyclerView) list.get().findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("Headache..", ((TextView) item.findViewById(R.id.item_info)).getText().toString());
        // The list shows today's date in the system's short date format for this context.
        assertEquals(android.text.format.DateFormat.getDateFormat(main).format(new Date()),
                ((TextView) item.findViewById(R.id.item_date)).getText().toString());

        // The editor opened from the list receives the full stored text, not the preview.
        editor = openFirstOfList(list);
        EditText text = editor.findViewById(R.id.editNotes);
        assertEquals("Headache\nall day", text.getText().toString());
        text.setText("Headache gone");
        editor.findViewById(R.id.fabDone).performClick();
        // The first row now holds the edited text.
        assertEquals("Headache gone", storedNote());

        editor = openFirstOfList(list);
        shadowOf(editor).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed delete finish before finishing and storage are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertNull(storedNote());
        PeriodUpdateActivityTest.idle();
        // Once the list reloads with no rows, it shows its empty-state container.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.noneContainer).getVisibility());
    }

    @Test
    public void aFreeUserIsOfferedPremiumForNotes() {
        // No premium category is set here, so the main screen treats the user as free.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PeriodUpdateActivityTest.idle();
        main.findViewById(R.id.fab_notes).performClick();
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // Each entry point tags the premium screen: "notes_main" for the button, "notes_menu" for
        // the drawer item.
        assertEquals("notes_main", premium.getStringExtra("source"));
        main.findViewById(R.id.drawer_item_notes).performClick();
        assertEquals("notes_menu", shadowOf(main).getNextStartedActivity().getStringExtra("source"));
    }

    @Test
    public void savingAnEmptyNoteDeletesTheDaysNote() {
        Context context = RuntimeEnvironment.getApplication();
        Date day = new Date();
        // The row is inserted directly, with its date in the stored key format the app uses.
        ContentValues values = new ContentValues();
        values.put("date", TrackerLab.dateToStore(day));
        values.put("dairy_comment", "old");
        context.getContentResolver().insert(ContractClass.Diary.CONTENT_URI, values);

        // The editor gets the day in milliseconds and its current text, as if that note were being
        // edited.
        NotesUpdateActivity editor = editor(new Intent(context, NotesUpdateActivity.class)
                .putExtra("date", day.getTime()).putExtra("comment", "old"));
        ((EditText) editor.findViewById(R.id.editNotes)).setText("");
        editor.findViewById(R.id.fabDone).performClick();
        assertTrue(editor.isFinishing());
        assertNull(storedNote());
    }

    @Test
    public void thePreviewIsTheFirstNonEmptyLine() {
        Context context = RuntimeEnvironment.getApplication();
        // Worked cases: empty input stays empty; a single line is returned unchanged; leading
        // blank lines are skipped and ".." is added when a later line exists; a trailing newline
        // with nothing after it adds no "..".
        assertEquals("", TrackerLab.getPreviewNote(context, ""));
        assertEquals("one", TrackerLab.getPreviewNote(context, "one"));
        assertEquals("two..", TrackerLab.getPreviewNote(context, "\n\ntwo\nthree"));
        assertEquals("four", TrackerLab.getPreviewNote(context, "four\n"));
    }
}
