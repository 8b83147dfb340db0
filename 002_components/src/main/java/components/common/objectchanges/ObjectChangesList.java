package components.common.objectchanges;

import components.base.utils.BeanUtils;
import components.common.objects.ReadWriteLockList;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Liste von ObjectChanges, mit der die Änderungen an Objekten
 * protokolliert werden.
 */
@XmlRootElement
public class ObjectChangesList extends ReadWriteLockList<ObjectChange> {
	
	/**
	 * Methode um zu sehen, ob ein Eintrag in der ObjectChangesList
	 * für ein bestimmtes Objekt vom Typ eine expliziten Änderung 
	 * gibt. In diesem Fall soll das nächste Update explizit vorgenommen
	 * werden und nicht auf Grund eines allgemeinen ReImports
	 * @param objectId
	 * @param objectType
	 * @return
	 * @throws InterruptedException
	 */
	public boolean hasChange(String objectId, String objectType) throws InterruptedException {
		// Entries with a null changeType or objectType throw NullPointerException here, because
		// equals is called on the entry's field. A null objectId only matches entries whose
		// objectId is also null.
		getReadLock();
		try {
			for(ObjectChange c : this) {
				if(c.changeType.equals("change")) {
					
					// zwei null Objekte sind als Objekte dann mal gleich
					if(objectId == null && c.objectId == null && c.objectType.equals(objectType))
						return true;
					
					// gleiche IDs und gleicher Typ
					if(objectId != null && c.objectId != null &&
							c.objectType.equals(objectType) &&
							objectId.equals(c.objectId))
						return true;
				}
			}
			return false;
		} finally {
			releaseReadLock();
		}
	}
	
	/**
	 * Methode um einen ObjectChange von einer ObjectChanges Liste zurückzubekommen
	 * @param changeId Die ID des ObjectChanges
	 * @return Null wenn nicht gefunden
	 * @throws InterruptedException 
	 */
	public ObjectChange getById(int changeId) throws InterruptedException {
		getReadLock();
		try {
			for(ObjectChange g : this) {
				if(g.changeId == changeId)
					return g;
			} 
			return null;
		} finally {
			releaseReadLock();
		}
	}
	
	/**
	 * Holt sich den hoechsten ObjectChange in der Liste
	 * @return null wenn nichts drinnen ist
	 * @throws InterruptedException 
	 */
	public ObjectChange getMaxChange() throws InterruptedException {
		getReadLock();
		try {	
			ObjectChange c = null;
			int maxId = 0;
			for(ObjectChange p : this) {
				// The extra condition lets the first entry with id 0 be picked, so a list of only
				// zero ids still returns an entry. Negative ids are never picked, and ties keep
				// the first entry found.
				if(p.changeId > maxId || (p.changeId == 0 && maxId == 0)) {
					maxId = p.changeId;
					c = p;
				} 
			}
			return c;
		} finally {
			releaseReadLock();
		}
	}


