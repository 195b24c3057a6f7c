// Stand-in for xUtils3 (org.xutils): marks a method as the click handler of the given view ids.
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Event {
    /**
     * No parentId, setter or method attributes, unlike xUtils3.
     */
    int[] value();

    /** Listener type; only View.OnClickListener is supported. */
    Class<?> type() default View.OnClickListener.class;
}
