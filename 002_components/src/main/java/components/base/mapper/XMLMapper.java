/*
 * Converts objects to and from XML with JAXB. getMarshaller and getUnmarshaller share one cache of
 * contexts keyed by class, so each class builds its context once, while a fresh marshaller or
 * unmarshaller is made on every call. The writers differ in how they wrap the target stream. The
 * update methods parse into a new instance and copy its values onto an existing object.
 * updateFromXMLStream2 instead walks the XML with a StAX reader.
 */
package components.base.mapper;

import components.base.utils.BeanUtils;
import components.base.xml.XMLWriterFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XMLMapper {

	/**
	 * Shared by all calls and never cleared; writers key it by the object's runtime class, readers
	 * by the requested type.
	 */
	private static HashMap<Class<?>, JAXBContext> contextMap = new HashMap<Class<?>, JAXBContext>();

	private static Marshaller getMarshaller(Object object) throws JAXBException {
		JAXBContext context = null;
		if (contextMap.containsKey(object.getClass())) {
			context = contextMap.get(object.getClass());
		} else {
			context = JAXBContext.newInstance(object.getClass());
			contextMap.put(object.getClass(), context);
		}
			
		// The formatted-output property makes the XML indented.
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		return marshaller;
	}	
	
	private static <T> Unmarshaller getUnmarshaller(Class<T> type) throws JAXBException {
		JAXBContext context = null;
		if (contextMap.containsKey(type)) {
			context = contextMap.get(type);
		} else {
			context = JAXBContext.newInstance(type);
			contextMap.put(type, context);
		}		

		return context.createUnmarshaller();
	}
	
	public static String toXML(Object object) throws XMLStreamException, IOException {

		ByteArrayOutputStream xmlStream = new ByteArrayOutputStream();
		// toXMLStream wraps this stream in its own XMLWriterFilter too, so the output passes
		// through two filters before reaching the byte buffer.
		OutputStream writer = new XMLWriterFilter(xmlStream);
		
		toXMLStream(object, writer);
		
		return xmlStream.toString();
	}

    public static void toXMLFileBuffered(Object object, String fileName, int bufferSize) throws XMLStreamException, IOException {
    	
    	OutputStream xmlStream = new BufferedOutputStream(new FileOutputStream(fileName), bufferSize);
    	OutputStream writer = new XMLWriterFilter(xmlStream);
		
		toXMLStream(object, writer);

		// The filter is flushed before the buffered file stream so its bytes reach the buffer
		// before the buffer is written out; closing the buffered stream also closes the file.
		writer.flush();
		xmlStream.flush();
		xmlStream.close();
		writer.close();
	}
	
    public static void toXMLFile(Object object, String fileName) throws XMLStreamException, IOException {

    	OutputStream xmlStream = new FileOutputStream(fileName);
    	OutputStream writer = new XMLWriterFilter(xmlStream);
		
		toXMLStream(object, writer);
		
		writer.flush();
		xmlStream.flush();
		xmlStream.close();
		writer.close();
	}
    
	public static void toXMLStream(Object object, OutputStream xmlStream) throws XMLStreamException, IOException {
		try {
			OutputStream writer = new XMLWriterFilter(xmlStream);
			getMarshaller(object).marshal(object, writer);
			// Flushes the filter and then the target but closes neither, so the caller still owns
			// xmlStream.
			writer.flush();
			xmlStream.flush();
		} catch (JAXBException e) {
			// JAXB failures are printed and rethrown as XMLStreamException with the original as
			// cause; the other writers follow the same pattern.
			e.printStackTrace();
			throw new XMLStreamException(e.getLocalizedMessage(), e);
		}
		
	}
	
	public static void toXMLStreamBuffered(Object object, OutputStream xmlStream) throws XMLStreamException, IOException {
		try {
			// 32 * 1024 gives a buffer of 32768 bytes between the filter and the caller's stream.
			int bufferSize = 32 * 1024;
			OutputStream outStream = new BufferedOutputStream(xmlStream, bufferSize);
			OutputStream writer = new XMLWriterFilter(outStream);
			getMarshaller(object).marshal(object, writer);
			writer.flush();
			// The buffer is flushed but not closed; without this flush, up to 32768 bytes could
			// stay unwritten when the method returns.
			outStream.flush();
			
			
		} catch (JAXBException e) {
			e.printStackTrace();
			throw new XMLStreamException(e.getLocalizedMessage(), e);
		}		
	}
	
	public static void toXMLStreamBin(Object object, OutputStream xmlStream) throws XMLStreamException, IOException {
		try {
			// Marshals straight to the stream with no XMLWriterFilter; the flush runs only when
			// marshalling succeeded.
			getMarshaller(object).marshal(object, xmlStream);
		} catch (JAXBException e) {
			e.printStackTrace();
			throw new XMLStreamException(e.getLocalizedMessage(), e);
		}	
		xmlStream.flush();
	}
	
	public static void toXMLStream(Object object, OutputStreamWriter xmlStream) throws XMLStreamException, IOException {
		try {
			// Character overload: the Writer sets the encoding, and no filter is applied.
			getMarshaller(object).marshal(object, xmlStream);
		} catch (JAXBException e) {
			e.printStackTrace();
			throw new XMLStreamException(e.getLocalizedMessage(), e);
		}	
		xmlStream.flush();
	}	
	
	public static <T> T fromXML(String xml, Class<T> type) throws XMLStreamException {
		InputStream xmlStream = new ByteArrayInputStream(xml.getBytes());
		return fromXMLStream(xmlStream, type);
	}	
	
	public static <T> T fromXMLFile(String fileName, Class<T> type) throws XMLStreamException, IOException {
		InputStream xmlStream = new FileInputStream(fileName);		
		T r = fromXMLStream(xmlStream, type);
		xmlStream.close();
		return r;
	}
	
	public static <T> T fromXMLStream(InputStream xmlStream, Class<T> type) throws XMLStreamException {
		// 2048 * 1024 gives a read buffer of 2097152 bytes.
		int bufferSize = 2048 * 1024;
		
		Unmarshaller unmarshaller = null;
		try {
			unmarshaller = getUnmarshaller(type);
		} catch (JAXBException e) {
			// A failure to build the unmarshaller is only printed; parsing is then skipped and
			// null is returned instead of an exception.
			e.printStackTrace();
		}
		T r = null;
		try {
			if (unmarshaller != null) {
				InputStream bufStream = new BufferedInputStream(xmlStream, bufferSize);
				// The cast is unchecked, so a root of another type shows up only where the caller
				// uses the result.
				r = (T)unmarshaller.unmarshal(bufStream);
				unmarshaller = null;
			}
		} catch (JAXBException e) {
			e.printStackTrace();
			throw new XMLStreamException(e.getLocalizedMessage(), e);
		}
		return r;
	}
	
	public static <T> T fromXMLStream(InputStreamReader xmlStream, Class<T> type) throws XMLStreamException {
		Unmarshaller unmarshaller = null;
		try {
			unmarshaller = getUnmarshaller(type);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		T r = null;
		try {
			if (unmarshaller != null) {
				// Reader overload without extra buffering; it returns null on a setup failure,
				// like the stream version.
				r = (T)unmarshaller.unmarshal(xmlStream);
			}
		} catch (JAXBException e) {
			e.printStackTrace();
			throw new XMLStreamException(e.getLocalizedMessage(), e);
		}
		return r;
	}	
	
	@SuppressWarnings("unchecked")
	public static <T> T updateFromXML(String xml, T object) throws XMLStreamException, IOException {
		InputStream xmlStream = new ByteArrayInputStream(xml.getBytes());
		return updateFromXMLStream(xmlStream, object);		
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T updateFromXMLFile(String fileName, T object) throws XMLStreamException, IOException {
		InputStream xmlStream = new FileInputStream(fileName);		
		T r = updateFromXMLStream(xmlStream, object);
		xmlStream.close();
		return r;
	}	

	
	@SuppressWarnings("unchecked")
	public static <T> T updateFromXMLStream(InputStream xmlStream, T object) throws XMLStreamException, IOException {
		Unmarshaller unmarshaller = null;
		try {
			// The object's runtime class selects the JAXB context, so the XML root must map to
			// that class; unlike fromXMLStream, a setup failure here is rethrown.
			unmarshaller = getUnmarshaller(object.getClass());
		} catch (JAXBException e) {
			throw new XMLStreamException(e.getLocalizedMessage(), e);
		}
		T r = null;
		try {
			if (unmarshaller != null) {
				r = (T)unmarshaller.unmarshal(xmlStream);
				// Parses into a new instance, then copies its values onto the caller's object,
				// which is what the method returns.
				BeanUtils.copyObject(r, object);
			}
		} catch (JAXBException e) {
			throw new XMLStreamException(e.getLocalizedMessage(), e);
		} catch (IllegalArgumentException e) {
			// Reflection errors from the copy are printed and not rethrown, and the given object
			// is still returned.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T updateFromXMLStream(InputStreamReader xmlStream, T object) throws XMLStreamException, IOException {
		Unmarshaller unmarshaller = null;
		try {
			unmarshaller = getUnmarshaller(object.getClass());
		} catch (JAXBException e) {
			throw new XMLStreamException(e.getLocalizedMessage(), e);
		}
		T r = null;
		try {
			if (unmarshaller != null) {
				r = (T)unmarshaller.unmarshal(xmlStream);
				BeanUtils.copyObject(r, object);
			}
		} catch (JAXBException e) {
			throw new XMLStreamException(e.getLocalizedMessage(), e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	
	public static <T> T updateFromXMLStream2(InputStream xmlStream, T object) throws XMLStreamException, IOException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// do not resolve external entities
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// Elements are matched to fields by local name alone, at any depth, so nesting and
		// namespaces play no part.
		XMLStreamReader reader = factory.createXMLStreamReader(xmlStream);
		
		int event;
		String fieldName = null;
		Field field = null;

		while(reader.hasNext()){
			event = reader.next();			
			switch(event){
		        case XMLStreamConstants.START_ELEMENT:
		            fieldName = reader.getLocalName();
					try {
						// Looks up a field named after the element, the root element included;
						// lookup errors are printed and parsing goes on.
						field = BeanUtils.getField(object, fieldName);
					} catch (SecurityException | NoSuchFieldException e1) {
						e1.printStackTrace();
					}
		            break;
		        case XMLStreamConstants.END_ELEMENT:
		            fieldName = reader.getLocalName();
		            break;
		        case XMLStreamReader.CHARACTERS:
		        	try {
						// Whitespace-only text, such as indentation between elements, is ignored.
						// So is text for a field whose type is not primitive, for example String.
						if (field != null && !reader.isWhiteSpace()) {
							if (field.getType().isPrimitive()) {
								// getText returns the character data of the current event.
								BeanUtils.setProperty(object, field, reader.getText());
							}
						}
					} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException e) {
						e.printStackTrace();
					}
		        	break;
		        default:
		        	break;
			}
		}
		
		return object;
	}	
	
}
