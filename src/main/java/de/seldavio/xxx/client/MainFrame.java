/*
 * Builds the start screen and hands over to the game. Each click on the add button stores a
 * Spieler in the frame's list and rebuilds the whole menu. The start button wraps that same list
 * and the three spinner values in a Session and swaps the content pane for an IngamePanel. The
 * list outlives every rebuild, so the menu still shows the earlier players when it is shown again.
 */
package de.seldavio.xxx.client;

import de.seldavio.xxx.domain.Rolle;
import de.seldavio.xxx.domain.Session;
import de.seldavio.xxx.domain.Spieler;
import de.seldavio.xxx.domain.Werkzeug;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Main window. The main menu collects the players and the session settings and starts the game in
 * an IngamePanel.
 */
public class MainFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every menu rebuild and passed to Session as the same list object, not a copy.
     */
    private final List<Spieler> spieler = new ArrayList<>();

    public MainFrame() {
        super("XXX");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(800, 600);
        setLocationRelativeTo(null);
        hauptMenu();
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
    }

    public void hauptMenu() {
        // Zero rows and two columns: every pair of adds becomes one row, with the label on the
        // left and the control on the right.
        JPanel menu = new JPanel(new GridLayout(0, 2, 5, 5));

        JTextField name = new JTextField(15);
        menu.add(new JLabel("Name:"));
        menu.add(name);
        Supplier<List<Rolle>> rollen = getAuswahl(menu, "Rollen:", Rolle.values(), Rolle::anzeigeText);
        Supplier<List<Werkzeug>> werkzeuge = getAuswahl(menu, "Werkzeuge:", Werkzeug.values(), Werkzeug::anzeigeText);

        JButton hinzufuegen = new JButton("Spieler hinzufügen");
        hinzufuegen.addActionListener(e -> {
            // isBlank also rejects names made only of spaces, and the stored name is trimmed.
            if (name.getText().isBlank()) {
                JOptionPane.showMessageDialog(this, "Bitte einen Namen eingeben.");
                return;
            }
            // The suppliers read the check boxes at click time, so the lists hold what is ticked
            // now, possibly nothing.
            spieler.add(new Spieler(name.getText().trim(), rollen.get(), werkzeuge.get()));
            // A fresh menu clears the name and the check boxes for the next player.
            hauptMenu();
        });
        menu.add(hinzufuegen);
        menu.add(new JLabel("Spieler: " + spieler.stream().map(Spieler::getName).collect(Collectors.joining(", "))));

        // Each rebuild creates fresh spinners, so adding a player resets these to 5, 0.2 and 0.1.
        // Integer arguments make the first model hold Integer values and the others Double values,
        // which matches the casts below.
        JSpinner aufgabenProLevel = new JSpinner(new SpinnerNumberModel(5, 1, 100, 1));
        JSpinner wahrscheinlichkeitSperre = new JSpinner(new SpinnerNumberModel(0.2, 0.0, 1.0, 0.05));
        JSpinner wahrscheinlichkeitStrafe = new JSpinner(new SpinnerNumberModel(0.1, 0.0, 1.0, 0.05));
        menu.add(new JLabel("Aufgaben pro Level:"));
        menu.add(aufgabenProLevel);
        menu.add(new JLabel("Wahrscheinlichkeit Sperre:"));
        menu.add(wahrscheinlichkeitSperre);
        menu.add(new JLabel("Wahrscheinlichkeit Strafe:"));
        menu.add(wahrscheinlichkeitStrafe);

        JButton starten = new JButton("Spiel starten");
        starten.addActionListener(e -> {
            // Session pairs two different players for every task, so a single player could never
            // be matched.
            if (spieler.size() < 2) {
                JOptionPane.showMessageDialog(this, "Bitte mindestens zwei Spieler hinzufügen.");
                return;
            }
            Session session = new Session(spieler, (Integer) aufgabenProLevel.getValue(),
                (Double) wahrscheinlichkeitSperre.getValue(), (Double) wahrscheinlichkeitStrafe.getValue());
            IngamePanel ingamePanel = new IngamePanel(this, session);
            setContentPane(ingamePanel);
            // init runs only once the panel is the content pane, and validate then lays out the
            // swapped pane.
            ingamePanel.init();
            validate();
        });
        // Empty filler so the start button lands in the right-hand column.
        menu.add(new JLabel());
        menu.add(starten);

        // The menu keeps its preferred height at the top of the window.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(menu, BorderLayout.NORTH);
        setContentPane(panel);
        validate();
    }

    /**
     * Adds a labelled row with a check box per value and returns what is ticked.
     */
    private <T> Supplier<List<T>> getAuswahl(JPanel menu, String titel, T[] werte, Function<T, String> anzeigeText) {
        JPanel boxen = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // LinkedHashMap keeps the enum's declaration order, so the returned list is ordered like
        // the boxes.
        Map<JCheckBox, T> auswahl = new LinkedHashMap<>();
        for (T wert : werte) {
            JCheckBox box = new JCheckBox(anzeigeText.apply(wert));
            auswahl.put(box, wert);
            boxen.add(box);
        }
        menu.add(new JLabel(titel));
        menu.add(boxen);
        // Evaluated anew on each call; toList gives an unmodifiable list.
        return () -> auswahl.entrySet().stream().filter(e -> e.getKey().isSelected()).map(Map.Entry::getValue).toList();
    }
}
