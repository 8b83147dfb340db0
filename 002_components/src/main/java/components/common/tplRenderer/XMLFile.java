/*
 * Writes field values as an indented XML document through a StAX stream writer; the reading and
 * template methods of the interface do nothing, and the read calls report no data. openOut writes
 * the XML declaration and an optional root element, each renderLine call appends one record built
 * from fieldList, and closeOut ends the document and closes any file the object opened itself. A
 * field of type List repeats its nested field list once for each item of a source list, refilling
 * field values from that item before rendering, and renderList lets such lists nest to any depth.
 */
package components.common.tplRenderer;

import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.base.xml.IndentingXMLStreamWriter;
import components.common.templates.FieldReader;
import components.common.templates.FieldTypes;
import components.common.templates.RenderField;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

@XmlRootElement(name="xmlFile")
public class XMLFile extends FieldReader implements IORenderer {
	/**
	 * Set by openOut; the render methods need openOut to have run first.
	 */
	@XmlTransient
	XMLStreamWriter writer;

	/**
	 * Set only by openOut(String), so closeOut closes only a file this object opened itself.
	 */
	@XmlTransient
	private OutputStream ownedStream;

	/**
	 * Counts calls to renderLine.
	 */
	private int line = 0;
	private String encoding="UTF-8";

	public synchronized String getEncoding() {
		return encoding;
	}

	public synchronized void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Name of the root element that wraps all records; when it is empty, no root is written and
	 * the records follow the declaration directly.
	 */
	private String listElement="";

	public synchronized String getListElement() {
		return listElement;
	}

