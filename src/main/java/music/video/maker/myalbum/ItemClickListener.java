/*
 * Callback for reporting which item view was tapped and its position.
 */
package music.video.maker.myalbum;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view,int pos);
}
