/*
 * Reads and writes the context root kept in the path attribute of a Context element inside a
 * project's WEB-INF/web.xml. Each public entry point first makes sure web.xml exists, copying a
 * default from the plugin's resources folder when it is missing. The constructor and
 * getContextRoot write a context root only right after that copy, so they leave an existing file
 * unchanged. The last value read or written is cached in contextRoot, which writeContextRoot
 * restores when saving fails.
 */
package jp.co.tellatro.hypas.core.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.tellatro.hypas.core.Activator;
import jp.co.tellatro.hypas.core.util.ProjectResourceCreator;
import jp.co.tellatro.hypas.core.util.common.CharactorConverter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WebXmlManager{

	private String webXmlPath = "";

	/**
	 * readContextRoot replaces this only with a non-empty value, and getContextRoot sets it to
	 * null when reading fails.
	 */
	private String contextRoot = "";

	private IProject project = null;

	private final String webAppTagName = "web-app";

	private final String contextTagName = "Context";

	private final String pathAttributeName = "path";

	private final String resourcesDirName = "resources";


	/**
	 * The default context root is "/" plus the project name converted by
	 * convertCharactorForProject with "_", written only if web.xml had to be created.
	 */
	public WebXmlManager(IProject project) {
		this.project = project;
		this.webXmlPath = project.getLocation().toOSString() + File.separator + "WEB-INF" + File.separator + "web.xml";
		String projectName =  project.getName();
		CharactorConverter converter = new CharactorConverter();
		projectName = converter.convertCharactorForProject(projectName, "_");
		ensureContextRootWritten("/" + projectName);
	}


	/**
	 * True means web.xml was already on disk; false means it was missing and a copy of the default
	 * was attempted.
	 */
	private boolean ensureWebXmlExists(){

		File webXmlFile = new File(this.webXmlPath);

		if(webXmlFile.exists()){
			return true;
		}
		else{
			new ProjectResourceCreator(this.project);
			this.copyDefaultWebXml();
			return false;
		}
	}


	/**
	 * Write errors are printed and swallowed; true means the file existed and nothing was written.
	 */
	private boolean ensureContextRootWritten(String contextRoot){

		if(ensureWebXmlExists()){
			return true;
		}
		else{
			try {
				this.writeContextRoot(contextRoot);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}



	public String getContextRoot(){

		// A missing web.xml is created here with an empty Context path before the read below.
		ensureContextRootWritten("");

		try {
			// An empty or absent path leaves the cached value as it was, so the result can come
			// from an earlier call; any parse or IO error yields null.
			this.readContextRoot();
		} catch (Exception e) {
			this.contextRoot = null;
		}
		return this.contextRoot;
	}


	/**
	 * Unlike the constructor, this writes even when web.xml already exists, and errors reach the
	 * caller.
	 */
	public void setContextRoot(String contextRoot) throws IOException,ParserConfigurationException,TransformerException,SAXException{
		ensureWebXmlExists();
		this.writeContextRoot(contextRoot);
	}


	/**
	 * Updates the last Context element under web-app or appends a new one, then rewrites the whole
	 * file in UTF-8. With any other root element the file is rewritten unchanged and the cache is
	 * kept.
	 */
	private void writeContextRoot(String contextRoot) throws IOException,ParserConfigurationException,TransformerException,SAXException{
		Document xmlDoc = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		xmlDoc = builder.parse(new File(this.webXmlPath));
		Element rootElem = xmlDoc.getDocumentElement();

		String previousContextRoot = this.contextRoot;
		if(rootElem.getTagName().equals(this.webAppTagName)){
			NodeList contexts = rootElem.getElementsByTagName(this.contextTagName);

			if(contexts.getLength() > 0 ){
				Element context = (Element)contexts.item(contexts.getLength() - 1);
				context.setAttribute(this.pathAttributeName, contextRoot);
			}
			else{
				Element context = xmlDoc.createElement(contextTagName);
				context.setAttribute(this.pathAttributeName, contextRoot);
				rootElem.appendChild(context);
			}
			this.contextRoot = contextRoot;
		}

		StringWriter stringWriter = new StringWriter();
	    StreamResult result = new StreamResult(stringWriter);
		DOMSource source = new DOMSource(xmlDoc);
		Transformer transformer = null;
		// Serializing to a string first means a transform error throws before the file is opened
		// for writing.
		transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(source, result);
		String xmlFragment = stringWriter.toString();
		// Write failures restore the previous this.contextRoot and are thrown to the caller.
		try {
			FileOutputStream fos = new FileOutputStream( new File(this.webXmlPath) );
			Writer out = new OutputStreamWriter(fos, "UTF-8");
			out.write(xmlFragment);
			out.close();
		} catch (FileNotFoundException e) {
			this.contextRoot = previousContextRoot;
			throw e;
		} catch (IOException e) {
			this.contextRoot = previousContextRoot;
			throw e;
		}


	}


	/**
	 * getAttribute returns "" for a missing attribute, so a file without a path leaves the cache
	 * untouched.
	 */
	private void readContextRoot() throws IOException,ParserConfigurationException,SAXException{
		Document xmlDoc = null;
		String contextRoot = "";
		Element context = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		xmlDoc = builder.parse(new File(this.webXmlPath));
		Element rootElem = xmlDoc.getDocumentElement();

		if(rootElem.getTagName().equals(this.webAppTagName)){
			NodeList contexts = rootElem.getElementsByTagName(this.contextTagName);

			if(contexts.getLength() > 0){
				context = (Element)contexts.item(contexts.getLength() - 1);
				contextRoot = context.getAttribute(this.pathAttributeName);
			}
			if(contextRoot == null){return;}
			if(contextRoot.equals("")){return;}
			else{
				this.contextRoot = contextRoot;
			}


		}
	}

	/**
	 * The default is resources/web.xml inside the plugin bundle, resolved to a local file by
	 * FileLocator. Failures are only printed, so web.xml may still be missing afterwards.
	 */
	private void copyDefaultWebXml(){

		String dirSeader = "/";
		try {
			IFolder webInfFolder = this.project.getFolder("WEB-INF");
			if(!webInfFolder.exists()){
				webInfFolder.create(false, true, null);
			}

			String webXmlRelativePath = "WEB-INF" + dirSeader + "web.xml";
			IFile webXmlFile = this.project.getFile(new Path(webXmlRelativePath));
			if(!webXmlFile.exists()){
				URL pluginUrl  =  FileLocator.toFileURL(Activator.getDefault().getBundle().getEntry(dirSeader));
				File pluginFole = new File(pluginUrl.getFile());
				File defaultWebXml = new File(pluginFole, this.resourcesDirName + dirSeader + "web.xml");
				FileInputStream in = null;
				webXmlFile.create(new FileInputStream(defaultWebXml), false, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
