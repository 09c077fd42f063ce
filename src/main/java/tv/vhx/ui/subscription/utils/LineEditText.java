/*
 * A vertical stack of an edit text, a 2px line and a hidden error label, with the text checked by
 * a validator set from outside. Each edit either runs validate() at once or, when
 * validateWhileEditing is off, only clears the error; in both cases the text-changed action then
 * gets the new text. Pressing the keyboard's done key calls the editing-done action with the text
 * and the IME action id. Forms such as NewAccountStepView also call validate() on submit and use
 * the result it shows.
 */
package tv.vhx.ui.subscription.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import tv.vhx.R;

/**
 * A single-line text field with a line under it that turns red, with a message, when validate()
 * finds the text invalid. The field takes android:hint and android:inputType from the layout.
 */
public class LineEditText extends LinearLayout {

    private final EditText editText;
    private final View line;
    private final TextView errorView;

    private Function1<? super String, Boolean> textValidator;
    private Function1<? super String, Unit> onTextChangedAction;
    private Function2<? super String, ? super Integer, Unit> onEditingDoneAction;
    /**
     * True by default, so the text is validated on every edit.
     */
    private boolean validateWhileEditing = true;

    public LineEditText(Context context) {
        this(context, null);
    }

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        // Every field shows a done action on the keyboard, which the editor listener below
        // reports.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Sorted by attribute id, as obtainStyledAttributes needs.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.inputType, android.R.attr.hint});
        // Without android:inputType the field takes plain text.
        editText.setInputType(a.getInt(0, InputType.TYPE_CLASS_TEXT));
        editText.setHint(a.getText(1));
        a.recycle();
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        line = new View(context);
        // The line's height is 2 pixels, not 2dp.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 2));

        errorView = new TextView(context);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        errorView.setTextColor(Color.RED);
        errorView.setText(R.string.subscription_invalid_entry);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The field starts in the valid look, with a gray line and no error.
        showValid(true);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // By default an invalid field turns red while the user is still typing.
                if (validateWhileEditing) {
                    validate();
                } else {
                    // A fresh edit clears an earlier error until the next validation.
                    showValid(true);
                }
                if (onTextChangedAction != null) {
                    onTextChangedAction.invoke(getText());
                }
            }
        });
        // The action is consumed by returning true only when an editing-done action is set;
        // otherwise returning false leaves it to default handling.
        editText.setOnEditorActionListener((view, actionId, event) -> {
            if (onEditingDoneAction != null) {
                onEditingDoneAction.invoke(getText(), actionId);
                return true;
            }
            return false;
        });
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * EditText never returns null text, so an empty field gives an empty string.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public Function1<? super String, Boolean> getTextValidator() {
        return textValidator;
    }

    public void setTextValidator(Function1<? super String, Boolean> textValidator) {
        this.textValidator = textValidator;
    }

    public Function1<? super String, Unit> getOnTextChangedAction() {
        return onTextChangedAction;
    }

    public void setOnTextChangedAction(Function1<? super String, Unit> onTextChangedAction) {
        this.onTextChangedAction = onTextChangedAction;
    }

    public Function2<? super String, ? super Integer, Unit> getOnEditingDoneAction() {
        return onEditingDoneAction;
    }

    public void setOnEditingDoneAction(Function2<? super String, ? super Integer, Unit> onEditingDoneAction) {
        this.onEditingDoneAction = onEditingDoneAction;
    }

    public boolean getValidateWhileEditing() {
        return validateWhileEditing;
    }

    public void setValidateWhileEditing(boolean validateWhileEditing) {
        this.validateWhileEditing = validateWhileEditing;
    }

    /**
     * Runs the validator on the text and shows the result; no validator means valid.
     */
    public boolean validate() {
        // Boolean.TRUE.equals treats a null result from the validator as invalid.
        boolean valid = textValidator == null || Boolean.TRUE.equals(textValidator.invoke(getText()));
        showValid(valid);
        return valid;
    }

    /**
     * This is the only place the valid or invalid look is set: a gray line with the error hidden,
     * or a red line with the error shown.
     */
    private void showValid(boolean valid) {
        line.setBackgroundColor(valid ? Color.GRAY : Color.RED);
        errorView.setVisibility(valid ? GONE : VISIBLE);
    }
}
