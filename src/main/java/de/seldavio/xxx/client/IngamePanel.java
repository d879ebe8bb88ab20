/*
 * Runs the in-game screen flow inside one panel. The centre is replaced for each step, while a
 * navigation bar stays at the top. Each task from the session is shown, preceded by a turn prompt
 * when it has a second player. The task is then either confirmed directly or run as a countdown
 * that ends in a looping alarm sound. After every confirmation or cancellation, the session is
 * asked for finished locks; these are shown one at a time before the next task is fetched. The
 * countdown thread and the event thread share doContinue, and the alarm clip is shared with the
 * main-menu button so that leaving stops the sound.
 */
package de.seldavio.xxx.client;

import de.seldavio.xxx.domain.Session;
import de.seldavio.xxx.domain.aufgaben.Aufgabe;
import de.seldavio.xxx.domain.aufgaben.Timer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class IngamePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the countdown thread looping. It is cleared when time runs out, on cancel or on leaving
     * to the main menu.
     */
    private volatile boolean doContinue;

    private MainFrame mainFrame;

    private Session session;

    private Clip clip;

    private JPanel northPanel;

    /**
     * The panel stays empty until init is called, because the navigation bar is only added through
     * removeAll.
     */
    public IngamePanel(MainFrame mainFrame, Session session) {
        super(new BorderLayout());
        this.mainFrame = mainFrame;
        this.session = session;
    }

    /**
     * The bar is built once and reused, so each removeAll re-adds the same bar rather than
     * creating new buttons and listeners.
     */
    private JPanel getNorthPanel() {
        if (northPanel == null) {
            northPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

            JButton hauptmenue = new JButton("Hauptmenü");
            hauptmenue.addActionListener(e -> {
                // Leaving stops a running countdown and a looping alarm sound.
                doContinue = false;
                if (clip != null) {
                    clip.stop();
                    clip.close();
                }
                mainFrame.hauptMenu();
            });
            northPanel.add(hauptmenue);

            JButton debug = new JButton("Debug Statistiken");
            // The dialog is modal and shows itself in its constructor, so this listener does not
            // return until the dialog is closed.
            debug.addActionListener(e -> new DebugDialog(mainFrame, session));
            northPanel.add(debug);
        }
        return northPanel;
    }

    /**
     * This is the entry point after construction: it fetches the first task and shows its first
     * screen.
     */
    public void init() {
        Aufgabe aufgabe = session.naechsteAufgabe();
        naechsteAufgabe(aufgabe);

    }

    private void naechsteAufgabe(Aufgabe aufgabe) {
        // A task with a second player first gets the turn prompt. Its LOS button leads to the same
        // task screen as the else branch.
        if (aufgabe.getSpieler2() != null) {
            showName(aufgabe);
        } else {
            showAufgabe(aufgabe);
        }
    }

    // Keeps the navigation bar at the top whenever the content is replaced
    @Override
    public void removeAll() {
        super.removeAll();
        add(getNorthPanel(), BorderLayout.NORTH);
    }

    private void showName(Aufgabe aufgabe) {
        removeAll();
        JPanel panel = new JPanel(new BorderLayout());

        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        namePanel.add(new JLabel("<html><b>" + aufgabe.getSpieler2().getName() + ", du bist an der Reihe</b></html>"));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton button = new JButton("LOS");
        button.addActionListener(e -> showAufgabe(aufgabe));
        buttons.add(button);

        panel.add(namePanel, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);

        add(panel, BorderLayout.CENTER);
        // validate lays out the newly added children, so the replaced centre is displayed.
        validate();
    }

    private void showAufgabe(Aufgabe aufgabe) {
        removeAll();
        JPanel panel = new JPanel(new BorderLayout());

        JTextArea area = new JTextArea(10, 50);
        area.setText(aufgabe.anzeigeText());
        area.setEditable(false);
        area.setWrapStyleWord(true);
        area.setLineWrap(true);
        panel.add(area, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton abbrechen = new JButton("Abbrechen");
        // Cancelling still goes through pruefeLocks. Locks reported as finished are therefore
        // announced before the next task, just as after a confirmation.
        abbrechen.addActionListener(e -> {
            aufgabe.abbrechen();

            List<String> fertigeLocks = session.pruefeLocks();
            if (fertigeLocks != null && !fertigeLocks.isEmpty()) {
                showFertigeLocks(fertigeLocks);
            } else {
                Aufgabe naechste = session.naechsteAufgabe();
                naechsteAufgabe(naechste);
            }
        });
        buttons.add(abbrechen);

        // A task with a timer goes to the countdown screen. Any other task goes straight to the
        // confirmation screen.
        if (aufgabe.getTimer() != null) {
            JButton button = new JButton("LOS");
            button.addActionListener(e -> showTimer(aufgabe));
            buttons.add(button);
        } else {
            JButton ok = new JButton("LOS");
            ok.addActionListener(e -> showOk(aufgabe));
            buttons.add(ok);
        }

        panel.add(buttons, BorderLayout.SOUTH);

        add(panel, BorderLayout.CENTER);
        validate();
    }

    private void showOk(Aufgabe aufgabe) {
        removeAll();
        JPanel panel = new JPanel(new BorderLayout());

        JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        textPanel.add(new JLabel("<html><b>Alles erledigt?</b></html>"), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton weiter = new JButton("Weiter");
        weiter.addActionListener(e -> {
            // The task is confirmed before the lock check and before the next task is requested.
            aufgabe.ok();

            List<String> fertigeLocks = session.pruefeLocks();

            if (fertigeLocks != null && !fertigeLocks.isEmpty()) {
                showFertigeLocks(fertigeLocks);
            } else {
                Aufgabe naechste = session.naechsteAufgabe();
                naechsteAufgabe(naechste);
            }

        });
        buttons.add(weiter);

        panel.add(textPanel, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        add(panel, BorderLayout.CENTER);
        validate();
    }

    /**
     * Shows the first message of a non-empty list, and each Weiter recurses on the rest. The copy
     * leaves the caller's list unchanged and gives the listener its own shrinking list. For ["A",
     * "B"], A is shown with [B] left; Weiter shows B with [] left; the next Weiter fetches the
     * next task. An empty list would make remove(0) throw, and every caller checks isEmpty first.
     */
    private void showFertigeLocks(List<String> uebergabe) {
        removeAll();

        List<String> fertigeLocks = new ArrayList<>(uebergabe);
        String zuOeffnen = fertigeLocks.remove(0);

        JPanel panel = new JPanel(new BorderLayout());

        JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        textPanel.add(new JLabel("<html><b>" +zuOeffnen+ "</b></html>"), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton weiter = new JButton("Weiter");
        weiter.addActionListener(e -> {

            if (fertigeLocks.isEmpty()) {
                Aufgabe naechste = session.naechsteAufgabe();
                naechsteAufgabe(naechste);
            } else {
                showFertigeLocks(fertigeLocks);
            }
        });
        buttons.add(weiter);
        panel.add(textPanel, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        add(panel, BorderLayout.CENTER);
        validate();
    }

    private void showTimer(Aufgabe aufgabe) {
        removeAll();
        // This must be set before the thread starts, because the loop tests it before the first
        // pass.
        doContinue = true;
        JPanel panel = new JPanel(new BorderLayout());

        JPanel timerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JLabel timerLabel = new JLabel("0:00:00");
        
        timerPanel.add(timerLabel);

        Timer timer = aufgabe.getTimer();
        timer.start();

        // Updates the countdown label until the time is up or the task is cancelled
        new Thread(() -> {
            while (doContinue) {

                int rest = timer.getRestSekunden();

                // The remaining seconds are split into hours, minutes and seconds, so 3725 gives
                // 1, 2 and 5.
                int stunden = rest / 3600;
                int minuten = (rest % 3600) / 60;
                int sekunden = (rest % 3600) % 60;

                // Leading zero units are dropped and lower units are padded to two digits. For
                // example, 3725 shows "1:02:05", 65 shows "1:05" and 7 shows "7".
                StringBuilder timeBuilder = new StringBuilder();
                if (stunden > 0) {
                    timeBuilder.append(stunden);
                    if (minuten < 10) {
                        timeBuilder.append(":0");
                    } else {
                        timeBuilder.append(":");
                    }
                    timeBuilder.append(minuten);
                    if (sekunden < 10) {
                        timeBuilder.append(":0");
                    } else {
                        timeBuilder.append(":");
                    }
                } else if (minuten > 0) {
                    timeBuilder.append(minuten);
                    if (sekunden < 10) {
                        timeBuilder.append(":0");
                    } else {
                        timeBuilder.append(":");
                    }
                }
                timeBuilder.append(sekunden);

                // Swing labels must be changed on the event thread, so the text is handed over
                // with invokeLater. Each pass builds a new builder, so the queued lambda shows
                // that pass's text.
                SwingUtilities.invokeLater(() -> timerLabel.setText("<html><b>" + timeBuilder.toString() + "</b></html>"));
                repaint();
                // Remaining time is read again after drawing. At zero or below, the loop ends and
                // the alarm screen replaces the countdown on the event thread, unless the countdown
                // was cancelled or left before. Otherwise it polls every 100 ms, so each new second
                // appears promptly.
                if (timer.getRestSekunden() <= 0) {
                    SwingUtilities.invokeLater(() -> {
                        if (doContinue) {
                            doContinue = false;
                            showAlarm(aufgabe);
                        }
                    });
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }

        }).start();

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton abbrechen = new JButton("Abbrechen");
        abbrechen.addActionListener(e -> {
            // The flag is cleared first so the thread stops, and an alarm already queued on the
            // event thread sees false and does nothing.
            doContinue = false;
            aufgabe.abbrechen();

            List<String> fertigeLocks = session.pruefeLocks();

            if (fertigeLocks != null && !fertigeLocks.isEmpty()) {
                showFertigeLocks(fertigeLocks);
            } else {
                Aufgabe naechste = session.naechsteAufgabe();
                naechsteAufgabe(naechste);
            }
        });
        buttons.add(abbrechen);
        panel.add(timerPanel, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        add(panel, BorderLayout.CENTER);

        validate();
    }

    private void showAlarm(Aufgabe aufgabe) {
        // This runs on the event thread, queued by the countdown thread once the time is up.
        removeAll();
        JPanel panel = new JPanel(new BorderLayout());

        JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        textPanel.add(new JLabel("<html><b>Fertig!</b></html>"), BorderLayout.CENTER);

        // The sound file is loaded from the classpath relative to this class. Any failure is only
        // printed, and the screen still appears without sound.
        try (AudioInputStream audioInputStream = AudioSystem
            .getAudioInputStream(getClass().getResourceAsStream("Ring01.wav"));) {
            // The clip is kept in the field so both Weiter and the main-menu button can stop it.
            // LOOP_CONTINUOUSLY repeats the sound until one of them does.
            clip = AudioSystem.getClip();
            // open reads the audio data into the clip, so the stream can be closed when the try
            // block ends.
            clip.open(audioInputStream);
            clip.loop(Clip.LOOP_CONTINUOUSLY);
            clip.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton weiter = new JButton("Weiter");
        weiter.addActionListener(e -> {
            // Stopping and closing the clip before moving on ends the loop and releases the audio
            // line.
            if (clip != null) {
                clip.stop();
                clip.close();
            }

            aufgabe.ok();
            List<String> fertigeLocks = session.pruefeLocks();
            if (fertigeLocks != null && !fertigeLocks.isEmpty()) {
                showFertigeLocks(fertigeLocks);
            } else {
                Aufgabe naechste = session.naechsteAufgabe();
                naechsteAufgabe(naechste);
            }
        });
        buttons.add(weiter);

        panel.add(textPanel, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);

        add(panel, BorderLayout.CENTER);
        validate();
    }
}
