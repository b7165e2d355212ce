/*
 * Shows an admin settings dialog whose public fields act as both input and output. The caller sets
 * hash, timeOut, pin, protegerConPin and admin before showing it. onCreateDialog inflates the
 * layout, fills in those values and either unlocks the admin section at once or waits until the
 * typed PIN matches. aceptar copies the edited values back into the same fields and then calls
 * onAdminDialogOk, which reads them. Neither button dismisses the dialog; the listener must do
 * that.
 */
package galvarix.jallelia.com.secondcanvas.exhibition.admin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import galvarix.jallelia.com.secondcanvas.R;

public class AdminDialog extends DialogFragment
{
    public interface AdminDialogListener
    {
        void onAdminDialogOk();

        void onAdminDialogCancel();
    }

    AdminDialogListener listener;

    TextView txtTitulo;
    AutoCompleteTextView edtHash;
    AutoCompleteTextView edtTimeout;
    AutoCompleteTextView edtPin;
    View layPin;
    LinearLayout layAdmin;

    Button btnAceptar;
    Button btnCancelar;

    /**
     * These public fields are read when the dialog is built and overwritten by aceptar.
     */
    public boolean protegerConPin = false;
    public String hash;
    public int timeOut = 60;
    public String pin;
    public Switch switchAdmin;
    public boolean admin = false;

    public void setListener(AdminDialogListener listener)
    {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_admin, null);

        txtTitulo = (TextView) v.findViewById(R.id.txtTitulo);
        edtHash = (AutoCompleteTextView) v.findViewById(R.id.edtProject);
        edtTimeout = (AutoCompleteTextView) v.findViewById(R.id.edtTimeout);
        edtPin = (AutoCompleteTextView) v.findViewById(R.id.edtPin);
        layPin = v.findViewById(R.id.layPin);
        layAdmin = (LinearLayout) v.findViewById(R.id.lay_admin);

        btnAceptar = (Button) v.findViewById(R.id.btn_aceptar);
        btnCancelar = (Button) v.findViewById(R.id.btn_cancelar);

        switchAdmin = (Switch) v.findViewById(R.id.switchAdmin);
        // The switch starts from the admin field; its change listener does nothing, and its state
        // is read only in aceptar.
        switchAdmin.setChecked(admin);
        switchAdmin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

            }
        });


        // An empty or null hash leaves the field blank rather than showing an empty value.
        if (!TextUtils.isEmpty(hash))
            edtHash.setText(hash);

        // A timeout of zero or less is not shown, so the field stays empty.
        if (timeOut > 0)
            edtTimeout.setText(String.valueOf(timeOut));

        // The admin section is gated only when protection is on and a PIN exists; otherwise it
        // opens immediately.
        if (protegerConPin && !TextUtils.isEmpty(pin))
        {
            edtPin.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // This check runs on every keystroke and ignores case: with PIN "abc", typing
                    // "ABC" unlocks. Once unlocked, editing the text later does not lock the
                    // section again.
                    if (pin.equalsIgnoreCase(s.toString()))
                        onPinOk();
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });
        }
        else
        {
            // With protection on but an empty PIN, the PIN row stays visible, yet the section is
            // still unlocked below.
            if (!protegerConPin)
                layPin.setVisibility(View.GONE);

            onPinOk();
        }

        btnAceptar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                aceptar();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel only notifies the listener and leaves the edited fields untouched.
                if (listener != null)
                    listener.onAdminDialogCancel();
            }
        });

        builder.setView(v);

        return builder.create();
    }

    /**
     * Uses views bound in onCreateDialog, so it can only run after the dialog has been created.
     */
    public void onPinOk()
    {
        txtTitulo.setText(getString(R.string.admin_title));
        layAdmin.setVisibility(View.VISIBLE);
        btnAceptar.setVisibility(View.VISIBLE);
    }

    /**
     * An empty timeout keeps the previous value. Non-numeric text makes Integer.parseInt throw a
     * NumberFormatException before the listener is called. "0" is stored as 0.
     */
    public void aceptar()
    {
        hash = edtHash.getText().toString();

        String sTimeOut = edtTimeout.getText().toString();

        if (!TextUtils.isEmpty(sTimeOut))
            timeOut = Integer.parseInt(sTimeOut);

        pin = edtPin.getText().toString();

        admin = switchAdmin.isChecked();

        if (listener != null)
            listener.onAdminDialogOk();
    }
}
