// Stand-in for RongCloud IMLib's MessageTag (not served by any registry): names a message type (its objectName) and how it is stored.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * flag: NONE = neither stored nor counted, ISPERSISTED = stored, ISCOUNTED = stored and counted as unread,
 * STATUS = a transient status message (not stored).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;
    int STATUS = 16;

    /**
     * This stub has no messageHandler element, unlike IMLib's MessageTag.
     */
    String value();

    int flag() default NONE;
}
