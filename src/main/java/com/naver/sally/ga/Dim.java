/*
 * Keys for Google Analytics custom dimensions 1 to 3, which GA fills with complex name and
 * z-order.
 */
package com.naver.sally.ga;

import com.google.analytics.tracking.android.Fields;

public interface Dim {

    String
        COMPLEX_NAME = Fields.customDimension(1),
        Z_ORDER = Fields.customDimension(2),
        LAUNCH_PATH = Fields.customDimension(3);

}
