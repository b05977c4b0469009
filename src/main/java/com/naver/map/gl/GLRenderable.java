/*
 * Lets a renderable decide, during sector loading, whether it takes a feature under the given
 * style rule and symbolizer.
 */
package com.naver.map.gl;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.nml.style.NMLRule;
import com.naver.maroon.nml.style.NMLSymbolizer;

public interface GLRenderable {

  public boolean acceptFeature(GLMapContext mc, GLSectorLoadingContext context,
      Feature feature, NMLRule rule, NMLSymbolizer symbolizer);
}
