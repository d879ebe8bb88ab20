/*
 * Drives MainFrame and IngamePanel through their buttons and checks both the visible texts and the
 * Session's state. Every action runs on the event thread through invokeAndWait. The exception is
 * clicks that open a modal dialog: these are queued with invokeLater while the test polls until
 * the dialog shows. Components are found by type and text through a depth-first search of the
 * component tree.
 */
package de.seldavio.xxx.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.seldavio.xxx.domain.Session;
import de.seldavio.xxx.domain.Spieler;
import de.seldavio.xxx.domain.Werkzeug;
import de.seldavio.xxx.domain.aufgaben.Lock;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Plays through the windows as a user would, clicking the buttons on the event thread.
 */
class MainFrameTest {

    /**
     * Anna owns no tool and Ben only the Handschellen, which limits which Lock rows can fit.
     */
    private final Spieler anna = new Spieler("Anna", List.of(), List.of());
    private final Spieler ben = new Spieler("Ben", List.of(), List.of(Werkzeug.HANDSCHELLEN));

    @Test
    void hauptMenuVerlangtNamenUndZweiSpielerUndStartet() throws Exception {
        MainFrame frame = new MainFrame();
        // With the name field empty, the add button only shows a message.
        JDialog meldung = oeffneDialog(frame.getContentPane(), "Spieler hinzufügen");
        assertTrue(texte(meldung).contains("Namen"));
        SwingUtilities.invokeAndWait(meldung::dispose);

        // The name field is the only text field whose text is empty; the spinners' editors show
        // numbers.
        SwingUtilities.invokeAndWait(() -> finde(frame.getContentPane(), JTextField.class, "").setText("Anna"));
        klicke(frame.getContentPane(), "Spieler hinzufügen");
        // One player is not enough to start.
        meldung = oeffneDialog(frame.getContentPane(), "Spiel starten");
        assertTrue(texte(meldung).contains("zwei Spieler"));
        SwingUtilities.invokeAndWait(meldung::dispose);

        SwingUtilities.invokeAndWait(() -> finde(frame.getContentPane(), JTextField.class, "").setText("Ben"));
        // Ticks Ben's Handschellen box before adding him.
        klicke(frame.getContentPane(), "Handschellen");
        klicke(frame.getContentPane(), "Spieler hinzufügen");
        klicke(frame.getContentPane(), "Spiel starten");
        assertTrue(texte(frame.getContentPane()).contains("du bist an der Reihe"));

        klicke(frame.getContentPane(), "Hauptmenü");
        // The list survives the trip back, so the rebuilt menu lists both players.
        assertTrue(texte(frame.getContentPane()).contains("Spieler: Anna, Ben"));
    }

    @Test
    void aufgabeMitZweitemSpielerBisZurNaechsten() throws Exception {
        // Sperre 1 with Handschellen only at Ben: the first task is Ben locking Anna.
        Session session = new Session(List.of(anna, ben), 10, 1, 0);
        IngamePanel panel = starte(session);
        assertTrue(texte(panel).contains("Ben, du bist an der Reihe"));
        klicke(panel, "LOS");
        assertTrue(texte(panel).contains("Ben, leg Anna die Handschellen an."));
        klicke(panel, "LOS");
        assertTrue(texte(panel).contains("Alles erledigt?"));
        klicke(panel, "Weiter");

        assertTrue(anna.getCurrentLocks().containsKey(Werkzeug.HANDSCHELLEN));
        // The second draw still rolls a Sperre, but Anna already holds the Handschellen lock, so
        // it falls back to a Beglueckung.
        assertEquals(1, session.getBeglueckungen().size());
        assertTrue(texte(panel).contains("du bist an der Reihe"));
    }

    @Test
    void abbrechenLaesstAusUndZiehtNeu() throws Exception {
        Session session = new Session(List.of(anna, ben), 10, 1, 0);
        IngamePanel panel = starte(session);
        klicke(panel, "LOS");
        klicke(panel, "Abbrechen");

        assertTrue(anna.getCurrentLocks().isEmpty());
        // Both the cancelled lock and the redrawn one count as draws.
        assertEquals(2, session.getSperren().size());
        assertTrue(texte(panel).contains("Ben, du bist an der Reihe"));
    }

    @Test
    void timerLaeuftBisFertig() throws Exception {
        // Probabilities of 0 and 0 make every draw a Beglueckung, and 100 tasks per level keep the
        // level at 1.
        Session session = new Session(List.of(anna, ben), 100, 0, 0);
        IngamePanel panel = starte(session);
        starteCountdown(session, panel);
        // The alarm screen is built on the event thread, so it waits while that is busy.
        SwingUtilities.invokeAndWait(() -> {
            schlafe(6000);
            assertFalse(texte(panel).contains("Fertig!"));
        });
        // Polls for up to about ten seconds for the alarm once the event thread is free.
        warte(() -> texte(panel).contains("Fertig!"));
        int gezogen = session.getBeglueckungen().size();
        klicke(panel, "Weiter");

        // Continuing draws exactly one further Beglueckung.
        assertEquals(gezogen + 1, session.getBeglueckungen().size());
        assertTrue(texte(panel).contains("du bist an der Reihe"));
    }

