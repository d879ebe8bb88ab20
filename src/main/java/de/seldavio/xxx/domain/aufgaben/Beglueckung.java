/*
 * A task between two players with an optional countdown; confirming or cancelling it changes
 * nothing.
 */
package de.seldavio.xxx.domain.aufgaben;

import de.seldavio.xxx.domain.Spieler;

public class Beglueckung extends Aufgabe
{
   /**
    * null when the catalogue row's count is 0.
    */
   private final Timer timer;

   public Beglueckung(Spieler spieler1, Spieler spieler2, String text, Timer timer)
   {
      super(spieler1, spieler2, text);
      this.timer = timer;
   }

   @Override
   public Timer getTimer()
   {
      return timer;
   }

   @Override
   public void ok()
   {
      // Nichts
   }

   @Override
   public void abbrechen()
   {
      // Nichts
   }
}
