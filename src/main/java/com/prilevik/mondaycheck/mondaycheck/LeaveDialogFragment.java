/*
 * Shows a dialog that cannot be cancelled, where the user picks a leave type from a radio group or
 * types a custom one, and reports the choice to the hosting activity through
 * OnLeaveDialogFragmentListener. getInstance stores the operate mode and the starting leave text
 * in the arguments, and onCreate reads them back. onCreateDialog builds the view and, in edit
 * mode, preselects the radio button whose label matches the text, or falls back to the last
 * (custom) button. OK runs checkInput, which also overwrites _strLeaveText. Cancel and repeal
 * report fixed result codes. The button handlers do not dismiss the dialog themselves.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

//请假对话框控制器类
public class LeaveDialogFragment extends DialogFragment {
    public static final int MODE_NEW = 1;   //请假模式（新增）
    public static final int MODE_EDIT = 2;  //请假模式（编辑）
    /**
     * Result codes passed to onLeaveDialogResult: 11 after a valid OK in new mode, 12 after a
     * valid OK in edit mode, 10 on cancel, 13 on repeal.
     */
    public static final int RESULT_NEW_OK = 11;
    public static final int RESULT_CANCEL = 10;
    public static final int RESULT_EDIT_OK = 12;
    public static final int RESULT_EDIT_REPEAL = 13;
    /**
     * checkInput rejects trimmed custom text longer than this, so 100 characters pass and 101
     * fail.
     */
    final int OTHER_LEAVE_MAX_CHARS = 100;  //自定义请假类型的最大长度
    static final String EXTRA_NAME_OPERATE_MODE = "OperateMode";
    static final String EXTRA_NAME_LEAVE_TEXT = "LeaveText";
    /**
     * Assigned in onAttach; every button handler calls it without a null check.
     */
    OnLeaveDialogFragmentListener _onLeaveDialogFragmentListener;
    int _intOperateMode;    //操作模式（新单或编辑）
    EditText _editTextOther;
    RadioGroup _radioGroupLeave;
    /**
     * Starts as the text from getInstance, and checkInput overwrites it even when validation then
     * fails (blank custom text leaves it as "").
     */
    String _strLeaveText;   //该次的请假文字类型

    /**
     * Any mode other than MODE_NEW is treated as edit mode: the repeal button is wired and OK
     * reports RESULT_EDIT_OK. strLeaveText may be null, which skips preselection.
     */
    public static LeaveDialogFragment getInstance(int intDlgOperateFlag, String strLeaveText) {
        //参数：1. 该次的对话框操作类型(新增或编辑)  2. 该次的请假文字类型
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_NAME_OPERATE_MODE, intDlgOperateFlag);
        bundle.putString(EXTRA_NAME_LEAVE_TEXT, strLeaveText);
        LeaveDialogFragment leaveDialogFragment = new LeaveDialogFragment();
        leaveDialogFragment.setArguments(bundle);
        return leaveDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches do not close the dialog, so the three layout buttons are
        // the only way to produce a callback.
        setCancelable(false);
        // Arguments must have been set by getInstance; a fragment created any other way gets null
        // here and fails.
        _intOperateMode = getArguments().getInt(EXTRA_NAME_OPERATE_MODE);
        _strLeaveText = getArguments().getString(EXTRA_NAME_LEAVE_TEXT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dlg_leave_choose, null);
        //OK按钮
        Button btnOK = (Button) view.findViewById(R.id.btnOk);
        btnOK.setOnClickListener(new ClickListenerOK());
        //取消按钮
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new ClickListenerCancel());
        //撤销请假按钮
        if (MODE_NEW == _intOperateMode)  //新增模式
            view.findViewById(R.id.layoutRepealLeave).setVisibility(View.GONE);   //不显示布局
        else {  //编辑模式
            // In new mode the repeal layout is hidden and its button gets no listener.
            Button btnRepealLeave = (Button) view.findViewById(R.id.btnRepealLeave);
            btnRepealLeave.setOnClickListener(new ClickListenerRepeal());
        }
        //其他请假
        this._editTextOther = (EditText) view.findViewById(R.id.editTextOther);
        //请假单选组
        this._radioGroupLeave = (RadioGroup) view.findViewById(R.id.radioGroupLeave);
        // The listener is set before preselection so that setChecked below also enables or clears
        // the custom text field.
        this._radioGroupLeave.setOnCheckedChangeListener(new OnCheckedChangeListenerRadioGroupLeave());
        if (MODE_EDIT == this._intOperateMode && _strLeaveText != null) { //编辑模式并且有一个请假类型文字
            // The loop stops one short of the last child, which the fallback below treats as the
            // custom button. Example: with 5 children only indices 0 to 3 are compared.
            for (int i = 0; i < this._radioGroupLeave.getChildCount() - 1; i++) {
                View viewRadioGroupChild = this._radioGroupLeave.getChildAt(i);
                // Children are matched by simple class name, so other views in the group are
                // skipped rather than cast.
                if (viewRadioGroupChild.getClass().getSimpleName().contains("RadioButton")) { //如果是RadioButton视图
                    RadioButton radioButton = (RadioButton) viewRadioGroupChild;
                    // The match is exact and case-sensitive on the button label.
                    if (radioButton.getText().toString().equals(_strLeaveText)) {
                        radioButton.setChecked(true);
                        break;
                    }
                }
            }
            // A value of -1 means no preset label matched, so the stored text is shown as custom
            // text.
            if (this._radioGroupLeave.getCheckedRadioButtonId() < 0) {  //无选定RadioButton
                //默认选定最后一个按钮（自定义请假文字）
                RadioButton radioButton = (RadioButton) this._radioGroupLeave.getChildAt(this._radioGroupLeave.getChildCount() - 1);
                // Checking fires the group listener, which enables the field before setText fills
                // it.
                radioButton.setChecked(true);
                this._editTextOther.setText(_strLeaveText); //自定义请假文字
            }
        }
        // The builder gets no built-in buttons; all actions come from the inflated layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the callback interface, or this cast throws
        // ClassCastException.
        this._onLeaveDialogFragmentListener = (OnLeaveDialogFragmentListener)context;
    }

    /**
     * Returns true only when a button is checked and, for the custom option, the trimmed text is 1
     * to 100 characters long. Each failure shows a toast and returns false. Example: "  sick  "
     * becomes "sick" (4 characters) and passes, while "   " trims to "" and shows Message020.
     */
    boolean checkInput() {
        //检查输入状况
        boolean result = false;
        int intRadioButtonId = this._radioGroupLeave.getCheckedRadioButtonId();
        if (-1 == intRadioButtonId)   //无选定RadioButton
            Toast.makeText(this.getContext(), this.getString(R.string.Act_Main_Message003), Toast.LENGTH_SHORT).show();
        else {
            // The lookup is scoped to the group and can return null, which is handled like having
            // no selection.
            RadioButton radioButton = (RadioButton) this._radioGroupLeave.findViewById(intRadioButtonId);
            if (null == radioButton)
                Toast.makeText(this.getContext(), this.getString(R.string.Act_Main_Message003), Toast.LENGTH_SHORT).show();
            else {
                this._strLeaveText = radioButton.getText().toString();
                if (R.id.radioButtonOther == radioButton.getId()) {   //自定义请假文字
                    this._strLeaveText = this._editTextOther.getText().toString().trim();
                    if (this._strLeaveText.length() == 0)
                        Toast.makeText(this.getContext(), this.getString(R.string.Act_Main_Message020), Toast.LENGTH_SHORT).show();
                    else if (OTHER_LEAVE_MAX_CHARS < this._strLeaveText.length())
                        Toast.makeText(this.getContext(), this.getString(R.string.Act_Main_Message021), Toast.LENGTH_SHORT).show();
                    else result = true;
                } else result = true;
            }
        }
        return result;
    }


    //Interface
    public interface OnLeaveDialogFragmentListener {
        //LeaveDialogFragment的Callback interface
        void onLeaveDialogResult(int intResult, String strLeave);

    }

    //Class
    //OK按钮 ClickListener
    private class ClickListenerOK implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // When validation fails the toast has already been shown, and no callback is made, so
            // the dialog stays open.
            if (LeaveDialogFragment.this.checkInput()) {
                int resultCode;
                if (MODE_NEW == LeaveDialogFragment.this._intOperateMode) //新增模式
                    resultCode = LeaveDialogFragment.this.RESULT_NEW_OK;
                else //编辑模式
                    resultCode = LeaveDialogFragment.this.RESULT_EDIT_OK;
                LeaveDialogFragment.this._onLeaveDialogFragmentListener.onLeaveDialogResult(resultCode, LeaveDialogFragment.this._strLeaveText); //调用Callback
            }
        }
    }

    //取消Button ClickListener
    private class ClickListenerCancel implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Cancel always reports a null leave text.
            LeaveDialogFragment.this._onLeaveDialogFragmentListener.onLeaveDialogResult(LeaveDialogFragment.this.RESULT_CANCEL, null);
        }
    }

    //撤销请假 ClickListener
    private class ClickListenerRepeal implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Reports the leave text the dialog opened with; a rejected OK press may have replaced
            // _strLeaveText.
            LeaveDialogFragment.this._onLeaveDialogFragmentListener.onLeaveDialogResult(LeaveDialogFragment.this.RESULT_EDIT_REPEAL, getArguments().getString(EXTRA_NAME_LEAVE_TEXT));
        }
    }

    //请假单选组 CheckedChangeListener
    private class OnCheckedChangeListenerRadioGroupLeave implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int intCheckedId) {
            // Choosing the custom option enables and focuses the text field. Choosing any preset
            // disables it and discards text already typed there.
            if (R.id.radioButtonOther == intCheckedId) {
                LeaveDialogFragment.this._editTextOther.setEnabled(true);
                LeaveDialogFragment.this._editTextOther.requestFocus();
            } else {
                LeaveDialogFragment.this._editTextOther.setEnabled(false);
                LeaveDialogFragment.this._editTextOther.setText("");
            }
        }
    }
}
