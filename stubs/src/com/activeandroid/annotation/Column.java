// Stand-in for ActiveAndroid's @Column (the ORM is not served by any registry): marks a field stored in the
// model's table; the column takes the given name, else the field's name.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name() default "";
}
