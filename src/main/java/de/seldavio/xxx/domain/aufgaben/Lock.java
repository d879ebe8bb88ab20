/*
 * Models a task that, once accepted, locks the first player with a tool until now plus the set
 * minutes; the release time can later be pushed back, and a release text is filled in with both
 * player names.
 */
package de.seldavio.xxx.domain.aufgaben;

import de.seldavio.xxx.domain.Spieler;
import de.seldavio.xxx.domain.Werkzeug;

import java.time.LocalDateTime;

public class Lock extends Aufgabe
{
   private final int minuten;
   /**
    * Stays null until ok() runs.
    */
   private LocalDateTime releaseTime;
   private final String releaseText;
   private final Werkzeug werkzeug;
   
   public Lock(Spieler spieler1, Spieler spieler2, String text,
         int minuten, Werkzeug werkzeug, String releaseText)
   {
      super(spieler1, spieler2, text);
      this.minuten = minuten;
      this.werkzeug = werkzeug;
      this.releaseText = releaseText;
   }
   
   public void verlaengern(int times)
   {
      // Needs ok() to have run first. For example, with minuten 15 and times 2, this adds 30
      // minutes.
      releaseTime = releaseTime.plusMinutes(times*minuten);
   }
   
   @Override
   public Timer getTimer()
   {
      // Gives no timer; the timing here rests on releaseTime.
      return null;
   }

   @Override
   public void ok()
   {
      // Sets releaseTime before spieler1 receives this lock.
      releaseTime = LocalDateTime.now().plusMinutes(minuten);
      getSpieler1().lock(this);
   }

   @Override
   public void abbrechen()
   {
      // Nichts
   }

   public String getReleaseText()
   {
      // Replaces every $SPIELER1 and $SPIELER2 placeholder with the players' current names.
      return releaseText.replace("$SPIELER1", getSpieler1().getName()).replace("$SPIELER2", getSpieler2().getName());
   }

   public Werkzeug getWerkzeug()
   {
      return werkzeug;
   }

   public LocalDateTime getReleaseTime()
   {
      return releaseTime;
   }

   public int getMinuten()
   {
      return minuten;
   }
   
   @Override
   public String toString()
   {
      return "Lock " + werkzeug + " bis " + releaseTime + " (" + minuten + ")";
   }
   
   
}
