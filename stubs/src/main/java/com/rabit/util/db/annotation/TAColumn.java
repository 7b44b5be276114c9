// Stand-in for the Rabit TA database annotations (com.rabit.util.db.annotation): column name of a field.
package com.rabit.util.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TAColumn {
	String name();
}
