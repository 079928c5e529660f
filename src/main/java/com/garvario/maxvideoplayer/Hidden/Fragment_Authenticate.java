/*
 * Shows the PIN form and, on each button press, compares the typed text with the hid_pin string
 * stored in Fragment_Hidden's preferences. A match asks Activity_Home to show the hidden list, and
 * anything else sets an error on the field.
 */
package com.garvario.maxvideoplayer.Hidden;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garvario.maxvideoplayer.Activity_Home;
import com.garvario.maxvideoplayer.Fragment_Hidden;
import com.garvario.maxvideoplayer.R;

/**
 * Asks for the hidden-section PIN. With no PIN stored yet, "0000" opens it, the value Remove PIN
 * writes.
 */
public class Fragment_Authenticate extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pin, container, false);
        final EditText et_pin = rootView.findViewById(R.id.et_pin);

        rootView.findViewById(R.id.btn_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin = et_pin.getText().toString();
                // The stored PIN is read on every click, so a PIN changed elsewhere takes effect
                // without recreating this fragment.
                String storedPin = getActivity().getSharedPreferences(Fragment_Hidden.SP_NAME_PREFS, 0).getString("hid_pin", "0000");
                // The empty check comes first, so a blank entry gets its own message instead of
                // "Wrong PIN.".
                if (pin.length() == 0) {
                    et_pin.setError("Enter your PIN.");
                } else if (pin.equals(storedPin)) {
                    ((Activity_Home) getActivity()).showHidden();
                } else {
                    et_pin.setError("Wrong PIN.");
                }
            }
        });
        return rootView;
    }
}
