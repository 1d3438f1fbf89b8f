// Stand-in for the chart library's legend (the library is not served here). This chart draws no
// legend; only the flag is kept.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
