package components.common.backend;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A class for the EXTJS json store object
 *
 * @param <T> a certain class
 */
@XmlRootElement
public class EXTJSDataStore<T> {
	public boolean success;
	/**
	 * JSONResult replaces -1 with the size of data just before streaming, so set total only when
	 * it should differ, e.g. a paged count.
	 */
	@XmlElement(name="total")
	public int total = -1;  //-1 means not set yet
	public String message;
	// named explicitly: the @JsonIgnore on setData(T[]) alone would drop the whole property
	@JsonProperty
	public List<T> data = new ArrayList<T>();
	public List<T> data2 = null;
	public List<T> data3 = null;
	
	/**
	 * Add an object
	 * @param object any object of kind T
	 */
	public void addData(T object) {
		data.add(object);
	}
	
	/**
	 * Empty data
	 */
	public void clearResult() {
		data.clear();
	}

	@JsonIgnore
	/**
	 * Add data as object array
	 * @param objects a collection of objects of type T
	 */
	public void setData(T [] objects) {
		// Copied into an ArrayList because Arrays.asList is fixed-size, and addData would then
		// throw.
		data = new ArrayList<T>(Arrays.asList(objects));
	}
	
	/**
	 * Add data as a list
	 * @param list to set
	 */
	public void setData(List<T> list) {
		// Keeps the caller's list itself, so addData and clearResult change that list.
		data = list;
	}
	
	/**
	 * Set a second data list
	 * @param list to set
	 */
	public void setData2(List<T> list) {
		data2 = list;
	}	
	
	/**
	 * Set a third data list
	 * @param list to set
	 */
	public void setData3(List<T> list) {
		data3 = list;
	}	
}
