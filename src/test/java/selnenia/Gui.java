package selnenia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import selnenia.core.Websigner;

/**
 * Acts in the program's open windows from the test's thread, as a user would, while the program
 * runs on another: waits for a showing component, types into it and presses buttons.
 */
public class Gui {

    /** Runs the program with these arguments on a thread of its own. */
    public static Thread start(String... args) {
        // The program runs on its own thread because decrypt blocks in modal dialogs until this
        // thread acts in them.
        Thread program = new Thread(() -> EVault.run(args));
        program.start();
        return program;
    }

    /** Waits up to 30 seconds for a showing component of the type that passes the test. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        // Up to 300 polls of 100 ms, which is 30 seconds.
        for (int i = 0; i < 300 && found.get() == null; i++) {
            Thread.sleep(100);
            // The component tree is walked on the event thread.
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (found.get() == null) {
                        found.set(find(window, type, test));
                    }
                }
            });
        }
        if (found.get() == null) {
            throw new AssertionError("no " + type.getSimpleName() + " showing");
        }
        return found.get();
    }

    private static <T extends Component> T find(Component component, Class<T> type, Predicate<T> test) {
        // isShowing leaves out windows that getWindows still lists after they were hidden or
        // disposed.
        if (type.isInstance(component) && component.isShowing() && test.test(type.cast(component))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Selects the row of the certificate dialog's table whose common name is this one, if any. */
    public static void select(String commonName) throws Exception {
        JTable table = find(JTable.class, t -> SwingUtilities.getWindowAncestor(t) instanceof Websigner);
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                // Only column 0 is compared. With no match the selection stays as it was.
                if (commonName.equals(table.getValueAt(row, 0))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
    }

    /** Presses the showing button with this text; returns its window. */
    public static Window press(String text) throws Exception {
        AbstractButton button = find(AbstractButton.class, b -> text.equals(b.getText()));
        // invokeLater, because the click may open a modal dialog, and invokeAndWait would then
        // block this thread until it closes.
        SwingUtilities.invokeLater(button::doClick);
        // The window is returned so the caller can wait for it to close.
        return SwingUtilities.getWindowAncestor(button);
    }

    /** Waits until the window is hidden. */
    public static void closed(Window window) throws Exception {
        // Gives up quietly after 30 seconds, without failing.
        for (int i = 0; i < 300 && window.isShowing(); i++) {
            Thread.sleep(100);
        }
    }

    /** Types the PIN into the password dialog and presses OK. */
    public static void enterPin(String pin) throws Exception {
        JPasswordField field = find(JPasswordField.class, f -> true);
        SwingUtilities.invokeAndWait(() -> field.setText(pin));
        closed(press("OK"));
    }

    /** Returns the message of the showing option pane, after pressing its button with this text. */
    public static String answer(String option) throws Exception {
        JOptionPane pane = find(JOptionPane.class, p -> true);
        closed(press(option));
        // The pane object is kept, so its message is still readable after it closed.
        return String.valueOf(pane.getMessage());
    }
}
