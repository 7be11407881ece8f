/*
 * Builds in-app dialogs in three ways. showCustonAlertDialog puts any caller layout into a support
 * AlertDialog, attaches up to three click listeners by view id, shows the dialog and returns it.
 * Builder collects a title, a message and up to three button texts and listeners; create() then
 * inflates R.layout.custom_dialog into a themed CustomDialog, hides the parts that were not set,
 * wires the buttons and returns the dialog without showing it. OrangeButtonDialogBuilder shows a
 * two-button message dialog built from R.layout.dialog_use_coupon and returns nothing, so only its
 * buttons or the back key can close it.
 */
package com.bravovio.wm.client.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravovio.wm.client.R;

public class CustomDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.create(), which passes R.style.CustomDialog as
     * the theme.
     */
    private CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each id is an Object that is cast to Integer before findViewById, so a non-null id must hold
     * an Integer view id. A null id skips that button, and a null listener leaves the found view
     * without a handler. Non-null ids paired with non-null listeners must name views in layoutId.
     * The listeners do not close the dialog, so callers keep the returned Dialog and dismiss it
     * themselves.
     */
    public static Dialog showCustonAlertDialog(Context context, boolean canCancel, int layoutId, Object ids, Object ido,
                                               Object idt, View.OnClickListener confirmClickListener, View.OnClickListener cancelClickListener,
                                               View.OnClickListener thirdClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(layoutId, null, false);
        builder.setView(view);
        // With canCancel false, neither the back key nor an outside touch closes the dialog, so
        // only the caller's listeners can.
        builder.setCancelable(canCancel);
        // create() builds the dialog without showing it, so every listener is attached before
        // show() makes it visible at the end.
        Dialog dialog = builder.create();

        if (ids != null) {
            View confirm = view.findViewById((Integer) ids);
            if (confirmClickListener != null) {
                confirm.setOnClickListener(confirmClickListener);
            }
        }

        if (ido != null) {
            View cancel = view.findViewById((Integer) ido);
            if (cancelClickListener != null) {
                cancel.setOnClickListener(cancelClickListener);
            }
        }

        if (idt != null) {
            View third = view.findViewById((Integer) idt);
            if (thirdClickListener != null) {
                third.setOnClickListener(thirdClickListener);
            }
        }
        dialog.show();
        return dialog;
    }

    /**
     * Fluent builder: each setter stores a value and returns this so calls can chain, and nothing
     * is inflated until create(). The int overloads resolve their text through the context at call
     * time. Calling a button setter again replaces both its text and its listener.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private String neutral_btnText;
        private String confirm_btnText;
        private String cancel_btnText;
        private DialogInterface.OnClickListener neutral_btnClickListener;
        private DialogInterface.OnClickListener confirm_btnClickListener;
        private DialogInterface.OnClickListener cancel_btnClickListener;
        /**
         * Listener run when the dialog is cancelled, for example by the back key, and handed
         * DialogInterface.BUTTON_NEUTRAL as its which argument.
         */
        private DialogInterface.OnClickListener backCancel;
        private View contentView;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int confirm_btnText,
                                         DialogInterface.OnClickListener listener) {
            this.confirm_btnText = (String) context
                    .getText(confirm_btnText);
            this.confirm_btnClickListener = listener;
            return this;
        }

        public Builder setBackCancel(DialogInterface.OnClickListener listener) {
            this.backCancel = listener;
            return this;
        }

        public Builder setPositiveButton(String confirm_btnText,
                                         DialogInterface.OnClickListener listener) {
            this.confirm_btnText = confirm_btnText;
            this.confirm_btnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int cancel_btnText,
                                         DialogInterface.OnClickListener listener) {
            this.cancel_btnText = (String) context
                    .getText(cancel_btnText);
            this.cancel_btnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String cancel_btnText,
                                         DialogInterface.OnClickListener listener) {
            this.cancel_btnText = cancel_btnText;
            this.cancel_btnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int neutral_btnText,
                                        DialogInterface.OnClickListener listener) {
            this.neutral_btnText = (String) context
                    .getText(neutral_btnText);
            this.neutral_btnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutral_btnText,
                                        DialogInterface.OnClickListener listener) {
            this.neutral_btnText = neutral_btnText;
            this.neutral_btnClickListener = listener;
            return this;
        }


        /**
         * Each button that has text gets a click handler. The handler first passes the dialog and
         * that button's DialogInterface.BUTTON_* code to the stored listener, then dismisses; with
         * no listener it only dismisses. The dialog is returned unshown, so callers can change it
         * first, for example with setCancelable(false).
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
            View layout = inflater.inflate(R.layout.custom_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // Blank titles collapse the title view: "   " trims to length 0 and is hidden with
            // GONE. A null title is hidden the same way, and setText above has already shown it as
            // empty text.
            if (title == null || title.trim().length() == 0) {
                ((TextView) layout.findViewById(R.id.title)).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.title)).setVisibility(View.VISIBLE);
            }

            // set the neutral button
            if (neutral_btnText != null &&
                    confirm_btnText != null &&
                    cancel_btnText != null) {
                ((Button) layout.findViewById(R.id.neutral_btn)).setText(neutral_btnText);
                // The listener runs before dismiss(), so it can still read the views of the open
                // dialog.
                if (neutral_btnClickListener != null) {
                    ((Button) layout.findViewById(R.id.neutral_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    neutral_btnClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEUTRAL);
                                    dialog.dismiss();
                                }
                            });
                } else {
                    ((Button) layout.findViewById(R.id.neutral_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // Reached when any of the three texts is null, for example a dialog with only
                // confirm and cancel text. The neutral button and its single_line divider are set
                // to GONE, so they take no space in the button row.
                layout.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
                layout.findViewById(R.id.single_line).setVisibility(View.GONE);
            }
            //when click the back key will callback
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The parameter shadows the outer dialog but is the same object. backCancel
                    // receives BUTTON_NEUTRAL, the same which code the neutral button sends, so
                    // one listener used for both cannot tell them apart by that argument.
                    dialog.dismiss();
                    if (backCancel != null) {
                        backCancel.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                }
            });
            // set the confirm button
            if (confirm_btnText != null) {
                ((Button) layout.findViewById(R.id.confirm_btn)).setText(confirm_btnText);
                // The confirm button reports DialogInterface.BUTTON_POSITIVE to its listener.
                if (confirm_btnClickListener != null) {
                    ((Button) layout.findViewById(R.id.confirm_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    confirm_btnClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                    dialog.dismiss();
                                }
                            });
                } else {
                    ((Button) layout.findViewById(R.id.confirm_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
                // Without a confirm button, the cancel button stands alone. The second_line
                // divider is removed, and cancel takes the single-button background.
                layout.findViewById(R.id.second_line).setVisibility(View.GONE);
                layout.findViewById(R.id.cancel_btn).setBackgroundResource(R.drawable.alert_single_btn_select);

            }
            // set the cancel button
            if (cancel_btnText != null) {
                ((Button) layout.findViewById(R.id.cancel_btn)).setText(cancel_btnText);
                // The cancel button reports DialogInterface.BUTTON_NEGATIVE to its listener.
                if (cancel_btnClickListener != null) {
                    ((Button) layout.findViewById(R.id.cancel_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    cancel_btnClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                    dialog.dismiss();
                                }
                            });
                } else {
                    ((Button) layout.findViewById(R.id.cancel_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // Mirrors the missing-confirm case, with confirm taking the single-button
                // background. If both texts are null, both buttons end up GONE.
                layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
                layout.findViewById(R.id.second_line).setVisibility(View.GONE);
                layout.findViewById(R.id.confirm_btn).setBackgroundResource(R.drawable.alert_single_btn_select);

            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // a custom content view is not added to the dialog body
            }

            // Installs the fully wired layout as the dialog's content. When no message was set,
            // the message view keeps the text defined in the layout.
            dialog.setContentView(layout);
            return dialog;
        }
    }

    /**
     * used by dialog use coupon
     */
    public static class OrangeButtonDialogBuilder {
        /**
         * A null leftText or rightText hides that button with GONE. Each click closes the dialog
         * first and then calls the caller's listener with the clicked view. The left button uses
         * cancel(); no cancel listener is set on this dialog, so cancel() closes it just as
         * dismiss() does.
         */
        public static void showOrangeDialog(Context context, boolean canCancel, String message,
                                            String leftText, String rightText,
                                            View.OnClickListener confirmClickListener, View.OnClickListener cancelClickListener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_use_coupon,
                    null, false);
            builder.setView(view);
            builder.setCancelable(canCancel);
            // Final because the click handlers below capture it in order to close it.
            final android.support.v7.app.AlertDialog dialog = builder.create();

            TextView tv_message = (TextView) view.findViewById(R.id.textViewMessage);
            Button btn_confirm = (Button) view.findViewById(R.id.buttonConfirm);
            Button btn_cancel = (Button) view.findViewById(R.id.buttonCancel);

            // A null message shows as empty text.
            tv_message.setText(message);
            // set the confirm button
            if (leftText != null) {
                btn_confirm.setText(leftText);
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        if (confirmClickListener != null)
                            confirmClickListener.onClick(v);
                    }
                });
            } else {
                btn_confirm.setVisibility(View.GONE);
            }

            // set the cancel button
            if (rightText != null) {
                btn_cancel.setText(rightText);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (cancelClickListener != null)
                            cancelClickListener.onClick(v);
                    }
                });
            } else {
                btn_cancel.setVisibility(View.GONE);
            }
            dialog.show();
        }
    }
}
