/*
 * XML root list of FleetEvent items on the ReadWriteLockList base.
 */
package components.common.events;

import components.common.objects.ReadWriteLockList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FleetEventList extends ReadWriteLockList<FleetEvent> {

}
