/*
 * Viewer configuration that keeps the generic structured-text settings but asks a JSP
 * configuration for two things. Content types and line-style providers come from that JSP
 * configuration, so the viewer partitions and colours text as JSP. The owning factory is kept in a
 * final field.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jst.jsp.ui.StructuredTextViewerConfigurationJSP;
import org.eclipse.wst.sse.ui.StructuredTextViewerConfiguration;
import org.eclipse.wst.sse.ui.internal.provisional.style.LineStyleProvider;

class JspViewerConfiguration extends StructuredTextViewerConfiguration {

	/**
	 * Each instance holds its own JSP configuration, and both overrides forward to it.
	 */
	StructuredTextViewerConfiguration delegate = new StructuredTextViewerConfigurationJSP();
	final JspSourceViewerFactory factory;

	JspViewerConfiguration(JspSourceViewerFactory factory) {
		super();
		this.factory = factory;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getConfiguredContentTypes(org.eclipse.jface.text.source.ISourceViewer)
	 */
	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// Gives the JSP partition types, so the viewer creates the same partitions a JSP editor
		// would.
		return delegate.getConfiguredContentTypes(sourceViewer);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.wst.sse.ui.StructuredTextViewerConfiguration#getLineStyleProviders(org.eclipse.jface.text.source.ISourceViewer, java.lang.String)
	 */
	@Override
	public LineStyleProvider[] getLineStyleProviders(ISourceViewer sourceViewer, String partitionType) {
		// Each partition type gets the JSP colouring providers for that partition.
		return delegate.getLineStyleProviders(sourceViewer, partitionType);
	}
}
