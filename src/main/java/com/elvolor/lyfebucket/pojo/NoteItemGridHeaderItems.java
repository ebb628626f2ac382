/*
 * Holds one header string, given at construction and replaceable later through setHeader.
 */
package com.elvolor.lyfebucket.pojo;

public class NoteItemGridHeaderItems {
   /**
    * Package-private, so classes in this package can read it without the getter.
    */
   String header;

   public NoteItemGridHeaderItems(String header) {
      super(); 
      this.header = header;
      
   }

   public String getHeader() {
      return header;
   }

   public void setHeader(String header) {
      this.header = header;
   }
   
}
