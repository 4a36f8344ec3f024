/*
 * A styled modal dialog, built through its nested Builder, showing a title, an info text and two
 * buttons. The Builder inflates the layout and looks up its views once in its constructor; the
 * setters then write text into those views and store each button's dismiss flag and listener.
 * create() attaches click handlers that read those stored values only when a button is pressed,
 * then returns the same dialog instance each time it is called.
 */
package com.wellator.streetmap;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialog extends Dialog {

    private CustomDialog(Context context) {
        super(context);
    }

    private CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private CustomDialog mDialog;
        private View mLayout;

        private TextView tvTitle;
        private TextView tvInfo;
        private Button btnCancel;
        private Button btnConfirm;

        private View.OnClickListener mButtonCancelClickListener;
        private View.OnClickListener mButtonConfirmClickListener;

        /**
         * One flag per button: ldismiss for cancel and rdismiss for confirm. When true, a click
         * closes the dialog before the caller's listener runs.
         */
        private boolean ldismiss, rdismiss;

        public Builder(Context context) {
            // The dialog exists from construction, so every setter edits the views of this one
            // instance.
            mDialog = new CustomDialog(context, R.style.custom_dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.dialog_custom, null, false);
            // The layout is attached here and again with setContentView in create(), so the view
            // lookups below work before create() is called.
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            tvTitle = mLayout.findViewById(R.id.tv_title);
            tvInfo = mLayout.findViewById(R.id.tv_info);
            btnCancel = mLayout.findViewById(R.id.btn_cancel);
            btnConfirm = mLayout.findViewById(R.id.btn_confirm);
        }

        public Builder setTitle(String title) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * LinkMovementMethod lets clickable spans in the text respond to taps; the String overload
         * below does not set it.
         */
        public Builder setInfo(SpannableStringBuilder info, TextView.BufferType type) {
            tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
            tvInfo.setText(info, type);
            return this;
        }

        public Builder setInfo(String info) {
            tvInfo.setText(info);
            return this;
        }

        /**
         * Only the text is applied now; the flag and listener are stored until create() attaches
         * the click handler.
         */
        public Builder setButtonCancel(String text, boolean dismiss, View.OnClickListener listener) {
            btnCancel.setText(text);
            ldismiss = dismiss;
            mButtonCancelClickListener = listener;
            return this;
        }

        public Builder setButtonConfirm(String text, boolean dismiss, View.OnClickListener listener) {
            btnConfirm.setText(text);
            rdismiss = dismiss;
            mButtonConfirmClickListener = listener;
            return this;
        }

        /**
         * Each handler reads its listener when the button is clicked and calls it without a null
         * check, so the matching setButton method must be given a listener before that button can
         * be pressed.
         */
        public CustomDialog create() {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ldismiss)
                        mDialog.dismiss();
                    mButtonCancelClickListener.onClick(view);
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rdismiss)
                        mDialog.dismiss();
                    mButtonConfirmClickListener.onClick(view);
                }
            });
            mDialog.setContentView(mLayout);
            // With both calls, neither the back key nor a touch outside closes the dialog; only
            // the buttons can, through their dismiss flags.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
