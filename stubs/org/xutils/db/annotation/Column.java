// Stand-in for xUtils3 (org.xutils): a field stored as a table column by DbManager.
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Unlike xUtils3, there are no property or autoGen attributes.
     */
    String name();

    /** True for the INTEGER PRIMARY KEY column; SQLite assigns the id when the field is 0 or null. */
    boolean isId() default false;
}