	/**
	 * Methode um für ein bestimmtes Objekt den aktuellsten ObjectChange
	 * für jede Property zurückzubekommen
	 * @param objectId Die ID des Objekts
	 * @param objectType Der Objecttyp
	 * @return Eine Liste von ObjectChanges, immer nur einer pro Property
	 * @throws InterruptedException 
	 */
	public ObjectChangesList getMaxChanges(String objectId, String objectType) throws InterruptedException {
		// The lock is taken before the result list is built and before the try block. Iterating
		// from the end means the first entry seen per property is the newest one, and later
		// duplicates are skipped. The result order follows the HashMap and not the list order.
		getReadLock();
		ObjectChangesList result = new ObjectChangesList();
		try {
			ObjectChange c = null;
			ListIterator<ObjectChange> li = listIterator(size());
			Map<String, ObjectChange> map = new HashMap<String, ObjectChange>();
			while(li.hasPrevious()) {
				c = li.previous();
				if(c.changeType.equals("change")) {
					
					// einmal für ObjectProp Changes
					if(objectId == null && c.objectId == null) {
						if(c.objectType.equals(objectType)) {
							if(map.containsKey(c.property))
								continue;
							else
								map.put(c.property, c);
							continue;
						}
					}					
					else if(objectId != null && c.objectId != null) {
						if(c.objectType.equals(objectType)) {
							if(objectId.equals(c.objectId)) {
								if(map.containsKey(c.property))
									continue;
								else
									map.put(c.property, c);
							} 
						}
					}
				}
			} 
			// adde das Resultat
			result.addAll(map.values());
			return result;			
		} finally {
			releaseReadLock();
		}
	}

	
	/**
	 * Methode um einen ObjectChange aus einer ObjectChanges Liste zu löschen
	 * @param changeId Die ID des ObjectChanges
	 * @throws InterruptedException 
	 */
	public void removeById(int changeId) throws InterruptedException {
		// The lookup takes and releases the read lock before the write lock is taken. The entry
		// can therefore be removed by another thread in between; remove then does nothing.
		ObjectChange g = getById(changeId);
		
		getWriteLock();
		try {
			if(g != null)
				remove(g);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Ersetzt den ObjectChange, welcher die gleiche ID wie der übergebene
	 * hat
	 * @param propertyChange
	 * @throws InterruptedException 
	 */
	public void replace(ObjectChange propertyChange) throws InterruptedException {
		// The index is computed under the write lock. If no entry has this changeId, indexOf
		// returns -1 and remove(-1) throws.
		getWriteLock();
		try {
			int idx = indexOf(getById(propertyChange.changeId));
			remove(idx);
			add(idx, propertyChange);
		} finally {
			releaseWriteLock();
		}
	}

		
	/**
	 * Methode um sich alle delete Changes aus der Liste unabhängig von
	 * Objekttyp zu holen
	 */
	@XmlTransient
	public ObjectChangesList getDeletions() throws InterruptedException {
		getReadLock();
		try {
			ObjectChangesList resultList = new ObjectChangesList();
			for(ObjectChange c : this) {
				if(c.changeType.equals("delete")) 
					resultList.add(c);
			}
			return resultList;
		} finally {
			releaseReadLock();
		}
	}


	/**
	 * Methode um sich alle delete Changes aus der Liste für einen
	 * bestimmten Objekttyp zu holen
	 */
	@XmlTransient
	public ObjectChangesList getDeletions(String objectType) throws InterruptedException {
		getReadLock();
		try {
			ObjectChangesList resultList = new ObjectChangesList();
			for(ObjectChange c : this) {
				if(c.changeType.equals("delete") &&
						c.objectType.equals(objectType))
					resultList.add(c);
			}
			return resultList;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Methode um sich alle delete Changes für ein bestimmtes Objekt aus der 
	 * Liste zu holen (objectId, objectType)
	 */
	@XmlTransient
	public ObjectChangesList getDeletions(String objectId, String objectType) throws InterruptedException    {
		getReadLock();
		try {
			ObjectChangesList resultList = new ObjectChangesList();
			
			for(ObjectChange c : this) {
				// Null ids match null ids of the same type; otherwise both the id and the type
				// must be equal.
				if(c.changeType.equals("delete")) {
					
					// beide IDs sind NULL
					if(c.objectId == null && objectId == null) {
						if(c.objectType.equals(objectType))
							resultList.add(c);
						continue;
					}
					
					// jetzt noch den ObjectTyp und die IDs checken
					if((c.objectId != null && objectId != null &&
						c.objectId.equals(objectId)) &&	c.objectType.equals(objectType))
							resultList.add(c);					
			}
		}
			return resultList;
		} finally {
			releaseReadLock();
		}
	}
	
	
	
	/**
	 * Methode um sich alle add Changes aus der Liste zu holen
	 */
	@XmlTransient
	public ObjectChangesList getAdds() throws InterruptedException {
		getReadLock();
		try {
			ObjectChangesList resultList = new ObjectChangesList();
			for(ObjectChange c : this) {
				if(c.changeType.equals("add")) 
					resultList.add(c);
			}
			return resultList;
		} finally {
			releaseReadLock();
		}
	}
	
	
	/**
	 * Methode um sich die jüngste Änderung für eine bestimmte 
	 * Objekteigenschaft zu holen
	 */
	@XmlTransient
	public ObjectChange getPropertyChange(String property) throws InterruptedException {
		// Searches backwards so that the most recently appended change for the property wins. An
		// entry with a null property throws here.
		getReadLock();
		try {			
			ObjectChange c = null;
			ListIterator<ObjectChange> li = this.listIterator(this.size());
			while(li.hasPrevious()) {
				c = li.previous();
				if(c.changeType.equals("change") &&
						c.property.equals(property))
					return c;
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Methode um sich alle ObjectChange Objekte in einer ObjectChangesList
	 * zu holen, die unsynchronisiert sind
	 * @return Liste von ObjectChange, die unsynchronisiert sind
	 * @throws InterruptedException 
	 */
	@XmlTransient
	public ObjectChangesList getUnsynced(boolean force, Timestamp syncTime) throws InterruptedException {
		getReadLock();
		try {
			ObjectChangesList resultList = new ObjectChangesList();
			for(ObjectChange c : this) {
				if(c.needsSync(force, syncTime)) 
					resultList.add(c);
			}
			return resultList;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Methode um einen neuen PropertyChange zu adden
	 */
	public void addPropertyChange(String objectId, String objectType, String property, String userId) {
		// add is called without taking the write lock, so callers must hold the lock or make sure
		// there is no concurrent access.
		ObjectChange change = new ObjectChange(objectId, objectType, "change", property,userId);
		// The constructor already sets the timestamp, so this call only refreshes it to the same
		// or a later moment.
		change.updateTimestamp();
		add(change);
	}

	/**
	 * Methode um einen neuen PropertyChange zu adden
	 */
	public void addPropertyChange(String objectId, String objectId2, String objectType, String property,String userId) {
		ObjectChange change = new ObjectChange(objectId,objectId2, objectType, "change", property,userId);
		change.updateTimestamp();
		add(change);
	}

	
	/**
	 * Statische Methode um eine ObjectChangesList zu erzeugen. Das Objekt wird 
	 * dabei mit einem anderen, veränderten, Objekt verglichen
	 * @param objectId Die UUID des Objekts, z.B. eine ObjectID
	 * @param origObj Das alte Objekt
	 * @param changedObj das veränderte Objekt
	 * @return Eine Liste von ObjectChange
	 */
	public static ObjectChangesList buildChangesList(String objectId, Object origObj, Object changedObj,String userId) 
			throws NoSuchFieldException,SecurityException,IllegalAccessException	{
		ObjectChangesList changeList = new ObjectChangesList();
		String objectType = origObj.getClass().getSimpleName();
		return ObjectChangesList.buildChangesList(changeList, objectType, objectId, null, origObj, changedObj,userId);
	}

	/**
	 * Statische Methode um eine ObjectChangesList(objectId2 == null) zu erzeugen. 
	 * Das Objekt wird 
	 * dabei mit einem anderen, veränderten, Objekt verglichen
	 * @param objectId Die ID des Objekts, z.B. eine ObjectID
	 * @param origObj Das alte Objekt
	 * @param changedObj das veränderte Objekt
	 * @return Eine Liste von ObjectChange
	 */
	public static ObjectChangesList buildChangesList(ObjectChangesList changeList, String objectType, String objectId, Object origObj, Object changedObj,String userId) 
			throws NoSuchFieldException, SecurityException, IllegalAccessException {
		return buildChangesList(changeList,objectType,objectId, null, origObj, changedObj,userId);
	}

	
	/**
	 * Statische Methode um eine ObjectChangesList(objectId2 == null) zu erzeugen. 
	 * Das Objekt wird 
	 * dabei mit einem anderen, veränderten, Objekt verglichen
	 * @param objectId Die ID des Objekts, z.B. eine ObjectID
	 * @param origObj Das alte Objekt
	 * @param changedObj das veränderte Objekt
	 * @return Eine Liste von ObjectChange
	 */
	public static ObjectChangesList buildChangesList(ObjectChangesList changeList, String objectId, Object origObj, Object changedObj,String userId) 
			throws NoSuchFieldException, SecurityException, IllegalAccessException {
		String objectType = origObj.getClass().getSimpleName();
		return ObjectChangesList.buildChangesList(changeList, objectType, objectId, null, origObj, changedObj,userId);
	}


	
	/**
	 * Statische Methode um eine ObjectChangesList(objectId2 != null) zu erzeugen. 
	 * Das Objekt wird 
	 * dabei mit einem anderen, veränderten, Objekt verglichen
	 * @param objectId Die ID des Objekts, z.B. eine ObjectID
	 * @param origObj Das alte Objekt
	 * @param changedObj das veränderte Objekt
	 * @return Eine Liste von ObjectChange
	 */
	public static ObjectChangesList buildChangesList(ObjectChangesList changeList, String objectType, String objectId, String objectId2, Object origObj, Object changedObj,String userId) 
			throws NoSuchFieldException, SecurityException, IllegalAccessException {
	
		// beginne auf der aktuellsten Klassenebene
		Class<?> cls = origObj.getClass();
		
		// Walks the class and every superclass, so annotated fields that are inherited are
		// compared too. Each annotated field that differs produces one change entry, and two nulls
		// count as equal.
		while(cls != null) {
			Field[] fieldsToScan = cls.getDeclaredFields();	
				
		    for(Field field : fieldsToScan) 
		    	if(field.isAnnotationPresent(ObjectPropertyChange.class)){	
		    		
		    		Object valOrig = BeanUtils.getProperty(origObj, field);
		    		Object valNew = BeanUtils.getProperty(changedObj, field);
		    		
		    		// hat sich was geändert?
		    		if((valOrig != null) && (valNew != null)) {
		    			// Uses equals, so field types that do not override equals are compared by
		    			// identity and can report a change when nothing changed.
		    			if(!valOrig.equals(valNew))
		    				changeList.addPropertyChange(objectId, objectId2, objectType, field.getName(), userId);
		    			
		    		} else {
		    			// Exactly one side is null here, which counts as a change.
		    			if((valOrig != null) || (valNew != null)) 
		    				changeList.addPropertyChange(objectId, objectId2, objectType, field.getName(), userId);
		    		}	    		
		    }
		    cls = cls.getSuperclass();
		} 				
		    
		return changeList;
	}


	
	/**
	 * Methode um zwei Objekte zu synchronisieren. Sieht sich nur die PropertyChanges an. Synchronisiert
	 * dann auf Properties Ebene
	 * @param origObj Das originale Objekt
	 * @param origChangeList Liste der Änderungen im originalen Objekt
	 * @param changedObj Objekt was in der Datenbank bereits existiert und ggs. schon Änderungen dokumentiert hat
	 * @param changedChangeList Liste von Änderungen an dem Objekt was in der Datenbank existiert
	 * @return true wenn die DatenbankKopie verändert wurde
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	public static boolean syncPropertyChanges(Object origObj, ObjectChangesList origChangeList, Object changedObj, ObjectChangesList changedChangeList) 
			throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
		
		boolean changed = false;
		
		// For each entry in origChangeList, the newest change for that property is looked up in
		// both lists. The newer one wins: the value from origObj is copied only if the database
		// copy's change is strictly older, or if it has no change for that property. Equal
		// timestamps keep the database value.
		if(origChangeList.size() > 0) {
			
			// gehe alle property changes des originalen Objektes durch
			for(ObjectChange propchange : origChangeList) {
				// suche sich diesen property change nun in der Liste der aktuellen Änderungs-Objekte
				ObjectChange orig = origChangeList.getPropertyChange(propchange.property);
				// Assumes recordTimestamp is non-null on both changes. A "delete" or "add" entry
				// with a property that has no matching "change" has nothing to sync.
				if(orig == null)
					continue;
				ObjectChange change = changedChangeList.getPropertyChange(propchange.property);				
			
				// ok, das property wurde schon mal geändert
				// welches soll jetzt übernommen werden
				if(change != null) {
					// der aktuelle PropertyChange ist älter als der neue
					if(change.recordTimestamp.compareTo(orig.recordTimestamp) < 0) {
						// If the field no longer exists in the object, the database value is kept
						// silently.
						try {
							// die Datenbankkopie wird nun überschrieben
							BeanUtils.setProperty(changedObj, orig.property,BeanUtils.getProperty(origObj, orig.property));
							changed = true;

						// das property ist in dem objekt nicht mehr enthalten (dann die DB-Kopie nehmen)
						} catch (NoSuchFieldException e) { }
					}
				} // wenn im changed keine änderungen zu dieser property sind
				else
					try {
						BeanUtils.setProperty(changedObj, orig.property,BeanUtils.getProperty(origObj, orig.property));
						changed = true;
					// das property ist in dem objekt nicht mehr enthalten (dann die DB-Kopie nehmen)
					} catch (NoSuchFieldException e) { }
				
			}
			
		} 
		
		return changed;
	}

}
