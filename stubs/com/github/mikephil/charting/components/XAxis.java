// Stand-in for the chart library's x axis (the library is not served here). This chart draws no
// x axis; only the flag is kept.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
