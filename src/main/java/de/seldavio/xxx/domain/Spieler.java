/*
 * Holds a player's name, the roles and tools ticked in the menu, and the locks currently on them,
 * keyed by tool. Session reads all three to match catalogue rows and removes expired locks from
 * the map.
 */
package de.seldavio.xxx.domain;

import de.seldavio.xxx.domain.aufgaben.Lock;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class Spieler
{
   private final String name;
   private final List<Rolle> rollen;
   private final List<Werkzeug> werkzeuge;
   private final Map<Werkzeug, Lock> currentLocks = new EnumMap<>(Werkzeug.class);

   public Spieler(String name, List<Rolle> rollen, List<Werkzeug> werkzeuge)
   {
      this.name = name;
      this.rollen = rollen;
      this.werkzeuge = werkzeuge;
   }

   public void lock(Lock lock)
   {
      // One lock per tool: a new one replaces the old.
      currentLocks.put(lock.getWerkzeug(), lock);
   }

   public String getName()
   {
      return name;
   }

   public List<Rolle> getRollen()
   {
      return rollen;
   }

   public List<Werkzeug> getWerkzeuge()
   {
      return werkzeuge;
   }

   public Map<Werkzeug, Lock> getCurrentLocks()
   {
      return currentLocks;
   }
}
