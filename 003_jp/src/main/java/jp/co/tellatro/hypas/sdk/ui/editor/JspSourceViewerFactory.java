/*
 * Builds JSP source viewers on a fixed parent composite. createStructuredViewer pairs a new
 * JspViewerConfiguration with the stored parent and hands both to buildViewer. buildViewer creates
 * a scrolling, bordered StructuredTextViewer with the SSE text font. It gives the viewer a fresh
 * structured document of the requested content type, which is not tied to any file.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jst.jsp.core.internal.provisional.contenttype.ContentTypeIdForJSP;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;

public class JspSourceViewerFactory {
	/**
	 * The JSP content type id, meant as the argument to createStructuredViewer, whose parameter of
	 * the same name hides this field.
	 */
	public final static String contentType = ContentTypeIdForJSP.ContentTypeID_JSP;

	private Composite parent = null;

	/**
	 * Creates a factory for viewers on the given parent.
	 */
	public JspSourceViewerFactory(Composite parent) {
		this.parent = parent;
	}
	
	/**
	 * Create StructuredTextViewer 
	 * @param contentType content type of the viewer's document
	 */
	public SourceViewer createStructuredViewer(String contentType)	{
		JspViewerConfiguration sourceViewerConfiguration = new JspViewerConfiguration(this);
		return buildViewer(parent, sourceViewerConfiguration, contentType);
	}
	
	private SourceViewer buildViewer(Composite parent, SourceViewerConfiguration configuration, String contentType) {
		IStructuredDocument document = null;
		// No vertical ruler and no overview ruler are attached.
		StructuredTextViewer viewer2 = new StructuredTextViewer(parent, null, null,
		    false, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		// パネルのフォント設定
		viewer2.getTextWidget().setFont(JFaceResources.getFont("org.eclipse.wst.sse.ui.textfont"));
		
		// An unmanaged model is made only to obtain an empty document whose partitioning fits the
		// content type.
		document = StructuredModelManager.getModelManager()
	     .createUnManagedStructuredModelFor(contentType)
	     .getStructuredDocument();
		
	    // The configuration is applied before the document is set, so the document arrives in a
	    // viewer that already has its JSP partitioning and colouring set up.
	    viewer2.configure(configuration);
	    viewer2.setDocument(document);
		
		return viewer2;
	}

}
