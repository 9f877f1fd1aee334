// Stand-in for the horizontal picker library's layout manager (not served here): only the members
// this app calls.
package travel.ithaka.android.horizontalpickerlib;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PickerLayoutManager extends LinearLayoutManager {
    /**
     * Until its setters are called, this stub neither scales nor fades children, because
     * scaleDownBy starts at 0, scaleDownDistance at 1 and changeAlpha at false. The library's
     * layout manager starts at 0.66, 0.9 and true, so it shrinks and fades children away from the
     * centre even when no setter is called.
     */
    private float scaleDownBy;
    private float scaleDownDistance = 1f;
    private boolean changeAlpha;
    private onScrollStopListener scrollStopListener;

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setChangeAlpha(boolean changeAlpha) {
        this.changeAlpha = changeAlpha;
    }

    public void setScaleDownBy(float scaleDownBy) {
        this.scaleDownBy = scaleDownBy;
    }

    public void setScaleDownDistance(float scaleDownDistance) {
        this.scaleDownDistance = scaleDownDistance;
    }

    public void setOnScrollStopListener(onScrollStopListener listener) {
        this.scrollStopListener = listener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && scrollStopListener != null) {
            View selected = childNearestCentre();
            if (selected != null) {
                scrollStopListener.selectedView(selected);
            }
        }
    }

    // A child at the centre keeps full size; one scaleDownDistance of the half width away or
    // further is scaled down by scaleDownBy.
    private void scaleChildren() {
        float centre = getWidth() / 2f;
        float fullDistance = scaleDownDistance * centre;
        if (fullDistance <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.min(fullDistance, Math.abs(centre - childCentre(child)));
            float scale = 1f - scaleDownBy * distance / fullDistance;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (changeAlpha) {
                child.setAlpha(scale);
            }
        }
    }

    private View childNearestCentre() {
        float centre = getWidth() / 2f;
        View nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(centre - childCentre(child));
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = child;
            }
        }
        return nearest;
    }

    private float childCentre(View child) {
        return (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
    }

    public interface onScrollStopListener {
        void selectedView(View view);
    }
}
