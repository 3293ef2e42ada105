/*
 * Wizard page that collects the folder and the file name of the new PHP file, with the folder
 * prefilled from the workbench selection. createControl builds a two-column grid of labelled text
 * fields, fills them through initialize and then validates them through dialogChanged. Later edits
 * to either field rerun the validation through one shared modify listener. Validation stops at the
 * first rule that fails, shows its message and marks the page incomplete. The getters return the
 * raw field text, which the wizard reads when Finish is pressed.
 */
package ch.melrivan.phpclassgenerator.wizards;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PhpClassWizardPage extends WizardPage {
	private Text containerText;
	private Text fileText;
	private ISelection selection;

	/**
	 * Constructor for PhpClassWizardPage.
	 * @param selection
	 */
	public PhpClassWizardPage(ISelection selection) {
		super("wizardPage");
		setTitle("PHP Class");
		setDescription("This wizard creates a new file with the *.php extension holding a PHP class.");
		this.selection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		};

		Label label = new Label(container, SWT.NULL);
		label.setText("&Folder:");

		containerText = new Text(container, SWT.BORDER | SWT.SINGLE);
		containerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		containerText.addModifyListener(listener);

		label = new Label(container, SWT.NULL);
		label.setText("&File name:");

		fileText = new Text(container, SWT.BORDER | SWT.SINGLE);
		fileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileText.addModifyListener(listener);
		initialize();
		dialogChanged();
		setControl(container);
	}

	/**
	 * Uses the selected folder, or the folder of the selected file, as the
	 * folder of the new file.
	 */
	private void initialize() {
		if (selection != null && !selection.isEmpty()
				&& selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			// With several elements selected this returns before the default file name is set, so
			// both fields stay empty and the page starts incomplete.
			if (ssel.size() > 1)
				return;
			Object obj = ssel.getFirstElement();
			if (obj instanceof IResource) {
				// A selected file yields its parent folder, so selecting /proj/src/A.php puts
				// /proj/src in the folder field.
				IContainer container = obj instanceof IContainer ? (IContainer) obj
						: ((IResource) obj).getParent();
				containerText.setText(container.getFullPath().toString());
			}
		}
		fileText.setText("NewClass.php");
	}

	/**
	 * Validates the folder and the file name and updates the page status.
	 */
	private void dialogChanged() {
		String fileName = getFileName();
		if (getContainerName().trim().equals("")) {
			updateStatus("The folder must be specified.");
			return;
		}
		if (fileName.trim().equals("")) {
			updateStatus("The file name must be specified.");
			return;
		}
		// Backslashes are turned into slashes first, so both "sub/A.php" and "sub\A.php" are
		// rejected.
		if (fileName.replace('\\', '/').indexOf('/') >= 0) {
			updateStatus("The file name must not contain a path.");
			return;
		}
		// The check is case sensitive, so "A.PHP" fails.
		if (!fileName.endsWith(".php")) {
			updateStatus("The file extension must be \"php\".");
			return;
		}
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// The page counts as complete exactly when there is no error message.
		setPageComplete(message == null);
	}

	public String getContainerName() {
		return containerText.getText();
	}

	public String getFileName() {
		return fileText.getText();
	}
}
