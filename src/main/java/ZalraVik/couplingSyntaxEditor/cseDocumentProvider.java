package ZalraVik.couplingSyntaxEditor;

import ZalraVik.couplingSyntaxEditor.convertToXML.Container;
import ZalraVik.couplingSyntaxEditor.convertToXML.CouplingObject;
import ZalraVik.couplingSyntaxEditor.convertToXML.containerCollect;

import java.io.CharArrayReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.DefaultPartitioner;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;

/**
 * Provides document services for .maml files
 * 
 * 
 */
public class cseDocumentProvider extends FileDocumentProvider {
	/**
	 * Partitioner that splits stuff into comments and default type to color
	 */
	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);
		if (document != null) {
			// Partition types here must match those in cseConfiguration, or partitions go
			// uncolored.
			IDocumentPartitioner partitioner = new DefaultPartitioner(
					new csePartitionScanner(), new String[] {
							csePartitionScanner.CD_DEFAULT,
							csePartitionScanner.CD_COMMENT });
			// The partitioner is connected before it is set on the document so it is initialised
			// when partition queries start.
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	}

	/**
	 * The save also writes the .maml beside the file and refreshes the project, so it runs under
	 * the project's rule.
	 */
	protected ISchedulingRule getSaveRule(Object element) {
		return ((FileEditorInput) element).getFile().getProject();
	}

	/**
	 * Used to save the new XML COupling object file (.maml)
	 */
	protected void doSaveDocument(IProgressMonitor monitor, Object element,
			IDocument document, boolean overwrite) throws CoreException {

		// Assumes the editor input is a workspace file; any other input throws on this cast.
		FileEditorInput newelement = (FileEditorInput) element;

		// Gets the location and change for save directory
		IFile newfile = newelement.getFile();
		IProject project = newfile.getProject();
		IPath newpath = newfile.getLocation();
		IPath anotherPath = newpath.removeLastSegments(1);
		try {
			CharArrayReader xmlScanner = new CharArrayReader(document.get()
					.toCharArray());

			containerCollect collector = new containerCollect();

			// Parsing happens before the plain text save; a failed text save is passed on to the
			// editor below.
			LinkedList myList = collector.collect(xmlScanner);

			// if did not work.... will not save
			super.doSaveDocument(monitor, element, document, overwrite);
			// Saving document to maml and add to workspace

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setNamespaceAware(true);

			DocumentBuilder parser = factory.newDocumentBuilder();

			DOMImplementation di = parser.getDOMImplementation();
			//name for the node
			 org.w3c.dom.Document doc = di.createDocument(null,
			 "CDPlusPlus_Builder_Version_1.0.0", null);

			ListIterator iter = myList.listIterator();
			// Each top-level object becomes a child of the root; its syntax string is the element
			// name, so it must be a valid XML name.
			Element root = doc.getDocumentElement();

			while (iter.hasNext()) {
				Object x = iter.next();
				if (x instanceof CouplingObject) {
					CouplingObject singleObject = (CouplingObject) x;

					Element MainNode = doc.createElement(singleObject
							.getsyntax());

					MainNode.appendChild(doc.createTextNode(singleObject
							.getData()));
					root.appendChild(MainNode);
				}
				if (x instanceof Container) {
					Container contObject = (Container) x;
					Element MainNode = doc.createElement(contObject.getName());
					// Container items are assumed to be CouplingObjects; anything else throws
					// ClassCastException and aborts the XML save.
					ListIterator contIter = contObject.getListOfItems();
					while (contIter.hasNext()) {
						CouplingObject contItem = (CouplingObject) contIter
								.next();

						Element contNode = doc.createElement(contItem
								.getsyntax());
						contNode.appendChild(doc.createTextNode(contItem
								.getData()));
						MainNode.appendChild(contNode);
					}

					root.appendChild(MainNode);

				}
			}

			// set output format

			Transformer format = TransformerFactory.newInstance().newTransformer();
			format.setOutputProperty(OutputKeys.INDENT, "yes");
			format.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			// Drops the extension from the last dot, for example "net.cdd" becomes "net.maml"
			// next to the source.
			int num = newelement.getName().lastIndexOf(".");
			// serialize the formated xml to a maml file type; the writer is closed however the
			// transform ends
			try (Writer writer = new FileWriter(anotherPath + "/"
					+ newelement.getName().substring(0, num) + ".maml")) {
				format.transform(new DOMSource(doc), new StreamResult(writer));
			}

			// refresh work space

			project.refreshLocal(IResource.DEPTH_ONE, null);

		} catch (CoreException e) {
			// A failed save or refresh reaches the editor, which then keeps the text unsaved.
			throw e;
		} catch (Exception e) {
			// Any other failure, in the XML copy, is only printed.
			System.out.println(e);
		}
	}
}
