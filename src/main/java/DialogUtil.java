import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

public final class DialogUtil {
    public static ChoiceGroup choiceGroup;
    public static Display display;
    public static boolean dialogDone;

    /**
     * Without a task, this call blocks, polling every 200 ms until dialogDone is set true.
     * dialogDone is cleared before the form is shown. With a task, the task runs on the
     * calling thread while the form is shown. In both cases the previous screen is restored
     * afterwards.
     */
    public static final void showDialog(String title, String content, String okText, Runnable task,
            Display dialogDisplay, CommandListener listener) {
        display = dialogDisplay;
        Displayable previous = display.getCurrent();

        sleep(200);

        Form form = new Form(title);
        form.append(content);

        if (task == null) {
            dialogDone = false;
            form.addCommand(new Command(okText, Command.OK, 1));
            form.setCommandListener(listener);
            showScreen(form);

            while (!dialogDone) {
                sleep(200);
            }
        } else {
            showScreen(form);
            task.run();
        }

        showScreen(previous);
    }

    public static final void showScreen(Displayable target) {
        display.setCurrent(target);
        // This waits until the display reports the target as current, and it has no timeout.
        while (display.getCurrent() != target) {
            sleep(100);
        }
    }

    public static final void sleep(long durationMs) {
        try {
            // An interrupt only ends the sleep early; it is not passed on.
            Thread.sleep(durationMs);
        } catch (InterruptedException ignored) {
        }
    }

    public static final int getFontHeight(boolean enable, Font font) {
        return font.getHeight();
    }

    public static final int getStringWidth(Font font, String value) {
        // Returns 0 for a null font, or for a null or empty string.
        return font == null ? 0 : (value != null && value.length() != 0 ? font.stringWidth(value) : 0);
    }

    public static final DataOutputStream openOutputStream(int record, byte[] data, int offset, String name)
            throws IOException {
        return StreamFactory.createRecordStream(record, data, offset, name);
    }
}
