/*
 * Drives the receipt print flow end to end under Robolectric. pickPrinter signs in, adds one
 * record, has the shadow Bluetooth adapter report one bonded device and opens the receipt preview.
 * Both tests then choose that device. One test reads the bytes the app writes into the shadow
 * socket and checks their content. The other swaps in a socket shadow whose writes throw, and
 * expects the error dialog to show the exception's message.
 */
package app.workshop;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.renlenia.mobileworkshop.App;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the option sheet's Print previews the receipt and prints it over Bluetooth to a paired printer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseValidator.class)
public class PrintTest {
    /**
     * The printer picker's entry text is the name and the address given to the shadow device in
     * pickPrinter, joined by a newline. The tests match it exactly, so changing either one means
     * changing this too.
     */
    static final String PRINTER = "Printer\n00:11:22:33:44:55";

    /** Signs in, adds a record, pairs a stand-in printer and goes Print -> preview -> OK -> pick the printer. */
    static Main pickPrinter(boolean scanner) {
        Main main = App.signIn();
        Records.closeUpdateDialog();
        Records.add("Carol", "", "Phone B", "Battery", null);
        // The scanner flag decides what the wait below accepts. With it on, the preview must reach
        // ready, which is what later shows the Label choice. With it off, a rendered preview
        // bitmap is enough.
        main.prefs.setShowScanner(scanner);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and the device bonded before Print receipt is clicked, so the
        // device already exists when the picker opens.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        Screen.click("CAROL");
        Screen.click("Print receipt");
        // && binds tighter than ||, so this reads ready || (!scanner && bitmap != null). waitFor
        // returns silently when its tries run out, so callers assert the state themselves.
        Records.waitFor(() -> main.previewDialog.ready || !scanner && main.previewDialog.previewBitmap != null);
        return main;
    }

    @Test
    public void printsReceiptToPairedPrinter() throws Exception {
        Main main = pickPrinter(true);
        // The preview: receipt lines, the QR code of the receipt number and the label choice (scanner setting on).
        List<String> texts = Screen.texts();
        assertTrue(texts.contains("Print receipt?"));
        // Only the two ends of the line are checked, so any padding between the label and the name
        // passes.
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("Name") && t.endsWith(" CAROL")));
        assertTrue(texts.contains("Label"));
        assertTrue(main.previewDialog.ready);
        // OK on the preview opens the printer picker. The OK after choosing the device starts the
        // print.
        Screen.click("OK");
        assertTrue(Screen.texts().contains(PRINTER));
        Screen.click(PRINTER);
        Screen.click("OK");

        // The printer's end of the RFCOMM socket, read as the printout arrives.
        Records.waitFor(() -> main.bluetoothSocket != null);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The sink is the read end of what the app writes to the shadow socket. It is drained on
        // its own thread so the writes are consumed while the app's printing thread makes them.
        InputStream sink = shadowOf(main.bluetoothSocket).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                // The loop stops when read returns 0 or -1. An exception from the ended stream
                // also stops it, through the catch.
                for (int n; (n = sink.read(buffer)) > 0; ) printed.write(buffer, 0, n);
            } catch (Exception end) {
                // the printing thread has ended
            }
        });
        reader.start();
        Records.waitFor(() -> main.connectionThread != null);
        // Each join is bounded to 10 s, so a hung print ends in failed assertions rather than a
        // stalled run.
        main.connectionThread.join(10000);
        reader.join(10000);
        // Lets the main looper handle what the printing thread posted back before the screen is
        // read.
        Screen.run(1000);
        // ISO-8859-1 maps each byte to exactly one char, so the control bytes and the text compare
        // one to one.
        String text = new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("\u001b@"));
        assertTrue(text.contains("Receipt no."));
        assertTrue(text.contains("RW0000000001\n"));
        assertTrue(text.contains("CAROL\n"));
        assertTrue(text.contains("Phone B\n"));
        assertTrue(text.contains("\u001dv0"));
        // print_receipt came back: the preview is closed.
        assertFalse(Screen.texts().contains("Print receipt?"));
    }

    /** A printer socket that connects but whose output breaks. */
    @Implements(BluetoothSocket.class)
    public static class ShadowBrokenSocket extends ShadowBluetoothSocket {
        /**
         * Only getOutputStream is replaced; the other socket calls keep ShadowBluetoothSocket's
         * behaviour, so connecting still succeeds.
         */
        @Implementation
        @Override
        protected OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    // Every single-byte write throws, and OutputStream's array writes fall back to
                    // write(int), so the print fails on its first byte with this message. The test
                    // then looks for the message in the error dialog.
                    throw new IOException("Broken pipe");
                }
            };
        }
    }

    @Test
    @Config(shadows = ShadowBrokenSocket.class)
    public void failingSocketGivesPrintError() {
        // With the scanner off, pickPrinter returns as soon as the preview bitmap exists.
        pickPrinter(false);
        Screen.click("OK");
        Screen.click(PRINTER);
        Screen.click("OK");
        // The failure happens on the printing thread, so the dialog only appears after the looper
        // has run. The assertion below carries the screen text to show what was there instead.
        Records.waitFor(() -> Screen.texts().contains("Print error"));
        List<String> texts = Screen.texts();
        assertTrue(texts.toString(), texts.contains("Print error"));
        assertTrue(texts.contains("Broken pipe"));
    }
}
