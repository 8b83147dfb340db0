/*
 * An ArrayList of history records that filters by free-text search and sorts by a named property,
 * reading values reflectively through BeanUtils so that one list type serves any record type.
 * getFiltered returns a new list and leaves this one unchanged. sortBy sorts this list in place
 * with StringSortComparator, which turns each value into a string before comparing.
 */
package components.agent.history;

import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Pattern;

public class HistoryList<T> extends ArrayList<T>{
	
	public HistoryList<T> getFiltered(Map<String, Object> filters) {
		
        String searchValue = filters.get("searchValue") == null ? "" : filters.get("searchValue").toString();
        HistoryList<T> resList = new HistoryList<T>();
		
		for (T n : this) {
			if(!StringUtils.isNullOrEmpty(searchValue)) {
				String fields1[] = new String[]{"name", "ipAddress", "hostName", "location", "macAddress", "contractNo", "customerNo", "customerName", "serviceId", "serialNo"};
				String fieldsExtra[] = new String[0];
				if(n.getClass().getSimpleName().equalsIgnoreCase("TicketHistory")) {
					fieldsExtra = new String[] {"ticketAlertCode", "ticketAlertCodeDesc", "ticketDisplayText", "ticketTrainingLevelDesc", "ticketServerityLevelDesc", "externalTicketId"};
				} else if(n.getClass().getSimpleName().equalsIgnoreCase("TonerOrderHistory")) {
					fieldsExtra = new String[] {"tonerOrderId", "orderRunId", "externalOrderId"};
				}else if(n.getClass().getSimpleName().equalsIgnoreCase("EventHistory")) {
					fieldsExtra = new String[] {"eventType", "eventLevel", "eventDescription"};
				}
				
				boolean foundFirst = false;
				for(String field : fieldsExtra) {
					try {
						Object val = BeanUtils.getProperty(n, field);
						if(val != null && String.valueOf(val).matches("(?i).*" + Pattern.quote(searchValue) + ".*")) {
							resList.add(n);
							foundFirst = true;
							break;		
						}
						
					} catch (Exception e) { }
				}
				if(!foundFirst) {
					// A property the record lacks, or one that is not a String here, throws and is
					// silently skipped, so it simply does not match.
					for(String field : fields1) {
						try {
							String val = (String) BeanUtils.getProperty(n, field);
							if(val != null && val.matches("(?i).*" + Pattern.quote(searchValue) + ".*")) {
								resList.add(n);
								break;		
							}
							
						} catch (Exception e) { }
					}
				}
			} else {
				resList.add(n);
			}
        }
		return resList;
	}
	
	/**
	 * Compares two records by the string form of one property; ASC in any letter case sorts
	 * ascending, and any other direction sorts descending. A value that is missing, null or cannot
	 * be read becomes an empty string, which sorts first when ascending.
	 */
	public class StringSortComparator implements Comparator<T> {
		private String property;
		private String direction;
	    public StringSortComparator(String property, String direction){
	    	this.property = property;
	    	this.direction = direction;
	    }
	 
	    public int compare(T o1, T o2)  {
	    	String val1 = "";
	    	String val2 = "";
	    	switch(property.toLowerCase()) {
	    	// Description properties are read by calling the method of that exact name, with the
	    	// name's original casing, for example eventLevelDesc on EventHistory.
	    	case "tickettrainingleveldesc":
	    	case "alertcodedesc":
	    	case "alertgroupdesc":
	    	case "alertleveldesc":
	    	case "alerttrainingleveldesc":
	    	case "eventleveldesc":
	    	case "eventtypedesc":
	    	case "ticketalertgroupdesc":
	    	case "ticketserverityleveldesc":
		    	try {
		    		String desc1 = (String) BeanUtils.getMethodValue(o1, property);
		    		String desc2 = (String) BeanUtils.getMethodValue(o2, property);
		    		
		    		if(desc1 != null) val1 = desc1;
		    		if(desc2 != null) val2 = desc2;
				} catch (IllegalAccessException | SecurityException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
					e.printStackTrace();
				}
		    	break;

	    	case "ipaddress" :
				try {
					String ip1 = (String) BeanUtils.getProperty(o1, property);
					String ip2 = (String) BeanUtils.getProperty(o2, property);
					if(!StringUtils.isNullOrEmpty(ip1)) {
						String[] ips1 = ip1.split("\\.");
						val1 = String.format("%3s.%3s.%3s.%3s", ips1[0],ips1[1],ips1[2],ips1[3]);
					}
					if(!StringUtils.isNullOrEmpty(ip2)) {
						String[] ips2 = ip2.split("\\.");
						val2 = String.format("%3s.%3s.%3s.%3s", ips2[0],ips2[1],ips2[2],ips2[3]);
					}
				} catch (IllegalAccessException | NoSuchFieldException e1) {
				}
				break;
	    	case "tonercolorname" : 
				String desc1;
				try {
					// Sorts by the text of the tonerColor property; String.valueOf turns a null
					// into the text "null".
					desc1 = String.valueOf(BeanUtils.getProperty(o1, "tonerColor"));
					String desc2 = String.valueOf(BeanUtils.getProperty(o2, "tonerColor"));
					if((desc1 != null)) val1 = desc1;
					if((desc2 != null)) val2 = desc2;
				} catch (IllegalAccessException | SecurityException | NoSuchFieldException | IllegalArgumentException e) {
				}
				break;
			case "subunitdesc": 
				desc1 = null;
				String desc2 = null;
				try {
					desc1 = (String) BeanUtils.getMethodValue(o1, "getSubUnitDesc");
					desc2 = (String) BeanUtils.getMethodValue(o2, "getSubUnitDesc");
					if(desc1 != null) val1 = desc1;
					if(desc2 != null) val2 = desc2;
				} catch (IllegalAccessException | SecurityException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
				}
				break;
			default:
		    	try {
					Object op1 = BeanUtils.getProperty(o1, property);
					Object op2 = BeanUtils.getProperty(o2, property);
					// Integer and Long values are zero-padded to 12 digits so that string order
					// matches number order: 7 becomes 000000000007 and sorts before 000000000042.
					if((op1 != null) && ((op1.getClass() == Integer.class) || (op1.getClass() == Long.class))) {
						if (op1 != null) val1 = StringUtils.padLeft(op1.toString(), "0", 12);
					} else {
						if (op1 != null) val1 = op1.toString();
					}
					if((op2 != null) && ((op2.getClass() == Integer.class) || (op2.getClass() == Long.class))) {
						if (op2 != null) val2 = StringUtils.padLeft(op2.toString(), "0", 12);
					} else {
						if (op2 != null) val2 = op2.toString();
					}
				} catch (IllegalAccessException | NoSuchFieldException e) {
				}
	    	}
	    	
	    	if(direction.toUpperCase().equals("ASC")) {
	    		return val1.compareTo(val2); 
	    	} else {
	    		return val2.compareTo(val1);
	    	}
	    }
	}
	
	/**
	 * Uses only the first entry of the map, with its key as the property and its value as the
	 * direction; an empty map makes iterator().next() throw NoSuchElementException.
	 */
	public void sortBy(Map<String, String> sort) {
		Collections.sort(this, new StringSortComparator(sort.entrySet().iterator().next().getKey(), sort.entrySet().iterator().next().getValue()));
	}
}
