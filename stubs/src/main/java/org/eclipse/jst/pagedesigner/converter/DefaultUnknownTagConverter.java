/*
 * Stand-in for the converter of the Eclipse JST Web Page Editor (org.eclipse.jst.pagedesigner;
 * no registry serves it) used for tags no factory knows: the tag is shown as a copy of itself.
 */
package org.eclipse.jst.pagedesigner.converter;

import org.w3c.dom.Element;

public class DefaultUnknownTagConverter extends AbstractTagConverter {

	public DefaultUnknownTagConverter(Element host, int mode) {
		super(host);
	}

	protected Element doConvertRefresh() {
		Element copy = createElement(getHostElement().getTagName());
		for (int i = 0; i < getHostElement().getAttributes().getLength(); i++) {
			copy.setAttribute(getHostElement().getAttributes().item(i).getNodeName(),
					getHostElement().getAttributes().item(i).getNodeValue());
		}
		return copy;
	}

	public boolean isMultiLevel() {
		return false;
	}

	public boolean isWidget() {
		return false;
	}
}
