/*
 * Countdown in whole seconds, whose end is fixed by start and read by getRestSekunden.
 */
package de.seldavio.xxx.domain.aufgaben;

public class Timer
{
   private final int sekunden;
   private long ende;

   public Timer(int sekunden)
   {
      this.sekunden = sekunden;
   }

   public void start()
   {
      // The long literal keeps the multiplication from overflowing int.
      ende = System.currentTimeMillis() + sekunden * 1000L;
   }

   public int getRestSekunden()
   {
      // Rounded up, so the countdown shows the full time at the start and 0 only when it is up.
      return (int) Math.ceil((ende - System.currentTimeMillis()) / 1000.0);
   }
}
