package com.naver.maroon.nml.style;

/**
 * Display oject(image, text, 3d model) can be decomflicted. 
 *
 * @see NMLImageSymbolizer
 * @see NMLTextSymbolizer
 * @see NMLPathTextSymbolizer
 * @see NMLModelSymbolizer
 */
public interface NMLFloatingSymbolizer {

}
