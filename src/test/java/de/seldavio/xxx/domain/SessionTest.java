/*
 * Checks how Session picks tasks from the shipped catalogue. The level counter unlocks higher
 * rows. A Lock row needs its role, its tool and no lock already on that tool, and a Strafe needs a
 * running lock. Each failing case falls back to a Beglueckung.
 */
package de.seldavio.xxx.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.seldavio.xxx.domain.aufgaben.Beglueckung;
import de.seldavio.xxx.domain.aufgaben.Lock;
import de.seldavio.xxx.domain.aufgaben.Strafe;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Draws from the shipped catalogue. Sperre or Strafe at 1 always asks for that kind, so each draw
 * below has only one possible kind of result.
 */
class SessionTest
{
   private final Spieler anna = new Spieler("Anna", List.of(), List.of());

   @Test
   void levelSteigtNachAufgabenProLevelUndGibtNeueZeilenFrei()
   {
      // The only Lock with the Feder is a level 2 row.
      Session session = new Session(List.of(anna, new Spieler("Ben", List.of(), List.of(Werkzeug.FEDER))), 2, 1, 0);

      // With Sperre at 1, both level 1 draws roll a Lock, find none that fits, and fall back.
      assertInstanceOf(Beglueckung.class, session.naechsteAufgabe());
      assertInstanceOf(Beglueckung.class, session.naechsteAufgabe());
      assertEquals(1, session.getLevel());
      assertEquals(2, session.getAufgabeAufAktuellenLevel());

      // The third draw starts level 2 at count 1, where the Feder row now fits.
      Lock lock = assertInstanceOf(Lock.class, session.naechsteAufgabe());
      assertEquals(2, session.getLevel());
      assertEquals(1, session.getAufgabeAufAktuellenLevel());
      assertEquals(Werkzeug.FEDER, lock.getWerkzeug());
      assertEquals(List.of(lock), session.getSperren());
   }

   @Test
   void sperreBrauchtRolleUndWerkzeugUndFaelltSonstAufBeglueckung()
   {
      // The Augenbinde row needs Rolle1 PASSIV; Ben has no Handschellen for the other level 1 row.
      Spieler ben = new Spieler("Ben", List.of(), List.of(Werkzeug.AUGENBINDE));
      // Neither player has the role PASSIV, so the roll for a Lock falls back.
      assertInstanceOf(Beglueckung.class, new Session(List.of(anna, ben), 10, 1, 0).naechsteAufgabe());

      Spieler passiv = new Spieler("Anna", List.of(Rolle.PASSIV), List.of());
      Session session = new Session(List.of(passiv, ben), 10, 1, 0);
      Lock lock = assertInstanceOf(Lock.class, session.naechsteAufgabe());
      // Rolle1 is checked on spieler1 and the tool on spieler2, so only this order fits.
      assertEquals(passiv, lock.getSpieler1());
      assertEquals(ben, lock.getSpieler2());

      // Already locked with that tool: no Lock fits any more.
      lock.ok();
      assertInstanceOf(Beglueckung.class, session.naechsteAufgabe());
   }

   @Test
   void strafeNurMitLaufenderSperreUndVerlaengertSie()
   {
      Spieler ben = new Spieler("Ben", List.of(), List.of());
      Session session = new Session(List.of(anna, ben), 10, 0, 1);
      // No one holds a lock yet, so no Strafe fits.
      assertInstanceOf(Beglueckung.class, session.naechsteAufgabe());

      Lock lock = new Lock(anna, ben, "", 15, Werkzeug.HANDSCHELLEN, "");
      lock.ok();
      LocalDateTime vorher = lock.getReleaseTime();
      // Only Anna holds a lock, so only she can be the Strafe's player.
      Strafe strafe = assertInstanceOf(Strafe.class, session.naechsteAufgabe());
      assertEquals(anna, strafe.getSpieler1());
      assertNull(strafe.getSpieler2());

      // The level 1 Strafe extends by one period.
      strafe.ok();
      assertEquals(vorher.plusMinutes(15), lock.getReleaseTime());
      // The first draw went to beglueckungen, so strafen holds only this one.
      assertEquals(List.of(strafe), session.getStrafen());
   }
}
