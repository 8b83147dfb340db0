/*
 * Stand-in for the JSP content type ids of Eclipse JST (org.eclipse.jst.jsp.core; no registry
 * serves it). The id is the one the JST JSP bundle registers in the host IDE.
 */
package org.eclipse.jst.jsp.core.internal.provisional.contenttype;

public class ContentTypeIdForJSP {

	public static final String ContentTypeID_JSP = "org.eclipse.jst.jsp.core.jspsource"; //$NON-NLS-1$
}
