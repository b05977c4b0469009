/*
 * Field annotation read by NMLObject.adopt and initialized: adpot includes the field, tryCopy
 * shallow-copies it, and updateListener rewires change listeners.
 */
package com.naver.maroon.nml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NMLSpec
{
	public boolean adpot() default true;
	
	public boolean tryCopy() default true;
	
	public boolean updateListener() default false;
}
