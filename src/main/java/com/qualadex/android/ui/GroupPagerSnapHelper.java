package com.qualadex.android.ui;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GroupPagerSnapHelper extends PagerSnapHelper {

    private int mGroupSize;
    private int mCountFromGroupStartToCenter;
    private int mNextSnapPosition = RecyclerView.NO_POSITION;

    /**
     * Creates {@link SnapHelper} that assumes adapter items in the {@link RecyclerView}
     * are ordered such as that items of the same group go one by one. Helper will
     * snap to center of each group as it was one independent item, and will not snap to
     * every particular item in the group.
     *
     * @param groupSize      Size of the whole group. Must be odd.
     */
    public GroupPagerSnapHelper(int groupSize) {
        // The group size must be odd so that groupSize / 2 is the exact middle index. For example,
        // size 5 gives center index 2, with two items on each side.
        if(groupSize % 2 == 0) {
            throw new IllegalArgumentException("Group size must be odd number");
        }
        mGroupSize = groupSize;
        mCountFromGroupStartToCenter = groupSize / 2;
    }

    /**
     * If current snap position is not in center of it's group we should to find center position
     * of the group and snap to it.
     */
    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snapView = super.findSnapView(layoutManager);
        if(snapView != null) {
            // If current position is not in center of it's group we need to find center position
            int currentPosition = layoutManager.getPosition(snapView);
            // Groups are assumed to start at adapter position 0. With group size 5, position 7 is
            // index 2 in its group, which is the center, so no change is needed.
            int positionInGroup = currentPosition % mGroupSize;

            if(positionInGroup != mCountFromGroupStartToCenter) {
                int newSnapPos = getCenterPositionForGroup(currentPosition, positionInGroup);
                // This is null if the center item is not laid out. In that case null is returned
                // and mNextSnapPosition keeps its previous value.
                snapView = layoutManager.findViewByPosition(newSnapPos);
            }

            if(snapView != null)
                mNextSnapPosition = layoutManager.getPosition(snapView);
        }
        return snapView;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int snapPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (snapPos == RecyclerView.NO_POSITION) {
            return snapPos;
        }
        int positionInGroup = snapPos % mGroupSize;
        return positionInGroup != mCountFromGroupStartToCenter ? getCenterPositionForGroup(snapPos, positionInGroup) : snapPos;
    }

    private int getCenterPositionForGroup(int anyGroupItemPos, int positionInGroup) {
        // Example with group size 5: position 6 has index 1, so the result is 6 - 1 + 2 = 7.
        return anyGroupItemPos - positionInGroup + mCountFromGroupStartToCenter;
    }

    /**
     * The last position chosen by findSnapView. It stays NO_POSITION until a snap view has been
     * found.
     */
    public int getNextSnapPosition() {
        return mNextSnapPosition;
    }

}
