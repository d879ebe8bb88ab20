/*
 * Draws the game's tasks. naechsteAufgabe advances the level counter and rolls the kind of task.
 * It then builds a candidate from every fitting catalogue row for every ordered pair of distinct
 * players, picks one at random and records it by kind. pruefeLocks removes the players' expired
 * locks and returns their release texts. The catalogue is shared by all sessions.
 */
package de.seldavio.xxx.domain;

import de.seldavio.xxx.domain.aufgaben.Aufgabe;
import de.seldavio.xxx.domain.aufgaben.Beglueckung;
import de.seldavio.xxx.domain.aufgaben.Lock;
import de.seldavio.xxx.domain.aufgaben.Strafe;
import de.seldavio.xxx.domain.aufgaben.Timer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The game's rules: counts the tasks per level and draws each task from the catalogue aufgaben.csv
 * (Art;Level;Rolle1;Rolle2;Werkzeug;Zahl;Text;Freigabetext).
 */
public class Session
{
   /**
    * Loaded at class initialisation from aufgaben.csv in this class's package; a missing file or a
    * malformed row makes Session fail to load.
    */
   private static final List<Zeile> KATALOG = ladeKatalog();

   private final Random zufall = new Random();
   private final List<Spieler> spieler;
   private final int aufgabenProLevel;
   private final double wahrscheinlichkeitSperre;
   private final double wahrscheinlichkeitStrafe;
   private int level = 1;
   private int aufgabeAufAktuellenLevel;
   private final List<Beglueckung> beglueckungen = new ArrayList<>();
   private final List<Lock> sperren = new ArrayList<>();
   private final List<Strafe> strafen = new ArrayList<>();

   public Session(List<Spieler> spieler, int aufgabenProLevel,
         double wahrscheinlichkeitSperre, double wahrscheinlichkeitStrafe)
   {
      this.spieler = spieler;
      this.aufgabenProLevel = aufgabenProLevel;
      this.wahrscheinlichkeitSperre = wahrscheinlichkeitSperre;
      this.wahrscheinlichkeitStrafe = wahrscheinlichkeitStrafe;
   }

   public Aufgabe naechsteAufgabe()
   {
      // The level rises at the start of the draw after a full level: with 2 per level, draws 1 and
      // 2 count 1 and 2 on level 1, and draw 3 is count 1 on level 2.
      if (aufgabeAufAktuellenLevel == aufgabenProLevel)
      {
         level++;
         aufgabeAufAktuellenLevel = 0;
      }
      aufgabeAufAktuellenLevel++;

      // nextDouble lies in [0, 1). With 0.2 and 0.1, a roll of 0.15 gives L, 0.25 gives S and 0.5
      // gives B; a Sperre probability of 1 always gives L.
      double wurf = zufall.nextDouble();
      String art = wurf < wahrscheinlichkeitSperre ? "L"
            : wurf < wahrscheinlichkeitSperre + wahrscheinlichkeitStrafe ? "S" : "B";
      List<Aufgabe> passende = passendeAufgaben(art);
      if (passende.isEmpty())
      {
         // Falls back to a Beglueckung when no row of the rolled kind fits; if none of those fits
         // either, nextInt(0) throws IllegalArgumentException.
         passende = passendeAufgaben("B");
      }
      Aufgabe aufgabe = passende.get(zufall.nextInt(passende.size()));

      // Every draw is recorded, whether or not the task is later done.
      if (aufgabe instanceof Lock lock)
      {
         sperren.add(lock);
      }
      else if (aufgabe instanceof Strafe strafe)
      {
         strafen.add(strafe);
      }
      else
      {
         beglueckungen.add((Beglueckung) aufgabe);
      }
      return aufgabe;
   }

   public List<String> pruefeLocks()
   {
      LocalDateTime jetzt = LocalDateTime.now();
      List<String> freigaben = new ArrayList<>();
      for (Spieler einSpieler : spieler)
      {
         // Collected first so the map is not changed while it is streamed; a release time equal to
         // now counts as expired.
         List<Lock> fertige = einSpieler.getCurrentLocks().values().stream()
               .filter(lock -> !lock.getReleaseTime().isAfter(jetzt)).toList();
         fertige.forEach(lock -> freigaben.add(lock.getReleaseText()));
         einSpieler.getCurrentLocks().values().removeAll(fertige);
      }
      return freigaben;
   }

