/*
 * Builds a TM_M30 printer object on Robolectric's application context and queues a horizontal
 * line, a vertical line, a sound and a feed-to-cut. It sends the queue to the TCP target, then
 * prints the contents of the file that Devices.outputFile gives for that target. A receive
 * listener reports the job result, and any Epos2Exception has its status printed before it is
 * rethrown.
 */
package example;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import standin.Devices;

/**
 * Prints a receipt on the stand-in printer of stubs/ and shows what it printed.
 * Run it with: mvn -B -q test -Dtest=PrintExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

    @Test
    public void printReceipt() throws Exception {
        String target = "TCP:127.0.0.1";
        // The constructor needs an Android Context, and Robolectric's RuntimeEnvironment supplies
        // one because the test runs off-device.
        Printer printer = new Printer(Printer.TM_M30, Printer.MODEL_ANK, RuntimeEnvironment.getApplication());
        // The listener is set before sendData so the result of this job can be delivered to it.
        printer.setReceiveEventListener(new ReceiveListener() {
            @Override
            public void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId) {
                System.out.println("onPtrReceive: code " + code + ", connection " + status.getConnection()
                        + ", online " + status.getOnline() + ", job " + printJobId);
            }
        });
        try {
            printer.connect(target, Printer.PARAM_DEFAULT);
            printer.addHLine(0, 576, Printer.PARAM_DEFAULT);
            // A one-element out-array: addVLineBegin writes the new line's id into lineId[0], and
            // addVLineEnd needs that same id to close the line.
            int[] lineId = new int[1];
            printer.addVLineBegin(0, Printer.PARAM_DEFAULT, lineId);
            printer.addVLineEnd(lineId[0]);
            printer.addSound(Printer.PATTERN_A, 1, Printer.PARAM_DEFAULT);
            printer.addFeedPosition(Printer.FEED_CUTTING);
            printer.sendData(Printer.PARAM_DEFAULT);
            // Empties the queued commands after sending, so a later sendData on this object starts
            // from an empty buffer.
            printer.clearCommandBuffer();
            System.out.println("Printed (" + Devices.outputFile(target).getName() + "):");
            System.out.print(new String(Files.readAllBytes(Devices.outputFile(target).toPath())));
            printer.disconnect();
        } catch (Epos2Exception e) {
            System.out.println("failed with status " + e.getErrorStatus());
            // Rethrown so the test still fails once the status has been shown.
            throw e;
        }
    }
}
