/*
 * STAND-IN for the AlphabetIndex Fast Scroll RecyclerView library (in.myinnos), which no registry reached
 * here serves: a plain RecyclerView with the members the app calls; it draws no index bar, so the index
 * bar settings have nothing to change.
 */
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    public IndexFastScrollRecyclerView(Context context) {
        super(context);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndexTextSize(int textSize) {
    }

    public void setIndexBarVisibility(boolean shown) {
    }

    public void setIndexBarHighLightTextVisibility(boolean shown) {
    }
}