	public synchronized void setListElement(String listElement) {
		this.listElement = listElement;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	/**
	 * The XML form has no heading row, so the header and column-size settings are ignored and
	 * always read as false.
	 */
	public boolean isOutputHeader() {
		return false;
	}

	public void setOutputHeader(boolean outputHeader) {
	}

	public boolean isHeaderRendered() {
		return false;
	}

	public void setHeaderRendered(boolean headerRendered) {
	}

	public boolean isAutoSizeColumns() {
		return false;
	}

	public void setAutoSizeColumns(boolean autoSizeColumns) {
	}

	/**
	 * Colour has no meaning in XML, so the colour form renders the same record.
	 */
	public void renderLine(String color) throws Exception {
	    renderLine();
	}

	public void renderLine() throws Exception {
		for (RenderField f: fieldList){
			// Placeholder fields are left out of the record.
			if (f.isPlaceholder()) continue;
			// nodeStart and nodeEnd are independent: nodeEnd closes whatever element is innermost,
			// so one field can open a group element that a later field closes.
			if (!StringUtils.isNullOrEmpty(f.getNodeStart())) writer.writeStartElement(f.getNodeStart());
			switch (f.getType()){
			    case Integer:
			    case Long:
			    case Double:
			    case String:
			    case Date:
				case Timestamp: 
			    case Boolean: 
	        		if (f.getValue() != null && f.getName() != null) {
	        			// Field names become element names with spaces turned into underscores and
	        			// slashes into hyphens, so "Order Date/Time" becomes Order_Date-Time; a
	        			// field with no value or no name writes nothing.
	        			writer.writeStartElement(f.getName().replace(" ", "_").replace("/", "-"));
	        			writer.writeCharacters(f.render());
	        			writer.writeEndElement();
	        		}
	        		break;
	        	case List:
	        		if (!StringUtils.isNullOrEmpty(f.getListElement())) writer.writeStartElement(f.getListElement());
					// Only the first source entry supplies the items. For each item, the fields
					// under its prefix are cleared and refilled before the nested fields are
					// rendered, so no values from the previous item remain.
					if (f.getSourceList().size() > 0) {
	        			RenderField s = f.getSourceList().get(0);
	        			List<Object> sdata=(List<Object>) s.getValue();
	        			for (Object data:sdata){
	        				clearFieldValues(s.getPrefix(),s.getSourceClass());
	        				fillFieldValues(data,s.getPrefix());
	        				renderList(s,data,f.getFieldList());
	        			}
	        		}
	        		if (!StringUtils.isNullOrEmpty(f.getListElement())) writer.writeEndElement();
	        		break;
	        	default: break;
	        }
			if (!StringUtils.isNullOrEmpty(f.getNodeEnd())) writer.writeEndElement();
		}
		line++;
	}

	private void renderList(RenderField source,Object sourcedata,List<RenderField> fieldList) throws Exception {
		for (RenderField s:source.getSourceList()){
			clearFieldValues(s.getPrefix(),s.getSourceClass());
			// Each source of the list field reads its list property from the current item and
			// fills its prefix from the first element only; an empty list leaves those fields
			// cleared.
			List<Object> sdata=(List<Object>) BeanUtils.getProperty(sourcedata, s.getSourceField());
			if (sdata.size()>0) fillFieldValues(sdata.get(0),s.getPrefix());
		}
		// Renders the same way as renderLine, recursing for nested List fields.
		for (RenderField f:fieldList){
			if (!StringUtils.isNullOrEmpty(f.getNodeStart())) writer.writeStartElement(f.getNodeStart());
			switch (f.getType()){
			    case Integer:
			    case Long:
			    case Double:
			    case String:
			    case Date:
				case Timestamp: 
			    case Boolean: 
	        		if (f.getValue() != null && f.getName() != null) {
	        			writer.writeStartElement(f.getName().replace(" ", "_").replace("/", "-"));
	        			writer.writeCharacters(f.render());
	        			writer.writeEndElement();
	        		}
	        		break;
	        	case List:
	        		if (!StringUtils.isNullOrEmpty(f.getListElement())) writer.writeStartElement(f.getListElement());
					if (f.getSourceList().size() > 0) {
	        			RenderField s = f.getSourceList().get(0);
	        			List<Object> sdata=(List<Object>) s.getValue();
	        			for (Object data:sdata){
	        				clearFieldValues(s.getPrefix(),s.getSourceClass());
	        				fillFieldValues(data,s.getPrefix());
	        				renderList(s,data,f.getFieldList());
	        			}
	        		}
	        		if (!StringUtils.isNullOrEmpty(f.getListElement())) writer.writeEndElement();
	        		break;
	        	default: break;
	        }
			if (!StringUtils.isNullOrEmpty(f.getNodeEnd())) writer.writeEndElement();
		}
	}

	public void renderHeader() throws IOException {
		
	}

	public void openOut(String path) throws Exception {
		// If opening the writer fails, the new file is closed before the error is passed on, so no
		// handle is left open.
		FileOutputStream fos = new FileOutputStream(path);
		try {
			openOut(fos);
		} catch (Exception e) {
			fos.close();
			throw e;
		}
		ownedStream = fos;
	}

	public void openOut(OutputStream stream) throws Exception {
		XMLOutputFactory output = XMLOutputFactory.newInstance();
		writer= new IndentingXMLStreamWriter(output.createXMLStreamWriter(stream, encoding));
		// The declaration and the writer use the same configured encoding, so the two agree.
		writer.writeStartDocument(encoding, "1.0");
        if (!StringUtils.isNullOrEmpty(listElement)) writer.writeStartElement(listElement);		
	}

	public void closeOut() throws Exception {
        try {
            if (!StringUtils.isNullOrEmpty(listElement)) writer.writeEndElement();		
            // writeEndDocument closes any elements still open.
            writer.writeEndDocument();
            writer.flush();
            writer.close();
        } finally {
            if (ownedStream != null) {
                // The field is cleared before closing, so a second closeOut cannot close the same
                // file again.
                OutputStream s = ownedStream;
                ownedStream = null;
                s.close();
            }
        }
	}

	/**
	 * This format does not support reading: the input methods do nothing, and readHeader and
	 * readLine always return false.
	 */
	public void openIn(String path) throws Exception {
		
	}

	public void openIn(InputStream stream) throws Exception {
		
	}

	public void closeIn() throws IOException {
		
	}

	public void resetIn() throws IOException {
		
	}

	public boolean readHeader() throws IOException {
		return false;
	}

	public boolean readLine() throws IOException, ParseException {
		return false;
	}

	public void loadTemplateBody(String fileName) throws IOException {
		
	}

	public void renderTemplate(int xPos) throws Exception {
		
	}

}
