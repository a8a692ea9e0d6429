package com.pelrevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotesTest extends AppTest {

    @Test
    public void notesListTheMembersNotesAndATapOpensTheThread() throws Exception {
        MainActivity main = start(MainActivity.class, signIn("ada@example.com", "sunrise7"));
        click(main, R.id.bt_main_notes);
        Notes notes = start(Notes.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = notes.findViewById(R.id.rv_notes_mainlist);
        waitFor("notes", () -> list.getAdapter().getItemCount() == 2);
        layout(list);
        assertNull("a note Ada sent is not hers to read", withText(list, "Yes, I will bring the telescope."));

        withText(list, "Great, see you at the hill.").performClick();
        NoteTrendActivity thread = start(NoteTrendActivity.class, shadowOf(notes).getNextStartedActivity());
        RecyclerView notesOfThread = thread.findViewById(R.id.rv_notetrend);
        waitFor("thread", () -> notesOfThread.getAdapter().getItemCount() == 3);
        layout(notesOfThread);
        assertEquals("Ben", ((android.widget.TextView) thread.findViewById(R.id.tv_notetrend_from)).getText().toString());
        assertEquals(Color.LTGRAY, background(withText(notesOfThread, "Yes, I will bring the telescope.")));
        assertTrue(background(withText(notesOfThread, "Great, see you at the hill.")) != Color.LTGRAY);
    }

    private static int background(View message) {
        View row = (View) message.getParent();
        return row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : 0;
    }
}
