/*
 * Stand-in for the tag converter interface of the Eclipse JST Web Page Editor
 * (org.eclipse.jst.pagedesigner; no registry serves it). Only the members the plug-in uses.
 */
package org.eclipse.jst.pagedesigner.converter;

public interface ITagConverter {

	boolean isMultiLevel();

	boolean isWidget();
}
