/*
 * Converts objects to and from JSON strings, files and streams through one shared Jackson
 * ObjectMapper, which is built on first use. Every method gets the mapper from getMapper.
 * getMapper sets it to leave the caller's streams open and to apply Jackson annotations first,
 * then JAXB ones. The string methods encode or decode UTF-8 bytes and pass them to the stream
 * methods. The file methods open and close their own streams. Further overloads can fill an
 * existing object, read a List of a given element class, or read a generic type with one type
 * argument.
 */
package components.common.mapper;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.AnnotationIntrospectorPair;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class JSONMapper {

	/**
	 * Built on the first call to getMapper and reused by every method afterwards.
	 */
	private static ObjectMapper mapper = null;
	
	private static ObjectMapper getMapper() {
		if (mapper==null) {
			mapper = new ObjectMapper();
			// With auto-close turned off for both sources and targets, readValue and writeValue
			// leave the passed stream open. So the file methods must close their own streams, and
			// a stream passed in by a caller stays open for that caller.
			mapper.getFactory().disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
			mapper.getFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);

			AnnotationIntrospector primary = new JacksonAnnotationIntrospector();
			AnnotationIntrospector secondary = new JaxbAnnotationIntrospector(mapper.getTypeFactory());

			// The pair asks the Jackson introspector first. When no Jackson annotation settles a
			// question, it falls back to JAXB annotations such as @XmlRootElement.
			AnnotationIntrospector pair = new AnnotationIntrospectorPair(primary, secondary);
			mapper.setAnnotationIntrospector(pair);
		}

		return mapper;
	}

	public static String toJSON(Object object) throws JSONStreamException, IOException{

		ByteArrayOutputStream jsonStream = new ByteArrayOutputStream();
		toJSONStream(object, jsonStream);
		// Decodes as UTF-8, the encoding Jackson writes, matching getBytes() in the fromJSON methods.
		return jsonStream.toString("UTF-8");
	}
	
	public static void toJSONFile(Object object, String fileName) throws JSONStreamException, IOException{

		OutputStream jsonStream = new FileOutputStream(fileName);
		toJSONStream(object, jsonStream);
		// This close is required because the mapper is set not to close its targets.
		jsonStream.close();
	}
	
	public static void toJSONFileBuffered(Object object, String fileName) throws JSONStreamException, IOException{
		final int bufferSize = 16384;	
		OutputStream jsonStream = new BufferedOutputStream(new FileOutputStream(fileName), bufferSize);
		toJSONStream(object, jsonStream);
		// Pushes any bytes still held in the 16384-byte buffer into the file before the stream is
		// closed.
		jsonStream.flush();
		jsonStream.close();
	}
	
	public static void toJSONStream(Object object, OutputStream jsonStream) throws JSONStreamException, IOException{

		ObjectMapper mapper = getMapper();
		mapper.writeValue(jsonStream, object);
	}
	
	public static void toJSONStreamBuffered(Object object, OutputStream jsonStream) throws JSONStreamException, IOException{
		final int bufferSize = 16384;	
		// The wrapper is never closed here, so the caller's jsonStream stays open.
		OutputStream outStream = new BufferedOutputStream(jsonStream, bufferSize);
		ObjectMapper mapper = getMapper();
		mapper.writeValue(outStream, object);
	}
	
	public static <T> T fromJSON(String json, Class<T> clazz) throws JSONStreamException, IOException{

	    // Encodes the text as UTF-8, the same charset toJSON uses to decode.
	    InputStream jsonStream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));        
		return fromJSONStream(jsonStream, clazz);
	}

	public static <T> T fromJSONFile(String fileName, Class<T> clazz) throws JSONStreamException, IOException{

		InputStream bufStream = new BufferedInputStream(new FileInputStream(fileName));
		T result = fromJSONStream(bufStream, clazz);	
		bufStream.close();
		return result;
	}
	
	public static <T> T fromJSONStream(InputStream jsonStream, Class<T> clazz) throws JSONStreamException, IOException{

		ObjectMapper mapper = getMapper();
		return mapper.readValue(jsonStream, clazz);		
	}
	
	/**
	 * readerForUpdating writes the properties found in the JSON into the given object and returns
	 * that object. Properties missing from the JSON keep their current values.
	 */
	public static <T> T fromJSONStream(InputStream jsonStream, T object)  throws JSONStreamException, IOException{

		ObjectMapper mapper = getMapper();
		return mapper.readerForUpdating(object).readValue(jsonStream);		
	}
	
	public static <T> List<T> arrayFromJSON(String json, Class<T> clazz) throws JSONStreamException, IOException{

	    InputStream jsonStream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));        
		return arrayFromJSONStream(jsonStream, clazz);
	}
	
	public static <T> List<T> arrayFromJSONStream(InputStream jsonStream, Class<T> clazz) throws JSONStreamException, IOException{

		ObjectMapper mapper = getMapper();
		// Builds the type ArrayList<clazz>, so that each element is read as clazz and not as a
		// map. Because of erasure, a plain Class argument could not express this element type.
		JavaType type = mapper.getTypeFactory().constructCollectionType(ArrayList.class, clazz);
		return (List<T>) mapper.readValue(jsonStream, type);		
	}
	
	
	public static <T> T fromJSON(String json, Class<?> superClass, Class<?> genericClass) throws JSONStreamException, IOException{
		T data = null;

	    InputStream jsonStream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));        
		data = fromJSONStream(jsonStream, superClass, genericClass);				
		return data;
	}

	public static <T> T fromJSONStream(InputStream jsonStream, Class<?> superClass, Class<?> genericClass) throws JSONStreamException, IOException{
		T data = null;

		ObjectMapper mapper = getMapper();
		// Builds superClass with genericClass as its single type argument. For example, a Wrapper
		// class with MailStoreProperties gives Wrapper<MailStoreProperties>. T is taken from the
		// caller's assignment and is not checked against that type.
		data = mapper.readValue(jsonStream, mapper.getTypeFactory().constructParametricType(superClass, new Class<?>[]{genericClass}));		
		return data;
	}
}
