/*
 * Stand-in for the JSP source viewer configuration of Eclipse JST (org.eclipse.jst.jsp.ui; no
 * registry serves it). JSP pages are markup, so the work is handed to the WST XML source viewer
 * configuration (Debian libeclipse-wst-xml-ui-java).
 */
package org.eclipse.jst.jsp.ui;

import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;

public class StructuredTextViewerConfigurationJSP extends StructuredTextViewerConfigurationXML {
}
