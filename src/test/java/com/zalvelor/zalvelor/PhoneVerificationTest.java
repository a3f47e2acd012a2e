/*
 * Tests for phone verification opened from the address flow. sendOtp types a number, requests an
 * OTP and waits for the resend button as the sign it was sent. A correct entry saves the phone and
 * opens AddressActivity. The accepted code is the server's last OTP plus 473, and the tests refuse
 * its neighbours. After 30 seconds a call fallback replaces code entry. An SMS from the expected
 * sender fills the code in and submits it, while one from another sender is ignored. SMS arrival
 * is simulated by hand-built GSM PDUs broadcast to the app's receiver.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

public class PhoneVerificationTest extends AppTest {

    private static PhoneVerificationActivity verifying() {
        // The extra names the activity to go to once verified, which assertOpensAddress checks.
        return start(PhoneVerificationActivity.class, new Intent().putExtra("Activity", "AddressActivity"));
    }

    private static PhoneVerificationActivity sendOtp(PhoneVerificationActivity a, String phone) {
        ((EditText) a.findViewById(R.id.editText_phone)).setText(phone);
        a.findViewById(R.id.btn_otp).performClick();
        waitUntil(() -> a.findViewById(R.id.btn_resend).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String code(String phone, int plus) {
        // The code is the server's last OTP as a number plus the offset, written back as decimal
        // text.
        return String.valueOf(Integer.parseInt(server.lastOtp(phone)) + plus);
    }

    private static void enter(PhoneVerificationActivity a, String code) {
        ((EditText) a.findViewById(R.id.editText_otp)).setText(code);
        a.findViewById(R.id.btn_otpCheck).performClick();
    }

    private static void assertOpensAddress(PhoneVerificationActivity a, String phone) {
        assertEquals(AddressActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals(phone, StorageUtils.getPhone(a));
    }

    @Test
    public void tenDigitsThenResentOtpPlus473VerifiesAndOpensAddress() {
        PhoneVerificationActivity a = verifying();
        ((EditText) a.findViewById(R.id.editText_phone)).setText("980000080");
        a.findViewById(R.id.btn_otp).performClick();
        // A nine-digit number is refused with an error on the input layout. The ten-digit number
        // below is accepted.
        assertEquals("You only need to do this once, please enter a valid mobile number!",
                ((TextInputLayout) a.findViewById(R.id.phoneOtpWrapper)).getError().toString());
        sendOtp(a, "9800000801");
        a.findViewById(R.id.btn_resend).performClick();
        assertSnackbar(a, "OTP Sent Again.");
        enter(a, code("9800000801", 473));
        assertOpensAddress(a, "9800000801");
    }

    @Test
    public void otpRuleRefusesCodesOtherThanOtpPlus473() {
        PhoneVerificationActivity a = sendOtp(verifying(), "9800000802");
        // The raw OTP and the offsets one below and one above the accepted offset are each
        // refused. No phone is saved and nothing is started.
        for (int plus : new int[]{0, 472, 474}) {
            enter(a, code("9800000802", plus));
            assertSnackbar(a, "OTP is invalid");
        }
        assertFalse(StorageUtils.hasPhone(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void afterThirtySecondsTheCallFallbackDials() {
        PhoneVerificationActivity a = sendOtp(verifying(), "9800000803");
        // The looper is advanced to just past 30 seconds, which switches the screen to the call
        // fallback and hides the check button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Please Call To Verify", ((TextView) a.findViewById(R.id.otp_notify)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btn_otpCheck).getVisibility());
        a.findViewById(R.id.btn_callCheck).performClick();
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:05550100000", call.getDataString());
    }

    @Test
    public void otpSmsFromFoodptIsFilledInAndSubmitted() throws Exception {
        PhoneVerificationActivity a = sendOtp(verifying(), "9800000804");
        String text = "Your Zalvelor oh-tee-pee is " + code("9800000804", 473);
        // The same text from another sender leaves the OTP field empty and starts nothing. Only
        // the expected sender's SMS fills the code in and completes verification.
        receiveSms("VMBANK", text);
        assertEquals("", ((EditText) a.findViewById(R.id.editText_otp)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        receiveSms("FOODPT", text);
        assertOpensAddress(a, "9800000804");
    }

    /** Broadcasts the SMS as the system does; the manifest's receiver for it takes it. */
    private static void receiveSms(String from, String body) throws Exception {
        // The PDU goes under the "pdus" extra of the SMS_RECEIVED action, as the platform
        // broadcasts incoming messages.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{smsDeliverPdu(from, body)});
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(sms);
        idle();
    }

    /** A GSM SMS-DELIVER PDU with an alphanumeric sender and a 7-bit body (ASCII letters, digits, space, '-'). */
    private static byte[] smsDeliverPdu(String from, String body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] sender = gsm7(from), text = gsm7(body);
        // A zero service-centre length means the PDU carries no service-centre address.
        o.write(0);
        o.write(0x04);
        // The address length counts semi-octets of the packed sender, hence twice its byte count;
        // 0xD0 marks the address as alphanumeric.
        o.write(sender.length * 2);
        o.write(0xD0);
        o.write(sender, 0, sender.length);
        // Protocol identifier and data coding scheme are both zero, so the body is read in the
        // default 7-bit alphabet.
        o.write(0);
        o.write(0);
        // Seven octets fill the service-centre timestamp field.
        o.write(new byte[]{0x42, 0x10, 0x51, 0x21, 0x43, 0x65, 0}, 0, 7);
        // For 7-bit text the user data length counts characters (septets), not the packed bytes.
        o.write(body.length());
        o.write(text, 0, text.length);
        return o.toByteArray();
    }

    private static byte[] gsm7(String s) {
        // Packs each character into 7 bits back to back. The output is the rounded-up byte count:
        // 6 characters take 42 bits, so 6 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7, c = s.charAt(i);
            // The low bits go into the byte holding the character's start, shifted to its bit
            // offset. The compound assignment truncates the result to a byte.
            out[bit / 8] |= c << (bit % 8);
            // At offset 0 or 1 the 7 bits fit inside one byte; from offset 2 on, the rest spill
            // into the next byte. For example, "AB" packs to 0x41 0x21: 'B' starts at bit 7, so
            // 0x42 >> 1 = 0x21 lands in the second byte.
            if (bit % 8 > 1) out[bit / 8 + 1] |= c >> (8 - bit % 8);
        }
        return out;
    }
}
