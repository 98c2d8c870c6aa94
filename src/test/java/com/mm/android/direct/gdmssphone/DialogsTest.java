/*
 * Checks two small dialogs on their own. A HintDialog given only content hides its title and
 * two-button row, calls DialogOkClick once on OK and then dismisses itself. The TopDialog activity
 * lists two rows and finishes with RESULT_OK and the tapped row's index in "item".
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void hintDialogShowsContentAndOkRunsCallbackThenDismisses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HintDialog dialog = new HintDialog(activity);
		// Index 0 counts OK clicks and index 1 counts cancel clicks. An array lets the anonymous
		// callback change them.
		final int[] clicks = new int[2];
		dialog.setCallback(new HintDialog.PasswordDialogOnBtnClick() {
			public void DialogOkClick() {
				clicks[0]++;
			}

			public void DialogCancelClick() {
				clicks[1]++;
			}
		});
		dialog.setContent("Backup finished");
		dialog.show();
		assertEquals("Backup finished", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.twoBtnLayout).getVisibility());

		dialog.findViewById(R.id.okBtn).performClick();
		// Runs whatever the click posted to the main looper before the counts and the showing
		// state are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(1, clicks[0]);
		assertEquals(0, clicks[1]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void topDialogReturnsTappedRowIndex() {
		TopDialog activity = Robolectric.buildActivity(TopDialog.class).setup().get();
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.main_dialog_layout);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(1).findViewById(R.id.top_dialog_item_text).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		Intent data = Shadows.shadowOf(activity).getResultIntent();
		// The default of -1 keeps a missing extra apart from a real index 0.
		assertEquals(1, data.getIntExtra("item", -1));
	}
}
