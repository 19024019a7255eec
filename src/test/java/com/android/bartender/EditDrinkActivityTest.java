/*
 * Drives EditDrinkActivity through insert and edit intents: filling in title, glass, instructions
 * and ingredient rows, saving to the provider, title checks, prompts about unsaved changes on
 * back, deletion, and submitting new drinks or drink edits to the local service. One
 * ActivityController field is kept so leaveAndReturn can cycle the same activity through its
 * lifecycle, checking that typed state survives. Dialogs are read as the latest AlertDialog after
 * each click, with the main looper idled so their handlers run. Results are checked through column
 * and through the XML the service recorded, parsed back with a DOM parser.
 */
package com.android.bartender;

import static com.android.bartender.TestSupport.app;
import static com.android.bartender.TestSupport.column;
import static com.android.bartender.TestSupport.insertDrink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class EditDrinkActivityTest {
	@Rule
	public final TestSupport.Service stand = new TestSupport.Service();

	/**
	 * Set by every edit(Intent) call and used by leaveAndReturn, so it refers to the most recently
	 * built activity.
	 */
	private ActivityController<EditDrinkActivity> controller;

	private EditDrinkActivity insert() {
		return edit(new Intent(Intent.ACTION_INSERT, Bartender.Drinks.CONTENT_URI));
	}

	private EditDrinkActivity edit(Uri uri) {
		return edit(new Intent(Intent.ACTION_EDIT, uri));
	}

	private EditDrinkActivity edit(Intent intent) {
		controller = Robolectric.buildActivity(EditDrinkActivity.class, intent).setup();
		return controller.get();
	}

	/** Leaves the screen and comes back to it. */
	private void leaveAndReturn() {
		// The same instance goes through pause, stop, restart, start and resume without being
		// recreated, so the tests check that these callbacks keep unsaved edits.
		controller.pause().stop().restart().start().resume();
	}

	private void type(EditDrinkActivity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	private void type(View view, int id, String text) {
		((EditText) view.findViewById(id)).setText(text);
	}

	private LinearLayout rows(EditDrinkActivity activity) {
		return (LinearLayout) activity.findViewById(R.id.ingredients_edit);
	}

	/**
	 * Idles the main looper after the click so a dialog shown from a posted action exists before
	 * the latest one is fetched.
	 */
	private AlertDialog click(EditDrinkActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Only key down is dispatched; the tests expect the prompt to appear on it.
	 */
	private AlertDialog back(EditDrinkActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Writes state and drink_code onto an existing drink row and returns the same URI for
	 * chaining. The tests use state 1 with a code to mark a drink as already submitted.
	 */
	private Uri state(Uri uri, int state, int code) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		values.put("drink_code", code);
		app().getContentResolver().update(uri, values, null, null);
		return uri;
	}

	/**
	 * Encodes the string back to ISO-8859-1 bytes to match the charset it is parsed with. A posted
	 * document that was not escaped properly would make the parse throw.
	 */
	private Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Test
	public void newDrinkIsSaved() {
		EditDrinkActivity activity = insert();
		type(activity, R.id.title_edit, "Rum Punch");
		AlertDialog glasses = click(activity, R.id.glass_edit);
		// The glass picker offers 17 choices; choosing item 3 labels the drink Martini and stores
		// glass 3.
		assertEquals(17, glasses.getListView().getAdapter().getCount());
		glasses.getListView().performItemClick(null, 3, 3);
		assertEquals("Martini", ((TextView) activity.findViewById(R.id.glass_label)).getText().toString());
		activity.findViewById(R.id.add_ingredient).performClick();
		activity.findViewById(R.id.add_ingredient).performClick();
		// A new drink starts with one empty ingredient row, so two taps give three rows.
		assertEquals(3, rows(activity).getChildCount());
		rows(activity).getChildAt(1).findViewById(R.id.ingredient_remove).performClick();
		assertEquals(2, rows(activity).getChildCount());
		leaveAndReturn();
		// The row count and the glass choice must both survive leaving and returning.
		assertEquals(2, rows(activity).getChildCount());
		assertEquals("Martini", ((TextView) activity.findViewById(R.id.glass_label)).getText().toString());
		type(rows(activity).getChildAt(0), R.id.ingredient_product, "Dark Rum");
		type(rows(activity).getChildAt(0), R.id.ingredient_quantity, "2 oz");
		type(rows(activity).getChildAt(1), R.id.ingredient_product, "Lime Juice");
		type(activity, R.id.instructions_edit, "Shake.");
		activity.findViewById(R.id.save).performClick();
		assertTrue(activity.isFinishing());
		String id = column(Bartender.Drinks.CONTENT_URI, "_id", "title='Rum Punch'", null);
		// The expected string uses "|" between columns: a saved new drink has state 0, favorite 1
		// and glass 3.
		assertEquals("0|1|3|Shake.", column(Bartender.Drinks.CONTENT_URI,
				"state,favorite,glass,instructions", "_id=" + id, null));
		// The second ingredient is stored with an empty quantity, which shows as nothing after its
		// bar.
		assertEquals("Dark Rum|2 oz,Lime Juice|", column(Bartender.Ingredients.CONTENT_URI,
				"product,quantity", "drink_id=" + id, null));
	}

	@Test
	public void newDrinkTitleIsChecked() {
		insertDrink("Mojito", 1);
		EditDrinkActivity activity = insert();
		Button save = (Button) activity.findViewById(R.id.save);
		// With no title, both save and submit start disabled.
		assertFalse(save.isEnabled());
		assertFalse(activity.findViewById(R.id.submit).isEnabled());
		// Back on an untitled drink explains that a title is required instead of offering to save.
		assertTrue(message(back(activity)).contains("must have a title"));
		// A title that differs from an existing one only in case is rejected, so the duplicate
		// check ignores case.
		type(activity, R.id.title_edit, "MOJITO");
		save.performClick();
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("MOJITO is already in use"));
		assertFalse(activity.isFinishing());
		// Only the original Mojito remains, so the rejected save wrote nothing.
		assertEquals("Mojito", column(Bartender.Drinks.CONTENT_URI, "title", null, null));
	}

	@Test
	public void backWithChangesOffersDiscard() {
		EditDrinkActivity activity = insert();
		type(activity, R.id.title_edit, "Rum Punch");
		AlertDialog dialog = back(activity);
		assertEquals("Would you like to save your changes?", message(dialog));
		// Neutral is the discard choice here: the activity finishes and no drink row is written.
		press(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
		assertEquals("", column(Bartender.Drinks.CONTENT_URI, "title", null, null));
	}

	@Test
	public void ownDrinkIsEditedAndDeleted() {
		Uri uri = insertDrink("Rum Punch", 0, "Dark Rum", "2 oz", "Lime Juice", "1 oz");
		EditDrinkActivity activity = edit(uri);
		assertEquals("Rum Punch", ((EditText) activity.findViewById(R.id.title_edit)).getText().toString());
		// The test expects insertDrink to store "Stir well." as the instructions.
		assertEquals("Stir well.", ((EditText) activity.findViewById(R.id.instructions_edit)).getText().toString());
		assertEquals(2, rows(activity).getChildCount());
		Button save = (Button) activity.findViewById(R.id.save);
		// Save is enabled only while the fields differ from the stored drink. Changing a quantity
		// enables it, and restoring the original value disables it again.
		assertEquals(View.VISIBLE, save.getVisibility());
		assertFalse(save.isEnabled());
		type(rows(activity).getChildAt(1), R.id.ingredient_quantity, "2 oz");
		assertTrue(save.isEnabled());
		type(rows(activity).getChildAt(1), R.id.ingredient_quantity, "1 oz");
		assertFalse(save.isEnabled());
		type(rows(activity).getChildAt(1), R.id.ingredient_product, "Lemon Juice");
		type(activity, R.id.title_edit, "Rum Sour");
		leaveAndReturn();
		assertEquals("Lemon Juice", ((EditText) rows(activity).getChildAt(1).findViewById(R.id.ingredient_product)).getText().toString());
		save.performClick();
		assertTrue(activity.isFinishing());
		assertEquals("Rum Sour", column(uri, "title", null, null));
		// Only the edited drink's ingredients exist, and the second product was changed in place.
		assertEquals("Dark Rum,Lemon Juice", column(Bartender.Ingredients.CONTENT_URI, "product", null, null));
		EditDrinkActivity again = edit(uri);
		Menu menu = new RoboMenu(again);
		again.onCreateOptionsMenu(menu);
		assertEquals("Delete Drink", menu.getItem(0).getTitle().toString());
		// Deleting from the menu finishes the activity and removes both the drink and its
		// ingredients.
		again.onOptionsItemSelected(menu.getItem(0));
		assertTrue(again.isFinishing());
		assertEquals("", column(Bartender.Drinks.CONTENT_URI, "title", null, null));
		assertEquals("", column(Bartender.Ingredients.CONTENT_URI, "product", null, null));
	}

	@Test
	public void newDrinkIsSubmitted() throws Exception {
		EditDrinkActivity activity = insert();
		// The title contains the CDATA end marker and the instructions contain an ampersand, so
		// the submission must escape both for the parsed values to match.
		type(activity, R.id.title_edit, "Rum ]]> Punch");
		type(rows(activity).getChildAt(0), R.id.ingredient_product, "Dark Rum");
		type(rows(activity).getChildAt(0), R.id.ingredient_quantity, "2 oz");
		type(activity, R.id.instructions_edit, "Shake & strain.");
		press(click(activity, R.id.submit), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(1, stand.service.submissions().size());
		Document posted = parse(stand.service.submissions().get(0));
		assertEquals("Rum ]]> Punch", posted.getElementsByTagName("title").item(0).getTextContent());
		// A drink whose glass was never chosen is posted with glass 16.
		assertEquals("16", posted.getElementsByTagName("glass").item(0).getTextContent());
		assertEquals("Shake & strain.", posted.getElementsByTagName("instructions").item(0).getTextContent());
		assertEquals("Dark Rum", posted.getElementsByTagName("product").item(0).getTextContent());
		assertEquals("2 oz", posted.getElementsByTagName("quantity").item(0).getTextContent());
		// After submitting, the local row carries drink_code 6 and state 1.
		assertEquals("6|1", column(Bartender.Drinks.CONTENT_URI, "drink_code,state", null, null));
	}

	@Test
	public void failedSubmitKeepsDrinkSaved() {
		// The service is down for the whole test, so both submissions fail.
		stand.service.stop();
		EditDrinkActivity activity = insert();
		type(activity, R.id.title_edit, "Rum Punch");
		press(click(activity, R.id.submit), AlertDialog.BUTTON_POSITIVE);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("There was an unexpected problem"));
		// A new drink stays saved locally with state 0 even when its submission fails.
		assertEquals("Rum Punch|0", column(Bartender.Drinks.CONTENT_URI, "title,state", null, null));
		// The second case edits a drink marked as submitted, which gets a different message.
		activity = edit(state(insertDrink("Mojito", 1), 1, 1));
		type(activity, R.id.instructions_edit, "Muddle mint.");
		press(click(activity, R.id.submit), AlertDialog.BUTTON_POSITIVE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("It appears that Bartender's servers are currently unreachable. "
				+ "Please ensure that you are connected to the Internet and try again.", message(dialog));
		// The activity stays open on the unreachable message; its positive button discards the
		// edit with a toast.
		assertFalse(activity.isFinishing());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Discarded.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submittedDrinkEditIsSubmitted() throws Exception {
		// State 1 with drink code 1 marks the drink as submitted, so the editor shows Submit Edit
		// and hides Save.
		Uri uri = state(insertDrink("Mojito", 1, "White Rum", "2 oz"), 1, 1);
		EditDrinkActivity activity = edit(uri);
		Button submit = (Button) activity.findViewById(R.id.submit);
		assertEquals("Submit Edit", submit.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.save).getVisibility());
		// Submit stays disabled until something changes.
		assertFalse(submit.isEnabled());
		type(activity, R.id.instructions_edit, "Muddle mint.");
		// Back after a change asks whether to submit the modification.
		assertTrue(message(back(activity)).startsWith("Would you like to submit your drink modification?"));
		press(click(activity, R.id.submit), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// The edit reaches the service asynchronously after the activity finishes, so the test
		// waits for it to be recorded.
		TestSupport.await(() -> stand.service.edits().size() == 1);
		Document posted = parse(stand.service.edits().get(0));
		// The posted edit identifies the drink by its drink_code.
		assertEquals("1", posted.getElementsByTagName("drink_code").item(0).getTextContent());
		assertEquals("Muddle mint.", posted.getElementsByTagName("instructions").item(0).getTextContent());
	}
}
