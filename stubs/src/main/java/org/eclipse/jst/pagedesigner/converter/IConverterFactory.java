/*
 * Stand-in for the converter factory interface of the Eclipse JST Web Page Editor
 * (org.eclipse.jst.pagedesigner; no registry serves it). Only the members the plug-in uses.
 */
package org.eclipse.jst.pagedesigner.converter;

import org.w3c.dom.Element;

public interface IConverterFactory {

	ITagConverter createConverter(Element element, int mode);

	String getSupportedURI();
}
