/*
 * Runtime annotation that ties a field to a view id and opts it into listener kinds; each boolean
 * flag switches one listener kind on, and its paired string holds the handler method name.
 */
package cn.mellerex.framework.android.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * RUNTIME retention keeps the annotation visible to reflection while the app runs; without it,
 * getAnnotation would find nothing.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewItem {
    int id();

    boolean clickable() default false;

    String clickMethod() default "onClick";

    boolean itemClickable() default false;

    String itemClickMethod() default "onItemClick";

    boolean itemSelectable() default false;

    String itemSelectedMethod() default "onItemSelected";

    boolean itemLongClickable() default false;

    String itemLongClickMethod() default "onItemLongClick";

    boolean groupClickable() default false;

    String groupClickMethod() default "onGroupClick";

    boolean childClickable() default false;

    String childClickMethod() default "onChildClick";

    boolean checkChangeable() default false;

    String checkChangeMethod() default "onCheckedChanged";
}
