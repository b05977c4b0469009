/*
 * Callback that receives the NMLObject whose change notification fired.
 */
package com.naver.maroon.nml;

public interface NMLChangeListener
{

    public void nmlChanged(NMLObject nmlObject);
}
