/*
 * Tools a player can own; Lock rows name one, and a player holds one lock per tool.
 */
package de.seldavio.xxx.domain;

public enum Werkzeug
{
   AUGENBINDE("Augenbinde"),
   HANDSCHELLEN("Handschellen"),
   FEDER("Feder");

   private final String anzeigeText;

   Werkzeug(String anzeigeText)
   {
      this.anzeigeText = anzeigeText;
   }

   public String anzeigeText()
   {
      return anzeigeText;
   }
}
