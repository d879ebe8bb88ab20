/*
 * A penalty for one player with no partner and no timer: confirming it calls verlaengern with its
 * count on every lock the player currently holds.
 */
package de.seldavio.xxx.domain.aufgaben;

import de.seldavio.xxx.domain.Spieler;

public class Strafe extends Aufgabe
{
   private final int times;

   public Strafe(Spieler spieler1, String text, int times)
   {
      super(spieler1, null, text);
      this.times = times;
   }

   @Override
   public Timer getTimer()
   {
      return null;
   }

   @Override
   public void ok()
   {
      getSpieler1().getCurrentLocks().values().forEach(lock -> lock.verlaengern(times));
   }

   @Override
   public void abbrechen()
   {
      // Nichts
   }
}
