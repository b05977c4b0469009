/*
 * Identifies a sector by level, x, y and z-order, with field-by-field equality and a text form
 * such as 3: 10,20_0.
 */
package com.naver.map.gl;

public final class GLSectorKey {
  /**
   * The fields are public and mutable. Changing one after the key is stored in a hash collection
   * changes its hash, so the stored entry can no longer be found.
   */
  public int           fLevel;
  public long          fX;
  public long          fY;
  public int           fZOrder;

  public GLSectorKey(int level, long x, long y, int zOrder) {
    fLevel = level;
    fX = x;
    fY = y;
    fZOrder = zOrder;
  }

  public GLSectorKey(GLSectorKey sectorKey) {
    fLevel = sectorKey.fLevel;
    fX = sectorKey.fX;
    fY = sectorKey.fY;
    fZOrder = sectorKey.fZOrder;
  }

  @Override
  public final int hashCode() {
    // The hash is the product of all four fields, truncated to int. Equal keys get equal hashes,
    // but any key with a zero field, such as x 0, hashes to 0.
    return (int) (fLevel * fX * fY * fZOrder);
  }

  @Override
  public final boolean equals(Object obj) {
    // The cast has no type check, so a non-key argument throws ClassCastException and null throws
    // NullPointerException.
    GLSectorKey sk = (GLSectorKey) obj;
    return fLevel == sk.fLevel && fX == sk.fX && fY == sk.fY
        && fZOrder == sk.fZOrder;
  }

  @Override
  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(fLevel).append(": ").append(fX).append(",").append(fY)
        .append("_").append(fZOrder);
    return sb.toString();
  }
}
