/*
 * A dialog fragment that asks the user to confirm. getInstance passes its message and mode as
 * fragment arguments, so they are kept when the fragment is recreated. The mode picks the button
 * captions: READONLY shows only Back, CONFIRM shows Cancel and Okay, and CLEAR shows Cancel and
 * Clear. Pressing a button reports true or false to the hosting activity, which must implement
 * OnConfirmDialogFragmentListener.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialogFragment extends DialogFragment {
    public static final String EXTRA_OPERATE_MODE = "OperateMode";
    public static final String EXTRA_MESSAGE = "ConfirmMessage";
    OnConfirmDialogFragmentListener _onConfirmDialogFragmentListener;
    OperateMode _operateMode;
    String _strMessage;

    /**
     * Use this instead of the constructor; the mode is stored as a Serializable, which every enum
     * is.
     */
    public static ConfirmDialogFragment getInstance(OperateMode operationMode,
                                                    String strMessage) {
        Bundle bundleArgument = new Bundle();
        bundleArgument.putString(EXTRA_MESSAGE, strMessage);
        bundleArgument.putSerializable(EXTRA_OPERATE_MODE, operationMode);

        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setArguments(bundleArgument);
        return confirmDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelling off, back and touches outside do not close the dialog, so the answer has
        // to come from a button.
        setCancelable(false);

        // Arguments are read here, before onCreateDialog runs setViews, which switches on
        // _operateMode. A fragment built without getInstance has null arguments and throws here.
        initProperties();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent is null because the AlertDialog becomes the view's container.
        View viewDialog = getActivity().getLayoutInflater().inflate(R.layout.dlg_confirm, null);
        setViews(viewDialog);
        display(viewDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(viewDialog);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; any other host throws ClassCastException
        // on attach.
        _onConfirmDialogFragmentListener = (OnConfirmDialogFragmentListener) context;
    }

    void initProperties() {
        _operateMode = (OperateMode) getArguments().getSerializable(EXTRA_OPERATE_MODE);
        _strMessage = getArguments().getString(EXTRA_MESSAGE);
    }

    void setViews(View viewDialog) {
        ResultClickListener resultClickListener = new ResultClickListener();

        Button buttonCancel = (Button) viewDialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(resultClickListener);
        // Only READONLY labels this button Back; CONFIRM and CLEAR label it Cancel.
        switch (_operateMode) {
            case READONLY:
                buttonCancel.setText(R.string.Back);
                break;
            default:
                buttonCancel.setText(R.string.Cancel);
                break;
        }

        Button buttonOk = (Button) viewDialog.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(resultClickListener);
        // READONLY falls to default, which hides the whole OK row and leaves a single button.
        switch (_operateMode) {
            case CONFIRM:
                buttonOk.setText(R.string.Okay);
                break;
            case CLEAR:
                buttonOk.setText(R.string.Clear);
                break;
            default:
                //Unvisible OK button.
                viewDialog.findViewById(R.id.linearOk).setVisibility(View.GONE);
                break;
        }
    }

    void display(View viewDialog) {
        TextView textMessage = (TextView) viewDialog.findViewById(R.id.textMessage);
        textMessage.setText(_strMessage);
    }

    class ResultClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The OK button reports true; every other id, here the cancel button, reports false.
            switch (view.getId()) {
                case R.id.buttonOk:
                    _onConfirmDialogFragmentListener.onConfirmDialogFragmentResult(true);
                    break;
                default:
                    _onConfirmDialogFragmentListener.onConfirmDialogFragmentResult(false);
                    break;
            }
        }
    }

    public interface OnConfirmDialogFragmentListener {
        public void onConfirmDialogFragmentResult(boolean result);
    }

    public enum OperateMode {
        READONLY,
        CONFIRM,
        CLEAR
    }
}
