/*
 * Reuses the PIN layout. The button stores the typed text as hid_pin, turns on the hidden-section
 * flag and asks Activity_Home to show the hidden list.
 */
package com.garvario.maxvideoplayer.Hidden;

import android.content.SharedPreferences;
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
 * Sets a new 4-digit PIN for the hidden section and turns the PIN on.
 */
public class Fragment_ChangePin extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pin, container, false);
        final EditText et_pin = rootView.findViewById(R.id.et_pin);

        rootView.findViewById(R.id.btn_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin = et_pin.getText().toString();
                // Only the length is checked; for example, "12" is refused and "4321" is stored.
                if (pin.length() != 4) {
                    et_pin.setError("The PIN needs 4 digits.");
                    return;
                }
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(Fragment_Hidden.SP_NAME_PREFS, 0).edit();
                editor.putString("hid_pin", pin);
                // Setting the flag makes the next visit to the hidden section ask for this PIN.
                editor.putBoolean(Fragment_Hidden.KEY_HIDDEN_ENABLE, true);
                // commit writes synchronously, so both values are saved before showHidden switches
                // fragments.
                editor.commit();
                ((Activity_Home) getActivity()).showHidden();
            }
        });
        return rootView;
    }
}
