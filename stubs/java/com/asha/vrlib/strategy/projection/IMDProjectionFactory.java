// Stand-in for the 360° rendering library (it can't be had): the app's source of projections the
// library does not have itself. Returns null for a mode it does not make.
package com.asha.vrlib.strategy.projection;

public interface IMDProjectionFactory {
    AbsProjectionStrategy createStrategy(int mode);
}
