/*
 * Follows the signed-in member from the main screen into the notes list and then into one note
 * thread. It checks the list contents, the reload on resume and the per-note highlighting. The
 * notes screen is built with an ActivityController so that it can be paused and resumed.
 * background reads a row's colour for the highlight assertions.
 */
package com.pelrevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotesTest extends AppTest {

    @Test
    public void notesListTheMembersNotesAndATapOpensTheThread() throws Exception {
        MainActivity main = start(MainActivity.class, signIn("ada@example.com", "sunrise7"));
        click(main, R.id.bt_main_notes);
        // Building with setup keeps the controller, which start does not give back, so the pause
        // and resume below are possible.
        ActivityController<Notes> screen = Robolectric.buildActivity(Notes.class, shadowOf(main).getNextStartedActivity()).setup();
        Notes notes = screen.get();
        RecyclerView list = notes.findViewById(R.id.rv_notes_mainlist);
        waitFor("notes", () -> list.getAdapter().getItemCount() == 2);

        // Returning to the screen empties the list and tells the adapter before the notes come again.
        List<Integer> shown = new ArrayList<>();
        // The observer records the item count at each full data change, giving the order of counts
        // the adapter reports.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(list.getAdapter().getItemCount());
            }
        });
        // Pause then resume reloads the notes. The recorded sequence must be exactly 0 then 2, so
        // the list is cleared and the adapter told before the refill, rather than the notes being
        // appended a second time.
        screen.pause().resume();
        waitFor("notes again", () -> shown.contains(2));
        assertEquals(Arrays.asList(0, 2), shown);
        layout(list);
        assertNull("a note Ada sent is not hers to read", withText(list, "Yes, I will bring the telescope."));

        withText(list, "Great, see you at the hill.").performClick();
        // Tapping the row starts the thread screen from the intent the notes screen fired. The
        // thread holds three notes, with the other member's name at the top.
        NoteTrendActivity thread = start(NoteTrendActivity.class, shadowOf(notes).getNextStartedActivity());
        RecyclerView notesOfThread = thread.findViewById(R.id.rv_notetrend);
        waitFor("thread", () -> notesOfThread.getAdapter().getItemCount() == 3);
        layout(notesOfThread);
        assertEquals("Ben", ((TextView) thread.findViewById(R.id.tv_notetrend_from)).getText().toString());
        // Light grey marks the signed-in member's own note; the other notes must have some other
        // colour.
        assertEquals(Color.LTGRAY, background(withText(notesOfThread, "Yes, I will bring the telescope.")));
        assertTrue(background(withText(notesOfThread, "Great, see you at the hill.")) != Color.LTGRAY);

        // One row bound to each note in turn is highlighted only for Ada's own.
        RecyclerView.Adapter adapter = notesOfThread.getAdapter();
        // One holder rebound to positions 0, 1, 2, 0, 1, 2 checks that the highlight is reset on
        // every bind, not only set for own notes. Each assertion carries the note's text as its
        // message.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(notesOfThread, 0);
        for (int i = 0; i < 6; i++) {
            adapter.bindViewHolder(holder, i % 3);
            TextView message = holder.itemView.findViewById(R.id.tv_notetrend_message);
            assertEquals(message.getText().toString(), message.getText().toString().equals("Yes, I will bring the telescope."),
                    background(message) == Color.LTGRAY);
        }
    }

    /**
     * Reads the colour of the row containing the message view. Returns 0 when the background is
     * not a plain ColorDrawable, and 0 never equals LTGRAY.
     */
    private static int background(View message) {
        View row = (View) message.getParent();
        return row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : 0;
    }
}
