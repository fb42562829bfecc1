/*
 * Opens the main menu, checks the version label, presses each job button in turn, and checks the
 * activity it starts. Exit must finish the menu.
 */
package com.dalsato.vericheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalsato.vericheck.activities.CaptureMalpracticeActivity;
import com.dalsato.vericheck.activities.LaunchActivity;
import com.dalsato.vericheck.activities.MainMenuActivity;
import com.dalsato.vericheck.activities.WaecVerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the main menu's version and the screens its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void showsTheVersionAndOpensEachJob() throws Exception {
        TestData.start();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertEquals("Version 2.0.1", ((TextView) menu.findViewById(R.id.lblVersion)).getText().toString());

        menu.findViewById(R.id.btnVerification).performClick();
        // getNextStartedActivity takes the next started intent, so checking right after each click
        // pairs each intent with its button.
        assertEquals(LaunchActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.btnExamSearch).performClick();
        Intent search = shadowOf(menu).getNextStartedActivity();
        assertEquals(WaecVerificationActivity.class.getName(), search.getComponent().getClassName());
        // The search button opens the same verification screen as verification, marked by the
        // search extra set to true.
        assertTrue(search.getBooleanExtra("search", false));
        menu.findViewById(R.id.btnMalpractice).performClick();
        assertEquals(CaptureMalpracticeActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Exit starts nothing and only finishes the menu.
        menu.findViewById(R.id.btnmenuexit).performClick();
        assertTrue(menu.isFinishing());
    }
}
