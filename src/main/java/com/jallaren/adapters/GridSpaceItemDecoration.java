/*
 * Gives every RecyclerView item the same margin on all four sides: half the horizontal spacing on
 * the left and right, and half the vertical spacing on the top and bottom, so two neighbouring
 * items sit one full spacing apart.
 */
package com.jallaren.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spaceHorizontal;
    private int spaceVertical;

    public GridSpaceItemDecoration(int sHorizontal, int sVertical, Context context) {
        spaceHorizontal = PixelUtil.dipToPx(sHorizontal, context);
        spaceVertical = PixelUtil.dipToPx(sVertical, context);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        // Halving uses integer division, so an odd pixel value loses one pixel: 15 px gives 7 per
        // side and 14 between neighbours.
        outRect.top = spaceVertical/2;
        outRect.bottom = spaceVertical/2;
        outRect.left = spaceHorizontal/2;
        outRect.right = spaceHorizontal/2;

    }
}