    @Test
    void hauptMenuBeendetCountdown() throws Exception {
        Session session = new Session(List.of(anna, ben), 100, 0, 0);
        IngamePanel panel = starte(session);
        starteCountdown(session, panel);
        klicke(panel, "Hauptmenü");
        // Waits past the five second timer before checking that no alarm appeared.
        schlafe(6000);

        assertFalse(texte(panel).contains("Fertig!"));
    }

    @Test
    void abgelaufeneSperreWirdMitIhremTextFreigegeben() throws Exception {
        IngamePanel panel = starte(new Session(List.of(anna, ben), 10, 0, 0));
        // The test expects this count 0 lock to be released once the cancelled task moves the game
        // on, with both placeholders filled in its release text.
        new Lock(anna, ben, "", 0, Werkzeug.FEDER, "$SPIELER2, befreie $SPIELER1.").ok();
        klicke(panel, "LOS");
        klicke(panel, "Abbrechen");

        assertTrue(texte(panel).contains("Ben, befreie Anna."));
        assertTrue(anna.getCurrentLocks().isEmpty());
        klicke(panel, "Weiter");
        assertTrue(texte(panel).contains("du bist an der Reihe"));
    }

    @Test
    void debugDialogZeigtSpielerUndSchliesst() throws Exception {
        IngamePanel panel = starte(new Session(List.of(anna, ben), 10, 0, 0));
        // The debug dialog is expected to list each player and their locks.
        new Lock(anna, ben, "", 15, Werkzeug.HANDSCHELLEN, "").ok();
        JDialog dialog = oeffneDialog(panel, "Debug Statistiken");
        assertTrue(texte(dialog).contains("Name: Anna"));
        assertTrue(texte(dialog).contains("Lock HANDSCHELLEN bis"));

        klicke(dialog, "Abbrechen");
        assertFalse(dialog.isShowing());
    }

    /**
     * Starts the game as the main menu's start button does.
     */
    private static IngamePanel starte(Session session) {
        // The frame is never made visible; its components still exist for clicking and reading
        // texts.
        MainFrame frame = new MainFrame();
        IngamePanel panel = new IngamePanel(frame, session);
        frame.setContentPane(panel);
        panel.init();
        return panel;
    }

    /**
     * Cancels until the level 1 task with its five second timer is drawn, and starts its countdown.
     */
    private static void starteCountdown(Session session, IngamePanel panel) throws Exception {
        // Each cancel draws one more Beglueckung, so index i always exists; the loop stops at the
        // first task with a timer, after at most 100 tries.
        for (int i = 0; i < 100 && session.getBeglueckungen().get(i).getTimer() == null; i++) {
            klicke(panel, "LOS");
            klicke(panel, "Abbrechen");
        }
        // Two clicks on LOS move from the turn screen past the task text, as in the lock test
        // above.
        klicke(panel, "LOS");
        klicke(panel, "LOS");
    }

    private static void schlafe(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Unchecked, so it can be thrown from Runnable lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static void klicke(Container container, String text) throws Exception {
        // invokeAndWait returns only after the click's listeners have run; a missing button makes
        // finde return null, and the click then throws.
        SwingUtilities.invokeAndWait(() -> finde(container, AbstractButton.class, text).doClick());
    }

    /**
     * Clicks a button that opens a modal dialog, which blocks the click until it is closed.
     */
    private static JDialog oeffneDialog(Container container, String text) throws Exception {
        // invokeAndWait here would block the test until the dialog is closed, which would never
        // happen.
        SwingUtilities.invokeLater(() -> finde(container, AbstractButton.class, text).doClick());
        warte(() -> offenerDialog() != null);
        return offenerDialog();
    }

    private static JDialog offenerDialog() {
        // With several dialogs open, the first in Window.getWindows order is taken.
        return (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
            .findFirst().orElse(null);
    }

    private static void warte(BooleanSupplier bedingung) throws InterruptedException {
        // 200 polls of 50 ms allow about ten seconds; the final assertion fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !bedingung.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(bedingung.getAsBoolean());
    }

    /**
     * The first component of the type whose text is the given one.
     */
    private static <T extends Component> T finde(Container container, Class<T> typ, String text) {
        for (Component component : container.getComponents()) {
            if (typ.isInstance(component) && text.equals(text(component))) {
                return typ.cast(component);
            }
            // Descends depth-first, so a nested match is returned before later siblings are
            // checked.
            if (component instanceof Container inner && finde(inner, typ, text) != null) {
                return finde(inner, typ, text);
            }
        }
        return null;
    }

    private static String text(Component component) {
        if (component instanceof AbstractButton button) {
            return button.getText();
        }
        if (component instanceof JLabel label) {
            return label.getText();
        }
        // null for components without a text of their own.
        return component instanceof JTextComponent textComponent ? textComponent.getText() : null;
    }

    private static String texte(Container container) {
        StringBuilder texte = new StringBuilder();
        for (Component component : container.getComponents()) {
            // Each component's text goes on its own line, followed by its children's, so contains
            // can match text anywhere in the tree.
            texte.append(text(component)).append('\n');
            if (component instanceof Container inner) {
                texte.append(texte(inner));
            }
        }
        return texte.toString();
    }
}
