/*
 * Marker annotation for fields with no members, kept at runtime so reflection can find the fields
 * that carry it.
 */
package components.agent.device;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface DeviceSwapProperty {

}
