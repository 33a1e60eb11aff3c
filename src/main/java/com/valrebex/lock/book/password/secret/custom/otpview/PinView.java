package com.valrebex.lock.book.password.secret.custom.otpview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry field for the 4-digit code sent by e-mail: digits only, at most 4.
 */
public class PinView extends AppCompatEditText {

    private static final int CODE_LENGTH = 4;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Number keyboard and digits only.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces any filters from XML, including maxLength. Typed or pasted text is cut at 4
        // characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
    }
}
