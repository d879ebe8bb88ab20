/*
 * Base of the three task kinds Session draws: it keeps the players and the text, and each subclass
 * decides its timer and what confirming or cancelling does.
 */
package de.seldavio.xxx.domain.aufgaben;

import de.seldavio.xxx.domain.Spieler;

public abstract class Aufgabe
{
   private final Spieler spieler1;
   private final Spieler spieler2;
   private final String text;

   public Aufgabe(Spieler spieler1, Spieler spieler2, String text)
   {
      this.spieler1 = spieler1;
      this.spieler2 = spieler2;
      this.text = text;
   }

   /**
    * null means the task has no countdown, as for every Strafe.
    */
   public abstract Timer getTimer();

   public abstract void ok();

   public abstract void abbrechen();

   public String anzeigeText()
   {
      // Fills the $SPIELER1 and $SPIELER2 placeholders; a Strafe has no spieler2.
      String ergebnis = text.replace("$SPIELER1", spieler1.getName());
      return spieler2 == null ? ergebnis : ergebnis.replace("$SPIELER2", spieler2.getName());
   }

   public Spieler getSpieler1()
   {
      return spieler1;
   }

   public Spieler getSpieler2()
   {
      return spieler2;
   }
}
