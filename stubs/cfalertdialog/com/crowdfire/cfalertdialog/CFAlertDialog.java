/*
 * Stand-in for the CFAlertDialog library (com.crowdfire.cfalertdialog), which no registry here
 * serves. It holds only what the app calls: a Builder that shows a real dialog with a title, a
 * message, tappable items and buttons, each of which calls the listener it was given.
 */
package com.crowdfire.cfalertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CFAlertDialog extends Dialog {

    public enum CFAlertStyle { NOTIFICATION, ALERT, BOTTOM_SHEET }

    public enum CFAlertActionStyle { DEFAULT, NEGATIVE, POSITIVE }

    public enum CFAlertActionAlignment { START, END, CENTER, JUSTIFIED }

    private CFAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final CFAlertDialog dialog;
        private final LinearLayout content;
        private final TextView title, message;
        private CFAlertStyle style = CFAlertStyle.ALERT;

        public Builder(Context context) {
            dialog = new CFAlertDialog(context);
            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(48, 48, 48, 48);
            title = new TextView(context);
            message = new TextView(context);
            content.addView(title);
            content.addView(message);
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(CharSequence text) {
            title.setText(text);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            message.setText(text);
            return this;
        }

        /** Each item is a row; tapping it calls listener with the item's index. */
        public Builder setItems(String[] items, final DialogInterface.OnClickListener listener) {
            for (int i = 0; i < items.length; i++) {
                final int which = i;
                TextView item = new TextView(dialog.getContext());
                item.setText(items[i]);
                item.setPadding(0, 24, 0, 24);
                item.setOnClickListener(v -> listener.onClick(dialog, which));
                content.addView(item);
            }
            return this;
        }

        /** A colour of -1 keeps the button's default. */
        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle actionStyle,
                                 CFAlertActionAlignment alignment, final DialogInterface.OnClickListener listener) {
            Button button = new Button(dialog.getContext());
            button.setText(text);
            if (textColor != -1) {
                button.setTextColor(textColor);
            }
            if (backgroundColor != -1) {
                button.setBackgroundColor(backgroundColor);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    alignment == CFAlertActionAlignment.JUSTIFIED ? LinearLayout.LayoutParams.MATCH_PARENT
                            : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = alignment == CFAlertActionAlignment.START ? Gravity.START
                    : alignment == CFAlertActionAlignment.CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.END;
            // In this stub actionStyle only picks the code the listener gets, BUTTON_NEGATIVE for
            // NEGATIVE and BUTTON_POSITIVE for every other style, and never changes how the button
            // looks, unlike CFAlertDialog, where the action style also sets the button's default
            // colours.
            button.setOnClickListener(v -> listener.onClick(dialog, actionStyle == CFAlertActionStyle.NEGATIVE
                    ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE));
            content.addView(button, params);
            return this;
        }

        public CFAlertDialog show() {
            dialog.setContentView(content);
            dialog.getWindow().setGravity(style == CFAlertStyle.BOTTOM_SHEET ? Gravity.BOTTOM
                    : style == CFAlertStyle.NOTIFICATION ? Gravity.TOP : Gravity.CENTER);
            dialog.show();
            return dialog;
        }
    }
}
