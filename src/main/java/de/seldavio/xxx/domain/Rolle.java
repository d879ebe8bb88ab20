/*
 * Roles a player can tick; a catalogue row may require one for either player.
 */
package de.seldavio.xxx.domain;

public enum Rolle
{
   AKTIV("Aktiv"),
   PASSIV("Passiv");

   private final String anzeigeText;

   Rolle(String anzeigeText)
   {
      this.anzeigeText = anzeigeText;
   }

   public String anzeigeText()
   {
      return anzeigeText;
   }
}
