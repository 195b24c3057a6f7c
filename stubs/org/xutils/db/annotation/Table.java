// Stand-in for xUtils3 (org.xutils): table name of an entity class stored by DbManager.
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    /**
     * Lacks the onCreated attribute of xUtils3.
     */
    String name();
}
