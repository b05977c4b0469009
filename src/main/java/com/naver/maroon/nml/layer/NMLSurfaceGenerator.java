package com.naver.maroon.nml.layer;

import com.naver.maroon.nml.NMLSurface;

public interface NMLSurfaceGenerator {
   
   /**
    * Returns a new surface set up from this generator's own level and tiling settings.
    */
   NMLSurface createCompatibleSurface();
   
}
