/*
 * Reads and writes a project's debug browser settings as two persistent properties: a use-default
 * flag and a URL list that UrlListXmlConverter turns into XML. The getters never throw, and a
 * missing property or any failure falls back to the defaults of true and an empty list. The
 * setters print any failure and store nothing in that case.
 */
package jp.co.tellatro.hypas.sdk.util;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.ui.propertyPages.UrlListXmlConverter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;

/**
 * デバッグ時に開くブラウザURLの設定（プロジェクトの永続プロパティ、URLリストはXML）
 * By default (useDefault) the browser opens the application's top page.
 */
public class DebugBrowserSettings {

	private static final QualifiedName USE_DEFAULT = new QualifiedName(Activator.PLUGIN_ID, "debugBrowserUseDefault"); //$NON-NLS-1$
	private static final QualifiedName URLS = new QualifiedName(Activator.PLUGIN_ID, "debugBrowserUrls"); //$NON-NLS-1$

	private IProject project;

	public DebugBrowserSettings(IProject project) {
		this.project = project;
	}

	public boolean isDefaultUseDefault() {
		return true;
	}

	public ArrayList getDefaultEntries() {
		return new ArrayList();
	}

	public boolean isUseDefault() {
		try {
			String value = project.getPersistentProperty(USE_DEFAULT);
			// A missing property means the default of true, and text other than "true" parses as
			// false.
			return value == null ? isDefaultUseDefault() : Boolean.parseBoolean(value);
		} catch (Exception e) {
			return isDefaultUseDefault();
		}
	}

	public void setUseDefault(boolean useDefault) {
		try {
			project.setPersistentProperty(USE_DEFAULT, String.valueOf(useDefault));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList getEntries() {
		try {
			String xml = project.getPersistentProperty(URLS);
			if (xml != null) {
				// parseUrls turns the stored XML back into the list that setEntries wrote.
				return new UrlListXmlConverter().parseUrls(xml);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each call returns a new list, so a caller may change it freely.
		return getDefaultEntries();
	}

	public void setEntries(ArrayList entries) {
		try {
			StringWriter writer = new StringWriter();
			// A default Transformer copies the DOM unchanged into text, and that text is stored as
			// the property.
			TransformerFactory.newInstance().newTransformer().transform(
					new DOMSource(new UrlListXmlConverter().buildXml(entries)), new StreamResult(writer));
			project.setPersistentProperty(URLS, writer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
