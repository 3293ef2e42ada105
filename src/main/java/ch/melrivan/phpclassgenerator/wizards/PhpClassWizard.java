package ch.melrivan.phpclassgenerator.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ch.melrivan.phpclassgenerator.ClassDeclaration;
import ch.melrivan.phpclassgenerator.CodeGenerator;

/**
 * The "New PHP class" wizard. Its pages collect the file to be created and
 * the database table the class is generated from; without a database an
 * empty class named after the file is created.
 */
public class PhpClassWizard extends Wizard implements INewWizard {
	private PhpClassWizardPage page;
	private PhpClassWizardDBPage dbPage;
	private ISelection selection;

	/**
	 * Constructor for PhpClassWizard.
	 */
	public PhpClassWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	/**
	 * Adding the pages to the wizard.
	 */
	public void addPages() {
		page = new PhpClassWizardPage(selection);
		addPage(page);
		dbPage = new PhpClassWizardDBPage(selection);
		addPage(dbPage);
	}

	/**
	 * Called when 'Finish' is pressed: the class is generated and written
	 * to the file, which is then opened in an editor. The page values are
	 * read here, as the operation runs outside the UI thread.
	 */
	public boolean performFinish() {
		final String containerName = page.getContainerName();
		final String fileName = page.getFileName();
		final boolean withDB = dbPage.withDBSelected();
		final String product = dbPage.getDbProduct();
		final String host = dbPage.getHost();
		final String db = dbPage.getDb();
		final String user = dbPage.getUser();
		final String password = dbPage.getPassword();
		final String table = dbPage.getTable();
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					monitor.beginTask("Creating " + fileName, 2);
					String code;
					if (withDB) {
						String template = FileLocator.toFileURL(
								getClass().getResource("/templates/phpClassTemplate.xml")).getPath();
						code = new CodeGenerator(template, product, host, db, user, password, table)
								.generate();
					} else {
						String lb = System.getProperty("line.separator");
						code = "<?php" + lb + new ClassDeclaration().toString().replace("CLASS_NAME",
								fileName.substring(0, fileName.lastIndexOf('.'))) + lb + "?>";
					}
					monitor.worked(1);
					doFinish(containerName, fileName, code, monitor);
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.toString());
			return false;
		}
		return true;
	}

	/**
	 * Creates the file (or replaces its contents) and opens the editor on
	 * it.
	 */
	private void doFinish(String containerName, String fileName, String code,
			IProgressMonitor monitor) throws CoreException {
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(containerName));
		if (!(resource instanceof IContainer)) {
			throw new CoreException(new Status(IStatus.ERROR, "ch.melrivan.phpclassgenerator",
					"Folder \"" + containerName + "\" does not exist."));
		}
		final IFile file = ((IContainer) resource).getFile(new Path(fileName));
		InputStream stream = new ByteArrayInputStream(code.getBytes());
		if (file.exists()) {
			file.setContents(stream, true, true, monitor);
		} else {
			file.create(stream, true, monitor);
		}
		monitor.setTaskName("Opening file for editing...");
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
							file, true);
				} catch (PartInitException e) {
				}
			}
		});
		monitor.worked(1);
	}

	/**
	 * Keeps the selection of the workbench to default the folder from it.
	 * @see INewWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}
}
