/*
 * Turns an EditText into masked password entry by setting the text-password input type and the
 * password transformation; a null field is ignored.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class EditTextExtra 
{

    public static void makePasswordField(EditText edit)
    {
        if (edit != null)
        {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
