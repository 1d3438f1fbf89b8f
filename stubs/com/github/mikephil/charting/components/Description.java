// Stand-in for the chart library's description label (the library is not served here). This chart
// does not draw it; the text is only kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
