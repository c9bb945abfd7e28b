/*
 * An activity form of the confirm window, started for a result. It reads the mode and the message
 * from the starting intent and sets the button captions by mode. It caps the message at half the
 * screen height and lets it scroll. A button press sets RESULT_OK or RESULT_CANCELED and finishes
 * the activity.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

/**
 * The window of the operate confirm.
 */
public class DialogConfirm extends Activity {
    public static final String EXTRA_OPERATE_MODE = "OperateMode";
    public static final String EXTRA_MESSAGE = "ConfirmMessage";
    OperateMode _operateMode;
    TextView _textMessage;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_confirm);
        initProperties();
        setViews();
        display();
    }

    @Override
    public boolean onKeyDown(int intKeyCode, KeyEvent keyEvent) {
        // The back key's down event is kept from the default Activity handling, which is what
        // turns back into onBackPressed, so the window ends through its buttons.
        if (intKeyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(intKeyCode, keyEvent);
    }

    void initProperties() {
        //Operate mode.
        _operateMode = (OperateMode) getIntent().getSerializableExtra(EXTRA_OPERATE_MODE);

        _textMessage = (TextView) findViewById(R.id.textMessage);
    }

    void setViews() {
        ResultClickListener resultClickListener = new ResultClickListener();

        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(resultClickListener);
        switch (_operateMode) {
            case READONLY:
                buttonCancel.setText(R.string.Back);
                break;
            default:
                buttonCancel.setText(R.string.Cancel);
                break;
        }

        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(resultClickListener);
        switch (_operateMode) {
            case CONFIRM:
                buttonOk.setText(R.string.Okay);
                break;
            case CLEAR:
                buttonOk.setText(R.string.Clear);
                break;
            default:
                //Unvisible OK button.
                findViewById(R.id.linearOk).setVisibility(View.GONE);
                break;
        }

        // Lets the message scroll once its height is capped below.
        _textMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
        _textMessage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int intMaxHeight = displayMetrics.heightPixels / 2;

                int intHeight = _textMessage.getHeight();

                _textMessage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (intMaxHeight < intHeight) {
                    _textMessage.setHeight(intMaxHeight);
                }

                _textMessage.setWidth(displayMetrics.widthPixels);
            }
        });
    }

    void display() {
        TextView textMessage = (TextView) findViewById(R.id.textMessage);
        // The message text comes straight from the EXTRA_MESSAGE extra.
        textMessage.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
    }

    class ResultClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.buttonOk:
                    setResult(RESULT_OK);
                    break;
                default:
                    setResult(RESULT_CANCELED);
                    break;
            }
            // finish returns the result just set to the caller.
            finish();
        }
    }

    public enum OperateMode {
        READONLY,
        CONFIRM,
        CLEAR
    }
}
