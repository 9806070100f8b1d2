// Stand-in for Jade's @WailaPlugin: marks a Jade plug-in class.
package snownee.jade.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface WailaPlugin {
    String value() default "";
}
