// Stand-in for App Inventor's @DesignerComponent annotation (App Inventor is served by no registry): only the
// elements this project's extensions use.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DesignerComponent {
  ComponentCategory category();
  int version() default 1;
  boolean nonVisible() default false;
  String iconName() default "";
  String description() default "";
}
