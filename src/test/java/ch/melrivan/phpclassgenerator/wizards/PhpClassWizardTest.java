/*
 * Opens a PhpClassWizard in a WizardDialog before each test and closes it after, then drives the
 * pages by setting text in their SWT controls and reading their error messages and completion
 * state. children picks the direct children of a page's top composite by type in creation order,
 * so the tests rely on the page layout: on the file page the first Text is the folder and the
 * second the file name, on the DB page the Texts are host, database, user, password and table.
 */
package ch.melrivan.phpclassgenerator.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The wizard's pages as PhpClassWizard adds them, in a real SWT dialog
 * (needs a display: test.sh starts Xvfb).
 */
public class PhpClassWizardTest {

	private PhpClassWizard wizard;
	private WizardDialog dialog;
	private WizardPage filePage;
	private WizardPage dbPage;

	@Before
	public void openWizard() {
		// Creates the display on this thread before the dialog builds any widget.
		Display.getDefault();
		wizard = new PhpClassWizard();
		// An empty selection gives no default folder, so the file page starts with the folder
		// error.
		wizard.init(null, StructuredSelection.EMPTY);
		dialog = new WizardDialog(null, wizard);
		// create builds the page controls; before it getControl would return null.
		dialog.create();
		IWizardPage[] pages = wizard.getPages();
		filePage = (WizardPage) pages[0];
		dbPage = (WizardPage) pages[1];
	}

	@After
	public void closeWizard() {
		dialog.close();
	}

	/**
	 * Only direct children are searched; controls nested in further composites are not found.
	 */
	private static <T extends Control> List<T> children(WizardPage page, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Control c : ((Composite) page.getControl()).getChildren()) {
			if (type.isInstance(c)) {
				result.add(type.cast(c));
			}
		}
		return result;
	}

	@Test
	public void filePageChecksFolderAndFileName() {
		List<Text> texts = children(filePage, Text.class);
		assertEquals("The folder must be specified.", filePage.getErrorMessage());
		texts.get(0).setText("/project/src");
		assertEquals("NewClass.php", texts.get(1).getText());
		assertTrue(filePage.isPageComplete());
		String[][] cases = { { "", "The file name must be specified." },
				{ "lib/Person.php", "The file name must not contain a path." },
				{ "Person.txt", "The file extension must be \"php\"." }, { "Person.php", null } };
		for (String[] c : cases) {
			texts.get(1).setText(c[0]);
			// The input is the assertion message so a failing case can be identified.
			assertEquals(c[0], c[1], filePage.getErrorMessage());
			assertEquals(c[1] == null, filePage.isPageComplete());
		}
	}

	@Test
	public void dbPageReportsEachEmptyFieldInOrder() {
		// With the folder set, only the DB page decides whether the wizard can finish.
		children(filePage, Text.class).get(0).setText("/project");
		List<Text> fields = children(dbPage, Text.class); // host, database, user, password, table
		String[] messages = { "The databases' host name must be specified.", "The database must be specified.",
				"The user for the database must be specified.",
				"The password for the database user must be specified.", "The table name must be specified." };
		for (Text field : fields) {
			field.setText("x");
		}
		assertNull(dbPage.getErrorMessage());
		assertTrue(wizard.canFinish());
		// a product typed into the combo is taken as it is
		children(dbPage, Combo.class).get(0).setText("mysql");
		assertEquals("mysql", ((PhpClassWizardDBPage) dbPage).getDbProduct());
		// emptied from the last to the first, each earlier field is reported before the later ones
		for (int i = fields.size() - 1; i >= 0; i--) {
			fields.get(i).setText("");
			assertEquals(messages[i], dbPage.getErrorMessage());
			assertFalse(wizard.canFinish());
		}
	}

	@Test
	public void withoutDBDisablesTheFieldsAndFinishes() {
		children(filePage, Text.class).get(0).setText("/project");
		// The database option is selected and its fields are empty, so finishing is blocked.
		assertFalse(wizard.canFinish());
		List<Button> radios = children(dbPage, Button.class);
		radios.get(0).setSelection(false);
		radios.get(1).setSelection(true);
		// setSelection fires no event, so the selection is sent by hand to reach the page's
		// listener.
		radios.get(1).notifyListeners(SWT.Selection, null);
		for (Text field : children(dbPage, Text.class)) {
			assertFalse(field.isEnabled());
		}
		assertNull(dbPage.getErrorMessage());
		assertTrue(wizard.canFinish());
	}
}
