/*
 * Abstract subtype of NMLObject that adds no members of its own.
 */
package com.naver.maroon.nml.control;

import com.naver.maroon.nml.NMLObject;

public abstract class NMLControl extends NMLObject {

   private static final long serialVersionUID = -6303501098668327808L;
   
}
