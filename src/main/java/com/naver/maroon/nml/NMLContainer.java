/*
 * Base for NML containers that adds an enabled flag, a loading order used for sorting, and an int
 * key that tells whether two container states count as the same. The key is recomputed on each
 * fired change and in initialized. With object matching it comes from hashCode, otherwise from the
 * hash of the container's JSON output.
 */
package com.naver.maroon.nml;

import com.naver.maroon.nml.util.NMLHelper;

public abstract class NMLContainer extends NMLObject implements NMLSelectable,
        Comparable<NMLContainer>
{
    private static final long serialVersionUID = 3800443932572391076L;
    private boolean fEnabled = true;
    /**
     * Transient, like fObjectMatching, so after deserialization the key is zero and matching is
     * off until initialized or a fired change sets them.
     */
    private transient int fContainerKey;
    private transient boolean fObjectMatching;
    private int fLoadingOrder = 0;

    @Override
    public boolean isEnabled()
    {
        return fEnabled;
    }

    public void setObjectMatching(boolean objectMatching)
    {
        this.fObjectMatching = objectMatching;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        fEnabled = enabled;

        fireNMLChange();
    }

    public int getContainerKey()
    {
        return fContainerKey;
    }

    public int getLoadingOrder()
    {
        return fLoadingOrder;
    }

    public void setLoadingOrder(int loadingOrder)
    {
        this.fLoadingOrder = loadingOrder;

        fireNMLChange();
    }

    @Override
    public int compareTo(NMLContainer o)
    {
        // Sorts by ascending loading order, e.g. orders 1 and 3 compare as -1 and two equal orders
        // as 0.
        return this.fLoadingOrder < o.fLoadingOrder ? -1 : this.fLoadingOrder == o.fLoadingOrder ? 0
                : 1;
    }

    @Override
    public boolean fireNMLChange()
    {
        // The key is updated only while events fire and before listeners run, so every listener
        // already sees the new key.
        if (isFireEvent())
        {
            if (fObjectMatching)
            {
                // NMLObject가 변경되면 무조건 새로운 Container로 취급한다
                fContainerKey = this.hashCode();
            }
            else
            {
                // NMLObject가 변경되어도 Json 출력이 같다면 같은 Container로 취급한다
                fContainerKey = NMLHelper.toJson(this).hashCode();
            }
        }
        return super.fireNMLChange();
    }

    @Override
    public void initialized()
    {
        super.initialized();

        // Always uses the JSON hash, whatever fObjectMatching is set to.
        fContainerKey = NMLHelper.toJson(this).hashCode();
    }
}
