/*
 * Describes a 3D model symbol through three expressions, for its URI, type and local matrix, and
 * each setter fires a change event. It does not implement the change-listener interface, so no
 * child change is passed on from here. accept visits the symbolizer and then the expressions in
 * URI, type, matrix order.
 */
package com.naver.maroon.nml.style;

import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.nml.util.NMLVisitor;

/**
 * 3D Model Symbolizer
 *
 */
public class NMLModelSymbolizer extends NMLSymbolizer {
   private static final long serialVersionUID = -610007964437540113L;

   private Expression fURI;

   private Expression fType;

   private Expression fLocalMatrix;

   public void setURI(Expression uri) {
      fURI = uri;

      fireNMLChange();
   }

   public Expression getURI() {
      return fURI;
   }

   public Expression getLocalMatrix() {
      return fLocalMatrix;
   }

   public void setLocalMatrix(Expression localMatrix) {
      this.fLocalMatrix = localMatrix;
      fireNMLChange();
   }

   public void setType(Expression type) {
      this.fType = type;
      fireNMLChange();
   }

   public Expression getType() {
      return fType;
   }

   public void accept(NMLVisitor visitor) {
      visitor.visit(this);
      accept(visitor, fURI);
      accept(visitor, fType);
      accept(visitor, fLocalMatrix);
   }

}
