/*
 * A compound input field made of a TextInputLayout, an EditText and a check icon, which validates
 * its text against rules set by attributes: required, exact length, a min-max length range and a
 * pattern picked by validationType. The constructors read the attributes. A subclass assigns the
 * child views and fontProvider after inflation and then calls applyStyling. Validation runs when
 * focus leaves the field, when Done or Next is pressed and on every isValid call. The show and
 * clear methods keep errorShown and valid in step.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.YoYo;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.res.StyleableAttrs;
import com.lordedex.platform.util.ImageUtils;

public class MyEditText extends RelativeLayout {
    /**
     * Namespace used to read the platform's imeOptions and inputType attributes straight off the
     * AttributeSet.
     */
    private static String ANDROID_NS="http://schemas.android.com/apk/res/android";
    TextInputLayout inputLayout;
    com.lordedex.platform.helper.TypefaceProvider fontProvider;
    EditText editText;
    ImageView checkIcon;

    boolean required;
    String hint;
    String errorMessage;

    /**
     * A value of -1 turns a rule off, and validate applies each rule only when its value differs
     * from -1.
     */
    int validationType = -1;
    int minLength = -1;
    int maxLength = -1;
    int exactLength = -1;

    int inputType;
    int imeOptions;

    /**
     * errorShown records that an error text is on screen. While it is set, the show methods keep
     * the first message instead of replacing it. hadFocus holds the previous focus state.
     */
    boolean errorShown;
    boolean hadFocus;
    /**
     * Starts true, so a field that has never been validated counts as valid.
     */
    boolean valid = true;

    /**
     * Reads no attributes, so no length limit or type is set.
     */
    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        readAttributes(attrs);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * Indexes 0 to 6 are positions in StyleableAttrs.MyEditText: hint, required, error message,
     * min, max, exact length and validation type. A missing integer defaults to -1, which turns
     * that rule off.
     */
    void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.MyEditText);
        try {
            hint = array.getString(0);
            errorMessage = array.getString(2);
            required = array.getBoolean(1, false);
            validationType = array.getInteger(6, -1);

            minLength = array.getInteger(3, -1);
            maxLength = array.getInteger(4, -1);
            exactLength = array.getInteger(5, -1);

            // If the attribute is absent, the defaults are IME_NULL and TYPE_NULL.
            imeOptions = attrs.getAttributeIntValue(ANDROID_NS, "imeOptions", EditorInfo.IME_NULL);
            inputType = attrs.getAttributeIntValue(ANDROID_NS, "inputType", InputType.TYPE_NULL);
        } finally {
            array.recycle();
        }
    }

    /**
     * Must run only after editText, inputLayout, checkIcon and fontProvider are all assigned,
     * because each is dereferenced here.
     */
    void applyStyling() {
        editText.setImeOptions(imeOptions);
        editText.setInputType(inputType);
        editText.setTypeface(fontProvider.loadTypeface());
        editText.setTextColor(getContext().getResources().getColor(R.color.material_grey700));
        editText.setHintTextColor(getContext().getResources().getColor(R.color.secondary));

        inputLayout.setHint(hint);
        ImageUtils.tint(getContext().getResources().getColor(R.color.primary), checkIcon);
    }

    void handleFocusChange(View v, boolean hasFocus) {
        // Only a change from focused to unfocused validates. Gaining focus, or a second
        // loss-of-focus event, does not.
        if (!hasFocus && hadFocus) {
            validate();
        }

        hadFocus = hasFocus;
    }

    void onTextEdited(Editable s, TextView editText) {

    }

    /**
     * Returns true only when Done or Next is pressed while the text is invalid. This consumes the
     * action, so focus does not move on, and the field shakes for 400 ms. Every other case returns
     * false and the default handling continues.
     */
    boolean handleEditorAction(TextView textView, int actionId) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            validate();

            if (!valid) {
                YoYo.with(com.daimajia.androidanimations.library.Techniques.Shake).duration(400L).playOn(editText);
                return true;
            }
        }

        return false;
    }

    /**
     * The required check comes first. After that, the error is cleared and the exact-length, range
     * and type checks run in turn, stopping at the first failure so only one error shows. For
     * example, with min 3 and max 5, the text "ab" gets the error "3-5 characters" and valid
     * becomes false.
     */
    void validate() {
        if (required && editText.getText().length() == 0) {
            valid = false;
            showRequiredError();
        } else {
            clearError();
            valid = true;
            if (exactLength != -1) {
                validateExactLength();
                if (!valid) {
                    return;
                }
            }

            // The range is checked only when both bounds are set, so a min or max on its own has
            // no effect.
            if (maxLength != -1 && minLength != -1) {
                validateLengthRange();
                if (!valid) {
                    return;
                }
            }

            if (validationType != -1) {
                validateByType();
            }
        }
    }

    private void validateExactLength() {
        if (editText.getText().toString().length() != exactLength) {
            showLengthError();
            valid = false;
        } else {
            clearError();
            valid = true;
        }
    }

    private void validateLengthRange() {
        // Both bounds are inclusive: with a range of 3 to 5, lengths 3, 4 and 5 pass.
        if (editText.getText().toString().length() >= minLength && editText.getText().toString().length() <= maxLength) {
            clearError();
            valid = true;
        } else {
            showRangeError();
            valid = false;
        }
    }

    private void validateByType() {
        String regex = null;

        // 0: e-mail, 1: digits, 2: letters and spaces, 3: URL
        switch (validationType) {
            case 0:
                regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
                break;
            case 1:
                regex = "\\d+";
                break;
            case 2:
                regex = "[A-Za-z ]*";
                break;
            case 3:
                regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
                break;
        }

        // Whitespace is removed before matching, so "12 34" passes the digits rule. matches needs
        // the whole string to fit the pattern.
        String fieldText = editText.getText().toString().replaceAll("\\s", "");
        if (fieldText.matches(regex)) {
            clearError();
            valid = true;
        } else {
            showInvalidError();
            valid = false;
        }
    }

    void clearError() {
        // The error text is cleared and the check icon animated only when an error was showing.
        // Otherwise just the flag is reset.
        if (errorShown) {
            inputLayout.setError("");
            YoYo.with(com.daimajia.androidanimations.library.Techniques.FadeIn).duration(400L).playOn(checkIcon);
        }

        errorShown = false;
    }

    void showInvalidError() {
        if (!errorShown) {
            inputLayout.setError(errorMessage);
        }

        checkIcon.setVisibility(View.GONE);
        errorShown = true;
    }

    void showLengthError() {
        if (!errorShown) {
            // For example, an exactLength of 10 shows "10 characters".
            inputLayout.setError(String.valueOf(exactLength) + " characters");
        }

        checkIcon.setVisibility(View.GONE);
        errorShown = true;
    }

    void showRequiredError() {
        if (!errorShown) {
            inputLayout.setError("Required");
        }

        checkIcon.setVisibility(View.GONE);
        errorShown = true;
    }

    void showRangeError() {
        if (!errorShown) {
            inputLayout.setError(String.valueOf(minLength) + "-" + String.valueOf(maxLength) + " characters");
        }

        checkIcon.setVisibility(View.GONE);
        errorShown = true;
    }

    /**
     * Unlike the other show methods, this one always replaces the message and shakes the field.
     * The next validate call recomputes valid and can clear this error.
     */
    public void showError(String message) {
        checkIcon.setVisibility(View.GONE);
        YoYo.with(com.daimajia.androidanimations.library.Techniques.Shake).duration(400L).playOn(editText);

        inputLayout.setError(message);
        errorShown = true;
        valid = false;
    }

    /**
     * Runs the full validation, so calling it can also put an error on screen.
     */
    public boolean isValid() {
        validate();
        return valid;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
