/*
 * Shows a title-less dialog with a name box that accepts only what AlphaNumericFilter lets
 * through. Pressing OK checks the text against every stored user, ignoring case, and either marks
 * the box with an error and stays open or inserts the user and closes. On success the name is kept
 * in createdUser before dismissing, so a dismiss listener can tell which user, if any, was added.
 */
package com.ralrinix.settings;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ralrinix.AlphaNumericFilter;
import com.ralrinix.R;
import com.ralrinix.sql.DataBaseHelper;
import com.ralrinix.xml.XmlParser;

import java.util.ArrayList;

/**
 * Adds a user with the default ship, named, like its pilot, by the typed name. A name already
 * taken is refused.
 */
public class CreateNewUserDialog extends Dialog implements android.view.View.OnClickListener {

    Button okButton;
    DataBaseHelper dh;
    /** The user this dialog added, or null. */
    String createdUser;
    private XmlParser mXmlParser;

    public CreateNewUserDialog(Context context, DataBaseHelper dh, XmlParser parser) {
        super(context);
        this.dh = dh;
        mXmlParser = parser;

        // Window features must be requested before setContentView; the platform rejects such a
        // request once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_new_user_dialog);

        okButton = (Button) findViewById(R.id.OkButton);
        okButton.setOnClickListener(this);
        EditText pilotBox = (EditText) findViewById(R.id.EditViewPilotName);

        pilotBox.setFilters(new InputFilter[]{new AlphaNumericFilter()});

    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            EditText pilotBox = null;

            pilotBox = (EditText) findViewById(R.id.EditViewPilotName);

            // A refused name returns before dismiss, so the dialog stays open and createdUser
            // stays null.
            if (!validUser(pilotBox.getText())) {
                pilotBox.setError("That name is taken");
                return;
            }
            // The same text becomes both user and pilot name, and createdUser is set before
            // dismiss() so the dismiss listener can read it.
            createdUser = pilotBox.getText().toString();
            dh.insertNewUser(createdUser, createdUser, mXmlParser);
            dismiss();
        }
    }

    private boolean validUser(Editable editable) {
        ArrayList<String> users = dh.getUsers();
        for (int i = 0; i < users.size(); i++) {
            // Lower-casing both sides makes the check case-blind: with "Ace" stored, typing "ACE"
            // is refused.
            if (users.get(i).toLowerCase().equals(editable.toString().toLowerCase()))
                return false;
        }
        return true;
    }

}
