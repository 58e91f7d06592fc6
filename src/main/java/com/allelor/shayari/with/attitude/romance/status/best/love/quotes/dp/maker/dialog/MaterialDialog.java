/*
 * Turns the Builder's settings into an AlertDialog in the constructor: an optionally colored
 * title, a message, the cancelable flag, at most one content view, and the buttons. Items win over
 * an adapter, so the adapter is used only when no items are set. The dialog keeps the builder
 * itself, not copies of its fields. Because of that, button callbacks, list callbacks and button
 * colors are read from it later, when a button is clicked, a row is tapped or the dialog starts.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

/**
 * A platform AlertDialog set up from a Builder: a title, then a message, a list of items or a
 * RecyclerView adapter, and up to two buttons. A button runs its callback and then the dialog
 * closes, as AlertDialog buttons always do.
 */
public class MaterialDialog extends AlertDialog {

    /**
     * Read again after construction by onStart, onItemClick and the button lambdas.
     */
    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        if (builder.title != null) {
            // colored returns the title unchanged when no title color is set.
            setTitle(colored(builder.title, builder.titleColor));
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        setCancelable(builder.cancelable);
        if (builder.items != null) {
            ListView list = new ListView(getContext());
            // Radio rows are chosen whenever a single choice callback exists, even if a plain list
            // callback is also set.
            if (builder.singleChoiceCallback != null) {
                list.setAdapter(new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_list_item_single_choice, builder.items));
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // An index of -1 or past the end leaves no row checked; for example, 5 with 3
                // items.
                if (builder.selectedIndex >= 0 && builder.selectedIndex < builder.items.length) {
                    list.setItemChecked(builder.selectedIndex, true);
                }
            } else {
                list.setAdapter(new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_list_item_1, builder.items));
            }
            // Both kinds of list share one click handler.
            list.setOnItemClickListener(this::onItemClick);
            setView(list);
        } else if (builder.adapter != null) {
            RecyclerView recycler = new RecyclerView(getContext());
            recycler.setLayoutManager(builder.layoutManager != null
                    ? builder.layoutManager : new LinearLayoutManager(getContext()));
            recycler.setAdapter(builder.adapter);
            setView(recycler);
        }
        // A button is added only when its text is set, so onPositive without positiveText never
        // runs.
        if (builder.positiveText != null) {
            // The callback gets this dialog, not d. A button with no callback still shows and only
            // closes the dialog.
            setButton(BUTTON_POSITIVE, builder.positiveText, (d, w) -> {
                if (builder.onPositive != null) {
                    builder.onPositive.onClick(this, DialogAction.POSITIVE);
                }
            });
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (d, w) -> {
                if (builder.onNegative != null) {
                    builder.onNegative.onClick(this, DialogAction.NEGATIVE);
                }
            });
        }
    }

    /**
     * The buttons exist only once the dialog is created, so their colors are set here, during
     * show().
     */
    @Override
    protected void onStart() {
        super.onStart();
        // getButton returns null for a button that was never set, and setTextColor skips null.
        setTextColor(getButton(BUTTON_POSITIVE), builder.positiveColor);
        setTextColor(getButton(BUTTON_NEGATIVE), builder.negativeColor);
    }

    /**
     * A single choice row stays checked and the dialog stays open; the callback's return value is
     * ignored. A plain list row closes the dialog after its callback.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, because the adapter was built from the same array.
        CharSequence text = builder.items[position];
        if (builder.singleChoiceCallback != null) {
            builder.singleChoiceCallback.onSelection(this, view, position, text);
            return;
        }
        if (builder.listCallback != null) {
            builder.listCallback.onSelection(this, view, position, text);
        }
        dismiss();
    }

    /**
     * No dialog here has an input field, so this is always null.
     */
    public EditText getInputView() {
        return null;
    }

    /**
     * The window's root view, or null before the dialog has been created.
     */
    public View getView() {
        return getWindow().peekDecorView();
    }

    private static CharSequence colored(CharSequence text, Integer color) {
        if (color == null) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        // The span runs over the whole text, from 0 to its length.
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private static void setTextColor(Button button, Integer color) {
        if (button != null && color != null) {
            button.setTextColor(color);
        }
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    /**
     * Colors are color ints, not resource ids. A color left unset keeps the theme's color.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private Integer titleColor;
        private CharSequence content;
        private boolean cancelable = true;
        private CharSequence positiveText;
        private Integer positiveColor;
        private CharSequence negativeText;
        private Integer negativeColor;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private CharSequence[] items;
        /**
         * -1 means no row is checked.
         */
        private int selectedIndex = -1;
        private ListCallbackSingleChoice singleChoiceCallback;
        private ListCallback listCallback;
        private RecyclerView.Adapter<?> adapter;
        private RecyclerView.LayoutManager layoutManager;

        public Builder(Context context) {
            this.context = context;
        }

        public final Context getContext() {
            return context;
        }

        public Builder title(int titleRes) {
            // getText keeps any styling in the resource text.
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder positiveText(int textRes) {
            // The text is resolved right away with the builder's context.
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeText = context.getText(textRes);
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder items(int arrayRes) {
            // Each call replaces the previous items.
            this.items = context.getResources().getTextArray(arrayRes);
            return this;
        }

        /**
         * Shows the items as radio rows with selectedIndex checked, or none when it is negative.
         */
        public Builder itemsCallbackSingleChoice(int selectedIndex,
                ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        /**
         * Used only when no single choice callback is set.
         */
        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        /**
         * A null layoutManager means a vertical LinearLayoutManager. Item clicks are left to the
         * adapter.
         */
        public Builder adapter(RecyclerView.Adapter<?> adapter,
                RecyclerView.LayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
            return this;
        }

        public MaterialDialog build() {
            // Each call makes a new dialog. Later changes to this builder's callbacks or button
            // colors still reach an already built dialog, but its title, message and views are
            // fixed at this point.
            return new MaterialDialog(this);
        }
    }
}
