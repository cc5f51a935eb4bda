/*
 * Edit text for code entry that takes over paste from the text context menu. Instead of inserting
 * at the cursor, it reads the first clipboard item as text, shows it in a short toast and replaces
 * the whole field with it. Other menu actions get the default handling.
 */
package com.calteto.syrifen_kernel.ui.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpEditText extends AppCompatEditText {
    public OtpEditText(Context context) {
        super(context);
    }

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtpEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        Log.e("onTextContextMenuItem","onTextContextMenuItem: "+id);
        // Both paste variants are handled the same way, so a plain-text paste also replaces the
        // field rather than inserting.
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            // Handle paste event manually
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    CharSequence pasteText = clip.getItemAt(0).coerceToText(getContext());
                    Log.d("OtpEditText", "User pasted text");

                    onOtpPasted(pasteText.toString());
                }
            }
            // Returning true even when the clipboard is empty means the default paste never runs,
            // so nothing is inserted in that case.
            return true; // Consume the paste action
        }
        return super.onTextContextMenuItem(id);
    }

    private void onOtpPasted(String otp) {
        Toast.makeText(getContext(), "OTP Pasted: " + otp, Toast.LENGTH_SHORT).show();
        // Fill the field with the pasted OTP
        setText(otp);
    }
}
