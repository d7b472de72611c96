/*
 * A concrete MyEditText that inflates the my_edit_text layout into itself on the first
 * onFinishInflate and then, through its notifier, calls onViewChanged. onViewChanged stores the
 * input layout, edit text and check icon. It sends the edit text's focus changes, editor actions
 * and text changes to the base class handlers, then applies the styling. fontProvider is taken
 * from SharedTypefaceProvider during construction, before inflation, so it is ready when
 * applyStyling needs it.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.platform.helper.SharedTypefaceProvider;
import com.lordedex.platform.leonidas.mmm.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyEditText_
    extends MyEditText
    implements OnViewChangedListener
{

    /**
     * Stops a repeated onFinishInflate call from inflating the layout again.
     */
    private boolean alreadyInflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public MyEditText_(Context context) {
        super(context);
        init_();
    }

    public MyEditText_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MyEditText_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.my_edit_text, this);
            viewNotifier.notifyViewChanged(new ViewFinder(this));
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view registers on viewNotifier only while it is swapped in, and the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set during construction so that applyStyling, which runs later from onViewChanged, can
        // load the typeface.
        fontProvider = SharedTypefaceProvider.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        inputLayout = ((TextInputLayout) hasViews.findViewById(R.id.text_input_layout));
        editText = ((EditText) hasViews.findViewById(R.id.edit_text));
        checkIcon = ((ImageView) hasViews.findViewById(R.id.iv_check));
        // The focus and editor listeners are attached only when the edit_text view exists.
        if (editText != null) {
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    MyEditText_.this.handleFocusChange(view, hasFocus);
                }
            });
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // The handler's result decides whether the editor action is consumed.
                    return MyEditText_.this.handleEditorAction(view, actionId);
                }
            });
        }
        // Each text change is sent to onTextEdited from afterTextChanged; the base method's body
        // is empty.
        final TextView editText = (TextView) hasViews.findViewById(R.id.edit_text);
        if (editText!= null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    MyEditText_.this.onTextEdited(s, editText);
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
            });
        }
        // Runs last because applyStyling uses all three child views assigned above.
        applyStyling();
    }

}
