package components.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;

/**
 * Reflection access to the fields of beans (including private and inherited ones).
 */
public class BeanUtils {

	/**
	 * The field of that name in the object's class or its super classes.
	 */
	public static Field getField(Object object, String name) throws NoSuchFieldException {
		// The search runs from the object's own class upwards, so a subclass field hides one of
		// the same name higher up.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				// Needed to reach private fields; it can fail for classes in modules that are not
				// open.
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static Object getProperty(Object object, Field field) throws IllegalAccessException {
		field.setAccessible(true);
		return field.get(object);
	}

	public static Object getProperty(Object object, String name) throws IllegalAccessException, NoSuchFieldException {
		return getProperty(object, getField(object, name));
	}

	/**
	 * Sets the field; a String or Number value is converted to a primitive, wrapper or enum field
	 * type.
	 */
	public static void setProperty(Object object, Field field, Object value) throws IllegalAccessException, NoSuchFieldException {
		field.setAccessible(true);
		Class<?> type = field.getType();
		if (value == null) {
			// A primitive field cannot hold null, so null leaves it unchanged.
			if (!type.isPrimitive())
				field.set(object, null);
			return;
		}
		field.set(object, convert(value, type));
	}

	public static void setProperty(Object object, String name, Object value) throws IllegalAccessException, NoSuchFieldException {
		setProperty(object, getField(object, name), value);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Object value, Class<?> type) {
		if (type.isInstance(value))
			return value;
		// A boxed value fits its primitive field as it is, because Field.set unboxes it.
		if (type.isPrimitive() && wrapper(type).isInstance(value))
			return value;
		// Trimmed before parsing, so " 42 " becomes 42 for an int field.
		String s = value.toString().trim();
		Class<?> t = type.isPrimitive() ? wrapper(type) : type;
		if (value instanceof Number || value instanceof String) {
			Number n = value instanceof Number ? (Number) value : null;
			// Numbers are narrowed by the Number methods, e.g. 300 into a byte gives 44. Strings
			// are parsed and throw NumberFormatException on bad text.
			if (t == Integer.class)
				return n != null ? n.intValue() : Integer.valueOf(s);
			if (t == Long.class)
				return n != null ? n.longValue() : Long.valueOf(s);
			if (t == Short.class)
				return n != null ? n.shortValue() : Short.valueOf(s);
			if (t == Byte.class)
				return n != null ? n.byteValue() : Byte.valueOf(s);
			if (t == Double.class)
				return n != null ? n.doubleValue() : Double.valueOf(s);
			if (t == Float.class)
				return n != null ? n.floatValue() : Float.valueOf(s);
			// From a number, any non-zero value is true. From a string, only "1" or "true" in any
			// case is true.
			if (t == Boolean.class)
				return n != null ? n.intValue() != 0 : Boolean.valueOf(s.equals("1") || s.equalsIgnoreCase("true"));
			// A number gives the char with that code. A string gives its first character, so an
			// empty string throws.
			if (t == Character.class)
				return n != null ? (char) n.intValue() : s.charAt(0);
			if (t == String.class)
				return value.toString();
			// The enum constant name must match exactly after trimming, otherwise
			// IllegalArgumentException.
			if (t.isEnum())
				return Enum.valueOf((Class<Enum>) t, s);
		}
		if (t == String.class)
			return value.toString();
		// A date is rebuilt as the field's date class from its millisecond time.
		if (value instanceof Date && Date.class.isAssignableFrom(t)) {
			long time = ((Date) value).getTime();
			if (t == java.sql.Timestamp.class)
				return new java.sql.Timestamp(time);
			if (t == java.sql.Date.class)
				return new java.sql.Date(time);
			return new Date(time);
		}
		// Values that could not be converted pass through unchanged; Field.set then throws if the
		// type does not fit.
		return value;
	}

	private static Class<?> wrapper(Class<?> type) {
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == char.class) return Character.class;
		// Non-primitive types are returned unchanged.
		return type;
	}

	private static boolean isSimple(Class<?> type) {
		return type.isPrimitive() || type.isEnum() || Number.class.isAssignableFrom(type) || type == String.class
				|| type == Boolean.class || type == Character.class || Date.class.isAssignableFrom(type);
	}

	private static boolean isCopied(Field field, boolean simpleOnly) {
		int mod = field.getModifiers();
		// Static and final fields are never copied.
		return !Modifier.isStatic(mod) && !Modifier.isFinal(mod) && (!simpleOnly || isSimple(field.getType()));
	}

	/**
	 * Copies the instance fields (not final ones) that are set in source into target.
	 */
	public static void copyObject(Object source, Object target) throws IllegalAccessException, NoSuchFieldException {
		copyObject(source, target, false);
	}

	/**
	 * Copies the fields that are set (not null) in source into target, so that what the source
	 * leaves out (e.g. an element missing from the XML it was read from) keeps its value.
	 * @param simpleOnly copy only primitive, wrapper, String, enum and date fields, no references to
	 *            other objects
	 */
	public static void copyObject(Object source, Object target, boolean simpleOnly) throws IllegalAccessException, NoSuchFieldException {
		// Only classes in the target's hierarchy that source is also an instance of are copied, so
		// source may be a super or sub class of target. Object's own fields are skipped.
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			if (!c.isInstance(source))
				continue;
			for (Field field : c.getDeclaredFields()) {
				if (isCopied(field, simpleOnly)) {
					field.setAccessible(true);
					Object value = field.get(source);
					// A null in source never clears the target. Primitive fields are never null,
					// so they are always copied, zeros included.
					if (value != null)
						field.set(target, value);
				}
			}
		}
	}

	/**
	 * Copies the fields of source into the fields of the same name and a fitting type of target,
	 * whatever their classes.
	 */
	public static void copyKnownProperties(Object source, Object target, boolean simpleOnly) throws IllegalAccessException, NoSuchFieldException {
		for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!isCopied(field, simpleOnly))
					continue;
				Field targetField;
				try {
					// The target field is looked up by name anywhere in the target's hierarchy;
					// names missing there are skipped.
					targetField = getField(target, field.getName());
				} catch (NoSuchFieldException e) {
					continue;
				}
				if (!isCopied(targetField, simpleOnly))
					continue;
				field.setAccessible(true);
				Object value = field.get(source);
				// No conversion here: a value of another type is silently skipped. Null clears a
				// reference field but leaves a primitive unchanged.
				if (value == null || targetField.getType().isInstance(value) || wrapper(targetField.getType()).isInstance(value))
					setProperty(target, targetField, value);
			}
		}
	}

	/**
	 * Result of the public no-argument method of that name.
	 */
	public static Object getMethodValue(Object object, String name) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return getMethodValue(object, name, new Class<?>[0], new Object[0]);
	}

	public static Object getMethodValue(Object object, String name, Class<?>[] parameterTypes, Object[] parameters)
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// getMethod finds only public methods, inherited ones included; an exception thrown by the
		// method arrives wrapped in InvocationTargetException.
		Method method = object.getClass().getMethod(name, parameterTypes);
		return method.invoke(object, parameters);
	}
}