   private List<Aufgabe> passendeAufgaben(String art)
   {
      List<Aufgabe> passende = new ArrayList<>();
      for (Zeile zeile : KATALOG)
      {
         for (Spieler spieler1 : spieler)
         {
            for (Spieler spieler2 : spieler)
            {
               // With two players, a row with no requirements yields two candidates, one per
               // order, so rows that fit more pairs are drawn more often. Players are told apart
               // by identity.
               if (zeile.art().equals(art) && zeile.level() <= level && spieler1 != spieler2
                     && zeile.passt(spieler1, spieler2))
               {
                  passende.add(zeile.erstelle(spieler1, spieler2));
               }
            }
         }
      }
      return passende;
   }

   private static List<Zeile> ladeKatalog()
   {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(
            Session.class.getResourceAsStream("aufgaben.csv"), StandardCharsets.UTF_8)))
      {
         // The -1 limit keeps trailing empty fields, so a row ending in an empty Freigabetext
         // still has eight fields; an empty role or tool field becomes null, meaning any.
         return reader.lines().filter(line -> !line.isBlank() && !line.startsWith("#"))
               .map(line -> line.split(";", -1))
               .map(felder -> new Zeile(felder[0], Integer.parseInt(felder[1]),
                     felder[2].isEmpty() ? null : Rolle.valueOf(felder[2]),
                     felder[3].isEmpty() ? null : Rolle.valueOf(felder[3]),
                     felder[4].isEmpty() ? null : Werkzeug.valueOf(felder[4]),
                     Integer.parseInt(felder[5]), felder[6], felder[7]))
               .toList();
      }
      catch (IOException e)
      {
         throw new UncheckedIOException(e);
      }
   }

   private record Zeile(String art, int level, Rolle rolle1, Rolle rolle2, Werkzeug werkzeug,
         int zahl, String text, String freigabeText)
   {
      boolean passt(Spieler spieler1, Spieler spieler2)
      {
         // Role 1 is checked on spieler1, while role 2 and the tool are checked on spieler2. A
         // Lock needs spieler1 free of that tool, and a Strafe needs spieler1 to hold at least one
         // lock.
         return (rolle1 == null || spieler1.getRollen().contains(rolle1))
               && (rolle2 == null || spieler2.getRollen().contains(rolle2))
               && (werkzeug == null || spieler2.getWerkzeuge().contains(werkzeug))
               && !(art.equals("L") && spieler1.getCurrentLocks().containsKey(werkzeug))
               && !(art.equals("S") && spieler1.getCurrentLocks().isEmpty());
      }

      Aufgabe erstelle(Spieler spieler1, Spieler spieler2)
      {
         return switch (art)
         {
            case "L" -> new Lock(spieler1, spieler2, text, zahl, werkzeug, freigabeText);
            case "S" -> new Strafe(spieler1, text, zahl);
            // Any kind other than L and S builds a Beglueckung, whose count is its timer's
            // seconds; a count of 0 means no timer.
            default -> new Beglueckung(spieler1, spieler2, text, zahl > 0 ? new Timer(zahl) : null);
         };
      }
   }

   public List<Spieler> getSpieler()
   {
      return spieler;
   }

   public int getLevel()
   {
      return level;
   }

   public int getAufgabenProLevel()
   {
      return aufgabenProLevel;
   }

   public int getAufgabeAufAktuellenLevel()
   {
      return aufgabeAufAktuellenLevel;
   }

   public double getWahrscheinlichkeitSperre()
   {
      return wahrscheinlichkeitSperre;
   }

   public double getWahrscheinlichkeitStrafe()
   {
      return wahrscheinlichkeitStrafe;
   }

   public List<Beglueckung> getBeglueckungen()
   {
      return beglueckungen;
   }

   public List<Lock> getSperren()
   {
      return sperren;
   }

   public List<Strafe> getStrafen()
   {
      return strafen;
   }
}
