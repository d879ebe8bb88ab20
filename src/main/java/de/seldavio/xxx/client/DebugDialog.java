/*
 * Builds a modal, read-only snapshot of a session and one block per player. The first block holds
 * the session's level values, its two probabilities and the sizes of three of its collections.
 * Each player block lists the name, roles, tools and every current lock with its release time. All
 * values are read once while the dialog is built, so later changes to the session do not appear.
 * The only action closes the dialog.
 */
package de.seldavio.xxx.client;

import de.seldavio.xxx.domain.Session;
import de.seldavio.xxx.domain.Spieler;
import de.seldavio.xxx.domain.aufgaben.Lock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DebugDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private Session session;

    /**
     * Building, sizing and showing all happen here. Because the dialog is modal, setVisible(true)
     * blocks the caller until the dialog is disposed, so constructing the dialog is the whole
     * call. The session field must be set before getJContentPane reads it.
     */
    public DebugDialog(MainFrame mainFrame, Session session) {
        this.session = session;
        setModal(true);
        setContentPane(getJContentPane());
        setPreferredSize(new Dimension(800, 600));
        pack();
        setLocationRelativeTo(mainFrame);
        setVisible(true);
    }

    private JPanel getJContentPane() {
        JPanel panel = new JPanel(new BorderLayout());

        panel.add(getCenterPane(), BorderLayout.CENTER);
        panel.add(getButtonPanel(), BorderLayout.SOUTH);
        return panel;
    }

    private JScrollPane getCenterPane() {
        // There is one row for the session block plus one per player, so three players give four
        // equal-height rows with 5 px gaps.
        JPanel panel = new JPanel(new GridLayout(session.getSpieler().size() + 1, 1, 5, 5));

        // The 6 rows by 2 columns hold exactly the 12 components added below. GridLayout fills row
        // by row, so the left column gets the three level values and the three counts, the right
        // column gets the two probabilities, and blank labels pad the rest.
        JPanel sessionDetails = new JPanel(new GridLayout(6, 2, 5, 5));
        sessionDetails.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        JLabel level = new JLabel("Level: " + session.getLevel());
        JLabel aufgabenProLevel = new JLabel("Aufgaben pro Level: " + session.getAufgabenProLevel());
        JLabel aufgabenInLevel = new JLabel("Aufgaben in Level:" + session.getAufgabeAufAktuellenLevel());
        JLabel wahrscheinlichkeitSperre = new JLabel("Wahrscheinlichkeit Sperre: " + session.getWahrscheinlichkeitSperre());
        JLabel wahrscheinlichkeitStrafe = new JLabel("Wahrscheinlichkeit Strafe: " + session.getWahrscheinlichkeitStrafe());

        JLabel nummerAufgaben = new JLabel("Anzahl Aufgaben: " + session.getBeglueckungen().size());
        JLabel nummerSperren = new JLabel("Anzahl Sprerren: " + session.getSperren().size());
        JLabel nummerStrafen = new JLabel("Anzahl Strafen: " + session.getStrafen().size());
        sessionDetails.add(level);
        sessionDetails.add(wahrscheinlichkeitSperre);
        sessionDetails.add(aufgabenProLevel);
        sessionDetails.add(wahrscheinlichkeitStrafe);
        sessionDetails.add(aufgabenInLevel);
        sessionDetails.add(new JLabel());
        sessionDetails.add(nummerAufgaben);
        sessionDetails.add(new JLabel());
        sessionDetails.add(nummerSperren);
        sessionDetails.add(new JLabel());
        sessionDetails.add(nummerStrafen);
        sessionDetails.add(new JLabel());
        panel.add(sessionDetails);

        for (Spieler spieler : session.getSpieler()) {
            // The rows are name, roles, tools and one per current lock, so a player with two locks
            // gets five rows.
            JPanel spielerPanel = new JPanel(
                new GridLayout(3 + spieler.getCurrentLocks().entrySet().size(), 1, 5, 5));
            spielerPanel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

            spielerPanel.add(new JLabel("Name: " + spieler.getName()));

            StringBuilder rollenBuilder = new StringBuilder();
            // Each entry is followed by "; ", and trim removes only the final space. Two roles
            // therefore show as "A; B;", and no roles leaves just "Rollen: ".
            spieler.getRollen().forEach(rolle -> rollenBuilder.append(rolle.anzeigeText() + "; "));
            spielerPanel.add(new JLabel("Rollen: " + rollenBuilder.toString().trim()));

            StringBuilder werkzeugBuilder = new StringBuilder();
            spieler.getWerkzeuge().forEach(werkzeug -> werkzeugBuilder.append(werkzeug.anzeigeText() + "; "));
            spielerPanel.add(new JLabel("Tools: " + werkzeugBuilder.toString().trim()));

            // Only the map's values are shown and its keys are ignored. Release times use the
            // short localized date-time style for German.
            for (Lock lock : spieler.getCurrentLocks().entrySet().stream().map(entry -> entry.getValue()).toList()) {
                spielerPanel.add(new JLabel("Lock " + lock.getWerkzeug() + " bis " + lock.getReleaseTime().format(
                    DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(new Locale("de"))) + " (ursprünglich " + lock.getMinuten() + " Minuten)"));
            }

            panel.add(spielerPanel);
        }

        // The scroll pane keeps every player block reachable when they do not fit the 800 by 600
        // preferred size.
        return new JScrollPane(panel);
    }

    private JPanel getButtonPanel() {
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton abbrechen = new JButton("Abbrechen");
        // Disposing ends the modal wait in the constructor, which then returns to its caller.
        abbrechen.addActionListener(e -> dispose());
        buttons.add(abbrechen);

        return buttons;
    }

}
