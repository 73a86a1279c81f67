package cn.drabevex.easyandroid;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base fragment: its host is {@link #activity}, and {@link #onInitData()} runs after
 * onViewCreated.
 */
public class EasyFragment extends Fragment {
    protected EasyActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof EasyActivity) {
            activity = (EasyActivity) context;
        }
    }

    /**
     * Puts a value into the fragment's arguments.
     */
    public EasyFragment put(String key, String value) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        arguments.putString(key, value);
        return this;
    }

    /**
     * Called by the fragment manager right after onViewCreated (a subclass's included).
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (getView() != null) {
            onInitData();
        }
    }

    public void onInitData() {
    }
}
