/*
 * Bottom-sheet dialog that lets the user pick a language and then a field within it. onCreateView
 * builds one tag per language and, for each language, an AutoWrapLayout of field tags; all of
 * these layouts are stacked in one FrameLayout, and only the layout for the selected language is
 * visible. Each field layout keeps its currently chosen field tag in its own view tag, so
 * switching languages restores the earlier choice. Every pick is written back into the arguments
 * bundle. On confirm, the values are read from that bundle and passed to the host activity, which
 * must implement SelectionListener.
 */
package com.evrovan.teemo.translatepen.business.pay;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.pay.widget.AutoWrapLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语言和领域选择器
 */
public class LanguageAndFieldChooseFragment extends DialogFragment {

    private AutoWrapLayout languageWrapLayout = null;
    /**
     * Links each language tag to its own field layout; selectLanguageTag uses it to hide the old
     * layout and show the new one.
     */
    private Map<TextView, AutoWrapLayout> layoutByTag = new HashMap<>();

    /**
     * The currently highlighted tags; at most one language tag and one field tag are selected at
     * any time.
     */
    private View selectedLanguageTag = null;
    private View selectedFieldTag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Full width, wrap height and bottom gravity make the dialog sit along the bottom edge,
        // and touching outside it dismisses it.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.BOTTOM;
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fragment_language_and_field_choose, null);
        List<Language> allLanguageList = getAllLanguages();
        Language lastSelectedLanguage = getSelectedLanguage();
        Field lastSelectedField = getSelectedField();
        List<TextView> languageTagList = new ArrayList<>();
        FrameLayout fieldContainer = (FrameLayout) rootView.findViewById(R.id.field_container);
        // Set once the first language matching the saved code has been chosen, so that duplicate
        // codes cannot preselect two languages.
        boolean isAreadySelectedLastTag = false;
        for (Language language : allLanguageList) {
            final TextView languageTag = (TextView) inflater.inflate(R.layout.item_language_field_tag, null);
            languageTag.setText(shortenLabel(language.getName()));
            languageTag.setTag(language);
            languageTag.setOnClickListener(this::selectLanguageTag);
            languageTagList.add(languageTag);

            final AutoWrapLayout fieldLayout = new AutoWrapLayout(getContext());
            //每种语言对应一个领域列表布局，叠放在同一容器中
            fieldContainer.addView(fieldLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            boolean selectLastTag = false;
            // The preselection is found by comparing codes, not object identity, because the saved
            // language is a separate Parcelable copy.
            if (!isAreadySelectedLastTag && language.getCode().equals(lastSelectedLanguage.getCode())) {
                selectLastTag = true;
            }

            if (selectLastTag) {
                languageTag.setSelected(true);
                isAreadySelectedLastTag = true;
                selectedLanguageTag = languageTag;
                // Every other field layout is set INVISIBLE rather than GONE, so each one still
                // takes its space in the FrameLayout.
                fieldLayout.setVisibility(View.VISIBLE);
            } else {
                languageTag.setSelected(false);
                fieldLayout.setVisibility(View.INVISIBLE);
            }

            fieldLayout.setSpace(
                    getResources().getDimensionPixelOffset(R.dimen.language_wrap_layout_h_space),
                    getResources().getDimensionPixelOffset(R.dimen.language_wrap_layout_v_space));

            final List<TextView> fieldTagList = new ArrayList<>();
            List<Field> allFieldList = LanguageManager.INSTANCE.getFieldsForLanguage(language.getCode());
            boolean isAreadySelectedLastField = false;
            for (Field field : allFieldList) {
                final TextView fieldTag = (TextView) getLayoutInflater().inflate(R.layout.item_language_field_tag, null);
                fieldTag.setText(shortenLabel(field.getName()));
                fieldTag.setTag(field);
                boolean selectLastFieldTag = false;
                // A saved field is restored only inside the preselected language, so field layouts
                // of other languages start with nothing chosen.
                if (!isAreadySelectedLastField && selectLastTag && field.getCode().equals(lastSelectedField.getCode())) {
                    selectLastFieldTag = true;
                }
                if (selectLastFieldTag) {
                    isAreadySelectedLastField = true;
                    fieldTag.setSelected(true);
                    selectedFieldTag = fieldTag;
                    // Stores the chosen field on its layout, which selectLanguageTag later reads
                    // to restore it.
                    fieldLayout.setTag(fieldTag);
                } else {
                    fieldTag.setSelected(false);
                }
                fieldTag.setOnClickListener(view -> selectFieldTag(fieldLayout, view));
                fieldTagList.add(fieldTag);
            }
            fieldLayout.setAdapter(new AutoWrapLayout.AutoWrapLayoutAdapter() {
                @Override
                public int getCount() {
                    return fieldTagList.size();
                }

                @Override
                public TextView getView(int index) {
                    return fieldTagList.get(index);
                }
            });
            // The language tag object itself is the key, so lookups depend on view identity.
            layoutByTag.put(languageTag, fieldLayout);
        }
        languageWrapLayout = (AutoWrapLayout) rootView.findViewById(R.id.language_wrap_layout);
        languageWrapLayout.setAdapter(new AutoWrapLayout.AutoWrapLayoutAdapter() {
            @Override
            public int getCount() {
                return languageTagList.size();
            }

            @Override
            public TextView getView(int index) {
                return languageTagList.get(index);
            }
        });
        rootView.findViewById(R.id.confirm_btn).setOnClickListener(this::confirmSelection);
        return rootView;
    }

    /**
     * Switches the visible field layout and reselects a field for the new language. The field is
     * that layout's remembered tag or, failing that, its first child. Both the language and the
     * field are saved to the arguments.
     */
    private void selectLanguageTag(View view) {
        if (selectedLanguageTag != null) {
            selectedLanguageTag.setSelected(false);
            layoutByTag.get(selectedLanguageTag).setVisibility(View.INVISIBLE);
        }

        view.setSelected(true);
        selectedLanguageTag = view;

        // The language is saved before the null check below, so it is stored even when the tag has
        // no field layout.
        saveSelectedLanguage((Language) view.getTag());

        AutoWrapLayout autoWrapLayout = layoutByTag.get(view);
        if (autoWrapLayout == null) {
            return;
        }

        autoWrapLayout.setVisibility(View.VISIBLE);
        View waitingSelect = null;
        if (autoWrapLayout.getTag() == null) {
            waitingSelect = autoWrapLayout.getChildAt(0);
        } else {
            waitingSelect = (View) autoWrapLayout.getTag();
        }

        // The layout has no children and no remembered field, so the previous field selection and
        // its saved value are left as they are.
        if (waitingSelect == null) {
            return;
        }

        // The old field tag may sit in a now hidden layout; it loses its highlight, but that
        // layout's own tag still points to it for a later return.
        if (selectedFieldTag != null) {
            selectedFieldTag.setSelected(false);
        }
        waitingSelect.setSelected(true);
        autoWrapLayout.setTag(waitingSelect);
        selectedFieldTag = waitingSelect;

        saveSelectedField((Field) waitingSelect.getTag());
    }

    /**
     * Highlights the tapped field, records it as the layout's choice and saves it, so that confirm
     * and later language switches see it.
     */
    private void selectFieldTag(AutoWrapLayout layout, View view) {
        if (selectedFieldTag != null) {
            selectedFieldTag.setSelected(false);
        }

        view.setSelected(true);
        selectedFieldTag = view;
        layout.setTag(view);

        saveSelectedField((Field) view.getTag());
    }

    /**
     * Any failure, such as a host that does not implement SelectionListener or a missing argument,
     * is logged and returns early, so the dialog stays open.
     */
    private void confirmSelection(View view) {
        try {
            SelectionListener listener = (SelectionListener) getActivity();
            listener.onConfirm(
                    getArguments().getLong("argument_key_current_record_id"),
                    getSelectedLanguage(),
                    getSelectedField());
        } catch (Throwable t) {
            Log.e("LanguageAndFieldChoose", "Could not deliver the selection to the host activity", t);
            return;
        }
        dismiss();
    }

    /**
     * The arguments bundle holds the selection state that confirmSelection reads.
     */
    private void saveSelectedLanguage(Language language) {
        getArguments().putParcelable(
                "argument_key_current_selected_language",
                language);
    }

    private void saveSelectedField(Field field) {
        getArguments().putParcelable(
                "argument_key_current_selected_field",
                field);
    }

    private Language getSelectedLanguage() {
        return getArguments().getParcelable("argument_key_current_selected_language");
    }

    private Field getSelectedField() {
        return getArguments().getParcelable("argument_key_current_selected_field");
    }

    private List<Language> getAllLanguages() {
        return getArguments().getParcelableArrayList("argument_key_all_language_list");
    }

    /**
     * Drops the references to views so that the fragment does not hold them after its view is
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        languageWrapLayout = null;
        layoutByTag = null;
    }

    /**
     * Trims, then keeps at most 10 characters; for example "  abcdefghijkl " becomes "abcdefghij".
     */
    private static String shortenLabel(String text) {
        text = text.trim();
        if (text.length() > 10) {
            return text.substring(0, 10);
        }
        return text;
    }

    /**
     * The host activity implements this to receive the record id from the arguments together with
     * the confirmed language and field.
     */
    public interface SelectionListener {
        void onConfirm(long recordId, @NonNull Language language, @NonNull Field field);

    }
}
