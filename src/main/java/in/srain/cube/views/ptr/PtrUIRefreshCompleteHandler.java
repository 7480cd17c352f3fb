package in.srain.cube.views.ptr;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * A PtrUIHandler for callers that only care about the end of a refresh; the other callbacks do
 * nothing.
 */
public abstract class PtrUIRefreshCompleteHandler implements PtrUIHandler {

    /**
     * Does nothing; only onUIRefreshComplete has to be written.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator ptrIndicator) {
    }

    /**
     * Declared abstract again, so subclasses must implement it.
     */
    @Override
    public abstract void onUIRefreshComplete(PtrFrameLayout frame);
}
