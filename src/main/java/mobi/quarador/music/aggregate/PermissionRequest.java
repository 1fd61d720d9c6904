/*
 * PermissionUtil finds the annotated method at runtime by reflection, hence RUNTIME retention. A
 * match on either element is enough, and -1 marks the element left unset.
 */
package mobi.quarador.music.aggregate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method to run again once every permission of the request with this code is granted.
 * The code is given as value or as requestCode.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionRequest {
    int value() default -1;

    int requestCode() default -1;
}
