/*
 * Maps a tap on the library list to a screen. Row 0 opens SongsActivity with category code 40 and
 * an empty row title. Rows 1 to 5 open CategoryActivity with codes 41 to 45, and row 6 opens
 * MyDownloadsActivity with code 46. Each intent is started from the library activity's context.
 */
package com.zenretia.gtmusic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class LibraryItemClickListener implements AdapterView.OnItemClickListener
{
   LibraryItemClickListener(LibraryActivity libraryActivity)
   {
      this.libraryActivity = libraryActivity;
   }

   public void onItemClick(AdapterView parent, View v, int position, long id)
   {
      // Taps at or beyond the row count are ignored. A position inside the rows but above 6
      // matches no branch and also does nothing.
      if (position < libraryActivity.rows.size()) {

         // The code rises with the position, so code = 40 + position for every handled row. For
         // example, row 3 sends 43.
         if (position == 0) {
            Intent i = new Intent(libraryActivity.context, SongsActivity.class);
            i.putExtra("bundle_category_code", 40);
            i.putExtra("bundle_row_title", "");
            libraryActivity.context.startActivity(i);
         }

         if (position == 1) {
            Intent i = new Intent(libraryActivity.context, CategoryActivity.class);
            i.putExtra("bundle_category_code", 41);
            libraryActivity.context.startActivity(i);

         }

         if (position == 2) {
            Intent i = new Intent(libraryActivity.context, CategoryActivity.class);
            i.putExtra("bundle_category_code", 42);
            libraryActivity.context.startActivity(i);
         }

         if (position == 3) {
            Intent i = new Intent(libraryActivity.context, CategoryActivity.class);
            i.putExtra("bundle_category_code", 43);
            libraryActivity.context.startActivity(i);
         }


         if (position == 4) {
            Intent i = new Intent(libraryActivity.context, CategoryActivity.class);
            i.putExtra("bundle_category_code", 44);
            libraryActivity.context.startActivity(i);
         }


         if (position == 5) {
            Intent i = new Intent(libraryActivity.context, CategoryActivity.class);
            i.putExtra("bundle_category_code", 45);
            libraryActivity.context.startActivity(i);
         }

         if (position == 6) {
            Intent i = new Intent(libraryActivity.context, MyDownloadsActivity.class);
            i.putExtra("bundle_category_code", 46);
            libraryActivity.context.startActivity(i);
         }
      }
   }

   final LibraryActivity libraryActivity;
}
