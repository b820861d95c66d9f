/*
 * Builds a styled dialog from the values a Builder stores in a Parameter. The dialog keeps that
 * Parameter and reads it only in onCreate, when it sets its layout and fills or hides each view. A
 * null title or message hides its text view, and a null button text hides that button; when both
 * button texts are null the whole button row is hidden. Content comes from a given view first,
 * then from a layout id, and the content area is hidden when neither is set.
 */
package com.melriren.mobile.edusch.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;

/**
 * The app's own dialog: an optional title, message and content, and up to two buttons that close
 * the dialog after their listener ran. It is made by {@link Builder}; subclasses only change the
 * layout through {@link #getContentView()}, which must hold the views looked up in onCreate.
 */
public class Dialog extends android.app.Dialog {

    /**
     * Shared with the builder that made the dialog, so builder setters called after create() still
     * change what onCreate shows if it has not run yet.
     */
    private final Parameter Pt;

    protected Dialog(Parameter Pt) {
        super(Pt.context, R.style.common_dialog);
        this.Pt = Pt;
        // Parameter starts with cancelable true, so the dialog can be cancelled unless the builder
        // turned it off.
        setCancelable(Pt.cancelable);
    }

    /** Layout of the dialog. */
    protected int getContentView() {
        // A layout returned here must contain title, message, contentLayout, buttonPositive,
        // buttonNegative and layout_btns, because onCreate casts and uses each one without a null
        // check.
        return R.layout.abc_base_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        bindText((TextView) findViewById(R.id.title), Pt.title);
        bindText((TextView) findViewById(R.id.message), Pt.message);

        ViewGroup content = (ViewGroup) findViewById(R.id.contentLayout);
        // When both are set the view wins, because the two builder setters do not clear each
        // other.
        if (Pt.contentView != null) {
            content.addView(Pt.contentView);
        } else if (Pt.contentLayout != 0) {
            // Inflated straight into the content area (attach true), so the layout's root takes
            // its layout params from that container.
            getLayoutInflater().inflate(Pt.contentLayout, content, true);
        } else {
            content.setVisibility(View.GONE);
        }

        bindButton((Button) findViewById(R.id.buttonPositive), Pt.positiveText, Pt.positiveListener);
        bindButton((Button) findViewById(R.id.buttonNegative), Pt.negativeText, Pt.negativeListener);
        // Each button already hid itself for a null text; the row holding them is hidden too, and
        // GONE makes the empty row take no space.
        if (Pt.positiveText == null && Pt.negativeText == null) {
            findViewById(R.id.layout_btns).setVisibility(View.GONE);
        }
    }

    /**
     * Only a null text hides the view; any other text replaces what the layout put there.
     */
    private void bindText(TextView view, CharSequence text) {
        if (text == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    /**
     * Every shown button closes the dialog after its listener returns, so a listener cannot keep
     * it open, and a null listener gives a button that only closes it.
     */
    private void bindButton(Button button, CharSequence text, final View.OnClickListener listener) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }

    /**
     * What a {@link Builder} collected for the dialog.
     */
    public static class Parameter {
        private final Context context;
        /**
         * These stay null, zero or false unless a Builder setter fills them, and onCreate treats
         * null and zero as not set.
         */
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        private int contentLayout;
        private boolean cancelable = true;
        private CharSequence positiveText;
        private View.OnClickListener positiveListener;
        private CharSequence negativeText;
        private View.OnClickListener negativeListener;

        public Parameter(Context context) {
            this.context = context;
        }
    }

    /**
     * Collects the dialog's texts, content and buttons; every setter returns the builder.
     */
    public static class Builder {

        protected Parameter Pt;

        public Builder(Context context) {
            Pt = new Parameter(context);
        }

        public Builder setTitle(int titleId) {
            // The resource is resolved at once through the context, so the text is fixed when this
            // setter runs.
            return setTitle(Pt.context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            Pt.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(Pt.context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            Pt.message = message;
            return this;
        }

        /** Content inflated from a layout, shown between the message and the buttons. */
        public Builder setContentView(int layoutId) {
            Pt.contentLayout = layoutId;
            return this;
        }

        /** Content view shown between the message and the buttons. */
        public Builder setContentView(View view) {
            Pt.contentView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            Pt.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            return setPositiveButton(Pt.context.getText(textId), listener);
        }

        /**
         * Passing a null text removes the button again, since onCreate hides a button that has no
         * text.
         */
        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            Pt.positiveText = text;
            Pt.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            return setNegativeButton(Pt.context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            Pt.negativeText = text;
            Pt.negativeListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog around the same Parameter, so later builder changes also
         * reach dialogs that are created but not yet shown.
         */
        public Dialog create() {
            return new Dialog(Pt);
        }

        /**
         * Shows at once; keep the returned dialog to dismiss it later.
         */
        public Dialog show() {
            Dialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
