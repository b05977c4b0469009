/*
 * Keeps an ordered list of rules and passes on their changes. Adding a rule registers this style
 * as its change listener, and removing one unregisters it; each of these also fires the style's
 * own change event. nmlChanged re-fires whatever a rule reports, so listeners on the style hear
 * about edits made inside any rule.
 */
package com.naver.maroon.nml.style;

import com.naver.maroon.nml.NMLChangeListener;
import com.naver.maroon.nml.NMLObject;
import com.naver.maroon.nml.NMLSpec;
import com.naver.maroon.nml.util.NMLVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NMLFeatureStyle extends NMLObject implements NMLChangeListener {
   private static final long serialVersionUID = 8756583346037007304L;

   @NMLSpec(updateListener = true)
   private List<NMLRule> fRules = new ArrayList<NMLRule>();

   public List<NMLRule> getRules() {
      return Collections.unmodifiableList(fRules);
   }

   public void add(int index, NMLRule nmlRule) {
      fRules.add(index, nmlRule);
      nmlRule.addNMLChangeListener(this);
      fireNMLChange();
   }

   public void add(NMLRule nmlRule) {
      if (fRules.add(nmlRule)) {
         nmlRule.addNMLChangeListener(this);
         fireNMLChange();
      }
   }

   public void remove(int index) {
      NMLRule rule = fRules.remove(index);
      if (rule != null) {
         rule.removeNMLChangeListener(this);
         fireNMLChange();
      }
   }

   /**
    * Removes the first element equal under NMLRule.equals, which compares title, else flag and
    * filter, so it need not be the same instance as the argument.
    */
   public void remove(NMLRule rule) {
      if (fRules.remove(rule)) {
         rule.removeNMLChangeListener(this);
         fireNMLChange();
      }
   }

   public int indexOf(NMLRule rule) {
      return fRules.indexOf(rule);
   }

   public void nmlChanged(NMLObject object) {
      fireNMLChange();
   }

   public void accept(NMLVisitor visitor) {
      visitor.visit(this);
      accept(visitor, fRules);
   }

}
