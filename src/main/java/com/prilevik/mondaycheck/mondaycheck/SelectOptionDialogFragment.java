/*
 * A dialog that cannot be cancelled, in which the user picks one option from a list of radio
 * buttons. A free-text note is required when the chosen option's code is "MC_OTHER". getInstance
 * packs the title, the options and any previous choice into the arguments; onCreate unpacks them,
 * and onCreateDialog builds one radio row per option, pre-checking the one that matches the
 * previous choice. The host must implement OnSelectOptionDialogFragmentListener, because onAttach
 * casts the context to it. OK passes the listener a new copy of the checked option once
 * checkInput() succeeds, and Cancel passes null.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectOptionDialogFragment extends DialogFragment {
    static final String EXTRA_NAME_TITLE_TEXT = "TitleText";
    static final String EXTRA_NAME_LIST_OPTION = "ListOption";
    static final String EXTRA_NAME_OPTION_SELECTED_PREVIOUSLY = "OptionSelectedPreviously";

    String _strTitleText;
    List<Option> _listOption;
    List<RadioButton> _listRadioButton;
    EditText _editTextOther;
    OnSelectOptionDialogFragmentListener _onSelectOptionDialogFragmentListener;
    Option _optionSelectedPreviously;
    Option _optionSelectedLater;

    public static SelectOptionDialogFragment getInstance(String strTitleText,
                                                         List<Option> listOption,
                                                         Option optionSelected){
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_NAME_TITLE_TEXT, strTitleText);
        // The cast requires a list whose runtime class is Serializable, such as ArrayList; any
        // other list throws ClassCastException here.
        bundle.putSerializable(EXTRA_NAME_LIST_OPTION, (Serializable) listOption);
        bundle.putSerializable(EXTRA_NAME_OPTION_SELECTED_PREVIOUSLY, optionSelected);
        SelectOptionDialogFragment selectOptionDialogFragment = new SelectOptionDialogFragment();
        selectOptionDialogFragment.setArguments(bundle);
        return selectOptionDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close the dialog, so the only way out is the OK
        // or Cancel button.
        setCancelable(false);
        _strTitleText = getArguments().getString(EXTRA_NAME_TITLE_TEXT);
        _listOption = (List<Option>)getArguments().getSerializable(EXTRA_NAME_LIST_OPTION);
        Serializable serializable = getArguments().getSerializable(EXTRA_NAME_OPTION_SELECTED_PREVIOUSLY);
        // The previous choice is optional; without it, no row starts checked.
        if(serializable != null) {_optionSelectedPreviously = (Option) serializable;}
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View viewDialog = inflater.inflate(R.layout.dlg_select_option, null);
        RadioGroup radioGroupOption = (RadioGroup)viewDialog.findViewById(R.id.radioGroupOption);
        _editTextOther = (EditText)viewDialog.findViewById(R.id.editTextOther);
        RadioButton radioButtonOption;
        TextView textTitle = (TextView) viewDialog.findViewById(R.id.textTitle);
        // The title view is removed from the layout when the title is null or empty.
        if (_strTitleText == null || _strTitleText.length() == 0) {
            textTitle.setVisibility(View.GONE);
        } else {
            textTitle.setText(_strTitleText);
        }
        _listRadioButton = new ArrayList<>();
        // Declared outside the loop so the last inflated row can still be reached after the loop
        // ends.
        View viewOption = null;
        for(Option option : _listOption){
            viewOption = inflater.inflate(R.layout.itm_option, null);
            radioButtonOption = (RadioButton)viewOption.findViewById(R.id.radioButtonOption);
            radioButtonOption.setText(option.display);
            // The tag carries the Option, so checkInput() and OptionClickListener can recover it
            // from the button.
            radioButtonOption.setTag(option);
            // Each button sits inside its own inflated row, not directly in the RadioGroup, so the
            // group does not make the buttons exclusive. OptionClickListener does that instead.
            radioButtonOption.setOnClickListener(new OptionClickListener());
            // matches() treats the previous code as a regular expression that must match the whole
            // code. For a previous "Other" choice, the saved note is restored, the field is
            // enabled and the cursor goes to the end.
            if(_optionSelectedPreviously != null &&
                    option.code.matches(_optionSelectedPreviously.code)){
                radioButtonOption.setChecked(true);
                if(option.code.matches(Option.CODE_OTHER)){
                    _editTextOther.setText(_optionSelectedPreviously.note);
                    _editTextOther.setEnabled(true);
                    _editTextOther.setSelection(_editTextOther.getText().length());
                }
            }
            _listRadioButton.add(radioButtonOption);
            // The note field is shown only when the list contains an option whose code matches
            // "MC_OTHER".
            if(option.code.matches(Option.CODE_OTHER)){
                _editTextOther.setVisibility(View.VISIBLE);
            }
            radioGroupOption.addView(viewOption);
        }
        // The last option has no separator line below it
        if(viewOption != null){viewOption.findViewById(R.id.imageViewLine).setVisibility(View.GONE);}
        viewDialog.findViewById(R.id.btnCancel).setOnClickListener(new CancelClickListener());
        viewDialog.findViewById(R.id.btnOk).setOnClickListener(new OKClickListener());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(viewDialog);
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener interface fails here with
        // ClassCastException.
        _onSelectOptionDialogFragmentListener = (OnSelectOptionDialogFragmentListener)context;
    }

    /**
     * Returns false with a toast when no buttons were built or none is checked. Otherwise it
     * stores a copy of the checked option in _optionSelectedLater.
     */
    boolean checkInput(){
        if(_listRadioButton == null){
            Toast.makeText(getContext(), getString(R.string.Frg_SelectOption_Message001), Toast.LENGTH_SHORT).show();
            return false;
        }else{
            Option option = null;
            for(RadioButton radioButton : _listRadioButton){
                if(radioButton.isChecked()){
                    option = (Option)radioButton.getTag();
                    break;
                }
            }
            if(option == null){
                Toast.makeText(getContext(), getString(R.string.Frg_SelectOption_Message001), Toast.LENGTH_SHORT).show();
                return false;
            }
            // A new Option is built, so entries in the original list are never changed; note stays
            // null unless the option is "Other".
            _optionSelectedLater = new Option();
            _optionSelectedLater.catalog = option.catalog;
            _optionSelectedLater.code = option.code;
            _optionSelectedLater.display = option.display;
            if(option.code.matches(Option.CODE_OTHER)){
                String strOtherText = _editTextOther.getText().toString().trim();
                // The note is trimmed first. For example, "  " becomes "", so focus moves to the
                // field and a toast naming the option's display text is shown.
                if(strOtherText.length() == 0){
                    _editTextOther.requestFocus();
                    String strMessage = String.format(getString(R.string.Frg_SelectOption_Message002), option.display);
                    Toast.makeText(getContext(), strMessage, Toast.LENGTH_SHORT).show();
                    return false;
                }
                _optionSelectedLater.note = strOtherText;
            }
        }
        return true;
    }

    /**
     * Serializable so options can travel in the fragment's argument Bundle.
     */
    static public class Option implements Serializable {
        public static final String CODE_OTHER = "MC_OTHER";
        String catalog;
        String code;
        String display;
        String note;
    }

    public interface OnSelectOptionDialogFragmentListener{
        void onSelectOptionDialogResult(Option option);
    }

    private class OKClickListener implements  View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(checkInput()) {
                _onSelectOptionDialogFragmentListener.onSelectOptionDialogResult(_optionSelectedLater);
            }
        }
    }

    private class CancelClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            _onSelectOptionDialogFragmentListener.onSelectOptionDialogResult(null);
        }
    }

    class OptionClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            for(RadioButton radioButton : _listRadioButton){
                // Checks only the clicked button and unchecks every other one.
                radioButton.setChecked(radioButton.equals(view));
            }
            Option option = (Option)view.getTag();
            if(option != null){
                // The note field is enabled only for "Other"; its text is kept when it is
                // disabled.
                _editTextOther.setEnabled(option.code.matches(Option.CODE_OTHER));
                _editTextOther.setSelection(_editTextOther.getText().length());
            }
        }
    }
}
