/*
 * Text-entry view that stands in for the game's keyboard input and forwards the text to native
 * code. It inserts newlines and performs deletions itself rather than leaving them to the widget.
 * Text reaches native code either on every change, when keyboardShowing is true and showReturnKey
 * is false, or once on the done action, when showReturnKey is true. Done, back, or restore each
 * report onDoneKeyPressed and, except for restore, ask the owning GameActivity to hide the
 * keyboard.
 */
package com.telrobex.app;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telrobex.JniApp;

//////////////////////////////////////////////////////////////////////////

class GameEditText extends EditText
{
    /**
     * Used only to hide the keyboard after the user finishes or cancels input.
     */
    private GameActivity activity;
    /**
     * The text watcher sends changes to native code only while this is true.
     */
    protected boolean keyboardShowing = false;
    /**
     * When true, each edit is held back and the whole text is sent once in callDone.
     */
    protected boolean showReturnKey = false;
    protected boolean displayNumpad = false;
    /**
     * Cleared by callDone and onRestore.
     */
    protected boolean dirty = false;

    //////////////////////////////////////////////////////////////////////////

    public GameEditText(final GameActivity newActivity, AttributeSet editTextAttributeSet)
    {
        // Uses the application context instead of the activity itself as the view's context.
        super(newActivity.getApplication(),editTextAttributeSet);
        activity = newActivity;
        setId(0);

        setCursorVisible(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        setBackgroundColor(Color.WHITE);
        setTextColor(Color.BLACK);

        setOnKeyListener( new OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter is handled here so that a newline replaces the selection. Returning true
                // keeps the widget from also handling the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    // Insert a newline in place of the current selection
                    int start = getSelectionStart();
                    int end   = getSelectionEnd();
                    String str = getText().toString();
                    String newLine = "\n";

                    if (str.length() == 0)
                    {
                        GameEditText.this.setText(newLine);
                        GameEditText.this.setSelection(newLine.length());
                    }
                    else
                    {
                        // Replaces the selected range with the newline: "abc" with a selection
                        // from 1 to 2 becomes "a\nc", and the cursor then goes to 2.
                        str = str.substring(0,start) + newLine + str.substring(end,str.length());
                        GameEditText.this.setText(str);

                        int selectionPos = start + newLine.length();
                        // The cursor goes after the newline. It is clamped to the end of the text
                        // when the length filter has cut what was set: for "ab" with a maximum of 2
                        // and the cursor at 2, the text stays "ab" and the cursor is set to 2.
                        if (selectionPos > length())
                            selectionPos = length();
                        GameEditText.this.setSelection(selectionPos);
                    }

                    return true;
                }
                else
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_DEL))
                {
                    if( GameEditText.this.getText().length() > 0 )
                    {
                        int start = getSelectionStart();
                        int end   = getSelectionEnd();
                        StringBuilder str = new StringBuilder(getText().toString());

                        // With no selection, removes the character before the cursor: "abc" with
                        // the cursor at 2 gives start 1, so the text becomes "ac" with the cursor
                        // at 1.
                        if( start == end )
                            start = end - 1;

                        // With the cursor at 0 and no selection, start is -1, and this guard skips
                        // the replace so nothing is deleted.
                        if( end > 0 ) {
                            str.replace(start, end, "");
                            GameEditText.this.setText(str.toString());
                            GameEditText.this.setSelection(start);
                        }
                    }
                    // Backspace is consumed even when nothing was deleted, so the widget never
                    // applies its own deletion.
                    return true;
                }
                else
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_HENKAN))
                {
                    // Swallow this key
                    return true;
                }

                return false;
            }
        });

        addTextChangedListener( new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) 
            {
                // Skipped in return-key mode, because callDone then sends the final text once.
                if ( keyboardShowing && !showReturnKey )
                {
                    JniApp.onReplaceText(s.toString());
                }
            }
        });

        setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Next is treated the same as done, so either action finishes input.
                if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                    (actionId == EditorInfo.IME_ACTION_NEXT))
                {
                    callDone();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Carries over only keyboardShowing and dirty. showReturnKey and displayNumpad go back to
     * false, and any length filter set on the other view is not copied.
     */
    public GameEditText(GameEditText other,final GameActivity newActivity, AttributeSet editTextAttributeSet)
    {
    	this(newActivity,editTextAttributeSet);
        keyboardShowing = other.keyboardShowing;
        dirty = other.dirty;
	}
    //////////////////////////////////////////////////////////////////////////
    public void setMaxLength(int length)
    {
        // Replaces every existing input filter with a single length filter.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        setFilters(FilterArray);
    }

    //////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // If back button pressed then just close the keyboard and return
        // as event handled so we don't leave activity.

        if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
        {
            // Reports that input was not completed before hiding the keyboard. Returning true
            // stops the back key from reaching the activity.
            JniApp.onDoneKeyPressed(false);
            activity.hideKeyboard(false);
            return true;
        }

        // Otherwise let it go on to the input method as usual

        return super.onKeyPreIme(keyCode, event);
    }

    //////////////////////////////////////////////////////////////////////////
    public void onRestore()
    {
        keyboardShowing = false;
        dirty = false;
        // Tells native code that input ended without completion, without hiding the keyboard.
        JniApp.onDoneKeyPressed(false);
    }

    //////////////////////////////////////////////////////////////////////////
    public void callDone()
    {
        dirty = false;

        // Done is reported before the final text is sent, and the keyboard is hidden last.
        JniApp.onDoneKeyPressed(true);
        if (showReturnKey) {
            JniApp.onReplaceText(getText().toString());
        }
        activity.hideKeyboard(true);
    }

    //////////////////////////////////////////////////////////////////////////
}
