/*
 * Collects the database connection settings (product, host, database, user, password, table) for
 * generating the PHP class, or lets the user skip them with the "without DB" radio button.
 * createControl builds the widgets, fills defaults through initialize and then runs dialogChanged,
 * which every widget listener also calls. dialogChanged enables or disables the inputs and sets
 * the page's error message and completion state through updateStatus. The public getters read the
 * live widget text, so they can only be used after createControl has run.
 */
package ch.melrivan.phpclassgenerator.wizards;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PhpClassWizardDBPage extends WizardPage {
	private Combo dbProduct;
	private Text host;
	private Text db;
	private Text user;
	private Text password;
	private Text table;
	private Button withDB;
	private Button withoutDB;
	/**
	 * True while "without DB" is selected; it is recomputed on every dialogChanged call.
	 */
	private boolean sel=false;
	/**
	 * The workbench selection given to the constructor; it is only read by initialize to decide
	 * whether to fill in defaults.
	 */
	private ISelection selection;
	
	/**
	 * Constructor for PhpClassWizardDBPage.
	 * @param selection
	 */
	public PhpClassWizardDBPage(ISelection selection) {
		super("wizardPage");
		setTitle("Data Base Connection");
		setDescription("On this site the informations are collected to retrive all data from DB to generate the php class.");
		this.selection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Setting numColumns after setLayout still takes effect because the container holds this
		// same GridLayout object. With two columns each label sits beside its field, and the two
		// radio buttons share the first row.
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		
		// Both radio buttons share one parent, so SWT keeps exactly one of them selected. "with
		// DB" starts selected, so the page opens in database mode.
		withDB = new Button(container, SWT.RADIO);
		withDB.setText("with DB");
		withDB.setSelection(true);
		withDB.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				dialogChanged();
			}
		});
		withoutDB = new Button(container, SWT.RADIO);
		withoutDB.setText("without DB");
		withoutDB.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				dialogChanged();
			}
		});
		
		
		Label label = new Label(container, SWT.NULL);
		label.setText("DB &Product:");
		
		dbProduct = new Combo(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		dbProduct.setLayoutData(gd);
		dbProduct.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				dialogChanged();
			}
		});
		
		label = new Label(container, SWT.NULL);
		label.setText("&Host:");
		
		host = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		host.setLayoutData(gd);
		host.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		label = new Label(container, SWT.NULL);
		label.setText("&Database:");
		
		db = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		db.setLayoutData(gd);
		db.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		label = new Label(container, SWT.NULL);
		label.setText("&Username:");
		
		user = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		user.setLayoutData(gd);
		user.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		label = new Label(container, SWT.NULL);
		label.setText("P&assword:");
		
		password = new Text(container, SWT.BORDER | SWT.PASSWORD );
		gd = new GridData(GridData.FILL_HORIZONTAL);
		password.setLayoutData(gd);
		password.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		label = new Label(container, SWT.NULL);
		label.setText("&Table:");
		
		table = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		table.setLayoutData(gd);
		table.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		// initialize runs before the explicit dialogChanged, so the first validation sees the
		// default host and user. The explicit call also sets a status when initialize returned
		// early without filling anything.
		initialize();
		dialogChanged();
		setControl(container);
	}
	/**
	* Fills in the default connection values unless more than one
	* element is selected in the workbench.
	*/
	private void initialize() {
		// With two or more selected elements this returns before adding defaults, so the combo
		// stays empty and host and user stay blank. Empty or non-structured selections still get
		// the defaults.
		if (selection!=null && !selection.isEmpty() 
							&& selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			if (ssel.size() > 1)
				return;
		}	
		dbProduct.add("MySQL");
		dbProduct.select(0);
		host.setText("localhost");
		user.setText("root");
	}

	/**
	 * Validates the connection fields and updates the page status.
	 */
	private void dialogChanged() {
		updateStatus("with DB is: "+withDBSelected());
		sel = !withDBSelected();
		if (withDBSelected() == false)
			enableInput(false);
		else if (withDBSelected())
			enableInput(true);
		// In "without DB" mode every field is disabled and the page is complete whatever the
		// fields contain.
		if (sel) {
			updateStatus(null);
			return;
		}
		// Fields are checked in a fixed order, and the first one that is empty after trim sets its
		// message and stops. For example, host "localhost" with a blank database gives "The
		// database must be specified." A whitespace-only entry counts as empty, and the DB product
		// is never checked.
		if (getHost().trim().equals("")) {
			updateStatus("The databases' host name must be specified.");
			return;
		}
		if (getDb().trim().equals("")) {
			updateStatus("The database must be specified.");
			return;
		}
		if (getUser().trim().equals("")) {
			updateStatus("The user for the database must be specified.");
			return;
		}
		if (getPassword().trim().equals("")) {
			updateStatus("The password for the database user must be specified.");
			return;
		}
		if (getTable().trim().equals("")) {
			updateStatus("The table name must be specified.");
			return;
		}
		updateStatus(null);
	}

	private void enableInput(boolean enabled){
		db.setEnabled(enabled);
		dbProduct.setEnabled(enabled);
		host.setEnabled(enabled);
		password.setEnabled(enabled);
		table.setEnabled(enabled);
		user.setEnabled(enabled);
	}

	/**
	 * A null message clears the error and marks the page complete. Any text shows as the error and
	 * blocks completion.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}


	public String getDbProduct(){
		return dbProduct.getText();
	}
	public String getHost(){
		return host.getText();
	}
	public String getDb(){
		return db.getText();
	}
	public String getUser(){
		return user.getText();
	}
	public String getPassword(){
		return password.getText();
	}
	public String getTable(){
		return table.getText();
	}
	/**
	 * Selecting "without DB" clears this button, so this returns false in that mode.
	 */
	public boolean withDBSelected(){
		return withDB.getSelection();
	}
}
