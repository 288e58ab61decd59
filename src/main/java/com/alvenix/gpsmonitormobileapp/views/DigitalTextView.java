/*
 * A TextView subclass with no behaviour of its own; both constructors pass straight through, the
 * attribute one allowing use in layout XML.
 */
package com.alvenix.gpsmonitormobileapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The speedometer's text.
 */
public class DigitalTextView extends TextView {

    public DigitalTextView(Context context) {
        super(context);
    }

    public DigitalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
