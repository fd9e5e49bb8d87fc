/*
 * Starts SelectLanguage under Robolectric and checks its list of languages and what a tap stores
 * in the LangPrefs preferences. Both a tap and back must go on to HomeScreen with isSelected set.
 */
package com.games.olympics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageTest {
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LangPrefs", Context.MODE_PRIVATE);
    }

    /**
     * An 8000-pixel height lets the RecyclerView lay out all 45 rows at once; at a normal screen
     * height only the visible rows would get view holders.
     */
    private static SelectLanguage start() {
        SelectLanguage activity = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 8000);
        return activity;
    }

    private static View row(SelectLanguage activity, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // depends on the tall layout in start().
        return activity.languageList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertHomeStarted(SelectLanguage activity) {
        assertEquals(HomeScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getBoolean("isSelected", false));
    }

    @Test
    public void listsAll45LanguagesWithNameAndOwnScriptPreview() {
        SelectLanguage activity = start();
        RecyclerView list = activity.languageList;
        assertEquals(45, list.getAdapter().getItemCount());
        // A child count of 45 confirms every row was laid out, not just the first screenful.
        assertEquals(45, list.getChildCount());
        String[][] expected = { { "English", "English" }, { "Japanese", "日本" }, { "Vietnamese", "Tiếng Việt" } };
        int[] positions = { 0, 21, 44 };
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], text(row(activity, positions[i]), R.id.language));
            assertEquals(expected[i][1], text(row(activity, positions[i]), R.id.langPreview));
        }
    }

    @Test
    public void tappingALanguageStoresItsCodeAndOpensHome() {
        SelectLanguage activity = start();
        // Row 13 is expected to be French, whose stored code is fr.
        row(activity, 13).performClick();
        assertEquals("fr", prefs().getString("code", null));
        assertHomeStarted(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOpensHomeWithoutACodeAndKeepsAnEarlierOne() {
        // Back writes no code of its own, so the de stored before start must still be there
        // afterwards.
        prefs().edit().putString("code", "de").commit();
        SelectLanguage activity = start();
        activity.onBackPressed();
        assertEquals("de", prefs().getString("code", null));
        assertHomeStarted(activity);
    }
}
